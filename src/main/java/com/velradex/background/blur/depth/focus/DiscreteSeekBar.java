/*
 * Turns touches into a bounded integer value and draws it. Touch handling and drawing use the same
 * track, from the left padding plus the thumb radius to the right padding minus it, so the value a
 * finger picks is the one under the drawn thumb. Every change, whether from a drag or from a
 * caller, passes through the private setProgress, which clamps, drops repeats, redraws and then
 * tells the listener.
 */
package com.velradex.background.blur.depth.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar from 0 to max (100 unless set): a plain track, filled up to the progress,
 * with a round thumb. The listener hears every change of the value, from a drag or from
 * setProgress, and when a touch starts and stops.
 */
public class DiscreteSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once from 8dp; it also sets the track's stroke width (half of it) and the view's natural
     * height.
     */
    private final float thumbRadius;
    private int max = 100;
    private int progress;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 8 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamps the value to 0..max; the listener hears the change with fromUser false.
     */
    public void setProgress(int value) {
        setProgress(value, false);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        // Repeats are dropped, so a drag that stays within one step, or setProgress with the
        // current value, reports nothing to the listener.
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three thumb radii tall leaves room for the thumb's diameter of two radii; the width
        // takes what the parent offers.
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // falls through: the touch point sets the value at once
            case MotionEvent.ACTION_MOVE:
                float start = getPaddingLeft() + thumbRadius;
                float width = getWidth() - getPaddingRight() - thumbRadius - start;
                // Example: padding 0, thumbRadius 16, width 232: the track runs from 16 to 216,
                // 200 wide, so a touch at x 116 gives (100 / 200) * 100 = 50; touches past either
                // end are clamped by setProgress.
                setProgress(Math.round((event.getX() - start) / width * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = getPaddingLeft() + thumbRadius;
        float end = getWidth() - getPaddingRight() - thumbRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The thumb's centre: progress 25 of 100 on a track from 16 to 216 puts it at x 16 + 200 *
        // 25 / 100 = 66.
        float x = start + (end - start) * progress / max;
        paint.setColor(Color.GRAY);
        canvas.drawLine(start, y, end, y, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawLine(start, y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
