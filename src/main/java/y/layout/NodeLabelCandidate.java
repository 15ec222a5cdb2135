/*
 * Describes one possible box for a node label, given by position, size and model parameter; the
 * short constructor marks the box as lying outside the node.
 */
package y.layout;

import y.geom.YDimension;
import y.geom.YPoint;

/**
 * A candidate box of a node label.
 */
public class NodeLabelCandidate extends LabelCandidate
{
  public NodeLabelCandidate(YPoint pos, YDimension size, Object param, NodeLabelLayout owner)
  {
    this(pos, size, param, owner, false);
  }

  /**
   * @param internal true if the box lies inside the node
   */
  public NodeLabelCandidate(YPoint pos, YDimension size, Object param, NodeLabelLayout owner,
                            boolean internal)
  {
    super(pos, size, param, owner, internal);
  }
}
