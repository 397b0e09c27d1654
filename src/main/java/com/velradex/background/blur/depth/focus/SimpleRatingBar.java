/*
 * Draws five stars and keeps one float rating that drives them. onSizeChanged builds a single star
 * outline sized to the view, and onDraw stamps it five times, filling each star by how much of the
 * rating reaches it. The rating changes from three places: setRating, which clamps and reports;
 * the animator, which feeds setRating each frame; and touches, which set it directly and report
 * only on lift. A touch cancels any running animation so the two do not fight.
 */
package com.velradex.background.blur.depth.focus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * A row of five stars showing a rating from 0 to 5; a touch sets whole stars. Only a touch is
 * reported as the user's (fromUser true); setRating and the animation report fromUser false.
 */
public class SimpleRatingBar extends View {
    private static final int NUM_STARS = 5;
    private static final long ANIMATION_DURATION = 600;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Forty dp per star, used only to ask for a natural size in onMeasure; drawing uses starSize
     * instead.
     */
    private final float defaultStarSize;
    private float starSize;
    private float rating;
    private OnRatingBarChangeListener listener;
    private ValueAnimator animator;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        defaultStarSize = 40 * density;
        fillPaint.setColor(0xFFFFC107);
        borderPaint.setColor(0xFFFFC107);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the rating (0 to 5, parts of a star allowed) as a change not made by the user. */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, this.rating, false);
        }
    }

    public AnimationBuilder getAnimationBuilder() {
        return new AnimationBuilder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (NUM_STARS * defaultStarSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) defaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The smaller of a fifth of the inner width and the inner height, so five square cells fit
        // side by side: 300 x 80 inside the padding gives min(60, 80) = 60.
        starSize = Math.min((float) (w - getPaddingLeft() - getPaddingRight()) / NUM_STARS,
                h - getPaddingTop() - getPaddingBottom());
        // Ten points, outer and inner in turn, starting at the top.
        float centre = starSize / 2;
        // Points stop one stroke width short of the cell's edge so the stroked outline stays
        // inside its cell.
        float outer = centre - borderPaint.getStrokeWidth();
        starPath.reset();
        for (int k = 0; k < 10; k++) {
            // Points are 36 degrees apart; -90 starts at the top because y grows downward.
            double angle = Math.toRadians(-90 + 36 * k);
            // Inner points at 0.4 of the outer radius give the star its dents.
            float radius = k % 2 == 0 ? outer : outer * 0.4f;
            float x = centre + (float) (radius * Math.cos(angle));
            float y = centre + (float) (radius * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < NUM_STARS; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * starSize, getPaddingTop());
            canvas.drawPath(starPath, borderPaint);
            // How much of star i the rating covers: rating 3.5 gives 1 for stars 0 to 2, 0.5 for
            // star 3 and a negative value, so no fill, for star 4.
            float part = Math.min(1, rating - i);
            if (part > 0) {
                // A part-filled star is filled from its left edge.
                canvas.clipRect(0, 0, starSize * part, starSize);
                canvas.drawPath(starPath, fillPaint);
            }
            canvas.restore();
        }
    }

    /** The star under the finger and those before it fill; lifting the finger reports the rating. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animator != null) {
            animator.cancel();
        }
        // Rounds up to whole stars: with no padding and 60 px stars, x 130 gives ceil(2.17) = 3;
        // touches left of the stars clamp to 0, right of them to 5.
        rating = Math.max(0, Math.min(NUM_STARS, (float) Math.ceil((event.getX() - getPaddingLeft()) / starSize)));
        invalidate();
        // Down and move events only redraw; the listener is told nothing until the lift.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onRatingChanged(this, rating, true);
        }
        return true;
    }

    /** Animates the rating from 0 to a target (5 unless set), as a change not made by the user. */
    public class AnimationBuilder {
        private int repeatCount;
        private Interpolator interpolator = new AccelerateDecelerateInterpolator();
        private float ratingTarget = NUM_STARS;

        public AnimationBuilder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationBuilder setRatingTarget(float ratingTarget) {
            this.ratingTarget = ratingTarget;
            return this;
        }

        public void start() {
            // Only one animation runs at a time; starting again replaces the running one.
            if (animator != null) {
                animator.cancel();
            }
            // Starts from 0, whatever the current rating.
            animator = ValueAnimator.ofFloat(0, ratingTarget);
            animator.setDuration(ANIMATION_DURATION);
            animator.setRepeatCount(repeatCount);
            animator.setInterpolator(interpolator);
            // Each frame goes through setRating, so the listener hears every step with fromUser
            // false and targets above 5 are clamped.
            animator.addUpdateListener(animation -> setRating((float) animation.getAnimatedValue()));
            animator.start();
        }
    }
}
