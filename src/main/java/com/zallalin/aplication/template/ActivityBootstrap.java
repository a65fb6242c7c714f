package com.zallalin.aplication.template;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;

/**
 * Start of the app: the launcher shows a plain splash, opens the camera screen and closes, so Back
 * on the camera screen leaves the app.
 */
public class ActivityBootstrap {

    public static void attach(Activity activity) {
        TextView splash = new TextView(activity);
        splash.setText(R.string.app_name);
        splash.setGravity(Gravity.CENTER);
        activity.setContentView(splash);

        activity.startActivity(new Intent(activity, CameraActivity.class));
        activity.finish();
    }
}
