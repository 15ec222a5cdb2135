/*
 * Implements geometric predicates over points stored as homogeneous (x, y, w) triples. It also
 * forwards segment and polygon queries to HomSegment and GenericPolygon by casting the arguments.
 * Orientation and point comparisons first try a floating-point test on the cached double
 * coordinates, with an error bound scaled from eps0. They fall back to exact NumberType arithmetic
 * only when that test cannot settle the sign. The flags useCompareFilter and useOrientationFilter
 * choose between the two paths, and four static counters shared by every instance record how many
 * decisions each path made.
 */
package y.geom.kernel;

import java.util.Comparator;

/**
 * <p>
 * A basic <em>ComputeKernel</em> based on <ug>homogeneous</ug> coordinates represented by
 * objects of type <em>HomPoint</em> and <vec>vectors</vec> represented by objects of type
 * <em>HomVector</em>.
 * </p>
 * <p>
 * In addition to the fundamental <ug>geometric objects</ug> points and vectors, this kernel implements
 * <seg>segments</seg> and <pgn>polygons</pgn> using the respective classes <em>HomSegment</em> and
 * <em>HomPolygon</em>.
 * </p>
 * @see HomPoint
 * @see HomVector
 * @see HomSegment
 * @see HomPolygon
 */
public class HomComputeKernel extends AbstractComputeKernel {
  /**
   * Shared instance that the HomPoint and HomPolygon constructors without a kernel argument bind
   * to.
   */
  private static HomComputeKernel defaultKernel = new HomComputeKernel();

  public static HomComputeKernel getDefaultKernel() {
    return defaultKernel;
  }

  // counters
  public static int exactCompares = 0;
  /**
   * The filtered counters count only results decided by the floating-point filter. Each is
   * incremented on entry and decremented again when the filter falls back to an exact routine,
   * which bumps its own exact counter instead.
   */
  public static int filteredCompares = 0;
  public static int exactOrientations = 0;
  public static int filteredOrientations = 0;

  /**
   * The counters are static, so this reset clears them for every kernel instance, not just this
   * one.
   */
  public void resetCounters() {
    exactCompares = 0;
    filteredCompares = 0;
    exactOrientations = 0;
    filteredOrientations = 0;
  }

  /**
   * Read only when a comparator getter is called, so a comparator already handed out keeps the
   * filtered or exact mode it was chosen with.
   */
  protected boolean useCompareFilter = true;
  /**
   * Read on every orientation call, so changing it takes effect on the next call.
   */
  protected boolean useOrientationFilter = true;

  /**
   * Equals 2^-52, the gap between 1.0 and the next double; the filters multiply it by the
   * magnitude of their terms to bound rounding error.
   */
  protected static final double eps0 = Math.pow(0.5,52);

  public Object createSegment(Object p1, Object p2) {
    return new HomSegment((HomPoint) p1, (HomPoint) p2,this);
  }

  /**
   * True only for a positive sideOf result; zero and negative results both give false.
   */
  public boolean getPolygonContainsPoint(Object poly, Object point) {
    return ((GenericPolygon) poly).sideOf(point) > 0;
  }

  public Object[] getPolygonIntersectionWithSegment(Object poly, Object seg) {
    return ((GenericPolygon) poly).intersection(seg);
  }

  public boolean getSegmentContainsPointInternal(Object seg, Object point) {
    return ((HomSegment) seg).containsInternal((HomPoint) point);
  }

  public boolean getSegmentContainsPoint(Object seg, Object point) {
    return ((HomSegment) seg).contains((HomPoint) point);
  }

  public Object getLineIntersectionOfSegments(Object seg0, Object seg1) {
    return ((HomSegment) seg0).intersectionOfLines((HomSegment) seg1);
  }

  public Object getSegmentIntersection(Object seg0, Object seg1) {
    return ((HomSegment) seg0).intersection((HomSegment) seg1);
  }

  public Object getSegmentSource(Object seg) {
    return ((HomSegment) seg).getSource();
  }

  public Object getSegmentTarget(Object seg) {
    return ((HomSegment) seg).getTarget();
  }

  public NumberType getPointHX(Object point) {
    return ((HomPoint) point).getX();
  }

  public NumberType getPointHY(Object point) {
    return ((HomPoint) point).getY();
  }

  public NumberType getPointHW(Object point) {
    return ((HomPoint) point).getW();
  }

