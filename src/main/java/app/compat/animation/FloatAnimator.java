package app.compat.animation;

/**
 * Base class for a value animator of float values. This is a port of a subset of the ValueAnimator
 * class which is available in version 11 and above.
 */
public abstract class FloatAnimator {

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  FloatAnimator() {}

  /**
   * Always returns a ValueAnimatorImpl that animates from `from` to `to` and reports each frame's
   * value to the listener.
   */
  public static FloatAnimator create(float from, float to, FloatUpdateListener listener) {
    return new ValueAnimatorImpl(from, to, listener);
  }

  /** Cancels the animation. */
  public abstract void cancel();

  /** Returns whether the animation is running. */
  public abstract boolean isRunning();

  /** Sets the duration of the animation in milliseconds. */
  public abstract void setDuration(int duration);

  /**
   * Starts the animation. the animation will be driven by frame callbacks the update listener will
   * be called for each frame with the corresponding animated value.
   */
  public abstract void start();

  /** Interface to receive current float animation value upon each frame callback. */
  public interface FloatUpdateListener {

    void onUpdate(float value);
  }
}
