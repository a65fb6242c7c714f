/*
 * Base activity that ties a screen to CmsManager ads and adds a reusable runtime-permission flow.
 * onCreate loads ad settings and arms a one-shot onFocusReady hook for the first window focus
 * change; onResume and onPause forward to CmsManager with this activity as its listener, and
 * onBannerLoaded places the banner into a view named adView. onBackPressed shows an exit ad under
 * cmsKey and finishes when it closes or cannot be shown. requestPermission records the permission,
 * messages, code and callback in fields that onRequestPermissionsResult and onActivityResult read
 * to call the granted or denied hooks, with a retry dialog or a settings dialog on denial.
 */
package com.zallalin.aplication.template;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.zallalin.aplication.template.settings.AdsInitializer;

/**
 * Ad-wrapped activity
 */
public class MasterAppCombatActivity extends AppCompatActivity implements CmsManager.AdListener {

    /**
     * Set by requestPermission. requestCode pairs a permission request with its result and with
     * the settings-screen return. Until then no request code matches.
     */
    private String permission, rationaleMessage, settingsMessage;
    private int requestCode = -1;
    protected String cmsKey;

    /**
     * Set on the first back press outside an ad; nothing here clears it, so once set, closing the
     * cmsKey ad or pressing back while an ad shows finishes the activity.
     */
    boolean exitRequested = false;
    RelativeLayout adContainer;
    boolean focusPending;

    @Override
    protected void onResume() {
        super.onResume();
        CmsManager.onResume(this, this);
    }

    @Override
    protected void onPause() {
        CmsManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAds();

        // Notify child activities when focus is ready
        focusPending = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires on the first focus change whether focus was gained or lost, then never again for
        // this instance.
        if (focusPending) {
            onFocusReady();
            focusPending = false;
        }
    }

    protected void onFocusReady() {

    }


    protected void initAds() {
        AdsInitializer initializer = new AdsInitializer(getApplicationContext());
        // A failure loading settings is only printed, so activity creation continues without them.
        try {
            initializer.loadSettings();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBannerLoaded(String key) {
        // The key argument is not used; the banner is always fetched with the cms_banner string.
        ViewGroup container = CmsManager.getBanner(this, getString(R.string.cms_banner));
        // Looking the container up by name lets layouts without an adView skip the banner: the
        // lookup yields no view and nothing is added.
        adContainer = findViewById(this.getResources().getIdentifier("adView", "id", this.getPackageName()));
        if (container!=null && adContainer!=null){
            // Clearing first keeps a repeated load from stacking banners.
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(container);
            adContainer.requestFocus();
        }
    }


    @Override
    public void onBannerFailed(String s) {
        // adContainer is only assigned in onBannerLoaded, so a failure before any load hides
        // nothing.
        if(adContainer!=null){
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdOpened(String s) {

    }

    @Override
    public void onAdClicked(String s) {

    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onDataLoaded() {

    }

    public String getCmsKey() {
        return cmsKey;
    }

    @Override
    public void onBackPressed() {
        // Example: a first back press with no ad showing sets exitRequested and shows the cmsKey
        // ad, and finish then waits for onAdClosed. A back press during an ad finishes only if
        // exitRequested is set; otherwise it is ignored.
        if (CmsManager.isAdShowing()) {
            if (exitRequested) finish();
        } else {
            exitRequested = true;
            if (getCmsKey() != null && !getCmsKey().equals("")) {
                // Finish right away only if no ad could be shown for the key
                if (!CmsManager.showAd(this, getCmsKey())) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onSettingsLoaded(boolean ignorePortrait) {

    }

    @Override
    public void onMessage(String message) {

    }


    @Override
    public void onAdClosed(String key) {
        // With cmsKey null no key matches, so closing an ad never finishes.
        if (key.equalsIgnoreCase(getCmsKey())) {
            if (exitRequested)
                finish();
        }
    }

    @Override
    public void onAdFailed(String message) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requestPermission asks
        // for; an empty array reports nothing.
        if(grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Results for any other code, such as an earlier request replaced by a later
                // requestPermission, are ignored.
                if (requestCode == this.requestCode) {
                    onPermissionGranted(permission, this.requestCode);
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == this.requestCode) {
                    // A rationale is offered while the user can still be asked: Yes re-sends the
                    // same request, which comes back here. Otherwise the system will not prompt
                    // again, so the only route left is the app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setTitle(getString(R.string.permission_denied));

                        alertBuilder.setMessage(rationaleMessage);

                        alertBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MasterAppCombatActivity.this, new String[]{permission}, MasterAppCombatActivity.this.requestCode);
                            }
                        });

                        alertBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onPermissionDenied(permission, MasterAppCombatActivity.this.requestCode);
                                if (permissionCallback != null) {
                                    permissionCallback.onDenied();
                                }
                            }
                        });

                        alertBuilder.show();
                    } else {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setTitle(getString(R.string.permission_denied));
                        alertBuilder.setMessage(settingsMessage);

                        alertBuilder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", MasterAppCombatActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                // Using the same code routes the return from settings to
                                // onActivityResult, which rechecks the permission.
                                startActivityForResult(intent, MasterAppCombatActivity.this.requestCode);
                            }
                        });

                        alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onPermissionDenied(permission, MasterAppCombatActivity.this.requestCode);
                                if(permissionCallback != null) {
                                    permissionCallback.onDenied();
                                }
                            }
                        });

                        alertBuilder.show();
                    }

                }
            }
        }
    }

    protected void requestPermission(String permission, String rationaleMessage, String settingsMessage, int requestCode, BaseActivity.PermissionCallback callback) {
        // The fields are stored before the request so the result handlers can read them; a new
        // call replaces any pending request's state and callback.
        this.permission = permission;
        this.rationaleMessage = rationaleMessage;
        this.settingsMessage = settingsMessage;
        this.requestCode = requestCode;
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * Empty hooks for subclasses; each fires before permissionCallback.
     */
    protected void onPermissionGranted(String permission, int requestCode) {}

    protected void onPermissionDenied(String permission, int requestCode) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On return from settings only a grant is reported; if the permission is still missing,
        // neither hook nor callback runs.
        if(requestCode == this.requestCode){
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission, this.requestCode);
                if (permissionCallback != null) {
                    permissionCallback.onGranted();
                }
            }
        }
    }

    /**
     * Set by requestPermission; invoked after onPermissionGranted or onPermissionDenied.
     */
    BaseActivity.PermissionCallback permissionCallback;

}
