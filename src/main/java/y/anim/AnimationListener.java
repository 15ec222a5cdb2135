package y.anim;

/**
 * Is told after each frame of an animation, e.g. to repaint.
 */
public interface AnimationListener {
  /**
   * Called after a frame of the animation has been computed, and once more after it has ended.
   */
  void animationPerformed(AnimationObject animation);
}
