/*
 * Holds what a label placer reads and writes for one edge label; placing a label means setting its
 * model parameter, which the label model turns into a position.
 */
package y.layout;

import y.geom.YRectangle;

/**
 * The layout of an edge label: its box, its label model, the model parameter that places it and
 * its preferred placement along the edge.
 */
public interface EdgeLabelLayout
{
  /**
   * Returns the current box of the label (absolute coordinates).
   */
  YRectangle getBox();

  EdgeLabelModel getLabelModel();

  Object getModelParameter();

  void setModelParameter(Object param);

  /**
   * Returns where the label prefers to sit along the edge: one of the constants of
   * {@link LabelLayoutData} (anywhere, at the source, at the target, at the center).
   */
  byte getPreferredPlacement();
}
