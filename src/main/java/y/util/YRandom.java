/*
 * Extends java.util.Random with getUniqueArray, which draws distinct values by a partial
 * Fisher-Yates shuffle over the whole range.
 */
package y.util;

import java.util.Random;

/**
 * A random number generator with extra helpers.
 */
public class YRandom extends Random {
  public YRandom(long seed) {
    super(seed);
  }

  /**
   * Returns count distinct integers from [min, max) in random order.
   */
  public int[] getUniqueArray(int count, int min, int max) {
    int range = max - min;
    int[] all = new int[range];
    for (int i = 0; i < range; i++) {
      all[i] = min + i;
    }
    int[] result = new int[count];
    for (int i = 0; i < count; i++) {
      // Picks j from the still unused tail [i, range); e.g. min 5, max 8 gives all {5,6,7}, and a
      // count above range fails in nextInt(0).
      int j = i + nextInt(range - i);
      int t = all[i];
      all[i] = all[j];
      all[j] = t;
      result[i] = all[i];
    }
    return result;
  }
}
