package com.velradex.background.blur.depth.focus;

import android.graphics.Bitmap;

/**
 * Holds no state, so the one shared instance serves every caller.
 */
public class BitmapScaler {
    private static final BitmapScaler INSTANCE = new BitmapScaler();

    public static BitmapScaler getInstance() {
        return INSTANCE;
    }

    /**
     * Scales the bitmap, up or down, to the largest size that fits maxWidth x maxHeight with its
     * aspect ratio kept: 2000 x 1000 into 1080 x 1920 gives 1080 x 540.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // At least 1 px on each side, so a very long, thin bitmap never asks for a zero side.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
