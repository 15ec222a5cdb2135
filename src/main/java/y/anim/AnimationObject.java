package y.anim;

/**
 * An animation of a fixed number of frames, meant to be played over a preferred duration.
 * A player calls {@link #initAnimation()}, then {@link #calcNextFrame(int, int)} with rising frame
 * numbers up to {@link #getAnimationLength()}, then {@link #disposeAnimation()}.
 */
public interface AnimationObject {
  /**
   * Prepares the animation; called once before the first frame.
   */
  void initAnimation();

  /**
   * Computes a frame.
   * @param frame the number of the frame to show, from 1 up to the animation length.
   * @param framesSinceLastCall how many frames lie between the previous call and this one.
   */
  void calcNextFrame(int frame, int framesSinceLastCall);

  /**
   * Cleans up; called once after the last frame.
   */
  void disposeAnimation();

  /**
   * Returns the number of frames.
   */
  int getAnimationLength();

  /**
   * Returns the time in milliseconds the animation should take.
   */
  long getPreferredDuration();

  /**
   * Returns the listener to tell after each frame, or null.
   */
  AnimationListener getAnimationListener();
}
