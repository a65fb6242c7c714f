package com.zallalin.aplication.template.core;

import android.graphics.Bitmap;

import com.google.android.gms.vision.CameraSource;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state: selectedCategory is the active category (0 eyes, 1 nose, 2 head, 3 mouth);
 * eyesIndex, noseIndex, headIndex and mouthIndex are the item index of each category.
 * Each count is the number of items of a category, item 0 being "none".
 */
public class AppState {

    private static AppState instance;

    public static int selectedCategory, eyesIndex, noseIndex, headIndex, mouthIndex;
    public static int cameraFacing = CameraSource.CAMERA_FACING_FRONT;
    public static int eyesCount, noseCount, headCount, mouthCount;

    public Bitmap previewBitmap;
    public final Map<String, String> settings = new HashMap<>();

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void putSetting(String key, String value) {
        settings.put(key, value);
    }
}
