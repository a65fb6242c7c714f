/*
 * Tests how the camera screen handles the camera permission and Play services. A grant opens and
 * previews the front camera; a refusal shows a dialog whose OK closes the screen; a due rationale
 * is shown before any request; and a missing Play services package shows an error while the camera
 * still opens.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class CameraPermissionTest extends AppHost {

    @Test
    public void grantedCameraStartsOnTheFrontFacing() {
        CameraActivity camera = openCamera();

        assertTrue(shadowOf(device(camera)).isPreviewing());
        // Id 1 is the front camera, because AppHost registers each camera info with facing equal
        // to its id.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void refusalShowsDialogWhoseOkClosesTheScreen() {
        CameraActivity camera = show(CameraActivity.class, null);
        // Nothing was granted, so the camera screen asks for the camera as soon as it is shown.
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);

        answerPermission(camera, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.no_camera_permission),
                shadowOf(dialog).getMessage().toString());
        tap(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(camera.isFinishing());
        // A refusal leaves the screen without a camera source.
        assertNull(ReflectionHelpers.getField(camera, "cameraSource"));
    }

    @Test
    public void dueRationaleIsShownAndOkAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Only create runs here, and the rationale dialog comes up before any permission request
        // is made.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).create().get();
        assertNull(shadowOf(camera).getLastRequestedPermission());

        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        // OK on the rationale sends the camera request with code 2.
        assertEquals(2, shadowOf(camera).getLastRequestedPermission().requestCode);
    }

    @Test
    public void missingPlayServicesShowsErrorAndCameraStillStarts() {
        // AppHost installs this package before each test, so removing it makes the Play services
        // check fail.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        CameraActivity camera = openCamera();

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("unavailable"));
        assertNotNull(device(camera));
    }
}
