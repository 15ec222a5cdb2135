/*
 * Checks that the number types compute (x + 1)(x - 1) - x * x as exactly -1 within their ranges,
 * while the double type rounds it to 0. It also checks gcd, integer division, comparison, and the
 * exact fractions of BigRationalNT, including conversions from doubles.
 */
package y.geom.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

public class NumberTypeTest {
  /** (x + 1) * (x - 1) - x * x, which is -1 in exact arithmetic. */
  private static NumberType diffOfSquares(NumberType x) {
    // getOne gives 1 in x's own type, so the arithmetic never mixes number types.
    NumberType one = x.getOne();
    return x.add(one).multiply(x.subtract(one)).subtract(x.multiply(x));
  }

  @Test
  public void numberTypesComputeExactly() {
    // 40000^2 = 1.6e9 stays below the int limit of about 2.147e9, so IntNT computes exactly here.
    assertEquals(new IntNT(-1), diffOfSquares(new IntNT(40000)));
    // 2e9^2 = 4e18 stays below the long limit of about 9.22e18.
    assertEquals(new LongNT(-1), diffOfSquares(new LongNT(2000000000L)));
    BigIntegerNT big = new BigIntegerNT(BigInteger.TEN.pow(17));
    assertEquals(new BigIntegerNT(-1), diffOfSquares(big));
    // the cached long values overflow into BigInteger and back
    CachedBigIntegerNT cached = new CachedBigIntegerNT(BigInteger.TEN.pow(17));
    NumberType r = diffOfSquares(cached);
    assertEquals(new CachedBigIntegerNT(-1), r);
    assertEquals(-1, r.sign());
    // 10^17 squared is 10^34, past any long, and still equals the cached value built from that
    // BigInteger.
    assertEquals(new CachedBigIntegerNT(BigInteger.TEN.pow(34)), cached.multiply(cached));
    assertEquals(new BigRationalNT(-1), diffOfSquares(new BigRationalNT(BigIntegerNT.newInstance(big))));
    // doubles round: 1e17 + 1 is 1e17
    assertEquals(0, diffOfSquares(new DoubleNT(1e17)).sign());

    assertEquals(new IntNT(6), new IntNT(12).gcd(new IntNT(18)));
    assertEquals(new LongNT(7), new LongNT(21).gcd(new LongNT(14)));
    // The gcd of 15 and -10 is 5, positive.
    assertEquals(new CachedBigIntegerNT(5), new CachedBigIntegerNT(15).gcd(new CachedBigIntegerNT(-10)));
    // -7 / 2 truncates toward zero to -3, as Java int division does, not down to -4.
    assertEquals(new IntNT(-3), new IntNT(-7).divide(new IntNT(2)));
    // compareTo returns exactly 1 here, not just some positive number.
    assertEquals(1, new LongNT(5).compareTo(new LongNT(-5)));
  }

  @Test
  public void rationalsAreExactFractions() {
    BigRationalNT third = new BigRationalNT(1, 3);
    assertEquals(new BigRationalNT(1, 2), third.add(new BigRationalNT(1, 6)));
    assertEquals(BigRationalNT.ONE, third.multiply(new BigRationalNT(3)));
    assertEquals(new BigRationalNT(2, 3), new BigRationalNT(2, 9).divide(third));
    assertTrue(third.compareTo(new BigRationalNT(1, 2)) < 0);
    assertEquals(1.0 / 3, third.toDouble(), 1e-16);
    // 1/3 minus 2/6 is zero, so the unreduced fraction 2/6 compares as 1/3.
    assertEquals(0, third.subtract(new BigRationalNT(2, 6)).sign());
    // the double 0.1 is converted with all its binary digits, and 0.1 * 10 is not 1
    BigRationalNT tenth = new BigRationalNT(0.1);
    assertFalse(BigRationalNT.ONE.equals(tenth.multiply(new BigRationalNT(10))));
    assertEquals(0.1, tenth.toDouble(), 0);
    // 0.375 is 3/8 exactly in binary, so it converts with no extra digits.
    assertEquals(new BigRationalNT(3, 8), new BigRationalNT(0.375));
    assertEquals(new BigRationalNT(-1536), new BigRationalNT(-1536.0));
    try {
      new BigRationalNT(1, 0);
      // Thrown outside the catch for IllegalArgumentException, so the test fails if the
      // constructor accepts a zero denominator.
      throw new AssertionError();
    } catch (IllegalArgumentException expected) {
    }
  }
}
