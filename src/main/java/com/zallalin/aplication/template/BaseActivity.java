package com.zallalin.aplication.template;

/**
 * Base of the app's screens: onViewsReady runs once, at the first window focus, when the views
 * have their sizes.
 */
public class BaseActivity extends MasterAppCombatActivity {

    @Override
    protected void onFocusReady() {
        super.onFocusReady();
        onViewsReady();
    }

    protected void onViewsReady() {
    }

    public int getDrawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
