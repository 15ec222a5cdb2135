/*
 * Turns a thread interrupt into an unchecked exception, which long algorithms raise by calling
 * check between steps.
 */
package y.algo;

/**
 * Thrown by a long-running algorithm when its run is to be cancelled. A run is cancelled by
 * interrupting the thread it runs in; the algorithm notices this at its next {@link #check()}.
 */
public class AlgorithmAbortedException extends RuntimeException {
  public AlgorithmAbortedException() {
    super("algorithm aborted");
  }

  /**
   * Throws an AlgorithmAbortedException if the current thread has been interrupted; the interrupt
   * is consumed.
   */
  public static void check() {
    // Thread.interrupted clears the flag, so code that catches this finds the thread no longer
    // interrupted.
    if (Thread.interrupted()) {
      throw new AlgorithmAbortedException();
    }
  }
}
