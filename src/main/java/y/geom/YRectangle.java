package y.geom;

/**
 * Class <code>YRectangle</code> represents a rectangle
 * described by its location (x,y) and its dimension
 * (width, height).
 */
public class YRectangle extends YDimension implements PlaneObject
{
  /**
   * This is the upper-left corner; width and height come from YDimension.
   */
  protected double x;
  protected double y;

  /**
   * Constructs a <code>YRectangle</code> object, with <code>x</code>,<code>y</code>,
   * <code>width</code>, and <code>height</code> set to 0.
   */
  public YRectangle()
  {
    this(0,0,0,0);
  }

  /**
   * Constructs a <code>YRectangle</code> object, with given source location
   * and size.
   * @param src the location to use
   * @param size the size to use
   */
  public YRectangle(YPoint src, YDimension size)
  {
    this(src.getX(), src.getY(), size.getWidth(), size.getHeight());
  }

  /**
   * Constructs a <code>YRectangle</code> object, with given source (x,y) location
   * and size.
   * @param x the x-location of the left upper corner
   * @param y the y-location of the left upper corner
   * @param width the width of this <code>YRectangle</code>
   * @param height the height of this <code>YRectangle</code>
   */
  public YRectangle(double x, double y, double width, double height)
  {
    super(width, height);
    this.x = x;
    this.y = y;
  }

  /**
   * Get the x-coordinate of the left upper corner of this <code>YRectangle</code>.
   * @return the x-location of this <code>YRectangle</code>
   */
  public double getX()
  {
    return x;
  }

  /**
   * Get the y-coordinate of the left upper corner of this <code>YRectangle</code>.
   * @return the y-location of this <code>YRectangle</code>
   */
  public double getY()
  {
    return y;
  }

   /**
   * Get the location of this <code>YRectangle</code>.
   * @return the location of this <code>YRectangle</code>
   */
  public YPoint getLocation()
  {
    return new YPoint(x, y);
  }

  public YRectangle getBoundingBox()
  {
    // A rectangle is its own bounding box, so this instance itself is returned, not a copy.
    return this;
  }

  /**
   * Check if <code>YRectangle</code> contains (x,y)
   * @param px the x-coordinate of the point to be tested
   * @param py the y-coordinate of the point to be tested
   * @return <code>true</code> if the <code>YRectangle</code>
   * contains (<code>px</code>,<code>py</code>);
   * otherwise <code>false</code>.
   */
  public boolean contains(double px, double py)
  {
    // The test is half-open: the left and top edges count as inside, the right and bottom edges do
    // not. With x=0 and width=10, px=0 is inside and px=10 is outside. A zero width or height
    // contains no point.
    return px >= x && (px - x) < width && py >= y && (py - y) < height;
  }

  /**
   * Check if <code>YRectangle</code> contains (x,y)
   * @param point point to test
   * @return <code>true</code> if the <code>YRectangle</code> contains the point
   */
  public boolean contains(YPoint point)
  {
    return contains(point.getX(), point.getY());
  }

  /**
   * Check if two rectangles intersect. Rectangles that only touch at their
   * boundaries are considered intersecting.
   * @param r1 <code>YRectangle</code>
   * @param r2 <code>YRectangle</code>
   * @return <code>true</code> if this <code>YRectangle</code> intersects with the
   * specified <code>YRectangle</code>
   */
  public static boolean intersects(YRectangle r1, YRectangle r2)
  {
    // Intervals are closed here, so rectangles sharing only an edge or a corner intersect, for
    // example one spanning x 0..10 and one starting at x=10. A point on that shared edge is
    // therefore not contained by the left rectangle, even though the two rectangles intersect.
    return !(r1.getX() > r2.getX()+r2.getWidth()) &&
           !(r1.getX()+r1.getWidth() < r2.getX()) &&
           !(r1.getY() > r2.getY()+r2.getHeight()) &&
           !(r1.getY()+r1.getHeight() < r2.getY());
  }

  /**
   * Returns a <code>String</code> representation of this
   * <code>YRectangle</code>.
   */
  public String toString()
  {
    // For x=1, y=2, width=3 and height=4 this gives "[1.0,2.0,3.0,4.0]".
    return
      "[" + x + ',' + y + ',' + getWidth() + ',' + getHeight() + ']';
  }
}
