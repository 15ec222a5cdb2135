package y.geom;

import java.text.DecimalFormat;

/**
 * Class <code>YPoint</code> represents a point in a
 * 2D-coordinate system. A point is defined by two
 * coordinates x, and y.
 * Class <code>YPoint</code> is implemented
 * immutable.
 */
public final class YPoint implements Comparable
{
  /**
   * No method assigns these after construction, which is what keeps points immutable.
   */
  private double x = 0;
  private double y = 0;
  /**
   * One formatter serves every point. The pattern "#.###" keeps at most three decimals and drops
   * trailing zeros, so 1.23456 prints as 1.235 and 2.0 prints as 2.
   */
  private static DecimalFormat formatter = new DecimalFormat("#.###");
  public final static YPoint ORIGIN = new YPoint(0,0);

  /**
   * Create a point at the origin.
   */
  public YPoint()
  {
    this.x = 0;
    this.y = 0;
  }

  /**
   * Create a point at the specified location.
   * @param x x-coordinate
   * @param y y-coordinate
   */
  public YPoint(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  /**
   * Return the x-coordinate of this point.
   */
  public final double getX()
  {
    return this.x;
  }

  /**
   * Return the y-coordinate of this point.
   */
  public final double getY()
  {
    return this.y;
  }

  /**
   * Calculates the distance of two <code>YPoint</code>s
   * @param p1 a point
   * @param p2 another point
   * @return the distance of <code>p1</code> and <code>p2</code>
   */
  public static double distance(YPoint p1, YPoint p2)
  {
    return Math.sqrt((p1.getX() - p2.getX())*(p1.getX() - p2.getX())+
                     (p1.getY() - p2.getY())*(p1.getY() - p2.getY()));
  }

  /**
   * Adds one Point to another. Produces a new Point.
   * @param p1 one point
   * @param p2 another point
   * @return a new <code>YPoint</code>
   */
  public static YPoint add(YPoint p1, YPoint p2)
  {
    return new YPoint(p1.getX() + p2.getX(),
                      p1.getY() + p2.getY());
  }

  /**
   * Calculates the midpoint of two Points
   * @param p1 one point
   * @param p2 another point
   * @return a new <code>YPoint</code>
   */
  public static YPoint midPoint(YPoint p1, YPoint p2)
  {
    return new YPoint((p1.x + p2.x) / 2,
                      (p1.y + p2.y) / 2);
  }

  /**
   * Swaps x-ccordinate with y-coordinate
   * @param p an <code>YPoint</code> to swap
   * @return a new <code>YPoint</code> which has a swapped
   */
  public static YPoint swap(YPoint p)
  {
    return new YPoint(p.y,p.x);
  }

  /**
   * Returns a new <code>YPoint</code>,
   * which is moved dx px. in x-direction, and dy px. in y-direction.
   * @param dx px. in x-direction
   * @param dy px. in y-direction
   */
  public YPoint moveBy(double dx, double dy)
  {
    return new YPoint(getX()+dx,getY()+dy);
  }

  /**
   * Two <code>YPoint</code> are equal, if and only
   * if their coordinates are equal.
   * @param obj <code>Object</code> to compare
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof YPoint))
      return false;
    YPoint p = (YPoint) obj;
    // Coordinates are compared as exact doubles, so 0.0 and -0.0 are equal. A point holding NaN
    // equals only the same instance.
    return p.getX() == this.getX() && p.getY() == this.getY();
  }

  /**
   * Returns a hash code consistent with <code>equals</code>.
   */
  public int hashCode()
  {
    // Adding 0.0 turns -0.0 into 0.0, so points that are equal get the same hash.
    long bx = Double.doubleToLongBits(this.x + 0.0);
    long by = Double.doubleToLongBits(this.y + 0.0);
    return 31 * (int) (bx ^ (bx >>> 32)) + (int) (by ^ (by >>> 32));
  }

  /**
   * Returns a <code>String</code> representation of this
   * <code>YPoint</code> object.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("X: " + formatter.format(getX()) + " Y: " + formatter.format(getY()));
    return sb.toString();
  }

  /**
   * Compares this object with the specified object for order.
   * <code>YPoint</code>s are assumed to be unordered, unless
   * they have identical coordinates. To order them, we order
   * according to coordinates.
   * This <code>Comparable</code> is for internal implementation
   * issues only and does NOT imply an ordering.
   * @param o the Object to be compared
   * @return a negative integer, zero, or a positive integer as this object is less than,
   *         equal to, or greater than the specified object.
   * @throws ClassCastException if the specified object's type prevents it from being compared to this Object.
   */
  public int compareTo(Object o)
  {
    if (this==o) return 0;
    // A non-YPoint argument throws ClassCastException, and null throws NullPointerException.
    YPoint other = (YPoint)o;

    // The order is lexicographic: x first, with y breaking ties, so (1,5) < (2,0) and (1,2) <
    // (1,3). A NaN coordinate fails every test and counts as a tie on that axis.
    if (this.x < other.x) return -1;
    if (this.x > other.x) return 1;
    if (this.y < other.y) return -1;
    if (this.y > other.y) return 1;
    return 0; // equal
  }
}
