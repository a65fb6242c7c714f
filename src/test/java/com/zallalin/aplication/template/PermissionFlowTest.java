/*
 * Tests the permission flow that BaseActivity screens inherit: requestPermission takes a rationale
 * text, a settings text, a request code and a callback. A test screen appends each call it
 * receives to heard, and each test answers the request through AppHost, taps the dialogs and
 * compares the record.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionFlowTest extends AppHost {

    private static final String PERMISSION = Manifest.permission.RECORD_AUDIO;

    /** A screen that asks for a permission through the base flow and writes down what it hears. */
    public static class AskingActivity extends BaseActivity implements BaseActivity.PermissionCallback {
        /**
         * Starts empty, so a test can compare the exact order of the calls.
         */
        String heard = "";

        void ask() {
            requestPermission(PERMISSION, "rationale", "settings", 5, this);
        }

        @Override
        protected void onPermissionGranted(String permission, int requestCode) {
            // The grant test expects this entry before onGranted's.
            heard += "granted " + permission + " " + requestCode + ";";
        }

        @Override
        public void onGranted() {
            heard += "onGranted;";
        }

        @Override
        public void onDenied() {
            heard += "onDenied;";
        }
    }

    private AskingActivity screen;

    @Before
    public void ask() {
        screen = show(AskingActivity.class, null);
        // Every test starts with one pending request, with code 5.
        screen.ask();
    }

    @Test
    public void grantReachesScreenAndCallback() {
        answerPermission(screen, PackageManager.PERMISSION_GRANTED);

        // A grant reaches both the screen's hook, with the request code, and the callback, in that
        // order.
        assertEquals("granted " + PERMISSION + " 5;onGranted;", screen.heard);
    }

    @Test
    public void refusalWithRationaleAsksAgainOnYesAndReportsDeniedOnNo() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        // With a rationale due, a refusal shows the rationale text; Yes asks again, and No after
        // the second refusal reports only onDenied.
        answerPermission(screen, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("rationale", shadowOf(dialog).getMessage().toString());

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        answerPermission(screen, PackageManager.PERMISSION_DENIED);
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("onDenied;", screen.heard);
    }

    @Test
    public void refusalForGoodOffersSettingsWhoseReturnRechecksThePermission() {
        // No rationale is due after this refusal, which on Android marks a permanent refusal, so
        // the settings text is shown instead.
        answerPermission(screen, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("settings", shadowOf(dialog).getMessage().toString());

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        // OK opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // On return from settings the permission is checked again; once granted there, it gives
        // the same calls as a direct grant.
        shadowOf(screen).receiveResult(settings, 0, null);
        assertEquals("granted " + PERMISSION + " 5;onGranted;", screen.heard);
    }

    @Test
    public void refusalOfARequestTheBaseDidNotMakeIsLeftToTheScreen() {
        AskingActivity other = show(AskingActivity.class, null);
        // Code 0 is requested directly, not through requestPermission, so the base shows no dialog
        // when it is refused.
        ActivityCompat.requestPermissions(other, new String[]{PERMISSION}, 0);
        answerPermission(other, PackageManager.PERMISSION_DENIED);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
