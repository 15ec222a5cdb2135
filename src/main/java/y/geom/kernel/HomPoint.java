package y.geom.kernel;

/**
 * <p>
 * A class to represent a <ug>geometric object</ug> called <em>point</em> in the plane.
 * </p>
 * <p>
 * The points in this class are represented in <em>homogeneous coordinates</em>
 * x, y and the homogeneous component w, the <a href="#getW()">W coordinate</a>.
 * The cartesian coordinates are obtained by dividing x and y by w.
 * </p>
 */
public class HomPoint {
  /**
   * Every constructor leaves w non-negative, and the cross-multiplied comparisons in
   * HomComputeKernel rely on that.
   */
  protected ComputeKernel computeKernel;

  private NumberType x;
  private NumberType y;
  private NumberType w;

  private double doubleX;
  private double doubleY;
  private double doubleW;

  private int hash;

  /**
   * Creates a homogeneous representation of a point with the specified coordinates.
   * <p>
   * If <a href="#getW()">w</a> is not positive, all three coordinates are negated.
   * </p>
   * @param x the x coordinate.
   * @param y the y coordinate.
   * @param w the homogeneous component.
   * @param computeKernel the kernel this point is bound to.
   * @see #getX()
   * @see #getY()
   * @see #getW()
   * @see #getDoubleCX()
   * @see #getDoubleCY()
   * @see ComputeKernel
   * @see Kernel
   */
  public HomPoint(final NumberType x, final NumberType y, final NumberType w, final ComputeKernel computeKernel) {
    // keep the homogeneous component positive
    if (w.compareTo(w.getZero()) > 0) {
      this.x = x;
      this.y = y;
      this.w = w;
    } else {
      // Negating all three leaves the cartesian point unchanged: (2,4,-2) becomes (-2,-4,2), still
      // (-1,-2). A zero w also takes this branch.
      this.x = x.negate();
      this.y = y.negate();
      this.w = w.negate();
    }
    // These cached doubles are what the filtered predicates read; normalize refreshes them after
    // rewriting x, y and w.
    doubleX = this.x.toDouble();
    doubleY = this.y.toDouble();
    doubleW = this.w.toDouble();
    hash = (int) (doubleX / doubleW + doubleY / doubleW);
    this.computeKernel = computeKernel;
  }

  /**
   * Creates a homogeneous representation of a point bound to the given kernel,
   * using one as the homogeneous component.
   * @see #HomPoint(NumberType, NumberType, NumberType, ComputeKernel)
   */
  public HomPoint(final NumberType x, final NumberType y, final ComputeKernel kernel) {
    this(x,y,x.getOne(),kernel);
  }

  /**
   * Creates a homogeneous representation of a point bound to the default kernel.
   * @see #HomPoint(NumberType, NumberType, NumberType, ComputeKernel)
   * @see #HomPoint(NumberType, NumberType, ComputeKernel)
   */
  public HomPoint(final NumberType x, final NumberType y, final NumberType w) {
    this(x,y,w,HomComputeKernel.getDefaultKernel());
  }

  /**
   * Creates a homogeneous representation of a point bound to the default kernel.
   * <p>
   * This is the same as calling <code>HomPoint(x,y,x.getOne())</code>.
   * </p>
   * @see #HomPoint(NumberType, NumberType, NumberType)
   * @see #HomPoint(NumberType, NumberType, ComputeKernel)
   * @see #HomPoint(NumberType, NumberType, NumberType, ComputeKernel)
   */
  public HomPoint(final NumberType x, final NumberType y) {
    this(x,y,x.getOne(),HomComputeKernel.getDefaultKernel());
  }


  public final NumberType getX() {
    return x;
  }

  public final NumberType getY() {
    return y;
  }

  public final NumberType getW() {
    return w;
  }

  public final double getDoubleX() {
    return doubleX;
  }

  public final double getDoubleY() {
    return doubleY;
  }

  public final double getDoubleW() {
    return doubleW;
  }

  public final double getDoubleCX() {
    return doubleX/doubleW;
  }

  public final double getDoubleCY() {
    return doubleY/doubleW;
  }

  public final HomVector subtract(final HomPoint p) {
    // Brings both points to the common denominator w * p.w. For example, (3,4,1) minus (2,2,2)
    // gives (4,6,2), the cartesian vector (2,3).
    final NumberType x = this.x.multiply(p.getW()).subtract(p.getX().multiply(w));
    final NumberType y = this.y.multiply(p.getW()).subtract(p.getY().multiply(w));
    final NumberType w = this.w.multiply(p.getW());
    return new HomVector(x,y,w);
  }

  public final void normalize() {
    // Divides out the common factor in place, so every holder of this point sees the reduced form.
    final NumberType gcd = (x.gcd(y)).gcd(w);
    x = x.divide(gcd);
    y = y.divide(gcd);
    w = w.divide(gcd);
    doubleX = x.toDouble();
    doubleY = y.toDouble();
    doubleW = w.toDouble();
  }

  public final boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof HomPoint)) return false;
    final HomPoint p = (HomPoint) o;
    // Cross-multiplication makes scaled representations equal, such as (1,2,1) and (2,4,2); w is
    // never compared directly.
    final NumberType x = this.x.multiply(p.getW()).subtract(p.getX().multiply(w));
    final NumberType y = this.y.multiply(p.getW()).subtract(p.getY().multiply(w));
    return x.sign() == 0 && y.sign() == 0;
  }

  public int hashCode() {
    return hash;
  }

  public String toString() {
    return new StringBuffer().append("X: ").append(x).append(" Y: ").append(y).append(" W: ").append(w).toString();
  }
}
