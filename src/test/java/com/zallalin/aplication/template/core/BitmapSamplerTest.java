/*
 * Tests that BitmapSampler halves the decode size while the result stays at least the requested
 * size, and that id 0 decodes to null.
 */
package com.zallalin.aplication.template.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.Cailin.eqjvcm.Emoji.Camera.Face.Changer.R;
import com.zallalin.aplication.template.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BitmapSamplerTest extends AppHost {

    @Test
    public void samplesByThePowerOfTwoThatKeepsTheRequestedSize() {
        Resources res = RuntimeEnvironment.getApplication().getResources();

        // eyes_1 is 120 x 60
        assertEquals(120, BitmapSampler.decodeSampledResource(res, R.drawable.eyes_1, 60, 31).getWidth());
        // For 60 x 30, one halving fits exactly and a second would give 30 x 15, so the width is
        // 60. For 20 x 10, two halvings give 30 x 15, and a third would give 15 x 7, which is too
        // small for a height of 10.
        assertEquals(60, BitmapSampler.decodeSampledResource(res, R.drawable.eyes_1, 60, 30).getWidth());
        Bitmap quarter = BitmapSampler.decodeSampledResource(res, R.drawable.eyes_1, 20, 10);
        assertEquals(30, quarter.getWidth());
        assertEquals(15, quarter.getHeight());
    }

    @Test
    public void missingArtDecodesToNull() {
        assertNull(BitmapSampler.decodeSampledResource(RuntimeEnvironment.getApplication().getResources(), 0, 500, 500));
    }
}
