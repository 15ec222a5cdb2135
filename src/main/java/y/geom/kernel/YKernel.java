/*
 * Adapts the Kernel interface to the double-based geometry types: each Object argument is cast to
 * YPoint, YVector or LineSegment and handed to those classes or to Geom, and number-type values
 * are converted to and from doubles. The segment predicates build on one another:
 * getSegmentIntersection uses getSegmentContainsPoint and getLineIntersectionOfSegments, and
 * getSegmentContainsPoint uses orientation and the point comparator. The kernel holds no mutable
 * state, so the one shared instance and its comparator fields can serve all callers.
 */
package y.geom.kernel;

import java.util.Comparator;

import y.geom.Geom;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.YVector;

/**
 * The double-precision kernel. Its points are {@link YPoint}s, its vectors
 * {@link YVector}s, its segments {@link LineSegment}s and its polygons
 * {@link GenericPolygon}s; its number type is {@link DoubleNT}.
 * All decisions are made in plain double arithmetic and may round.
 */
public class YKernel extends AbstractComputeKernel implements Kernel {
  /**
   * Created when the class loads; getYKernel always returns this same object.
   */
  private static final YKernel instance = new YKernel();

  /**
   * Returns a shared instance of this kernel.
   */
  public static YKernel getYKernel() {
    return instance;
  }

  public Object createPoint(double x, double y) {
    return new YPoint(x, y);
  }

  public Object createPoint(NumberType x, NumberType y) {
    return new YPoint(x.toDouble(), y.toDouble());
  }

  /**
   * Homogeneous input is divided by w, e.g. x=4, y=6, w=2 gives the point (2, 3).
   */
  public Object createPoint(NumberType x, NumberType y, NumberType w) {
    return new YPoint(x.toDouble() / w.toDouble(), y.toDouble() / w.toDouble());
  }

  /**
   * Creates an open polygon, like {@link HomKernel#createPolygon(Object[])}.
   */
  public Object createPolygon(Object[] boundary) {
    return new GenericPolygon(boundary, false, this);
  }

  /**
   * The coordinate is wrapped in a new DoubleNT on every call.
   */
  public NumberType getPointCX(Object p) {
    return new DoubleNT(((YPoint) p).getX());
  }

  public NumberType getPointCY(Object p) {
    return new DoubleNT(((YPoint) p).getY());
  }

