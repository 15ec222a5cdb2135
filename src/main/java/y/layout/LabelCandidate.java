/*
 * Extends YRectangle, so a candidate is its own box, and adds the model parameter that yields that
 * box, the owning label, an internal flag and an overlap penalty. A placer compares candidates and
 * calls propagate on the chosen one to write its parameter back to the owner.
 */
package y.layout;

import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * A possible box of a label, together with the model parameter that gives it.
 */
public class LabelCandidate extends YRectangle
{
  private Object param;
  private Object owner;
  private boolean internal;
  /**
   * Stays 0, meaning free, until setOverlapPenalty is called.
   */
  private double overlapPenalty;

  /**
   * @param pos the upper-left corner of the box
   * @param size the size of the box
   * @param param the model parameter that places the label at this box
   * @param owner the label layout (NodeLabelLayout or EdgeLabelLayout) this candidate belongs to
   * @param internal whether the box lies on its owner (on the edge path or inside the node)
   */
  public LabelCandidate(YPoint pos, YDimension size, Object param, Object owner,
                        boolean internal)
  {
    super(pos, size);
    this.param = param;
    this.owner = owner;
    this.internal = internal;
  }

  public Object getModelParameter()
  {
    return param;
  }

  /**
   * Returns the label layout this candidate belongs to.
   */
  public Object getOwner()
  {
    return owner;
  }

  public boolean isInternal()
  {
    return internal;
  }

  /**
   * Returns how much this box overlaps other graph elements (nodes, edges); 0 means free.
   */
  public double getOverlapPenalty()
  {
    return overlapPenalty;
  }

  public void setOverlapPenalty(double penalty)
  {
    overlapPenalty = penalty;
  }

  /**
   * Writes this candidate's model parameter to its owner label. An {@link EdgeLabelLayoutImpl}
   * owner also takes this box as its new box.
   */
  public void propagate()
  {
    // EdgeLabelLayout is tested first; an owner of neither label type is left unchanged.
    if (owner instanceof EdgeLabelLayout) {
      ((EdgeLabelLayout) owner).setModelParameter(param);
      // The box is copied into a new rectangle, so the label's box is not this candidate object.
      if (owner instanceof EdgeLabelLayoutImpl) {
        ((EdgeLabelLayoutImpl) owner).setBox(new YRectangle(getX(), getY(), getWidth(), getHeight()));
      }
    } else if (owner instanceof NodeLabelLayout) {
      ((NodeLabelLayout) owner).setModelParameter(param);
    }
  }
}
