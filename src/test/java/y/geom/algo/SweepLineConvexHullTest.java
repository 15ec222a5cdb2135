/*
 * Tests SweepLineConvexHull with the shared YKernel on lists of YPoints. It checks that buildHull
 * drops interior, duplicate and collinear points in a fixed order, and that checkConvexHull
 * rejects a hull that misses a point or turns the wrong way.
 */
package y.geom.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import y.geom.YPoint;
import y.geom.kernel.Kernel;
import y.geom.kernel.YKernel;

public class SweepLineConvexHullTest {
  /**
   * Reads the array as x, y pairs into a fixed-size list, so expected and actual hulls compare by
   * order.
   */
  private static List points(double[] xy) {
    Object[] p = new Object[xy.length / 2];
    for (int i = 0; i < p.length; i++) p[i] = new YPoint(xy[2 * i], xy[2 * i + 1]);
    return Arrays.asList(p);
  }

  private final Kernel k = YKernel.getYKernel();

  @Test
  public void hullOfPointSetPassesItsCheck() {
    List pts = points(new double[]{2, 2, 0, 0, 4, 4, 4, 0, 2, 0, 0, 4, 4, 4, 1, 3, 0, 2});
    Collection hull = SweepLineConvexHull.buildHull(k, pts);
    // from the rightmost highest point, all points lie right of or on every hull edge
    assertEquals(points(new double[]{4, 4, 4, 0, 0, 0, 0, 4}), Arrays.asList(hull.toArray()));
    assertTrue(SweepLineConvexHull.checkConvexHull(k, pts, hull));
  }

  @Test
  public void checkRejectsMissingCornerAndWrongTurn() {
    List pts = points(new double[]{0, 0, 4, 0, 4, 4, 0, 4, 2, 2});
    // The triangle leaves out the corner (4, 0).
    assertFalse(SweepLineConvexHull.checkConvexHull(k, pts, points(new double[]{0, 0, 0, 4, 4, 4})));
    // This order has the points on the left of its edges, the opposite side, so it fails; the
    // reversed order on the next line passes.
    assertFalse(SweepLineConvexHull.checkConvexHull(k, pts, points(new double[]{0, 0, 4, 0, 4, 4, 0, 4})));
    assertTrue(SweepLineConvexHull.checkConvexHull(k, pts, points(new double[]{0, 0, 0, 4, 4, 4, 4, 0})));
  }

  @Test
  public void collinearAndDuplicatePoints() {
    // Collinear input keeps only the extremes, highest first, and the duplicate (3, 3) appears
    // once.
    assertEquals(points(new double[]{3, 3, 1, 1}), Arrays.asList(SweepLineConvexHull.buildHull(k, points(new double[]{2, 2, 3, 3, 1, 1, 3, 3})).toArray()));
    // Equal points give a one-point hull.
    assertEquals(points(new double[]{5, 5}), Arrays.asList(SweepLineConvexHull.buildHull(k, points(new double[]{5, 5, 5, 5})).toArray()));
  }
}
