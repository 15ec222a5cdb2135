/*
 * Narrows LabelCandidate to edge labels by requiring an EdgeLabelLayout as the owner.
 */
package y.layout;

import y.geom.YDimension;
import y.geom.YPoint;

/**
 * A candidate box of an edge label.
 */
public class EdgeLabelCandidate extends LabelCandidate
{
  public EdgeLabelCandidate(YPoint pos, YDimension size, Object param, EdgeLabelLayout owner)
  {
    // Without the flag, the candidate counts as lying off the edge path.
    this(pos, size, param, owner, false);
  }

  /**
   * @param internal true if the box lies on the edge path
   */
  public EdgeLabelCandidate(YPoint pos, YDimension size, Object param, EdgeLabelLayout owner,
                            boolean internal)
  {
    super(pos, size, param, owner, internal);
  }
}
