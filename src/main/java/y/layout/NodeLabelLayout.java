/*
 * Gives read access to a node label's box and label model, and read-write access to the parameter
 * that places it.
 */
package y.layout;

import y.geom.YRectangle;

/**
 * The layout of a node label: its box, its label model and the model parameter that places it.
 */
public interface NodeLabelLayout
{
  /**
   * Returns the current box of the label (absolute coordinates).
   */
  YRectangle getBox();

  NodeLabelModel getLabelModel();

  Object getModelParameter();

  void setModelParameter(Object param);
}
