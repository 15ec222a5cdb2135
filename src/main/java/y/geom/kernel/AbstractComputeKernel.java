/*
 * Derives the turn, collinearity and segment predicates of ComputeKernel from the three-point
 * orientation sign and the segment endpoint accessors that subclasses supply. An implementation
 * therefore only needs the primitive orientation and containment tests.
 */
package y.geom.kernel;

public abstract class AbstractComputeKernel implements ComputeKernel
{
  public int orientation(Object seg, Object p) {
    return orientation(getSegmentSource(seg),getSegmentTarget(seg),p);
  }
  public boolean leftTurn(Object p1, Object p2, Object p3) {
    return orientation(p1,p2,p3)>0;
  }
  public boolean rightTurn(Object p1, Object p2, Object p3) {
    return orientation(p1,p2,p3)<0;
  }
  public boolean collinear(Object p1, Object p2, Object p3) {
    return orientation(p1,p2,p3)==0;
  }
  public boolean getSegmentContainsPointInternal
      (Object seg, Object p) {
    // Endpoints are rejected before the general containment test, so only interior points of the
    // segment count.
    if (p.equals(getSegmentSource(seg))) return false;
    if (p.equals(getSegmentTarget(seg))) return false;
    return getSegmentContainsPoint(seg,p);
  }
  public boolean isSegmentTrivial(Object seg) {
    return getSegmentSource(seg).equals(getSegmentTarget(seg));
  }
}
