/*
 * Tests the app start: the launcher opens the camera screen and finishes, the application records
 * the screen size and counts each category's art, and a screen wrapped for ads loads the settings
 * asset into AppState.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.Window;

import com.zallalin.aplication.template.core.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppHost {

    @Test
    public void launcherOpensCameraScreenAfterTheAppCountsItsArt() {
        CaActivity launcher = show(CaActivity.class, null);

        assertEquals(CameraActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertTrue(launcher.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, UIApplication.screenWidth);
        assertEquals(metrics.heightPixels, UIApplication.screenHeight);
        // Item 0 is "none", and each category has art _1 and _2
        assertEquals(3, AppState.eyesCount);
        assertEquals(3, AppState.noseCount);
        assertEquals(3, AppState.headCount);
        assertEquals(3, AppState.mouthCount);
    }

    @Test
    public void adWrappedScreenLoadsSettingsAsset() {
        // Cleared first, so the values checked come from this screen's load and not an earlier
        // one.
        AppState.getInstance().settings.clear();
        // Only create runs, and the settings are expected to be loaded by then.
        Robolectric.buildActivity(EditorActivity.class).create();

        assertEquals("banner", AppState.getInstance().settings.get("bannerKey"));
        assertEquals("Face Stickers", AppState.getInstance().settings.get("appName"));
    }
}
