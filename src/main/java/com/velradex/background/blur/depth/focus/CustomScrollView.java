/*
 * A ScrollView whose scrolling can be switched off. While disabled, it neither intercepts nor
 * consumes touch events, so they pass on to children or other handlers.
 */
package com.velradex.background.blur.depth.focus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    /**
     * Starts enabled, so the view behaves as a plain ScrollView until setEnableScrolling(false).
     */
    private boolean isScrollingEnabled = true;

    public CustomScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean isScrollingEnabled() {
        return this.isScrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets children keep receiving the gesture instead of the scroll view
        // taking it.
        if (isScrollingEnabled()) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the event as unhandled, so no scrolling happens.
        if (isScrollingEnabled()) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setEnableScrolling(boolean enabled) {
        this.isScrollingEnabled = enabled;
    }
}
