/*
 * Puts AppState's shared previewBitmap into the layout's picture view. The bitmap is read once, at
 * creation, so it has to be stored before this screen starts; a null bitmap leaves the view empty.
 */
package com.zallalin.aplication.template;

import android.os.Bundle;
import android.widget.ImageView;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.zallalin.aplication.template.core.AppState;

/**
 * Editor screen: shows the picture the camera screen captured.
 */
public class EditorActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        ImageView picture = findViewById(R.id.picture);
        picture.setImageBitmap(AppState.getInstance().previewBitmap);
    }
}
