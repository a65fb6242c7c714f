/*
 * Tests the editor screen and its ads. The screen shows the shared captured bitmap itself, its
 * banner view holds one child until a failure hides it, and taps on the camera screen's controls
 * log one click-ad request.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.zallalin.aplication.template.core.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class EditorTest extends AppHost {

    @Test
    public void editorShowsCapturedPicture() {
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        AppState.getInstance().previewBitmap = picture;

        EditorActivity editor = show(EditorActivity.class, null);

        ImageView shown = (ImageView) editor.findViewById(R.id.picture);
        // The very object placed in AppState is shown, not a copy.
        assertSame(picture, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void bannerFillsAdViewUntilItFails() {
        EditorActivity editor = show(EditorActivity.class, null);

        ViewGroup adView = (ViewGroup) editor.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, adView.getChildCount());

        // Calls the failure hook directly to stand for a banner load that failed.
        editor.onBannerFailed("no fill");
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void cameraTapsAskForTheClickAd() {
        CameraActivity camera = openCamera();
        // Clears what opening the camera logged, so only the two taps count.
        ShadowLog.clear();

        camera.findViewById(R.id.next_btn).performClick();
        camera.findViewById(R.id.capture).performClick();

        // The two taps, next and capture, give a single CmsManager entry, and it ends with the
        // cms_click string.
        assertEquals(1, ShadowLog.getLogsForTag("CmsManager").size());
        assertTrue(ShadowLog.getLogsForTag("CmsManager").get(0).msg.endsWith(camera.getString(R.string.cms_click)));
    }
}
