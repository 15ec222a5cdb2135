/*
 * Checks Geom.calcConvexHull on YLists of YPoints: interior, edge-interior and duplicate points
 * are dropped, and the corners come back in a fixed order, compared through toString.
 */
package y.geom;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import y.base.YList;

public class ConvexHullTest {
  /**
   * Reads the array as x, y pairs.
   */
  private static YList points(double[] xy) {
    YList l = new YList();
    for (int i = 0; i < xy.length; i += 2) l.add(new YPoint(xy[i], xy[i + 1]));
    return l;
  }

  @Test
  public void hullLeavesOutInteriorEdgeAndDuplicatePoints() {
    // corners of a square, two interior points, two points on edges, a duplicate corner
    YList hull = Geom.calcConvexHull(points(new double[]{2, 2, 0, 0, 4, 4, 4, 0, 2, 0, 0, 4, 4, 4, 1, 3, 0, 2}));
    // from the leftmost lowest point in right turns
    assertEquals(points(new double[]{0, 0, 0, 4, 4, 4, 4, 0}).toString(), hull.toString());
  }

  @Test
  public void degenerateInputs() {
    assertEquals(0, Geom.calcConvexHull(new YList()).size());
    // Three equal points collapse to one.
    assertEquals(Arrays.asList(new Object[]{new YPoint(1, 1)}),
        Arrays.asList(Geom.calcConvexHull(points(new double[]{1, 1, 1, 1, 1, 1})).toArray()));
    // collinear points give the two extreme points
    assertEquals(Arrays.asList(new Object[]{new YPoint(1, 1), new YPoint(3, 3)}),
        Arrays.asList(Geom.calcConvexHull(points(new double[]{3, 3, 1, 1, 2, 2, 1, 1})).toArray()));
    // a later point that is not collinear turns the segment into a triangle
    assertEquals(3, Geom.calcConvexHull(points(new double[]{0, 0, 1, 0, 2, 0, 3, 5})).size());
  }
}
