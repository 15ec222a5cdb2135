/*
 * Checks the geometry value types and small helpers: distance and midpoint, vectors and angles,
 * rectangle containment and intersection, point paths with their segment and point cursors,
 * orientation tests, angle addition, and affine lines built from two points or from a point and a
 * vector.
 */
package y.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

public class PlaneGeometryTest {
  private static final double EPS = 1e-12;

  @Test
  public void pointsVectorsRectanglesAndPaths() {
    YPoint a = new YPoint(1, 1), b = new YPoint(4, 5);
    // (1, 1) to (4, 5) is a 3-4-5 triangle.
    assertEquals(5, YPoint.distance(a, b), EPS);
    assertEquals(new YPoint(2.5, 3), YPoint.midPoint(a, b));
    YVector v = new YVector(b, a);
    assertEquals(5, v.length(), EPS);
    // add(a, v) giving b shows that v runs from a to b, that is (3, 4).
    assertEquals(b, YVector.add(a, v));
    assertEquals(Math.PI / 2, YVector.angle(new YVector(1, 0), new YVector(0, 1)), EPS);
    // The angle is measured counterclockwise into [0, 2π), so (0, -1) gives 3π/2, not -π/2.
    assertEquals(3 * Math.PI / 2, YVector.angle(new YVector(1, 0), new YVector(0, -1)), EPS);

    YRectangle r = new YRectangle(new YPoint(0, 0), new YDimension(10, 5));
    // The corner (0, 0) is inside, but x = 10 is not, so the far edge is open.
    assertTrue(r.contains(0, 0));
    assertTrue(r.contains(new YPoint(9.9, 4.9)));
    assertFalse(r.contains(10, 2));
    // Sharing only the corner (10, 5) counts as intersecting.
    assertTrue(YRectangle.intersects(r, new YRectangle(10, 5, 1, 1)));
    assertFalse(YRectangle.intersects(r, new YRectangle(10.1, 0, 1, 1)));
    assertTrue(r.getBoundingBox() == r);

    YPointPath path = new YPointPath(new YPoint[]{a, b, new YPoint(4, 0)});
    YPointPath rev = path.createReverse();
    assertEquals(new YPoint(4, 0), rev.getFirst());
    assertEquals(a, rev.getLast());
    double length = 0;
    int count = 0;
    for (YLineSegmentCursor c = path.lineSegments(); c.ok(); c.next(), count++) {
      LineSegment s = c.lineSegment();
      assertEquals(path.getLineSegment(count).getSecondEndPoint(), s.getSecondEndPoint());
      // Two segments of length 5 each: (1, 1) to (4, 5), then (4, 5) to (4, 0), for a total of 10.
      length += s.length();
    }
    assertEquals(2, count);
    assertEquals(10, length, EPS);
    // An index past the last segment gives null.
    assertNull(path.getLineSegment(2));
    YPointCursor pc = rev.points();
    pc.toLast();
    assertEquals(a, pc.point());
  }

  @Test
  public void segmentCursorCountsAndEndsOfShortPaths() {
    // One point has no segment, and an empty path's cursor has size 0.
    assertFalse(new YPointPath(new YPoint[]{new YPoint(1, 1)}).lineSegments().ok());
    assertEquals(0, new YPointPath().lineSegments().size());
    YPointPath path = new YPointPath(new YPoint[]{new YPoint(0, 0), new YPoint(1, 0), new YPoint(1, 1), new YPoint(0, 1)});
    YLineSegmentCursor c = path.lineSegments();
    assertEquals(3, c.size());
    c.toLast();
    // The last of the three segments runs from (1, 1) to (0, 1).
    assertEquals(new YPoint(1, 1), c.lineSegment().getFirstEndPoint());
    c.toFirst();
    assertEquals(new YPoint(1, 0), ((LineSegment) c.current()).getSecondEndPoint());
  }

  @Test
  public void turnsAnglesAndLines() {
    YPoint o = new YPoint(0, 0), x = new YPoint(1, 0), y = new YPoint(0, 1);
    assertTrue(Geom.leftTurn(o, x, y));
    assertTrue(Geom.rightTurn(o, y, x));
    assertTrue(Geom.collinear(o, x, new YPoint(3, 0)));
    assertEquals(0, Geom.orientation(0, 0, 1, 1, 2, 2));

    // Sums wrap into [0, 2π): 0 - π/2 becomes 3π/2, 3π/2 + 3π/2 = 3π becomes π, and π + π becomes
    // 0.
    assertEquals(Math.PI / 2, Angle.addAngle(Math.PI, -Math.PI / 2), EPS);
    assertEquals(3 * Math.PI / 2, Angle.addAngle(0, -Math.PI / 2), EPS);
    assertEquals(Math.PI, Angle.addAngle(3 * Math.PI / 2, 3 * Math.PI / 2), EPS);
    assertEquals(0, Angle.addAngle(Math.PI, Math.PI), EPS);

    // both points satisfy a*x + b*y + c = 0
    AffineLine l = new AffineLine(new YPoint(1, 2), new YPoint(3, 7));
    assertEquals(0, l.getA() * 1 + l.getB() * 2 + l.getC(), EPS);
    assertEquals(0, l.getA() * 3 + l.getB() * 7 + l.getC(), EPS);
    // A line along (5, 0) is horizontal, so the x coefficient a is 0.
    assertEquals(0, new AffineLine(o, new YVector(5, 0)).getA(), 0);
  }

  @Test
  public void equalPointsMeetInHashSets() {
    HashSet points = new HashSet();
    points.add(new YPoint(1, 2));
    // A distinct but equal point is found, so YPoint's hashCode agrees with equals.
    assertTrue(points.contains(new YPoint(1, 2)));
  }
}
