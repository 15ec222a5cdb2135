/*
 * Derives final coefficients once in the constructor; they are not normalized, so a longer
 * direction scales a, b and c.
 */
package y.geom;

/**
 * An infinite straight line in the plane, given by the equation
 * <code>a*x + b*y + c = 0</code>.
 */
public class AffineLine
{
  private final double a;
  private final double b;
  private final double c;

  /**
   * Creates the line through the two given distinct points.
   */
  public AffineLine(YPoint p1, YPoint p2)
  {
    // p1 serves as the point on the line, and the direction is a YVector built from p2 and p1.
    this(p1, new YVector(p2, p1));
  }

  /**
   * Creates the line through point <code>p</code> with direction <code>v</code>.
   */
  public AffineLine(YPoint p, YVector v)
  {
    // The normal (-vy, vx) is orthogonal to the direction.
    this.a = -v.getY();
    this.b = v.getX();
    // c makes p satisfy the equation. Example: p = (1,2) and v = (3,4) give a = -4, b = 3, c = -2,
    // and -4*1 + 3*2 - 2 = 0.
    this.c = -(a * p.getX() + b * p.getY());
  }

  /**
   * Returns the coefficient of x in <code>a*x + b*y + c = 0</code>.
   */
  public double getA()
  {
    return a;
  }

  /**
   * Returns the coefficient of y in <code>a*x + b*y + c = 0</code>.
   */
  public double getB()
  {
    return b;
  }

  /**
   * Returns the constant term of <code>a*x + b*y + c = 0</code>.
   */
  public double getC()
  {
    return c;
  }
}
