package com.zallalin.aplication.template;

import android.app.Application;
import android.util.DisplayMetrics;

import com.zallalin.aplication.template.core.AppState;

/**
 * Records the screen size and counts the sticker art before any screen is built.
 */
public class UIApplication extends Application {

    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        AppState.eyesCount = countItems("eyes");
        AppState.noseCount = countItems("nose");
        AppState.headCount = countItems("head");
        AppState.mouthCount = countItems("mouth");
    }

    // Item 0 is "none", so the count is the first index from 1 on that has no drawable
    private int countItems(String prefix) {
        int count = 1;
        while (getResources().getIdentifier(prefix + "_" + count, "drawable", getPackageName()) != 0) {
            count++;
        }
        return count;
    }
}
