package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the CMS ad library: it has no interstitial ads, so showAd answers false and no ad
 * is ever showing; on resume it reports a banner loaded, and the banner is a plain placeholder.
 */
public class CmsManager {

    public interface AdListener {
        void onBannerLoaded(String key);

        void onBannerFailed(String message);

        void onAdOpened(String key);

        void onAdClicked(String key);

        void onInitialized();

        void onDataLoaded();

        void onSettingsLoaded(boolean ignorePortrait);

        void onMessage(String message);

        void onAdClosed(String key);

        void onAdFailed(String message);
    }

    public static void onResume(Activity activity, AdListener listener) {
        listener.onBannerLoaded("banner");
    }

    public static void onPause(Activity activity) {
    }

    public static ViewGroup getBanner(Activity activity, String key) {
        FrameLayout banner = new FrameLayout(activity);
        TextView label = new TextView(activity);
        label.setText("Ad: " + key);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setPadding(0, 24, 0, 24);
        banner.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return banner;
    }

    public static boolean showAd(Activity activity, String key) {
        Log.i("CmsManager", "no ad to show for " + key);
        return false;
    }

    public static boolean isAdShowing() {
        return false;
    }
}
