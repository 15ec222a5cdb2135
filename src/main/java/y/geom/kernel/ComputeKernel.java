/*
 * Declares the geometric operations a kernel provides over untyped points, segments and polygons:
 * coordinate access as NumberType, point orderings, orientation tests, segment construction,
 * intersection and containment, and polygon queries. Points and segments are plain Objects, so
 * each implementation chooses their classes and casts them.
 */
package y.geom.kernel;

import java.util.Comparator;

public interface ComputeKernel {
  NumberType getPointCX (Object p);
  NumberType getPointCY (Object p);
  Comparator getPointComparator ();
  Comparator getPointXComparator ();
  Comparator getPointYComparator ();
  Object subtractPointFromPoint (Object source, Object target);
  double getCCWAngleBetweenVectorsDouble (Object v1, Object v2);
  /**
   * AbstractComputeKernel reads a positive result as a left turn, a negative one as a right turn
   * and zero as collinear.
   */
  int orientation (Object p1, Object p2, Object p3);
  int orientation (Object seg, Object point);
  boolean leftTurn (Object p1, Object p2, Object p3);
  boolean rightTurn (Object p1, Object p2, Object p3);
  boolean collinear (Object p1, Object p2, Object p3);
  public Object createSegment(Object p1, Object p2);
  public Object getSegmentSource (Object seg);
  public Object getSegmentTarget (Object seg);
  public Object getSegmentIntersection (Object seg1, Object seg2);
  public Object getLineIntersectionOfSegments (Object seg1, Object seg2);
  public Comparator getSegmentSlopeComparator ();
  public boolean getSegmentContainsPoint (Object seg, Object p);
  public boolean getSegmentContainsPointInternal
      (Object seg, Object p);
  public boolean isSegmentTrivial(Object seg);
  boolean getPolygonContainsPoint (Object pol, Object p);
  Object[] getPolygonIntersectionWithSegment
      (Object pol, Object seg);
}
