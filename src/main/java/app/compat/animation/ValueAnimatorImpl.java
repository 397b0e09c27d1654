/*
 * Backs FloatAnimator with the platform ValueAnimator. The constructor builds a float animator
 * between the two end values and forwards each frame's animated value to the listener. cancel,
 * isRunning, setDuration and start pass straight through to that one instance.
 */
package app.compat.animation;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;

/** Implements a subset of ValueAnimator which is only available in version 11 and above. */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ValueAnimatorImpl extends FloatAnimator {

  /**
   * Created once in the constructor and never replaced, so every call acts on the same animation.
   */
  private ValueAnimator animator;

  ValueAnimatorImpl(float from, float to, final FloatUpdateListener listener) {
    animator = ValueAnimator.ofFloat(from, to);
    animator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animator) {
            // The cast holds because an animator built by ofFloat yields Float animated values.
            listener.onUpdate((Float) animator.getAnimatedValue());
          }
        });
  }

  @Override
  public void cancel() {
    animator.cancel();
  }

  @Override
  public boolean isRunning() {
    return animator.isRunning();
  }

  @Override
  public void setDuration(int duration) {
    animator.setDuration(duration);
  }

  @Override
  public void start() {
    animator.start();
  }
}
