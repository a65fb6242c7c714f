/*
 * Title-less activity that passes itself to ActivityBootstrap.attach and ignores back presses.
 */
package com.zallalin.aplication.template;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

public class CaActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ActivityBootstrap.attach(this);
    }

    // Back button is disabled on this screen
    @Override
    public void onBackPressed() {
    }

}
