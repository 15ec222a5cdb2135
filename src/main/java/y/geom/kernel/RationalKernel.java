/*
 * Builds points from doubles with exact rational coordinates. decompose splits each double into an
 * integer numerator and a power-of-two denominator. createPoint combines both fractions over a
 * common weight and reduces the result. The cached flag selects CachedBigIntegerNT or
 * BigIntegerNT.
 */
package y.geom.kernel;

import java.math.BigInteger;

public class RationalKernel extends HomKernel {

  private boolean cached = true;

  public static RationalKernel getRationalKernel() {
    return instance;
  }

  public Object createPoint(double x, double y) {
    BigInteger[] px = new BigInteger[2];
    BigInteger[] py = new BigInteger[2];
    decompose(x, px);
    decompose(y, py);
    NumberType px0, px1, py0, py1;
    if (cached) {
      px0 = new CachedBigIntegerNT(px[0]);
      px1 = new CachedBigIntegerNT(px[1]);
      py0 = new CachedBigIntegerNT(py[0]);
      py1 = new CachedBigIntegerNT(py[1]);
    } else {
      px0 = new BigIntegerNT(px[0]);
      px1 = new BigIntegerNT(px[1]);
      py0 = new BigIntegerNT(py[0]);
      py1 = new BigIntegerNT(py[1]);
    }
    // x = px0/px1 and y = py0/py1 become (px0*py1, py0*px1, px1*py1) over a shared denominator;
    // normalize then removes their common factor.
    NumberType hx = px0.multiply(py1);
    NumberType hy = py0.multiply(px1);
    NumberType hw = px1.multiply(py1);
    HomPoint point = new HomPoint(hx, hy, hw, this);
    point.normalize();
    return point;
  }

  // Splits a double into an exact numerator/denominator pair stored in res[0] and res[1].
  private static void decompose(double x, BigInteger[] res) {
    long bits = Double.doubleToLongBits(x);
    int sign = bits >> 63 == 0 ? 1 : -1;
    int exponent = (int) ((bits >> 52) & 0x7ffL);
    long mantissa;
    // Per IEEE 754, a zero exponent field marks a subnormal; otherwise the implicit leading bit is
    // added to the 52 fraction bits. Subtracting 1075 (bias 1023 plus 52) leaves the power of two
    // to scale by. For 0.5 the mantissa is 2^52 and the exponent is -53, giving 2^52/2^53.
    if (exponent == 0) {
      mantissa = (bits & 0xfffffffffffffL) << 1;
    } else {
      mantissa = (bits & 0xfffffffffffffL) | 0x10000000000000L;
    }
    exponent -= 1075;
    res[0] = BigInteger.valueOf(sign * mantissa);
    if (exponent == 0) {
      res[1] = one;
    } else if (exponent > 0) {
      res[0] = res[0].multiply(two.pow(exponent));
      res[1] = one;
    } else {
      res[1] = two.pow(-exponent);
    }
  }

  private static final RationalKernel instance = new RationalKernel();
  private static BigInteger one = BigInteger.valueOf(1);
  private static BigInteger two = BigInteger.valueOf(2);
}
