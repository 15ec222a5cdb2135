/*
 * Holds two end points and derives its length and text from them on each call.
 */
package y.geom;

/**
 * A directed straight line segment that leads from its first end point
 * to its second end point.
 * Class <code>LineSegment</code> is implemented immutable.
 */
public class LineSegment
{
  private final YPoint p1;
  private final YPoint p2;

  /**
   * Creates the segment from <code>p1</code> to <code>p2</code>.
   */
  public LineSegment(YPoint p1, YPoint p2)
  {
    // The points are stored as passed in, so the segment shares them with the caller.
    this.p1 = p1;
    this.p2 = p2;
  }

  /**
   * Returns the point where this segment starts.
   */
  public YPoint getFirstEndPoint()
  {
    return p1;
  }

  /**
   * Returns the point where this segment ends.
   */
  public YPoint getSecondEndPoint()
  {
    return p2;
  }

  /**
   * Returns the euclidean length of this segment.
   */
  public double length()
  {
    return YPoint.distance(p1, p2);
  }

  public String toString()
  {
    // The text relies on YPoint's own toString for both points.
    return "LineSegment: " + p1 + " -> " + p2;
  }
}
