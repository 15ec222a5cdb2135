/*
 * Creates points by truncating doubles toward zero to longs, so -2.7 becomes -2.
 */
package y.geom.kernel;

public class LongRationalKernel extends HomKernel {
  public Object createPoint(double x, double y) {
    return createPoint(new LongNT((long) x), new LongNT((long) y));
  }
}
