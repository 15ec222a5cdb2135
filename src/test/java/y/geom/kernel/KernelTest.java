/*
 * Checks the kernels' predicates and constructions where exact and double arithmetic part ways. It
 * covers orientation and containment with big integers, rational segment intersections, slope and
 * point ordering, integer truncation, angles and gcd signs. It also checks that a computed
 * crossing hashes like an equal point built directly.
 */
package y.geom.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import y.geom.YPoint;

public class KernelTest {
  /**
   * 10^17 is above 2^53; doubles near it are 16 apart, so 1e17 + 1 rounds to 1e17.
   */
  private static final BigInteger E17 = BigInteger.TEN.pow(17);

  /**
   * Builds points with integer coordinates held as BigIntegerNT, so products of 10^34 stay exact.
   */
  private static Object big(HomKernel k, BigInteger x, BigInteger y) {
    return k.createPoint(new BigIntegerNT(x), new BigIntegerNT(y));
  }

  @Test
  public void exactKernelsDecideWhereDoublesRound() {
    HomKernel k = new HomKernel();
    Object a = big(k, BigInteger.ZERO, BigInteger.ZERO);
    Object b = big(k, E17.add(BigInteger.ONE), E17);
    Object c = big(k, BigInteger.ZERO, E17);
    Object p = big(k, E17, E17.subtract(BigInteger.ONE));
    Object q = big(k, BigInteger.ONE, BigInteger.valueOf(2));
    // (1e17+1)(1e17-1) - 1e17 * 1e17 = -1: p lies right of a->b
    assertEquals(-1, k.orientation(a, b, p));
    assertTrue(k.rightTurn(a, b, p));
    // in doubles, b and p are the same point
    YKernel y = YKernel.getYKernel();
    assertEquals(0, y.orientation(new YPoint(0, 0), new YPoint(1e17 + 1, 1e17), new YPoint(1e17, 1e17 - 1)));

    // a, b, c turn left, since c sits left of a->b, so the triangle is counterclockwise.
    Object triangle = k.createPolygon(new Object[]{a, b, c});
    // p is just right of a->b and so outside. q = (1,2) is left of a->b, with cross product
    // (1e17+1)*2 - 1e17 = 1e17 + 2, and inside the other two sides.
    assertFalse(k.getPolygonContainsPoint(triangle, p));
    assertTrue(k.getPolygonContainsPoint(triangle, q));
    // an open polygon does not contain its boundary, a closed one does
    assertFalse(k.getPolygonContainsPoint(triangle, c));
    assertTrue(k.getPolygonContainsPoint(new GenericPolygon(new Object[]{a, b, c}, true, k), c));
    assertEquals(0, new GenericPolygon(new Object[]{a, b, c}, true, k).orientation());
    // Reversing the corners flips the result from 0 to 1.
    assertEquals(1, new GenericPolygon(new Object[]{c, b, a}, true, k).orientation());

    // q is inside and p is just outside across a-b, so the segment leaves the triangle exactly
    // once, on a-b.
    Object[] cut = k.getPolygonIntersectionWithSegment(triangle, k.createSegment(q, p));
    assertEquals(1, cut.length);
    assertTrue(k.getSegmentContainsPoint(k.createSegment(a, b), cut[0]));
  }

  @Test
  public void rationalSegmentIntersections() {
    RationalKernel k = RationalKernel.getRationalKernel();
    Object s1 = k.createSegment(k.createPoint(0, 0), k.createPoint(1, 1));
    Object s2 = k.createSegment(k.createPoint(0, 1), k.createPoint(1, -1));
    // y = x meets y = 1 - 2x at x = 1/3, which as a homogeneous point is (1, 1, 3).
    Object x = k.getSegmentIntersection(s1, s2);
    assertEquals(new HomPoint(new CachedBigIntegerNT(1), new CachedBigIntegerNT(1), new CachedBigIntegerNT(3)), x);
    assertTrue(k.getSegmentContainsPointInternal(s1, x) && k.getSegmentContainsPointInternal(s2, x));
    assertEquals(x, k.getLineIntersectionOfSegments(s1, s2));
    // parallel segments do not meet; overlapping collinear ones give a shared end point
    Object s3 = k.createSegment(k.createPoint(0, 1), k.createPoint(1, 2));
    // s3 is y = x + 1, parallel to s1, so neither the segments nor their lines meet.
    assertNull(k.getSegmentIntersection(s1, s3));
    assertNull(k.getLineIntersectionOfSegments(s1, s3));
    Object s4 = k.createSegment(k.createPoint(0.5, 0.5), k.createPoint(3, 3));
    // s4 overlaps s1 on [0.5, 1], and the point returned is (1,1), the second end point of s1.
    assertEquals(k.createPoint(1, 1), k.getSegmentIntersection(s1, s4));
    // (2,2) is on s1's line but past its end.
    assertFalse(k.getSegmentContainsPoint(s1, k.createPoint(2, 2)));
    assertTrue(k.isSegmentTrivial(k.createSegment(k.createPoint(0.25, 4), k.createPoint(0.25, 4))));
  }