  /**
   * Return the double copies that HomPoint caches at construction; the filtered predicates use
   * these instead of NumberType arithmetic.
   */
  public double getPointHXDouble(Object point) {
    return ((HomPoint) point).getDoubleX();
  }

  public double getPointHYDouble(Object point) {
    return ((HomPoint) point).getDoubleY();
  }

  public double getPointHWDouble(Object point) {
    return ((HomPoint) point).getDoubleW();
  }

  /**
   * Divides in double precision, so the cartesian value is rounded even when the homogeneous
   * values are exact.
   */
  public NumberType getPointCX(Object point) {
    return new DoubleNT(getPointHXDouble(point) / getPointHWDouble(point));
  }

  public NumberType getPointCY(Object point) {
    return new DoubleNT(getPointHYDouble(point) / getPointHWDouble(point));
  }

  /**
   * Always uses the exact slope test; useCompareFilter has no effect on it.
   */
  private Comparator segmentSlopeComparator = new SlopeComparator();

  class SlopeComparator implements Comparator {
    public int compare(Object o1,Object o2) {
      return exactCompareSlopes(o1,o2);
    }
  }

  public Comparator getSegmentSlopeComparator() {
    return segmentSlopeComparator;
  }

  public double getCCWAngleBetweenVectorsDouble(Object orig, Object v) {
    return ((HomVector) orig).angle((HomVector) v);
  }

  /**
   * Returns p2 minus p1, the vector pointing from p1 to p2.
   */
  public Object subtractPointFromPoint(Object p1, Object p2) {
    return ((HomPoint) p2).subtract((HomPoint) p1);
  }

  /** Compares two points based first on the x coordinates
   *  and then on the y coordinates.*/
  private Comparator pointComparator = new LexicalComparator();

  /** Exact lexical comparator without floating-point filter.*/
  private Comparator pointComparatorExact = new LexicalExactComparator();

  public Comparator getPointComparator() {
    if (useCompareFilter)
      return pointComparator;
    return pointComparatorExact;
  }

  /** Compares two points based on the x coordinates.*/
  private Comparator pointXComparator = new XComparator();

  /** Exact x comparator without floating-point filter.*/
  private Comparator pointXExactComparator = new XExactComparator();

  public Comparator getPointXComparator() {
    if (useCompareFilter)
      return pointXComparator;
    return pointXExactComparator;
  }

  /**Compares two points on the y coordinates.*/
  private Comparator pointYComparator = new YComparator();

  /**Exact y comparator without floating-point filter.*/
  private Comparator pointYExactComparator = new YExactComparator();

  public Comparator getPointYComparator() {
    if(useCompareFilter)
      return pointYComparator;
    return pointYExactComparator;
  }

  //result >0 means counterclockwise
  public int orientation(Object p0,Object p1,Object p2) {
    // The sign of the three-point determinant is positive when p0, p1, p2 turn counterclockwise.
    // Example: (0,0,1), (1,0,1), (0,1,1) give det2 = (0-1)(0-1) - 0*0 = 1, far above the bound, so
    // 1 is returned without exact arithmetic.
    if (useOrientationFilter) {
      filteredOrientations++;

      double p0x = getPointHXDouble(p0);
      double p0y = getPointHYDouble(p0);
      double p0w = getPointHWDouble(p0);
      double p1x = getPointHXDouble(p1);
      double p1y = getPointHYDouble(p1);
      double p1w = getPointHWDouble(p1);
      double p2x = getPointHXDouble(p2);
      double p2y = getPointHYDouble(p2);
      double p2w = getPointHWDouble(p2);

      // Cross products with the other point's w give the coordinate differences between p0 and p1
      // or p2, scaled by p0w*p1w and p0w*p2w. With positive w these factors leave the
      // determinant's sign unchanged.
      double xw0 = p0x * p1w;
      double wx0 = p0w * p1x;
      double xw1 = p0x * p2w;
      double wx1 = p0w * p2x;

      double yw0 = p0y * p1w;
      double wy0 = p0w * p1y;
      double yw1 = p0y * p2w;
      double wy1 = p0w * p2y;

      double det2 = (xw0 - wx0) * (yw1 - wy1) - (yw0 - wy0) * (xw1 - wx1);

      // a and b bound the magnitudes of the two products in det2; 40 times their sum times eps0 is
      // the accepted worst-case rounding error.
      double a = (Math.abs(xw1) + Math.abs(wx1)) * (Math.abs(yw0) + Math.abs(wy0));
      double b = (Math.abs(yw1) + Math.abs(wy1)) * (Math.abs(xw0) + Math.abs(wx0));

      double detAbsError = 40.0*(a+b)*eps0;

      if (det2>detAbsError) {
        return 1;
      }
      if (det2<-detAbsError) {
        return -1;
      }
      // If the bound is below 1, a determinant inside it is reported as 0. Otherwise the filter's
      // count is undone and the exact routine decides.
      if (detAbsError<1)
        return 0;
      else
        filteredOrientations--;
    }

    return exactOrientation(p0,p1,p2);
  }

