/*
 * Reads assets/settings.xml with a SAX parser and stores each element's text in AppState as a
 * setting keyed by the element's local name. loadSettings runs the parse. The handler callbacks
 * then collect the text of each element and store it when the element closes.
 */
package com.zallalin.aplication.template.settings;

import android.content.Context;

import com.zallalin.aplication.template.core.AppState;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class AdsInitializer extends DefaultHandler {

    StringBuffer text = null;
    boolean parsingStarted = false;
    boolean parsingDone = false;
    Context context;

    public AdsInitializer(Context ctx) {
        context = ctx;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
        // The buffer restarts at every element, so the file is read as a flat list under a
        // settings root: <key>value</key> stores ("key", "value").
        text = new StringBuffer();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Only the root element is skipped; every other closing element stores the text collected
        // since the last start tag.
        if (!localName.equals("settings")) {
            AppState.getInstance().putSetting(localName, text.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void loadSettings() throws IOException, ParserConfigurationException, SAXException {
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        // ParserAdapter wraps the parser as an XMLReader, so this handler's content callbacks
        // receive the events.
        ParserAdapter parserAdapter = new ParserAdapter(parser.getParser());
        parserAdapter.setContentHandler(this);

        InputStream stream = context.getResources().getAssets().open("settings.xml");
        InputSource inputSource = new InputSource(stream);
        inputSource.setEncoding("UTF-8");
        try {
            parserAdapter.parse(inputSource);
        } finally {
            // The asset stream is closed even when parsing throws.
            stream.close();
        }
    }

}
