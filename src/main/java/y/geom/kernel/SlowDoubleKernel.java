/*
 * Supplies predicates for YPoint objects in double arithmetic: orientation of three points, a
 * lexicographic point comparator and a side-of-circle test. orientation and the comparator accept
 * a difference only when it exceeds a tolerance scaled by the magnitudes involved. Below that
 * tolerance they report zero when the tolerance stays under 1 and throw RuntimeException
 * otherwise. leftTurn, rightTurn and collinear are the sign cases of orientation.
 */
package y.geom.kernel;

import java.util.Comparator;

import y.geom.YPoint;

public class SlowDoubleKernel extends YKernel {

  /**
   * A new comparator is created on each call; it holds no state.
   */
  public Comparator getPointComparator() {
    return new PointComparator();
  }

  public int orientation(Object a, Object b, Object c) {
    YPoint pa = (YPoint)a;
    YPoint pb = (YPoint)b;
    YPoint pc = (YPoint)c;
    return orientation(pa.getX(), pa.getY(),
                       pb.getX(), pb.getY(),
                       pc.getX(), pc.getY());
  }

  public int orientation(double x1, double y1,
                         double x2, double y2,
                         double x3, double y3) {
    double ax = x1, ay = y1, aw = 1;
    double bx = x2, by = y2, bw = 1;
    double cx = x3, cy = y3, cw = 1;
    double ayw = ay * bw;
    double byw = by * aw;
    double axw = ax * cw;
    double cxw = cx * aw;
    double axy = ax * bw;
    double bxy = bx * aw;
    double ayz = ay * cw;
    double cyz = cy * aw;
    // det = (ax-bx)(ay-cy) - (ay-by)(ax-cx) with all weights 1. For a=(0,0), b=(1,0), c=(0,1) it
    // is 1, so this counterclockwise triple returns 1 and counts as a left turn.
    double det = (axy - bxy) * (ayz - cyz) - (ayw - byw) * (axw - cxw);
    double absDet = 40 * ((Math.abs(ayw) + Math.abs(byw)) * (Math.abs(axw) + Math.abs(cxw)) +
                         (Math.abs(axy) + Math.abs(bxy)) * (Math.abs(ayz) + Math.abs(cyz))) * 1.0e-20;
    if (det > absDet) {
      return 1;
    }
    if (det < -absDet) {
      return -1;
    }
    if (absDet < 1) {
      return 0;
    }
    throw new RuntimeException();
  }

  public boolean leftTurn(Object a, Object b, Object c) {
    return orientation(a, b, c) > 0;
  }

  public boolean rightTurn(Object a, Object b, Object c) {
    return orientation(a, b, c) < 0;
  }

  public boolean collinear(Object a, Object b, Object c) {
    return orientation(a, b, c) == 0;
  }

  public int sideOfCircle(Object a, Object b, Object c, Object d) {
    YPoint pa = (YPoint)a;
    YPoint pb = (YPoint)b;
    YPoint pc = (YPoint)c;
    YPoint pd = (YPoint)d;
    double ax = pa.getX(), ay = pa.getY();
    double bx = pb.getX(), by = pb.getY();
    double cx = pc.getX(), cy = pc.getY();
    double dx = pd.getX(), dy = pd.getY();
    double bxax = bx - ax;
    double byay = by - ay;
    double normb = bxax * bxax + byay * byay;
    double cxax = cx - ax;
    double cyay = cy - ay;
    double normc = cxax * cxax + cyay * cyay;
    double axh = cyay * normb - byay * normc;
    double ayh = bxax * normc - cxax * normb;
    double awh = byay * cxax - bxax * cyay;
    double nomdw = dx - ax;
    double nomdh = dy - ay;
    double norm = nomdw * nomdw + nomdh * nomdh;
    // The sign of this determinant, built from b, c and d relative to a, is returned directly.
    // Unlike orientation there is no tolerance, so only an exact zero gives 0.
    double det = axh * nomdw + ayh * nomdh + awh * norm;
    if (det != 0) {
      return (det > 0) ? +1 : -1;
    }
    return 0;
  }

  static class PointComparator implements Comparator {

    /**
     * Orders by x, and by y only when the x values fall within tolerance. For (1,5) against (2,0),
     * the x difference of -1 returns -1 without looking at y.
     */
    public int compare(Object o1, Object o2) {
      YPoint p1 = (YPoint)o1;
      YPoint p2 = (YPoint)o2;
      double px = p1.getX() * 1, qx = p2.getX() * 1;
      double dx = px - qx;
      double ax = 4 * (Math.abs(px) + Math.abs(qx)) * 1.0e-20;
      if (dx > ax) {
        return +1;
      }
      if (dx < -ax) {
        return -1;
      }
      if (ax < 1) {
        double py = p1.getY() * 1, qy = p2.getY() * 1;
        double dy = py - qy;
        double ay = 4 * (Math.abs(py) + Math.abs(qy)) * 1.0e-20;
        if (dy > ay) {
          return +1;
        }
        if (dy < -ay) {
          return -1;
        }
        if (ay < 1) {
          return 0;
        }
      }
      throw new RuntimeException();
    }

  }

}
