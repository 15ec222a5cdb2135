/*
 * A plain size holder with no validation; subclasses may write the protected fields directly.
 */
package y.geom;

/**
 * Class <code>YDimension</code> represents the size of a planar object:
 * its width and its height.
 */
public class YDimension
{
  /**
   * The width and height; subclasses may change them.
   */
  protected double width;
  protected double height;

  /**
   * Constructs a <code>YDimension</code> with the given width and height.
   * @param width the width
   * @param height the height
   */
  public YDimension(double width, double height)
  {
    // Values are stored as given, so negative or NaN sizes pass through unchanged.
    this.width = width;
    this.height = height;
  }

  /**
   * Returns the width of this dimension.
   */
  public double getWidth()
  {
    return width;
  }

  /**
   * Returns the height of this dimension.
   */
  public double getHeight()
  {
    return height;
  }
}
