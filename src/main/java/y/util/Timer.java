/*
 * Adds up running time over any number of start and stop calls in elapsed, with startTime marking
 * the current run; the running flag makes repeated start or stop calls do nothing, and
 * getElapsedTime adds the open run while one is active.
 */
package y.util;

/**
 * Measures elapsed time in milliseconds, read from {@link TimeSource}. It runs from construction.
 */
public class Timer {
  private long startTime;
  private long elapsed;
  private boolean running;

  public Timer() {
    start();
  }

  public void start() {
    if (!running) {
      startTime = TimeSource.getStartTime();
      running = true;
    }
  }

  public void stop() {
    if (running) {
      elapsed += TimeSource.getElapsed() - startTime;
      running = false;
    }
  }

  /**
   * Clears the time measured so far and restarts.
   */
  public void reset() {
    elapsed = 0;
    running = false;
    start();
  }

  public long getElapsedTime() {
    return running ? elapsed + TimeSource.getElapsed() - startTime : elapsed;
  }

  public String toString() {
    return getElapsedTime() + " ms";
  }
}
