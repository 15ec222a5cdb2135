/*
 * Keeps an edge's bends in an ArrayList and its two ports as relative points; both ports stay at
 * the node centers until they are set.
 */
package y.layout;

import java.util.ArrayList;

import y.geom.YPoint;

/**
 * The default implementation of the EdgeLayout interface: a list of bends and two relative port
 * points, independent of any graph.
 */
public class DefaultEdgeLayout implements EdgeLayout
{
  private ArrayList points = new ArrayList();
  private YPoint sourcePoint = YPoint.ORIGIN;
  private YPoint targetPoint = YPoint.ORIGIN;

  public DefaultEdgeLayout()
  {
  }

  /**
   * Copies the bends and ports of the given layout.
   */
  public DefaultEdgeLayout(EdgeLayout other)
  {
    // The bend objects are taken as other.getPoint returns them, but into a list of their own, so
    // later addPoint or clearPoints calls on either layout leave the other's list unchanged.
    for (int i = 0; i < other.pointCount(); i++) {
      points.add(other.getPoint(i));
    }
    sourcePoint = other.getSourcePoint();
    targetPoint = other.getTargetPoint();
  }

  public int pointCount()
  {
    return points.size();
  }

  public YPoint getPoint(int i)
  {
    return (YPoint) points.get(i);
  }

  public void addPoint(double x, double y)
  {
    // Each bend is stored as a new point built from the coordinates.
    points.add(new YPoint(x, y));
  }

  public void clearPoints()
  {
    points.clear();
  }

  public YPoint getSourcePoint()
  {
    return sourcePoint;
  }

  public YPoint getTargetPoint()
  {
    return targetPoint;
  }

  public void setSourcePoint(YPoint p)
  {
    sourcePoint = p;
  }

  public void setTargetPoint(YPoint p)
  {
    targetPoint = p;
  }
}
