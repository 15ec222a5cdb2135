package y.geom.kernel;

/**
 * Vector in homogeneous form (x, y, w). Double copies of the coordinates are kept for the
 * approximate methods.
 */
public class HomVector {

  protected ComputeKernel computeKernel;

  private NumberType x;
  private NumberType y;
  private NumberType w;
  protected double dx;
  protected double dy;
  protected double dw;

  private int hash;

  public HomVector(NumberType x,
                   NumberType y,
                   NumberType w) {
    this(x, y, w, HomComputeKernel.getDefaultKernel());
  }

  public HomVector(NumberType x,
                   NumberType y,
                   NumberType w, ComputeKernel computeKernel) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.computeKernel = computeKernel;

    this.dx = this.x.toDouble();
    this.dy = this.y.toDouble();
    this.dw = this.w.toDouble();

    // The hash is the truncated sum of the Cartesian coordinates x/w and y/w, so equal vectors at
    // any scale share it; all vectors with w = 0 compare equal and hash to 0. It is taken at
    // construction and not updated by normalize(), which keeps the ratios.
    this.hash = this.dw == 0 ? 0 : (int)(this.dx / this.dw + this.dy / this.dw);
  }

  public HomVector(HomPoint source, HomPoint target) {
    this(source, target, HomComputeKernel.getDefaultKernel());
  }

  /**
   * Computes target minus source with w = sw*tw. Example: (1,2,1) to (6,4,2) gives (4,0,2), i.e.
   * (2,0).
   */
  public HomVector(HomPoint source, HomPoint target, ComputeKernel computeKernel) {
    this(
        target.getX().multiply(source.getW()).subtract(source.getX().multiply(target.getW())),
        target.getY().multiply(source.getW()).subtract(source.getY().multiply(target.getW())),
        source.getW().multiply(target.getW()), computeKernel
    );
  }

  public NumberType getX() {
    return this.x;
  }

  public NumberType getY() {
    return this.y;
  }

  public NumberType getW() {
    return this.w;
  }

  /**
   * Weights are left out. The result is the Cartesian dot product times w*w', so its sign matches
   * only when w*w' is positive.
   */
  public int scalarProductSign(HomVector other) {
    return this.x.multiply(other.getX()).add(this.y.multiply(other.getY())).sign();
  }

  public double lengthDouble() {
    return Math.sqrt(this.dx*this.dx + this.dy*this.dy) / this.dw;
  }

  public double scalarProductDouble(HomVector other) {
    return (this.dx*other.dx + this.dy*other.dy) / (this.dw*other.dw);
  }

  /**
   * acos gives [0, pi]. Where other does not turn counterclockwise from this (cross product <= 0),
   * the branch maps the result into [pi, 2*pi], so the range is (0, 2*pi] as in YVector.angle. A
   * zero-length vector makes the quotient NaN.
   */
  public double angle(HomVector other) {
    double arcCos = Math.acos((this.dx * other.dx + this.dy * other.dy) /
                     (Math.sqrt(this.dx * this.dx + this.dy * this.dy) *
                     Math.sqrt(other.dx * other.dx + other.dy * other.dy)));
    if (this.dx * other.dy - this.dy * other.dx <= 0) {
      arcCos = 2 * Math.PI - arcCos;
    }
    return arcCos;
  }

  /**
   * Example: (4,6,2) has gcd 2 and becomes (2,3,1).
   */
  public final void normalize() {
    NumberType gcd = this.x.gcd(this.y).gcd(this.w);
    this.x = this.x.divide(gcd);
    this.y = this.y.divide(gcd);
    this.w = this.w.divide(gcd);
    this.dx = this.x.toDouble();
    this.dy = this.y.toDouble();
    this.dw = this.w.toDouble();
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HomVector)) {
      return false;
    }
    // Vectors are equal when x/w and y/w match, compared by cross-multiplying without division.
    HomVector v = (HomVector)obj;
    NumberType det1 = this.x.multiply(v.getW()).subtract(v.getX().multiply(this.w));
    NumberType det2 = this.y.multiply(v.getW()).subtract(v.getY().multiply(this.w));
    return det1.sign() == 0 && det2.sign() == 0;
  }

  public int hashCode() {
    return this.hash;
  }

  public String toString() {
    return new StringBuffer("(").
        append(this.x).append(",").append(this.y).append(",").append(this.w).
        append(")").toString();
  }
}
