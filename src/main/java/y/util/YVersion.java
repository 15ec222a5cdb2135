/*
 * Declares byte constants numbered from 0 to 3 plus 127, and builds the current version string by
 * concatenating two literals.
 */
package y.util;

/**
 * Version constants and the current version string.
 */
public final class YVersion {
  
  public static final byte VERSION_1 = (byte)0;
  public static final byte VERSION_2 = (byte)1;
  public static final byte VERSION_3 = (byte)2;
  public static final byte VERSION_4 = (byte)3;

  /**
   * Sits at the top of the byte range, set apart from the sequential values.
   */
  public static final byte VERSION_EXPERIMENTAL = (byte)127;

  public static String currentVersionString() {
    return "yFiles" + "-2.0.1";
  }
}
