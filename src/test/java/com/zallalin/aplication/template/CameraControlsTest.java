/*
 * Tests the camera screen's controls under Robolectric: the facing swap, capture by button or
 * volume key, capture with no camera open, and key handling. Each test opens the screen through
 * AppHost, acts on a view or key, runs the main looper where needed, then checks AppState, the
 * next started intent or the log.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.google.android.gms.vision.CameraSource;
import com.zallalin.aplication.template.core.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class CameraControlsTest extends AppHost {

    @Test
    public void swapFlipsFacingAndRestartsTheCamera() {
        CameraActivity camera = openCamera();
        // Kept so the test can check that the swap replaced this source and stopped it: its
        // preview size is null afterwards.
        CameraSource front = ReflectionHelpers.getField(camera, "cameraSource");

        camera.findViewById(R.id.cameraSwap).performClick();

        CameraSource back = ReflectionHelpers.getField(camera, "cameraSource");
        // AppHost starts every test with cameraFacing 1 (front), so 0 means the swap flipped it to
        // the back camera; the new source and the last opened camera id follow it.
        assertEquals(0, AppState.cameraFacing);
        assertEquals(0, back.getCameraFacing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertNull(front.getPreviewSize());
        assertEquals(240, back.getPreviewSize().b());
    }

    @Test
    public void captureTakesLargestPictureUprightAndOpensEditor() {
        CameraActivity camera = openCamera();

        camera.findViewById(R.id.capture).performClick();
        // Capture completes through work posted to the main looper, so 500 ms of fake clock has to
        // pass before the picture and the started intent exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Bitmap picture = AppState.getInstance().previewBitmap;
        // 600 x 800 is portrait, so the largest picture is expected to come back turned upright.
        assertEquals(600, picture.getWidth());
        assertEquals(800, picture.getHeight());
        assertEquals(EditorActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void captureWithoutACameraIsLoggedAsAnError() {
        // Shown without the camera grant or the surface callback, so no camera is open when
        // capture is tapped.
        CameraActivity camera = show(CameraActivity.class, null);

        camera.findViewById(R.id.capture).performClick();

        assertTrue(ShadowLog.getLogsForTag("CameraSourcePreview").stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void volumeDownCapturesOnce() {
        CameraActivity camera = openCamera();

        assertTrue(camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        // The second press comes before the looper runs; the test expects exactly one started
        // activity, the next one being null.
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(EditorActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void backLeavesAndEveryKeyIsConsumed() {
        CameraActivity camera = openCamera();

        // A key other than Back is consumed and leaves the screen open, while Back is consumed and
        // finishes it.
        assertTrue(camera.onKeyDown(KeyEvent.KEYCODE_A, null));
        assertFalse(camera.isFinishing());
        assertTrue(camera.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(camera.isFinishing());
    }
}
