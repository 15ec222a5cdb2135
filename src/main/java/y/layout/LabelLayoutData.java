/*
 * Carries a copy of a label's box to a layouter that may move it, together with the placement
 * preference. The PLACEMENT constants are the values that EdgeLabelLayout.getPreferredPlacement
 * returns and LabelRanking reads.
 */
package y.layout;

import y.geom.YRectangle;

/**
 * A label box that a layouter may move, with the label's preferred placement along its edge.
 */
public class LabelLayoutData
{
  /** The label may be placed anywhere along the edge. */
  public static final byte PLACEMENT_ANYWHERE = 0;
  /** The label should be placed at the source end of the edge. */
  public static final byte PLACEMENT_AT_SOURCE = 1;
  /** The label should be placed at the target end of the edge. */
  public static final byte PLACEMENT_AT_TARGET = 2;
  /** The label should be placed at the center of the edge. */
  public static final byte PLACEMENT_AT_CENTER = 3;

  private YRectangle bounds;
  private byte preferredPlacement;

  public LabelLayoutData(YRectangle bounds, byte preferredPlacement)
  {
    this.bounds = bounds;
    this.preferredPlacement = preferredPlacement;
  }

  public YRectangle getBounds()
  {
    return bounds;
  }

  public void setBounds(YRectangle bounds)
  {
    this.bounds = bounds;
  }

  /**
   * Moves the upper-left corner of the box.
   */
  public void setLocation(double x, double y)
  {
    // Builds a new rectangle of the same size instead of changing the old one, so a rectangle
    // obtained earlier from getBounds keeps its old corner.
    bounds = new YRectangle(x, y, bounds.getWidth(), bounds.getHeight());
  }

  public double getWidth()
  {
    return bounds.getWidth();
  }

  public double getHeight()
  {
    return bounds.getHeight();
  }

  public byte getPreferredPlacement()
  {
    return preferredPlacement;
  }
}
