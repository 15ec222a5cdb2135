/*
 * Holds the corner array and a closed flag and answers point location, boundary intersections and
 * orientation. Each walks the corners as a ring with index (i + 1) % n, so the last corner joins
 * the first, and every comparison and turn test goes through computeKernel.
 */
package y.geom.kernel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A polygon over the points of an arbitrary {@link ComputeKernel}. The points
 * are opaque to this class: every geometric decision is left to the kernel.
 * The boundary is the closed ring of the points in the given order, from the last
 * point back to the first.
 * A <em>closed</em> polygon is a closed point set: its boundary belongs to it.
 * An open polygon consists of its interior only.
 */
public class GenericPolygon {
  protected ComputeKernel computeKernel;
  /**
   * The array passed in is kept, not copied, so later changes by the caller alter the polygon.
   */
  private Object[] points;
  private boolean closed;

  /**
   * Creates a polygon with the given corner points.
   * @param points the corners in boundary order
   * @param closed whether the boundary belongs to the polygon
   * @param computeKernel the kernel that owns the points
   */
  public GenericPolygon(Object[] points, boolean closed, ComputeKernel computeKernel) {
    this.points = points;
    this.closed = closed;
    this.computeKernel = computeKernel;
  }

  /**
   * Returns on which side of the boundary the given point lies: a positive value if the
   * point belongs to the polygon (inside, or on the boundary of a closed polygon), 0 if it lies on
   * the boundary of an open polygon and a negative value if it lies outside.
   */
  public int sideOf(Object point) {
    int n = points.length;
    if (n == 0) {
      return -1;
    }
    ComputeKernel k = computeKernel;
    Comparator yc = k.getPointYComparator();
    boolean inside = false;
    for (int i = 0; i < n; i++) {
      Object a = points[i];
      Object b = points[(i + 1) % n];
      // The boundary test runs before the parity step on every edge, so a boundary point never
      // reaches the crossing count.
      if (k.getSegmentContainsPoint(k.createSegment(a, b), point)) {
        return closed ? 1 : 0;
      }
      // Crossing test with the ray from the point to the right: an edge counts if it
      // spans the point's height (lower end included, upper end excluded) and the
      // point lies left of it, seen in upward direction.
      int ay = yc.compare(a, point);
      int by = yc.compare(b, point);
      // Counting the lower end and not the upper one makes a corner at the point's height count
      // once. Example, with ascending y and left turns positive: for the square (0,0), (2,0),
      // (2,2), (0,2) and point (1,1), only edge (2,0)-(2,2) qualifies, with orientation 2, so one
      // toggle means inside.
      if (ay <= 0 && by > 0) {
        if (k.orientation(a, b, point) > 0) {
          inside = !inside;
        }
      } else if (by <= 0 && ay > 0) {
        // A downward edge is tested as b to a, so the same left-of-upward-edge rule applies.
        if (k.orientation(b, a, point) > 0) {
          inside = !inside;
        }
      }
    }
    return inside ? 1 : -1;
  }

  /**
   * Returns the points where the given segment meets the boundary of this polygon,
   * each point once.
   */
  public Object[] intersection(Object segment) {
    List result = new ArrayList();
    int n = points.length;
    for (int i = 0; i < n; i++) {
      Object edge = computeKernel.createSegment(points[i], points[(i + 1) % n]);
      Object p = computeKernel.getSegmentIntersection(edge, segment);
      // Corners shared by two edges are reported once when the kernel returns equal points, since
      // contains uses equals.
      if (p != null && !result.contains(p)) {
        result.add(p);
      }
    }
    return result.toArray();
  }

  /**
   * Returns 0 if the boundary runs counterclockwise in the sense of the kernel (its
   * enclosed area is positive, as for the left turns of {@link ComputeKernel#orientation(Object, Object, Object)})
   * or encloses no area, and 1 if it runs clockwise. In a planar embedding whose faces lie to
   * the right of their edges, 0 marks the outer face.
   */
  public int orientation() {
    int n = points.length;
    if (n < 3) {
      return 0;
    }
    // Twice the signed area by the shoelace formula, relative to the first point.
    NumberType x0 = computeKernel.getPointCX(points[0]);
    NumberType y0 = computeKernel.getPointCY(points[0]);
    NumberType area = x0.getZero();
    // Fan of triangles from points[0], summing cross products of (p[i] - p0) and (p[i+1] - p0).
    // Example: (0,0), (1,0), (0,1) gives 1*1 - 0*0 = 1 and answer 0, while the order (0,0), (0,1),
    // (1,0) gives -1 and answer 1.
    for (int i = 1; i < n - 1; i++) {
      NumberType ax = computeKernel.getPointCX(points[i]).subtract(x0);
      NumberType ay = computeKernel.getPointCY(points[i]).subtract(y0);
      NumberType bx = computeKernel.getPointCX(points[i + 1]).subtract(x0);
      NumberType by = computeKernel.getPointCY(points[i + 1]).subtract(y0);
      area = area.add(ax.multiply(by).subtract(ay.multiply(bx)));
    }
    return area.sign() >= 0 ? 0 : 1;
  }
}
