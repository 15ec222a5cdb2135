/*
 * Tests YCircle built from three points or a radius: its cuts with axis-parallel lines, affine
 * lines and rectangles, and the rejection of three collinear points.
 */
package y.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class YCircleTest {
  private static final double EPS = 1e-9;

  private static void assertPoint(double x, double y, YPoint p) {
    assertEquals(x, p.getX(), EPS);
    assertEquals(y, p.getY(), EPS);
  }

  @Test
  public void circleThroughThreePointsAndItsCuts() {
    // The circle through (0, 0), (2, 0) and (0, 2) has centre (1, 1) and radius √2.
    YCircle c = new YCircle(new YPoint(0, 0), new YPoint(2, 0), new YPoint(0, 2));
    assertPoint(1, 1, c.getCenter());
    assertEquals(Math.sqrt(2), c.getRadius(), EPS);

    // getXCut(0) returns points with y = 0 and getYCut(2) points with x = 2, each ordered along
    // the line.
    YPoint[] h = c.getXCut(0);
    assertPoint(0, 0, h[0]);
    assertPoint(2, 0, h[1]);
    YPoint[] v = c.getYCut(2);
    assertPoint(2, 0, v[0]);
    assertPoint(2, 2, v[1]);
    // y = 3 is above the circle's top, which lies at 1 + √2 ≈ 2.41.
    assertNull(c.getXCut(3));

    // the diagonal y = x meets the circle at (1 -+ 1, 1 -+ 1), ordered by y
    YPoint[] d = c.getCut(new AffineLine(new YPoint(0, 0), new YPoint(5, 5)));
    assertPoint(0, 0, d[0]);
    assertPoint(2, 2, d[1]);
    // a horizontal line takes the special case a == 0
    YPoint[] t = c.getCut(new AffineLine(new YPoint(-7, 1), new YPoint(7, 1)));
    assertPoint(1 - Math.sqrt(2), 1, t[0]);
    assertPoint(1 + Math.sqrt(2), 1, t[1]);
    // y = 1 touches the unit circle only at (0, 1), so a single point comes back.
    assertEquals(1, new YCircle(1).getCut(new AffineLine(new YPoint(0, 1), new YVector(1, 0))).length);
    // The line y = x - 5 lies about 3.54 from the centre, more than √2, so there is no cut.
    assertNull(c.getCut(new AffineLine(new YPoint(5, 0), new YPoint(6, 1))));
  }

  @Test
  public void rectangleCutsOrderedAroundTheRectangle() {
    YCircle unit = new YCircle(1);
    // only (1,0) on the top edge and (0,1) on the left edge lie within the rectangle
    YPoint[] r = unit.getRectCut(new YPoint(0, 0), new YDimension(2, 2));
    assertEquals(2, r.length);
    assertPoint(0, 1, r[0]);
    assertPoint(1, 0, r[1]);
    assertNull(unit.getRectCut(new YPoint(5, 5), new YDimension(1, 1)));
    // The sides x = ±0.5 cut the unit circle at y ≈ ±0.87, inside the height from -2 to 2, and the
    // sides y = ±2 miss it, which gives 4 points.
    assertEquals(4, unit.getRectCut(new YPoint(-0.5, -2), new YDimension(1, 4)).length);
  }

  @Test
  public void collinearPointsGiveNoCircle() {
    try {
      new YCircle(new YPoint(0, 0), new YPoint(1, 1), new YPoint(2, 2));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
