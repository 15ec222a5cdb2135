/*
 * Creates points by truncating doubles toward zero to ints, so 2.7 becomes 2.
 */
package y.geom.kernel;

public class IntRationalKernel extends HomKernel {
  public Object createPoint(double x, double y) {
    return createPoint(new IntNT((int) x), new IntNT((int) y));
  }
}
