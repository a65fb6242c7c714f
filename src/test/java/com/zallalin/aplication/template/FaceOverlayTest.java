/*
 * Tests what the face overlay draws. Art appears at the landmarks, taken from a cached earlier
 * frame when a face arrives without them; only the face nearest the centre is drawn; and the
 * tracker keeps its graphic through short gaps. Each check draws the overlay into a bitmap and
 * reads pixels mapped through the graphic's translateX and translateY.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.google.android.gms.vision.face.Face;
import com.zallalin.aplication.template.camera.FaceGraphic;
import com.zallalin.aplication.template.core.AppState;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class FaceOverlayTest extends AppHost {

    /**
     * The colour that the eyes_1 art is expected to have where it is drawn.
     */
    private static final int EYES_1 = Color.rgb(33, 99, 235);

    @Test
    public void faceGetsEyesArtFromCachedLandmarksUntilItGoes() {
        AppState.eyesIndex = 1;
        CameraActivity camera = openCamera();
        Face withLandmarks = face(100, 100, true);
        // The same id 7 is used in both frames, so the second face, which has no landmarks, counts
        // as the same tracked face.
        frame(camera, 7, withLandmarks);
        Face bare = face(120, 100, false);
        frame(camera, 7, bare);

        FaceGraphic graphic = ReflectionHelpers.getField(camera, "faceGraphic");
        Bitmap drawn = draw(camera);
        // The left eye sat 30, 40 into the face: the cache puts it there on the face without landmarks
        assertEquals(EYES_1, drawn.getPixel((int) graphic.translateX(150), (int) graphic.translateY(140)));

        // After one empty frame the pixel is transparent (0), even though the graphic object
        // outlasts short gaps, as the tracker test shows.
        frame(camera);
        assertEquals(0, draw(camera).getPixel((int) graphic.translateX(150), (int) graphic.translateY(140)));
    }

    @Test
    public void onlyTheFaceNearestTheCentreIsDrawn() {
        AppState.eyesIndex = 1;
        CameraActivity camera = openCamera();
        frame(camera, 1, face(0, 0, true), 2, face(70, 110, true));

        FaceGraphic graphic = ReflectionHelpers.getField(camera, "faceGraphic");
        Bitmap drawn = draw(camera);
        // Face 2 at (70, 110) has its left eye at (100, 150); face 1 at the origin would have it
        // at (30, 40), where nothing is drawn.
        assertEquals(EYES_1, drawn.getPixel((int) graphic.translateX(100), (int) graphic.translateY(150)));
        assertEquals(0, drawn.getPixel((int) graphic.translateX(30), (int) graphic.translateY(40)));
    }

    @Test
    public void trackerStaysThroughShortGapsAndEndsAfterThree() {
        CameraActivity camera = openCamera();
        frame(camera, 3, face(100, 100, true));
        Object first = ReflectionHelpers.getField(camera, "faceGraphic");
        // After two empty frames the graphic is the same object; after three, the next face gets a
        // new one.
        frame(camera);
        frame(camera);
        frame(camera, 3, face(100, 100, true));
        assertSame(first, ReflectionHelpers.getField(camera, "faceGraphic"));

        frame(camera);
        frame(camera);
        frame(camera);
        frame(camera, 3, face(100, 100, true));
        assertNotSame(first, ReflectionHelpers.getField(camera, "faceGraphic"));
    }

    private static Bitmap draw(CameraActivity camera) {
        View overlay = camera.findViewById(R.id.faceOverlay);
        // Sized to the overlay, so view coordinates map straight onto bitmap pixels.
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap;
    }
}
