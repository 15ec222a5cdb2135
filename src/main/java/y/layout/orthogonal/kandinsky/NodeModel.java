/*
 * Declares the queries a compaction can put to a node model: a per-node vertex test, type, offset,
 * weight and rank, plus global settings such as spacing, corner count and whether bends are
 * allowed.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Node;
import y.layout.orthogonal.general.QuasiOrthogonalShape;

/**
 * Decides how the vertices of a shape are represented in the compaction when all of them are
 * drawn alike, e.g. as points.
 */
public interface NodeModel {
  boolean hasPointNodes();

  void setShape(QuasiOrthogonalShape shape);

  boolean isVertexNode(Node n);

  int getNodeType(Node n);

  int getNodeOffset(Node n);

  boolean isVertexPoint(Node n);

  /** The factor by which the grid is scaled. */
  double getSpacing();

  int getCornerCount();

  boolean allowsBends();

  int getNodeWeight(Node n);

  int getNodeRank(Node n);

  void initialize();
}
