/*
 * Gives read access to a finished layout through untyped keys, with the label layouts of each
 * element returned as an array.
 */
package y.layout;

import java.awt.Rectangle;

/**
 * The layout of a graph, keyed by arbitrary node and edge objects.
 */
public interface GraphLayout
{
  NodeLayout getNodeLayout(Object node);

  EdgeLayout getEdgeLayout(Object edge);

  NodeLabelLayout[] getNodeLabelLayout(Object node);

  EdgeLabelLayout[] getEdgeLabelLayout(Object edge);

  /**
   * Returns the bounding box of the nodes and bends of this layout.
   */
  Rectangle getBoundingBox();
}
