/*
 * A seek bar whose track shows a horizontal gradient through eight colors and which turns its
 * progress, 0 to 1791, into an opaque color for an OnColorChangeListener. The bar registers itself
 * as its own change listener and forwards start, stop and change events only while a color
 * listener is set. The gradient is rebuilt on every size change, because its end point depends on
 * the measured width.
 */
package com.velradex.background.blur.depth.focus.seekBar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set only through setThumb, and returned by getThumb.
     */
    Drawable thumb;
    private OnColorChangeListener listener;

    public ColorPickerSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnSeekBarChangeListener(this);
    }

    public void applyGradient() {
        // The gradient ends one thumb width before the right edge; for example, a width of 500
        // with a 40-pixel thumb ends it at x = 460, and CLAMP holds white beyond that.
        LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f,
                getMeasuredWidth() - getThumb().getIntrinsicWidth(), 0.0f, new int[]{Color.BLACK, Color.BLUE, Color.GREEN, Color.CYAN, Color.RED, Color.MAGENTA, Color.YELLOW, Color.WHITE}, null, Shader.TileMode.CLAMP);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setShader(linearGradient);
        setProgressDrawable(shapeDrawable);
        // Seven bands of 256 steps give 1792 values, so the maximum is 1791; this progress falls
        // in the last band with blue at 255, which is white.
        setMax(1791);
        setProgress(1791);
    }

    public Drawable getThumb() {
        return this.thumb;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int red;
        int green;
        int blue;
        // With no listener, no color is computed.
        if (this.listener == null) {
            return;
        }
        // Each band holds two channels fixed and ramps the third with progress % 256; for example,
        // progress = 600 gives band 2, so G = 255, B = 88 and R = 0.
        if (progress < 256) {
            blue = progress;
            red = 0;
            green = 0;
        } else {
            blue = 0;
            if (progress < 512) {
                green = progress % 256;
                // The falling channel uses 255 minus the step, so it runs from 255 down to 0.
                blue = 255 - green;
                red = 0;
            } else if (progress < 768) {
                blue = progress % 256;
                red = 0;
                green = 255;
            } else if (progress < 1024) {
                // Cyan to red: for example, progress 800 gives R = 32 and G = B = 223.
                red = progress % 256;
                green = 255 - red;
                blue = green;
            } else if (progress < 1280) {
                red = 255;
                green = 0;
                blue = progress % 256;
            } else if (progress < 1536) {
                green = progress % 256;
                blue = 255 - green;
                red = 255;
            } else if (progress >= 1792) {
                // Blue is already 0 here, so progress of 1792 or more gives black.
                red = blue;
                green = red;
            } else {
                green = 255;
                red = 255;
                blue = progress % 256;
            }
        }
        // Alpha is always 255, so every reported color is opaque.
        this.listener.onColorChanged(seekBar, Color.argb(255, red, green, blue), fromUser);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding on each size change also resets the progress to the maximum, white.
        applyGradient();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        OnColorChangeListener onColorChangeListener = this.listener;
        if (onColorChangeListener != null) {
            onColorChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        OnColorChangeListener onColorChangeListener = this.listener;
        if (onColorChangeListener != null) {
            onColorChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Passing null stops all color and tracking callbacks.
     */
    public void setOnColorSeekBarChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setThumb(Drawable drawable) {
        super.setThumb(drawable);
        this.thumb = drawable;
    }

    public interface OnColorChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
