package com.velradex.background.blur.depth.focus;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * The filter is set on the drawable instance that is passed in.
 */
public class DrawableUtils {
    /** Tints the drawable: its pixels keep their alpha and take the given colour. */
    public static void setColor(Drawable drawable, int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }
}
