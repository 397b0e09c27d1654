package app.compat.animation;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.TextView;

import drawable.ConvexPathProvider;

/**
 * Version 21 implementation of {@link ViewCompatUtils} since these methods were introduced in that
 * version we need to isolate them in a class which is only initialised by calls from {@link
 * ViewCompatUtils} only when the current device is >= version 21.
 */
@TargetApi(21)
class ViewApi21 {

  static Drawable createRipple(ColorStateList rippleColor) {
    // With neither a content layer nor a mask layer, the system draws this ripple unbounded.
    return new RippleDrawable(rippleColor, null, null);
  }

  static boolean isHardwareAccelerated(View view) {
    return view.isHardwareAccelerated();
  }

  /**
   * Walks up the hierarchy and returns true at the first ViewGroup that delays pressed state. It
   * stops with false once a parent is not a ViewGroup, including null.
   */
  static boolean shouldDelayChildPressedState(ViewParent viewParent) {
    ViewParent parent = viewParent;
    while (parent instanceof ViewGroup) {
      if (((ViewGroup) parent).shouldDelayChildPressedState()) {
        return true;
      }
      parent = parent.getParent();
    }
    return false;
  }

  static void setBackground(View view, Drawable background) {
    view.setBackground(background);
  }

  static void setOutlineProvider(View view, final ConvexPathProvider provider) {
    view.setOutlineProvider(
        new ViewOutlineProvider() {
          @Override
          public void getOutline(View view, Outline outline) {
            // The outline re-reads the provider's path each time it is requested; the path must be
            // convex.
            outline.setConvexPath(provider.getPath());
          }
        });
  }

  static void setTextDirection(TextView textView, int layoutDirection) {
    textView.setTextDirection(layoutDirection);
  }
}
