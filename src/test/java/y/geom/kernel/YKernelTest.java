/*
 * Checks the double kernel on YPoint and LineSegment. It covers the cases of segment intersection
 * (crossing, touching ends, collinear overlap, trivial and parallel segments), end-point
 * containment and the comparators. It also covers vector angles and polygon containment and cuts.
 */
package y.geom.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.YVector;

public class YKernelTest {
  private final YKernel k = YKernel.getYKernel();

  private static LineSegment seg(double x1, double y1, double x2, double y2) {
    return new LineSegment(new YPoint(x1, y1), new YPoint(x2, y2));
  }

  @Test
  public void segmentIntersectionCases() {
    assertEquals(new YPoint(1, 1), k.getSegmentIntersection(seg(0, 0, 2, 2), seg(0, 2, 2, 0)));
    // an end point on the other segment is returned itself
    YPoint end = new YPoint(1, 0);
    assertTrue(k.getSegmentIntersection(seg(0, 0, 2, 0), new LineSegment(end, new YPoint(1, 5))) == end);
    // The vertical segment starts at y = 0.5 and never reaches the line y = 0.
    assertNull(k.getSegmentIntersection(seg(0, 0, 2, 0), seg(1, 0.5, 1, 5)));
    assertNull(k.getSegmentIntersection(seg(0, 0, 1, 0), seg(2, 0, 3, 0)));
    // The overlap is [0.5, 1], and the point returned is (1,0), the end of the first segment.
    assertEquals(new YPoint(1, 0), k.getSegmentIntersection(seg(0, 0, 1, 0), seg(3, 0, 0.5, 0)));
    // A trivial segment on the other one yields its own point.
    assertEquals(new YPoint(5, 5), k.getSegmentIntersection(seg(5, 5, 5, 5), seg(0, 0, 9, 9)));
    assertNull(k.getSegmentIntersection(seg(0, 0, 1, 1), seg(0, 1, 1, 2)));
    // The lines y = x and x = 3 meet at (3,3), beyond both segments.
    assertEquals(new YPoint(3, 3), k.getLineIntersectionOfSegments(seg(0, 0, 1, 1), seg(3, 0, 3, 1)));

    assertTrue(k.getSegmentContainsPoint(seg(2, 2, 0, 0), new YPoint(2, 2)));
    // End points count for getSegmentContainsPoint but not for getSegmentContainsPointInternal,
    // whatever order the ends are in.
    assertFalse(k.getSegmentContainsPointInternal(seg(2, 2, 0, 0), new YPoint(2, 2)));
    assertFalse(k.getSegmentContainsPoint(seg(2, 2, 0, 0), new YPoint(3, 3)));
  }

  @Test
  public void orderAnglesAndPolygons() {
    assertTrue(k.getSegmentSlopeComparator().compare(seg(0, 0, 0, -1), seg(0, 0, 1, 50)) > 0);
    // Reversing (0,0)->(1,1) keeps slope 1, which sorts before slope 2.
    assertTrue(k.getSegmentSlopeComparator().compare(seg(1, 1, 0, 0), seg(0, 0, 1, 2)) < 0);
    // The point comparator orders by x first, so y = 5 against y = 0 does not matter.
    assertTrue(k.getPointComparator().compare(new YPoint(1, 5), new YPoint(2, 0)) < 0);
    assertTrue(k.getPointYComparator().compare(new YPoint(1, 5), new YPoint(2, 0)) > 0);
    // The result points from the first argument to the second: (1,3) - (1,1) = (0,2).
    YVector v = (YVector) k.subtractPointFromPoint(new YPoint(1, 1), new YPoint(1, 3));
    assertEquals(2, v.getY(), 0);
    // Turning counterclockwise from straight up to the right takes three quarter turns.
    assertEquals(3 * Math.PI / 2, k.getCCWAngleBetweenVectorsDouble(v, new YVector(1, 0)), 1e-12);

    Object square = k.createPolygon(new Object[]{new YPoint(0, 0), new YPoint(4, 0), new YPoint(4, 4), new YPoint(0, 4)});
    assertTrue(k.getPolygonContainsPoint(square, new YPoint(1, 3)));
    assertFalse(k.getPolygonContainsPoint(square, new YPoint(5, 3)));
    // (4,2) lies on the square's right side, and boundary points are not contained.
    assertFalse(k.getPolygonContainsPoint(square, new YPoint(4, 2)));
    // a ray through a corner counts the crossing once
    assertTrue(k.getPolygonContainsPoint(k.createPolygon(new Object[]{new YPoint(0, 0), new YPoint(4, 2), new YPoint(0, 4)}), new YPoint(1, 2)));
    // The horizontal line y = 2 from x = -1 to x = 5 crosses the left and right sides.
    assertEquals(2, k.getPolygonIntersectionWithSegment(square, seg(-1, 2, 5, 2)).length);
  }
}
