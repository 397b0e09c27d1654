package com.velradex.background.blur.depth.focus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the photos the editors open, no larger than maxSize.
 */
public class BitmapLoader {
    /**
     * The longest side, in pixels, of a loaded bitmap.
     */
    public static int maxSize = 1024;

    /**
     * Decodes the image file at path, down-sampled so that its longer side is at most maxSize.
     * Each call returns a new bitmap; null when the file is no image.
     */
    public static Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills in outWidth and outHeight; it allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // A file that cannot be decoded gives no positive size, so the second pass is skipped.
        if (longer <= 0) {
            return null;
        }
        // The largest power of two that still leaves the longer side at least maxSize; the exact
        // fit is scaled below. For example 4000 px at maxSize 1024 decodes at 1/2 and scales 2000 to 1024.
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // An image that is already within maxSize, such as one smaller than it, is returned as
        // decoded and is not enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // The max(1, ...) keeps each side of a very long, thin image at least one pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
