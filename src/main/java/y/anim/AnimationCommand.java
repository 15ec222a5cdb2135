/*
 * Wraps an animation as a command whose execute plays it synchronously through AnimationPlayer,
 * with undo and redo left to subclasses.
 */
package y.anim;

/**
 * An animation that is also a command: {@link #execute()} plays it and returns when it has ended;
 * subclasses say how it is undone and redone.
 */
public abstract class AnimationCommand implements AnimationObject {
  private final AnimationListener listener;
  /**
   * One frame by default; with the duration left at zero the player shows that frame at once and
   * returns.
   */
  private int animationLength = 1;
  private long preferredDuration;

  /**
   * @param listener told after each frame, e.g. the view that shows the animation.
   */
  public AnimationCommand(AnimationListener listener) {
    this.listener = listener;
  }

  /**
   * Plays the animation over its preferred duration; returns once it has ended.
   */
  public void execute() {
    // Blocks the calling thread until the player has disposed the animation.
    AnimationPlayer.play(this);
  }

  public abstract void undo();

  public abstract void redo();

  public AnimationListener getAnimationListener() {
    return listener;
  }

  public int getAnimationLength() {
    return animationLength;
  }

  public void setAnimationLength(int frames) {
    animationLength = frames;
  }

  public long getPreferredDuration() {
    return preferredDuration;
  }

  public void setPreferredDuration(long millis) {
    preferredDuration = millis;
  }
}