  /**
   * Orders segments by slope dy/dx. Any vertical segment (dx equal to zero) counts as greater than
   * any non-vertical one, and two verticals compare equal.
   */
  protected int exactCompareSlopes(Object e0,Object e1) {
    HomSegment s0 = (HomSegment) e0;
    HomSegment s1 = (HomSegment) e1;

    NumberType s0DX = s0.getDX();
    NumberType s1DX = s1.getDX();
    NumberType s0DY = s0.getDY();
    NumberType s1DY = s1.getDY();

    NumberType zero = s0DX.getZero();
    boolean s0Vertical = s0DX.equals(zero);
    boolean s1Vertical = s1DX.equals(zero);

    if (s1Vertical||s0Vertical) {
      if (s1Vertical&&s0Vertical)
        return 0;
      if (s1Vertical)
        return -1;
      else
        return 1;
    }
    // dy0*dx1 - dy1*dx0 has the sign of dy0/dx0 - dy1/dx1 multiplied by dx0*dx1, so the result is
    // flipped when the dx values differ in sign. Example: dx=1, dy=1 against dx=-1, dy=-2 gives
    // res = sign(-1+2) = 1, flipped to -1, since slope 1 < 2.
    int res = s0DY.multiply(s1DX).subtract(s1DY.multiply(s0DX)).sign();
    if (s0DX.sign()*s1DX.sign()<0) return -res;
    return res;
  }

  /**
   * Computes entirely in NumberType; b expands to the same expression as det2 in the filtered
   * path, so both paths share the counterclockwise-positive convention.
   */
  protected int exactOrientation(Object p0, Object p1, Object p2) {
    exactOrientations++;

    NumberType hX0, hY0, hW0, hX1, hY1, hW1, hX2, hY2, hW2;

    hX0 = getPointHX(p0);
    hY0 = getPointHY(p0);
    hW0 = getPointHW(p0);

    hX1 = getPointHX(p1);
    hY1 = getPointHY(p1);
    hW1 = getPointHW(p1);

    hX2 = getPointHX(p2);
    hY2 = getPointHY(p2);
    hW2 = getPointHW(p2);

    NumberType a = subtract(multiply(hX1, hW0), multiply(hX0, hW1));
    NumberType b = subtract(multiply(subtract(multiply(hY1, hW0), multiply(hY0, hW1)),
                                     subtract(multiply(hX0, hW2), multiply(hX2, hW0))),
                            multiply(a, subtract(multiply(hY0, hW2), multiply(hY2, hW0))));

    return b.sign();
  }

  /**
   * Compares x1/w1 with x2/w2 by cross-multiplying rather than dividing. The order is preserved
   * only when both w are positive, as HomPoint arranges for nonzero w.
   */
  protected int xExactComparePoints(Object p1,Object p2) {
    exactCompares++;

    NumberType nt0 = multiply(getPointHX(p1), getPointHW(p2));
    NumberType nt1 = multiply(getPointHX(p2), getPointHW(p1));
    if (nt0.compareTo(nt1)<0)
      return -1;
    else if (nt0.compareTo(nt1)>0)
      return 1;
    return 0;
  }

  protected int yExactComparePoints(Object p1,Object p2) {
    exactCompares++;

    NumberType nt0 = multiply(getPointHY(p1),getPointHW(p2));
    NumberType nt1 = multiply(getPointHY(p2),getPointHW(p1));
    if (nt0.compareTo(nt1)<0)
      return -1;
    else if (nt0.compareTo(nt1)>0)
      return 1;
    return 0;
  }

  /**
   * Compares y only when the x products tie, and counts the whole comparison as one exact compare.
   */
  protected int lexicalExactComparePoints(Object p1,Object p2) {
    exactCompares++;
    NumberType ntX0 = multiply(getPointHX(p1),getPointHW(p2));
    NumberType ntX1 = multiply(getPointHX(p2),getPointHW(p1));
    if (ntX0.compareTo(ntX1)<0)
      return -1;
    else if (ntX0.compareTo(ntX1)>0)
      return 1;
    NumberType ntY0 = multiply(getPointHY(p1),getPointHW(p2));
    NumberType ntY1 = multiply(getPointHY(p2),getPointHW(p1));
    if (ntY0.compareTo(ntY1)<0)
      return -1;
    else if (ntY0.compareTo(ntY1)>0)
      return 1;
    return 0;
  }

