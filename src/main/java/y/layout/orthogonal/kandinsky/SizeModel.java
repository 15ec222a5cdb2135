/*
 * Declares the per-node grid sizes a compaction reads, together with global settings: whether
 * sizes are adjustable or enabled, a ratio and an integer factor. The shape is handed in through
 * setQuasiOrthogonalShape, and dispose ends its use.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Node;
import y.layout.orthogonal.general.QuasiOrthogonalShape;

/**
 * Decides the size that each vertex of a shape occupies in the compaction, in grid units.
 */
public interface SizeModel {
  boolean isAdjustable();

  void setQuasiOrthogonalShape(QuasiOrthogonalShape shape);

  int getGridWidth(Node node);

  int getGridHeight(Node node);

  boolean isVertex(Node node);

  /** The width of the node in grid units. */
  int getNodeWidth(Node node);

  /** The height of the node in grid units. */
  int getNodeHeight(Node node);

  double getRatio();

  int getFactor();

  boolean isEnabled();

  void dispose();
}
