/*
 * Represents a directed segment between two homogeneous points and answers containment and
 * intersection queries with sign tests from its compute kernel. The constructor fixes the
 * direction components and the low/high ordering of the endpoints once. contains relies on that
 * ordering for its range check. intersects and intersection share the same four orientation tests
 * and fall back on contains for degenerate and collinear cases. intersection passes a proper
 * crossing on to intersectionOfLines, which builds the result point from the stored direction
 * components.
 */
package y.geom.kernel;

import java.util.Comparator;

public class HomSegment {

  protected ComputeKernel computeKernel;

  private HomPoint source;
  private HomPoint target;
  /**
   * low is the smaller endpoint under the kernel's point comparator and high is the other; when
   * the two compare equal, target becomes low.
   */
  private HomPoint low;
  private HomPoint high;
  /**
   * dx and dy are the Cartesian source-to-target difference scaled by both weights: with weights
   * sw and tw, dx equals (tx/tw - sx/sw)*sw*tw, so no division is needed.
   */
  private NumberType dx;
  private NumberType dy;

  public HomSegment(HomPoint source, HomPoint target, HomComputeKernel computeKernel) {
    this.source = source;
    this.target = target;
    this.dx = this.target.getX().multiply(this.source.getW()).subtract(this.source.getX().multiply(this.target.getW()));
    this.dy = this.target.getY().multiply(this.source.getW()).subtract(this.source.getY().multiply(this.target.getW()));
    this.computeKernel = computeKernel;
    if (this.computeKernel.getPointComparator().compare(this.source, this.target) < 0) {
      this.low = this.source;
      this.high = this.target;
    } else {
      this.low = this.target;
      this.high = this.source;
    }
  }

  public HomSegment(HomPoint source, HomPoint target) {
    this(source, target, HomComputeKernel.getDefaultKernel());
  }

  public HomPoint getSource() {
    return source;
  }

  public HomPoint getTarget() {
    return target;
  }

  public NumberType getDX() {
    return this.dx;
  }

  public NumberType getDY() {
    return this.dy;
  }

  /**
   * A segment with equal endpoints degenerates to a point; the queries below test this first
   * because every point is collinear with two equal endpoints.
   */
  public boolean isTrivial() {
    return source.equals(target);
  }

  public boolean contains(HomPoint point) {
    if (isTrivial()) {
      return source.equals(point);
    } else {
      HomPoint lsource = getSource();
      HomPoint ltarget = getTarget();
      // A nonzero orientation puts the point off the supporting line; on the line, the point is
      // inside when it lies between low and high under the same comparator, endpoints included.
      if (this.computeKernel.orientation(lsource, ltarget, point) != 0) {
        return false;
      } else {
        Comparator c = this.computeKernel.getPointComparator();
        if (c.compare(this.low, point) <= 0 && c.compare(point, this.high) <= 0) {
          return true;
        } else {
          return false;
        }
      }
    }
  }

  /**
   * Like contains, but both endpoints are excluded, so only points strictly inside count.
   */
  public boolean containsInternal(HomPoint point) {
    if (point.equals(source)) {
      return false;
    }
    if (point.equals(target)) {
      return false;
    }
    return contains(point);
  }

  public boolean intersects(HomSegment segment) {
    if (isTrivial()) {
      return segment.contains(this.source);
    }
    if (segment.isTrivial()) {
      return contains(segment.getSource());
    }

    // The four results tell on which side of each segment's line the other segment's endpoints
    // lie.
    int orient_s_s = this.computeKernel.orientation(this, segment.getSource());
    int orient_s_t = this.computeKernel.orientation(this, segment.getTarget());

    int orient_t_s = this.computeKernel.orientation(segment, this.getSource());
    int orient_t_t = this.computeKernel.orientation(segment, this.getTarget());

    // When both endpoints of the other segment lie on this line, the segments are collinear and
    // meet only if some endpoint of one lies on the other.
    if (orient_s_s == 0 && orient_s_t == 0) {
      return  segment.contains(this.getSource()) ||
              segment.contains(this.getTarget()) ||
                  contains(segment.getSource()) ||
                  contains(segment.getTarget());
    }
    // Otherwise they meet when each segment's endpoints differ in orientation against the other's
    // line; a zero against a nonzero counts as different, so touching at an endpoint returns true.
    return orient_s_s != orient_s_t && orient_t_s != orient_t_t;
  }

  public HomPoint intersection(HomSegment segment) {
    HomPoint s = this.source;
    HomPoint t = this.target;

    HomPoint ls = segment.getSource();
    HomPoint lt = segment.getTarget();

    if (isTrivial()) {
      if (segment.contains(s)) {
        return s;
      }
      return null;
    }

    if (segment.isTrivial()) {
      if (contains(ls)) {
        return ls;
      }
      return null;
    }

    int orient_s_s = this.computeKernel.orientation(this, segment.getSource());
    int orient_s_t = this.computeKernel.orientation(this, segment.getTarget());

    int orient_t_s = this.computeKernel.orientation(segment, this.getSource());
    int orient_t_t = this.computeKernel.orientation(segment, this.getTarget());

    // In the collinear case, the first endpoint found on the other segment is returned, even when
    // the overlap is a longer piece.
    if (orient_s_s == 0 && orient_s_t == 0) {
      if (segment.contains(s)) {
        return s;
      }
      if (segment.contains(t)) {
        return t;
      }
      if (contains(ls)) {
        return ls;
      }
      if (contains(lt)) {
        return lt;
      }
      return null;
    }
    return (orient_s_s != orient_s_t && orient_t_s != orient_t_t) ? intersectionOfLines(segment) : null;
  }

  public HomPoint intersectionOfLines(HomSegment segment) {
    HomPoint s = this.source;
    HomPoint t = this.target;

    HomPoint ls = segment.getSource();
    HomPoint lt = segment.getTarget();

    // The denominator is the cross product of the two direction vectors. It is zero for parallel
    // lines and becomes the weight of the result.
    NumberType denominator = this.dy.multiply(segment.getDX()).subtract(segment.getDY().multiply(this.dx));
    if (denominator.sign() == 0) {
      return null;
    }

    // For (0,0)-(2,2) and (0,2)-(2,0) with all weights 1: dx=dy=2, the other segment's dx=2 and
    // dy=-2, so the denominator is 8, term1 is 0 and term2 is 4. That gives i1=i2=8 and the point
    // (8,8,8), that is (1,1).
    NumberType term1 = t.getX().multiply(s.getY()).subtract(s.getX().multiply(t.getY()));
    NumberType term2 = lt.getX().multiply(ls.getY()).subtract(ls.getX().multiply(lt.getY()));
    NumberType i1 = term2.multiply(this.dx).subtract(term1.multiply(segment.getDX()));
    NumberType i2 = term2.multiply(this.dy).subtract(term1.multiply(segment.getDY()));

    return new HomPoint(i1, i2, denominator);
  }

  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof HomSegment)) {
      return false;
    }
    HomSegment other = (HomSegment)object;
    // Equality is directed: a segment and its reverse are unequal, because sources are compared
    // with sources and targets with targets.
    if(!other.getSource().equals(source)) return false;
    if(!other.getTarget().equals(target)) return false;
    return true;
  }

  public String toString() {
    return new StringBuffer("[S: ").
        append(source).append(" - T:").append(target).
        append("]").toString();
  }

}
