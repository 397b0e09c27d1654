package app.compat.animation;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import drawable.ConvexPathProvider;
import drawable.RippleDrawableCompat;

/**
 * Utility class that handles the addition of runtime features to view such as ripple through the
 * use of {@link ViewApi21} after checking which Android version the code is running on.
 */
public class ViewCompatUtils {

  /**
   * Creates a ripple drawable, for API version >= 21 this will use the system ripple drawable
   * otherwise the custom implemented ripple will be used.
   */
  public static Drawable createRipple(ColorStateList rippleColor) {
    // Only ViewApi21 references the API 21 RippleDrawable constructor; this branch keeps older
    // devices on the compat ripple.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return ViewApi21.createRipple(rippleColor);
    } else {
      return new RippleDrawableCompat(rippleColor);
    }
  }

  /** Returns true if the view is hardware accelerated. */
  public static boolean isHardwareAccelerated(View view) {
    return ViewApi21.isHardwareAccelerated(view);
  }

  /**
   * Returns whether any of the given view's ViewGroup parents returns true from
   * shouldDelayChildPressedState(); below API version 14 it returns false.
   */
  public static boolean shouldDelayChildPressedState(ViewParent viewParent) {
    if (Build.VERSION.SDK_INT >= 14) {
      return ViewApi21.shouldDelayChildPressedState(viewParent);
    }
    return false;
  }

  /** Sets the background of the given view to the given drawable. */
  public static void setBackground(View view, Drawable background) {
    // View.setBackground exists from API 16; older devices go through the older
    // setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      ViewApi21.setBackground(view, background);
    } else {
      view.setBackgroundDrawable(background);
    }
  }

  /**
   * For API version >= 21 sets the hotspot bounds of the given drawable, inset on every side by an
   * eighth of the width; otherwise sets its bounds.
   */
  public static void setInsetBounds(
      Drawable rippleDrawable, int left, int top, int right, int bottom) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The inset comes from the width alone and is applied on all four sides. For example, bounds
      // 0,0,80,120 give an inset of 10 and hotspot bounds 10,10,70,110.
      int inset = (right - left) / 8;
      DrawableCompat.setHotspotBounds(
          rippleDrawable, left + inset, top + inset, right - inset, bottom - inset);
    } else {
      // Below 21 the full, uninset bounds are used.
      rippleDrawable.setBounds(left, top, right, bottom);
    }
  }

  /** Sets the outline provider for the given view if API version >= 21. */
  public static void setOutlineProvider(View view, ConvexPathProvider provider) {
    // Below 21 this does nothing and the view keeps its default outline.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ViewApi21.setOutlineProvider(view, provider);
    }
  }

  /**
   * Set the ripple color for the given ripple, api >= 21 will use the {@link
   * RippleDrawable#setColor(ColorStateList)} call and api < 21 will use the custom ripple
   * implementation to achieve the same result.
   */
  public static void setRippleColor(Drawable rippleDrawable, ColorStateList color) {
    // Both casts assume the drawable came from createRipple on the same API level. Any other
    // drawable type throws ClassCastException.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ((RippleDrawable) rippleDrawable).setColor(color);
    } else {
      ((RippleDrawableCompat) rippleDrawable).setColor(color);
    }
  }

  public static void setTextDirection(final TextView textView, int layoutDirection) {
    // Below API 17 the call is skipped and the text direction is left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      ViewApi21.setTextDirection(textView, layoutDirection);
    }
  }
}
