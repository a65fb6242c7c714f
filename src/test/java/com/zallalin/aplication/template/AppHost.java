package com.zallalin.aplication.template;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.zallalin.aplication.template.core.AppState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/**
 * Plays the device and its user around the app under Robolectric: a back and a front camera,
 * Play services, the camera grant, the preview surface and the faces the detector would find.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHost {

    @Before
    public void startDevice() {
        AppState.selectedCategory = AppState.eyesIndex = AppState.noseIndex = 0;
        AppState.headIndex = AppState.mouthIndex = 0;
        AppState.cameraFacing = 1;
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Starts the launcher and gives the intent it starts. */
    static Intent launch() {
        return shadowOf(show(CaActivity.class, null)).getNextStartedActivity();
    }

    /** A screen through its start, shown and focused as the window manager would. */
    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
    }

    /** The user taps a dialog button; the dialog handles it on the main looper. */
    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera screen, opened from the launcher with the camera granted and its surface made. */
    static CameraActivity openCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = show(CameraActivity.class, launch());
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return camera;
    }

    /** The android.hardware.Camera that the camera screen's source holds. */
    static Camera device(CameraActivity camera) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "cameraSource"), "camera");
    }

    /** The user answers the pending permission request; a grant is kept by the package manager. */
    static void answerPermission(Activity screen, int result) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** A 100 x 100 face at (x, y), with its landmarks or without. */
    static Face face(float x, float y, boolean landmarks) {
        return new Face(new PointF(x, y), 100, 100, !landmarks ? Collections.<Landmark>emptyList() : Arrays.asList(
                new Landmark(new PointF(x + 30, y + 40), Landmark.LEFT_EYE),
                new Landmark(new PointF(x + 70, y + 40), Landmark.RIGHT_EYE),
                new Landmark(new PointF(x + 50, y + 60), Landmark.NOSE_BASE),
                new Landmark(new PointF(x + 35, y + 80), Landmark.LEFT_MOUTH),
                new Landmark(new PointF(x + 65, y + 80), Landmark.RIGHT_MOUTH)));
    }

    /** Hands one frame's faces, keyed by id, to the camera screen's detector. */
    @SuppressWarnings("unchecked")
    static void frame(CameraActivity camera, Object... idsAndFaces) {
        SparseArray<Face> faces = new SparseArray<>();
        for (int i = 0; i < idsAndFaces.length; i += 2) {
            faces.put((Integer) idsAndFaces[i], (Face) idsAndFaces[i + 1]);
        }
        Object source = ReflectionHelpers.getField(camera, "cameraSource");
        ((Detector<Face>) ReflectionHelpers.getField(source, "detector")).receiveFrame(faces);
    }
}