  /* Arithmetic helpers used by the predicates in this ComputeKernel. */

  private static NumberType multiply(NumberType a,NumberType b) {
    return a.multiply(b);
  }
  private static NumberType subtract(NumberType a,NumberType b) {
    return a.subtract(b);
  }
  private static NumberType add(NumberType a,NumberType b) {
    return a.add(b);
  }
  private static NumberType divide(NumberType a,NumberType b) {
    return a.divide(b);
  }
  /**
   * Filtered lexical order: a coordinate difference beyond 4*(|x|+|y|)*eps0 decides, and a
   * difference within the bound counts as a tie only if the bound is below 1. Example: x1=3, w1=1
   * against x2=1, w2=1 gives xD=2 against a bound near 16*eps0, so 1 is returned.
   */
  class LexicalComparator implements Comparator {
    public int compare(Object o1,Object o2) {
      HomComputeKernel.filteredCompares++;
      double x = getPointHXDouble(o1)*getPointHWDouble(o2);
      double y = getPointHXDouble(o2)*getPointHWDouble(o1);
      double xD = x-y;
      double eps = 4.0*(Math.abs(x)+Math.abs(y))*eps0;
      if (xD>eps)
        return 1;
      if (xD<-eps)
        return -1;
      if (eps<1.0) {
        x = getPointHYDouble(o1)*getPointHWDouble(o2);
        y = getPointHYDouble(o2)*getPointHWDouble(o1);
        xD = x-y;
        eps = 4.0*(Math.abs(x)+Math.abs(y))*eps0;
        if (xD>eps)
          return 1;
        if (xD<-eps)
         return -1;
        if (eps < 1.0)
          return 0;
      }

      // Reached when a coordinate's bound is 1 or more; the exact routine recomputes both
      // coordinates and counts the compare itself.
      HomComputeKernel.filteredCompares--;
      return lexicalExactComparePoints(o1,o2);
    }
  }

  /** Exact lexical comparator without floating-point filter.*/
  class LexicalExactComparator implements Comparator {
    public int compare(Object o1,Object o2) {
      return lexicalExactComparePoints(o1,o2);
    }
  }

  /** Compares two points on the x coordinates.*/
  class XComparator implements Comparator {
    /**
     * Same filter as the x step of LexicalComparator, with xExactComparePoints as fallback.
     */
    public int compare(Object o1,Object o2) {
      HomComputeKernel.filteredCompares++;
      double x = getPointHXDouble(o1)*getPointHWDouble(o2);
      double y = getPointHXDouble(o2)*getPointHWDouble(o1);
      double xD = x-y;
      double eps = 4.0*(Math.abs(x)+Math.abs(y))*eps0;
      if (xD>eps)
        return 1;
      if (xD<-eps)
        return -1;
      if (eps < 1.0)
        return 0;

      HomComputeKernel.filteredCompares--;
      return xExactComparePoints(o1,o2);
    }
  }

  /** Exact x comparator without floating-point filter.*/
  class XExactComparator implements Comparator {
    public int compare(Object o1,Object o2) {
      return xExactComparePoints(o1,o2);
    }
  }

  /** Compares two points on the y coordinates.*/
  class YComparator implements Comparator {
    /**
     * Same filter applied to y, with yExactComparePoints as fallback.
     */
    public int compare(Object o1,Object o2) {
      HomComputeKernel.filteredCompares++;
      double x = getPointHYDouble(o1)*getPointHWDouble(o2);
      double y = getPointHYDouble(o2)*getPointHWDouble(o1);
      double xD = x-y;
      double eps = 4.0*(Math.abs(x)+Math.abs(y))*eps0;
      if (xD>eps)
        return 1;
      if (xD<-eps)
        return -1;
        if (eps < 1.0)
          return 0;
          HomComputeKernel.filteredCompares--;
          return yExactComparePoints(o1,o2);
    }
  }

  /**Exact y comparator without floating-point filter.*/
  class YExactComparator implements Comparator {
    public int compare(Object o1,Object o2) {
      return yExactComparePoints(o1,o2);
    }
  }
}
