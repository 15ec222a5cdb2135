/*
 * Stateless static helpers: the three turn predicates reduce to the sign of one cross product, and
 * the hull call delegates to ConvexHull.
 */
package y.geom;

import y.base.YList;

/**
 * Static helpers for planar geometry over <code>YPoint</code>s.
 */
public class Geom
{
  private Geom()
  {
  }

  /**
   * Returns the orientation of the point triple (x1,y1), (x2,y2), (x3,y3):
   * a positive value for a left turn, a negative value for a right turn
   * and 0 if the points are collinear.
   */
  public static int orientation(double x1, double y1, double x2, double y2, double x3, double y3)
  {
    // Cross product of (b - a) and (c - a). Example: (0,0), (1,0), (0,1) gives 1*1 - 0*0 = 1, a
    // left turn.
    double d = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
    // The sign is taken exactly, with no tolerance, so nearly collinear triples still count as
    // turns.
    return d > 0 ? 1 : (d < 0 ? -1 : 0);
  }

  /**
   * Returns the orientation of the point triple a, b, c, see
   * {@link #orientation(double, double, double, double, double, double)}.
   */
  public static int orientation(YPoint a, YPoint b, YPoint c)
  {
    return orientation(a.getX(), a.getY(), b.getX(), b.getY(), c.getX(), c.getY());
  }

  /**
   * Returns whether the path a, b, c turns left at b.
   */
  public static boolean leftTurn(YPoint a, YPoint b, YPoint c)
  {
    return orientation(a, b, c) > 0;
  }

  /**
   * Returns whether the path a, b, c turns right at b.
   */
  public static boolean rightTurn(YPoint a, YPoint b, YPoint c)
  {
    return orientation(a, b, c) < 0;
  }

  /**
   * Returns whether a, b and c lie on one line.
   */
  public static boolean collinear(YPoint a, YPoint b, YPoint c)
  {
    return orientation(a, b, c) == 0;
  }

  /**
   * Returns the convex hull of the given <code>YPoint</code>s as a list of
   * its corner points.
   */
  public static YList calcConvexHull(YList points)
  {
    return ConvexHull.convexHull(points);
  }
}
