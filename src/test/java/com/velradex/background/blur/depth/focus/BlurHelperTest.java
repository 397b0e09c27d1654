/*
 * Checks BlurHelper.stackBlur on a 40x20 bitmap with a hard red/blue edge: with radius 4 colours
 * mix across the edge and alpha stays the same, and with radius 0 the call only rescales.
 */
package com.velradex.background.blur.depth.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurHelperTest {

    /** Left half red, right half blue, both half transparent. */
    private static Bitmap edge() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.argb(128, 255, 0, 0) : Color.argb(128, 0, 0, 255));
            }
        }
        return bitmap;
    }

    @Test
    public void blurMixesColoursAcrossAnEdgeAndKeepsAlpha() {
        Bitmap blurred = BlurHelper.stackBlur(edge(), 1f, 4);

        // Column 19 is the last red column, right beside the blue that starts at x 20, so a blur
        // must pull blue into it.
        int atEdge = blurred.getPixel(19, 10);
        assertNotEquals(0, Color.blue(atEdge));
        assertNotEquals(255, Color.red(atEdge));
        assertEquals(128, Color.alpha(atEdge));
        // Column 0 lies 20 px from the edge, far beyond radius 4, so it must come through exactly
        // unchanged.
        assertEquals(edge().getPixel(0, 10), blurred.getPixel(0, 10));
    }

    @Test
    public void radiusBelowOneOnlyScales() {
        // Scale 0.5 halves 40x20 to 20x10, and radius 0 adds no blur, so pixels are only sampled.
        Bitmap scaled = BlurHelper.stackBlur(edge(), 0.5f, 0);

        assertEquals(20, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
        // Each half is a single colour, so any source pixel from the same half is a fair
        // comparison.
        assertEquals(edge().getPixel(38, 18), scaled.getPixel(19, 9));
        assertEquals(edge().getPixel(0, 0), scaled.getPixel(9, 0));
    }
}
