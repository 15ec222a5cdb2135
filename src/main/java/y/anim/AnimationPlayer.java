/*
 * Runs an animation's init, frame and dispose calls in the caller's thread, pacing the frames by
 * wall-clock time.
 */
package y.anim;

/**
 * Plays an animation in the calling thread: the frames are spread over the animation's preferred
 * duration, frames are skipped when computing them takes longer, and the call returns once the
 * last frame has been shown.
 */
public final class AnimationPlayer {
  private AnimationPlayer() {
  }

  public static void play(AnimationObject anim) {
    int len = anim.getAnimationLength();
    long duration = Math.max(0, anim.getPreferredDuration());
    AnimationListener listener = anim.getAnimationListener();
    anim.initAnimation();
    try {
      long start = System.currentTimeMillis();
      int done = 0;
      while (done < len) {
        long elapsed = System.currentTimeMillis() - start;
        // The frame follows elapsed time but moves at least one ahead: 10 frames over 1000 ms at
        // 350 ms from frame 0 give frame 3, reported as 3 frames passed.
        int frame = duration == 0 ? len : (int) Math.min(len, Math.max(done + 1, elapsed * len / duration));
        anim.calcNextFrame(frame, frame - done);
        done = frame;
        if (listener != null) {
          listener.animationPerformed(anim);
        }
        long wait = start + duration * (done + 1) / len - System.currentTimeMillis();
        if (done < len && wait > 0) {
          try {
            Thread.sleep(wait);
          } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            // After an interrupt a zero duration makes the next pass jump straight to the last
            // frame.
            duration = 0;
          }
        }
      }
    } finally {
      // Runs even when a frame throws or the length is zero or less.
      anim.disposeAnimation();
      if (listener != null) {
        listener.animationPerformed(anim);
      }
    }
  }
}
