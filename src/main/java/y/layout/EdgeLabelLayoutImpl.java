/*
 * Holds an edge label's data in plain fields with getters and setters; LabelCandidate.propagate
 * also replaces its box.
 */
package y.layout;

import y.geom.YRectangle;

/**
 * A plain EdgeLabelLayout that stores its box, model, model parameter and preferred placement.
 */
public class EdgeLabelLayoutImpl implements EdgeLabelLayout
{
  /**
   * The box starts as a default rectangle and the model as null, which LabelLayoutTranslator
   * skips. The placement starts at 0, which is PLACEMENT_ANYWHERE.
   */
  private YRectangle box = new YRectangle();
  private EdgeLabelModel model;
  private Object param;
  private byte preferredPlacement;

  public EdgeLabelLayoutImpl()
  {
  }

  public YRectangle getBox()
  {
    return box;
  }

  public void setBox(YRectangle box)
  {
    this.box = box;
  }

  public EdgeLabelModel getLabelModel()
  {
    return model;
  }

  public void setEdgeLabelModel(EdgeLabelModel model)
  {
    this.model = model;
  }

  public Object getModelParameter()
  {
    return param;
  }

  public void setModelParameter(Object param)
  {
    this.param = param;
  }

  public byte getPreferredPlacement()
  {
    return preferredPlacement;
  }

  public void setPreferredPlacement(byte placement)
  {
    preferredPlacement = placement;
  }
}
