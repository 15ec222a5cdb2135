/*
 * Exposes a node's box as upper-left corner plus width and height; callers derive centers from
 * these four values.
 */
package y.layout;

/**
 * The layout of a node: the upper-left corner and the size of its box.
 */
public interface NodeLayout
{
  double getX();

  double getY();

  double getWidth();

  double getHeight();

  /**
   * Moves the upper-left corner of the box to (x, y).
   */
  void setLocation(double x, double y);

  /**
   * Resizes the box; the upper-left corner stays.
   */
  void setSize(double width, double height);
}
