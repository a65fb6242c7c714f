/*
 * Tests the category buttons and item switching on the camera screen. It checks which category is
 * active after the first focus, that a category with no art is hidden and passed over, and that
 * next, previous and horizontal swipes on the overlay change the active category's item only while
 * a face is being tracked.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.zallalin.aplication.template.core.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryTest extends AppHost {

    @Test
    public void firstFocusPicksEyesAndATapPicksAnother() {
        CameraActivity camera = openCamera();
        assertEquals(0, AppState.selectedCategory);
        // The active category's button is fully opaque and the others are half transparent.
        assertEquals(1f, camera.findViewById(R.id.eyes_btn).getAlpha(), 0);
        assertEquals(0.5f, camera.findViewById(R.id.lips_btn).getAlpha(), 0);

        camera.findViewById(R.id.lips_btn).performClick();

        assertEquals(3, AppState.selectedCategory);
        assertEquals(1f, camera.findViewById(R.id.lips_btn).getAlpha(), 0);
        assertEquals(0.5f, camera.findViewById(R.id.eyes_btn).getAlpha(), 0);
    }

    @Test
    public void categoryWithOneItemIsHiddenAndSkipped() {
        // A count of 1 leaves only item 0, "none", so the eyes category has no art to offer.
        AppState.eyesCount = 1;
        CameraActivity camera = show(CameraActivity.class, null);

        assertEquals(View.GONE, camera.findViewById(R.id.eyes_btn).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.heads_btn).getVisibility());
        assertEquals(2, AppState.selectedCategory);
    }

    @Test
    public void nextPrevAndSwipesWrapTheActiveCategoryOnlyWithAFace() {
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.next_btn).performClick();
        // No face has been seen yet, so next leaves the index at 0.
        assertEquals(0, AppState.eyesIndex);

        frame(camera, 1, face(100, 100, true));
        camera.findViewById(R.id.prev_btn).performClick();
        // Each count is 3 (items 0 to 2), so previous from 0 wraps to 2, and next from 2 wraps
        // back to 0.
        assertEquals(2, AppState.eyesIndex);
        camera.findViewById(R.id.next_btn).performClick();
        assertEquals(0, AppState.eyesIndex);

        View overlay = camera.findViewById(R.id.faceOverlay);
        // A leftward swipe of 30% of the screen width acts as next, and a rightward one of 40% as
        // previous; the last swipe, 20% leftward, changes nothing.
        swipe(overlay, UIApplication.screenWidth * 0.9f, UIApplication.screenWidth * 0.6f);
        assertEquals(1, AppState.eyesIndex);
        swipe(overlay, UIApplication.screenWidth * 0.1f, UIApplication.screenWidth * 0.5f);
        assertEquals(0, AppState.eyesIndex);
        swipe(overlay, UIApplication.screenWidth * 0.5f, UIApplication.screenWidth * 0.3f);
        assertEquals(0, AppState.eyesIndex);
    }

    private static void swipe(View view, float fromX, float toX) {
        // Both events share the down time and y = 100, with the up 100 ms later.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
