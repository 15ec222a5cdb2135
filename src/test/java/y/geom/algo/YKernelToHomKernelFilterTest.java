/*
 * Tests the filter that converts points and segments between the double kernel and a rational
 * homogeneous kernel. Conversion to the target is exact, while conversion back to doubles rounds.
 * Segments keep the order of their end points in both directions.
 */
package y.geom.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.kernel.CachedBigIntegerNT;
import y.geom.kernel.HomPoint;
import y.geom.kernel.HomSegment;
import y.geom.kernel.RationalKernel;
import y.geom.kernel.YKernel;

public class YKernelToHomKernelFilterTest {
  @Test
  public void mapsPointsAndSegmentsBothWays() {
    YKernelToHomKernelFilter f = new YKernelToHomKernelFilter(RationalKernel.getRationalKernel());
    assertTrue(f.getSourceKernel() == YKernel.getYKernel());
    Object p = f.transformPointToTarget(new YPoint(0.5, -3));
    // 0.5 and -3 share the denominator w = 2, giving x = 1/2 and y = -6/2.
    assertEquals(new HomPoint(new CachedBigIntegerNT(1), new CachedBigIntegerNT(-6), new CachedBigIntegerNT(2)), p);
    assertEquals(new YPoint(0.5, -3), f.transformPointToSource(p));
    // a point of the target kernel that no double holds comes back rounded
    YPoint third = (YPoint) f.transformPointToSource(
        new HomPoint(new CachedBigIntegerNT(1), new CachedBigIntegerNT(2), new CachedBigIntegerNT(3)));
    // x = 1/3 must equal the double 1.0 / 3 exactly (delta 0), so the value comes back rounded
    // like a double division.
    assertEquals(1.0 / 3, third.getX(), 0);

    // segments keep their direction on the way there and back
    LineSegment s = new LineSegment(new YPoint(4, 1), new YPoint(-2, 0.25));
    HomSegment h = (HomSegment) f.transformSegmentToTarget(s);
    // The first end point of the LineSegment becomes the source of the HomSegment.
    assertEquals(f.transformPointToTarget(new YPoint(4, 1)), h.getSource());
    LineSegment back = (LineSegment) f.transformSegmentToSource(h);
    assertEquals(s.getFirstEndPoint(), back.getFirstEndPoint());
    assertEquals(s.getSecondEndPoint(), back.getSecondEndPoint());
  }
}