  @Test
  public void slopeOrderPutsVerticalSegmentsLast() {
    HomKernel k = new HomKernel();
    Object o = k.createPoint(new IntNT(0), new IntNT(0));
    Object down = k.createSegment(o, k.createPoint(new IntNT(0), new IntNT(-5)));
    Object steep = k.createSegment(o, k.createPoint(new IntNT(1), new IntNT(100)));
    Object flat = k.createSegment(k.createPoint(new IntNT(3), new IntNT(0)), o);
    // down is vertical and points downward, yet it still sorts after slope 100, so direction does
    // not move a vertical segment.
    assertTrue(k.getSegmentSlopeComparator().compare(down, steep) > 0);
    assertTrue(k.getSegmentSlopeComparator().compare(steep, down) < 0);
    assertTrue(k.getSegmentSlopeComparator().compare(flat, steep) < 0);
    assertEquals(0, k.getSegmentSlopeComparator().compare(down, down));
  }

  @Test
  public void integerKernelsTruncateAndCompare() {
    IntRationalKernel ik = new IntRationalKernel();
    // 2.7 and -2.7 both truncate toward zero, giving 2 and -2.
    assertEquals(ik.createPoint(new IntNT(2), new IntNT(-2)), ik.createPoint(2.7, -2.7));
    LongRationalKernel lk = new LongRationalKernel();
    Object p = lk.createPoint(new LongNT(4), new LongNT(6), new LongNT(2));
    // (4, 6, 2) and (2, 3) are the same point, 4/2 and 6/2, and compare equal.
    assertEquals(lk.createPoint(2, 3), p);
    assertEquals(0, lk.getPointXComparator().compare(p, lk.createPoint(2, 9)));
    // The point comparator breaks the tie in x by y: 3 < 9.
    assertTrue(lk.getPointComparator().compare(p, lk.createPoint(2, 9)) < 0);
    assertEquals(2.0, lk.getPointCX(p).toDouble(), 0);
    // subtractPointFromPoint points from the first point to the second
    assertEquals(new HomVector(new LongNT(1), new LongNT(-1), new LongNT(1)),
        lk.subtractPointFromPoint(p, lk.createPoint(3, 2)));
  }

  /**
   * The timeout fails the test instead of letting a call that never returns hang the run.
   */
  @Test(timeout = 5000)
  public void signsAnglesAndGcds() {
    // the counterclockwise angle from (1,0) to (0,1) is pi/2, and back it is 3*pi/2
    HomVector ex = new HomVector(new IntNT(1), new IntNT(0), new IntNT(1));
    HomVector ey = new HomVector(new IntNT(0), new IntNT(1), new IntNT(1));
    assertEquals(Math.PI / 2, new HomComputeKernel().getCCWAngleBetweenVectorsDouble(ex, ey), 1e-12);
    assertEquals(3 * Math.PI / 2, ey.angle(ex), 1e-12);
    // A vector's angle with itself comes out as a full turn, 2 * pi, not 0.
    assertEquals(2 * Math.PI, ex.angle(ex), 1e-12);
    // gcds are never negative, so a normalized point keeps w positive
    assertEquals(2, new IntNT(-4).gcd(new IntNT(-6)).toDouble(), 0);
    HomPoint p = new HomPoint(new LongNT(-4), new LongNT(-6), new LongNT(2));
    p.normalize();
    // (-4, -6, 2) normalizes to (-2, -3), which still compares below the origin.
    assertTrue(new LongRationalKernel().getPointComparator().compare(p, new LongRationalKernel().createPoint(0, 0)) < 0);
    // a negative denominator hands its sign to the numerator
    BigRationalNT half = (BigRationalNT) new BigRationalNT(1).divide(new BigRationalNT(-2));
    assertEquals(-1, half.sign());
    assertTrue(half.compareTo(BigRationalNT.ZERO) < 0);
    // Negating Long.MIN_VALUE overflows a long, yet the sign is still -1.
    assertEquals(-1, new CachedBigIntegerNT(Long.MIN_VALUE).sign());
  }

  @Test
  public void doubleKernelDecidesTurnsCloseToALine() {
    DoubleRationalKernel k = new DoubleRationalKernel();
    // (2, 2 + 2^-51) lies just left of the line through (0,0) and (1,1)
    assertEquals(1, k.orientation(k.createPoint(0, 0), k.createPoint(1, 1), k.createPoint(2, 2.0000000000000004)));
  }

  @Test
  public void crossingPointFindsTheEqualPointInAHashMap() {
    RationalKernel k = RationalKernel.getRationalKernel();
    Map nodeAt = new HashMap();
    nodeAt.put(k.createPoint(1, 1), "v");
    Object x = k.getSegmentIntersection(k.createSegment(k.createPoint(0, 0), k.createPoint(2, 2)),
        k.createSegment(k.createPoint(0, 2), k.createPoint(2, 0)));
    // The crossing of the diagonals of the square [0,2] x [0,2] is (1,1), found by a different
    // computation than createPoint(1, 1). The lookup only works if equal points hash the same
    // whatever their homogeneous form.
    assertEquals("v", nodeAt.get(x));
  }
}
