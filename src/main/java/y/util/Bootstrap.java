/*
 * Holds no state; constructing it does nothing by itself.
 */
package y.util;

/**
 * A one-time initialization hook that YList triggers when it is loaded.
 */
public class Bootstrap {
  public Bootstrap() {
  }
}
