package y.layout;

import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * A model for the positions of a node label. A model parameter names one position.
 */
public interface NodeLabelModel
{
  /**
   * Returns the parameter of a typical position.
   */
  Object getDefaultParameter();

  /**
   * Returns the upper-left corner of a label of the given size placed at the position the
   * parameter names.
   */
  YPoint getLabelPlacement(YDimension labelSize, NodeLayout node, Object param);

  /**
   * Returns a list of {@link NodeLabelCandidate}, one for each position this model allows.
   */
  YList getLabelCandidates(NodeLabelLayout label, NodeLayout node);

  /**
   * Returns the parameter of the allowed position that is closest to the given box.
   */
  Object createModelParameter(YRectangle labelBox, NodeLayout node);
}