  /**
   * Delegates to YPoint.compareTo; like the other comparators it is stateless, so one instance per
   * kernel is enough.
   */
  private final Comparator pointComparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      return ((YPoint) o1).compareTo(o2);
    }
  };

  /**
   * Compares x only, so points with equal x compare as 0 whatever their y.
   */
  private final Comparator pointXComparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      return compareDoubles(((YPoint) o1).getX(), ((YPoint) o2).getX());
    }
  };

  private final Comparator pointYComparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      return compareDoubles(((YPoint) o1).getY(), ((YPoint) o2).getY());
    }
  };

  /**
   * Returns -1, 1 or 0 through plain comparisons; -0.0 and 0.0 compare as equal.
   */
  private static int compareDoubles(double a, double b) {
    return a < b ? -1 : (a > b ? 1 : 0);
  }

  /**
   * Orders points by x and then by y.
   */
  public Comparator getPointComparator() {
    return pointComparator;
  }

  public Comparator getPointXComparator() {
    return pointXComparator;
  }

  public Comparator getPointYComparator() {
    return pointYComparator;
  }

  /**
   * Returns the vector that points from <code>source</code> to <code>target</code>.
   */
  public Object subtractPointFromPoint(Object source, Object target) {
    return new YVector((YPoint) target, (YPoint) source);
  }

  /**
   * Returns the angle in (0, 2*pi] by which <code>v1</code> turns counterclockwise onto
   * <code>v2</code>.
   */
  public double getCCWAngleBetweenVectorsDouble(Object v1, Object v2) {
    return YVector.angle((YVector) v1, (YVector) v2);
  }

  public int orientation(Object p1, Object p2, Object p3) {
    return Geom.orientation((YPoint) p1, (YPoint) p2, (YPoint) p3);
  }

  public Object createSegment(Object p1, Object p2) {
    return new LineSegment((YPoint) p1, (YPoint) p2);
  }

  public Object getSegmentSource(Object seg) {
    return ((LineSegment) seg).getFirstEndPoint();
  }

  public Object getSegmentTarget(Object seg) {
    return ((LineSegment) seg).getSecondEndPoint();
  }

  /**
   * Returns the one point the two segments share, or null if they do not meet.
   * Of two overlapping collinear segments, the first end point found that lies on the other
   * segment is returned.
   */
  public Object getSegmentIntersection(Object seg1, Object seg2) {
    // The end points are fetched first because every branch below tests them against the other
    // segment.
    Object s = getSegmentSource(seg1);
    Object t = getSegmentTarget(seg1);
    Object ls = getSegmentSource(seg2);
    Object lt = getSegmentTarget(seg2);
    // A trivial segment is tested as the single point given by its source; if both are trivial,
    // seg1's source is tested against seg2.
    if (isSegmentTrivial(seg1)) {
      return getSegmentContainsPoint(seg2, s) ? s : null;
    }
    if (isSegmentTrivial(seg2)) {
      return getSegmentContainsPoint(seg1, ls) ? ls : null;
    }
    // o1 and o2 are the orientations of ls and lt against seg1; both 0 means all four points are
    // collinear, e.g. seg1 (0,0)-(4,0) and seg2 (2,0)-(6,0), where the first end point found on
    // the other segment is (4,0).
    int o1 = orientation(seg1, ls);
    int o2 = orientation(seg1, lt);
    if (o1 == 0 && o2 == 0) {
      if (getSegmentContainsPoint(seg2, s)) return s;
      if (getSegmentContainsPoint(seg2, t)) return t;
      if (getSegmentContainsPoint(seg1, ls)) return ls;
      if (getSegmentContainsPoint(seg1, lt)) return lt;
      return null;
    }
    // Equal orientations of both end points against one segment mean the other segment stays on
    // one side and cannot reach it; o1 == o2 here is nonzero, since the both-zero case returned
    // above.
    if (o1 == o2 || orientation(seg2, s) == orientation(seg2, t)) {
      return null;
    }
    // An end point on the other segment is returned as it is, not recomputed.
    if (o1 == 0) return ls;
    if (o2 == 0) return lt;
    if (orientation(seg2, s) == 0) return s;
    if (orientation(seg2, t) == 0) return t;
    // Only a proper crossing is left, with each segment's end points on opposite sides of the
    // other; e.g. (0,0)-(2,2) and (0,2)-(2,0) give (1,1).
    return getLineIntersectionOfSegments(seg1, seg2);
  }

  /**
   * Returns the crossing of the two lines through the segments, or null if they are parallel.
   */
  public Object getLineIntersectionOfSegments(Object seg1, Object seg2) {
    YPoint s = (YPoint) getSegmentSource(seg1);
    YPoint t = (YPoint) getSegmentTarget(seg1);
    YPoint ls = (YPoint) getSegmentSource(seg2);
    YPoint lt = (YPoint) getSegmentTarget(seg2);
    double dx1 = t.getX() - s.getX(), dy1 = t.getY() - s.getY();
    double dx2 = lt.getX() - ls.getX(), dy2 = lt.getY() - ls.getY();
    // denom is the cross product of the two directions; it is 0 exactly when they are parallel or
    // a segment has zero length.
    double denom = dx1 * dy2 - dy1 * dx2;
    if (denom == 0) {
      return null;
    }
    // u is the parameter along seg1, 0 at its source and 1 at its target; it is not limited to [0,
    // 1], so the point may lie off both segments. For (0,0)-(2,2) and (0,2)-(2,0): dx1=2, dy1=2,
    // dx2=2, dy2=-2, denom=-8, u=(0*-2 - 2*2)/-8=0.5, giving (1,1).
    double u = ((ls.getX() - s.getX()) * dy2 - (ls.getY() - s.getY()) * dx2) / denom;
    return new YPoint(s.getX() + u * dx1, s.getY() + u * dy1);
  }

  /**
   * A segment counts as vertical when its x difference is 0, zero-length segments included; all
   * vertical segments compare equal, and a vertical one sorts after any other.
   */
  private final Comparator slopeComparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      LineSegment s0 = (LineSegment) o1;
      LineSegment s1 = (LineSegment) o2;
      double dx0 = s0.getSecondEndPoint().getX() - s0.getFirstEndPoint().getX();
      double dy0 = s0.getSecondEndPoint().getY() - s0.getFirstEndPoint().getY();
      double dx1 = s1.getSecondEndPoint().getX() - s1.getFirstEndPoint().getX();
      double dy1 = s1.getSecondEndPoint().getY() - s1.getFirstEndPoint().getY();
      boolean v0 = dx0 == 0;
      boolean v1 = dx1 == 0;
      if (v0 || v1) {
        return v0 && v1 ? 0 : (v1 ? -1 : 1);
      }
      // The slope does not depend on direction: (0,0)-(1,2) and (1,2)-(0,0) both give 2.
      return compareDoubles(dy0 / dx0, dy1 / dx1);
    }
  };

  /**
   * Orders segments by slope; vertical segments come last.
   */
  public Comparator getSegmentSlopeComparator() {
    return slopeComparator;
  }

  /**
   * Returns whether the point lies on the segment, end points included.
   */
  public boolean getSegmentContainsPoint(Object seg, Object p) {
    Object s = getSegmentSource(seg);
    Object t = getSegmentTarget(seg);
    // A trivial segment contains only a point equal to its source.
    if (isSegmentTrivial(seg)) {
      return s.equals(p);
    }
    if (orientation(s, t, p) != 0) {
      return false;
    }
    // Collinear points are then ordered by x and then y; swapping makes s the smaller end so one
    // range check covers both directions, and the y tiebreak handles vertical segments: for
    // (0,4)-(0,0) and p=(0,1), s becomes (0,0) and (0,0) <= (0,1) <= (0,4) holds.
    Comparator c = getPointComparator();
    if (c.compare(s, t) > 0) {
      Object h = s;
      s = t;
      t = h;
    }
    return c.compare(s, p) <= 0 && c.compare(p, t) <= 0;
  }

  /**
   * Returns whether the point lies inside the polygon, see {@link GenericPolygon#sideOf(Object)}.
   */
  public boolean getPolygonContainsPoint(Object pol, Object p) {
    // Only a positive sideOf result counts as inside; zero and negative results both give false.
    return ((GenericPolygon) pol).sideOf(p) > 0;
  }

  public Object[] getPolygonIntersectionWithSegment(Object pol, Object seg) {
    return ((GenericPolygon) pol).intersection(seg);
  }
}
