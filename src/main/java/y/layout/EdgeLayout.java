/*
 * Stores an edge route as absolute bends plus ports relative to node centers. A moved node carries
 * its ports along, but bends have to be shifted separately, as ComponentLayouter.setOrigin does.
 */
package y.layout;

import y.geom.YPoint;

/**
 * The layout of an edge: its bends (absolute) and its two ports, given relative to the center of
 * the source and target node.
 */
public interface EdgeLayout
{
  /**
   * Returns the number of bends.
   */
  int pointCount();

  /**
   * Returns the bend at index i.
   */
  YPoint getPoint(int i);

  /**
   * Appends a bend.
   */
  void addPoint(double x, double y);

  /**
   * Removes all bends.
   */
  void clearPoints();

  /**
   * Returns the source port, relative to the source node's center.
   */
  YPoint getSourcePoint();

  /**
   * Returns the target port, relative to the target node's center.
   */
  YPoint getTargetPoint();

  /**
   * The point is taken relative to the source node's center.
   */
  void setSourcePoint(YPoint p);

  void setTargetPoint(YPoint p);
}
