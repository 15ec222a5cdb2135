/*
 * Static debug printing to standard error, gated by a level read once from the y.debug system
 * property when the class loads. A message prints when its level is at most that value, so the
 * default of 0 silences every message of level 1 or higher.
 */
package y.util;

/**
 * Debug output. Messages go to standard error when debugging is switched on with the system
 * property "y.debug" (a number: messages up to that level are shown).
 */
public class D {
  /**
   * Integer.getInteger yields 0 when the property is missing or not a number; changing the
   * property later has no effect.
   */
  private static final int LEVEL = Integer.getInteger("y.debug", 0).intValue();

  private D() {
  }

  public static void bug(String msg) {
    bug(null, 1, msg);
  }

  public static void bug(Object o) {
    bug(null, 1, String.valueOf(o));
  }

  public static void bug(Object source, String msg) {
    bug(source, 1, msg);
  }

  public static void bug(int level, String msg) {
    bug(null, level, msg);
  }

  public static void bug(Object source, int level, String msg) {
    if (level <= LEVEL) {
      // With a source, the message is prefixed by the source's class name, as in
      // "java.lang.String: msg".
      System.err.println(source == null ? msg : source.getClass().getName() + ": " + msg);
    }
  }

  /**
   * Prints without a line break.
   */
  public static void bu(String msg) {
    if (LEVEL > 0) {
      System.err.print(msg);
    }
  }

  public static void show(Throwable t) {
    // Prints whatever the debug level is.
    t.printStackTrace();
  }

  /**
   * Whether debugging is on for the source.
   */
  public static boolean watchSource(Object source) {
    // Depends only on the level; the source is not consulted.
    return LEVEL > 0;
  }
}
