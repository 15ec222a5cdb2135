package y.layout.hierarchic;

/**
 * The vertical spacing record of one layer. LayoutContext keeps one per layer, in an array
 * parallel to the layers, and hands it to SelfLoopSupport, which raises the room needed by self
 * loops, and to SameLayerEdges, which routes the same-layer edges in a channel above the layer.
 * The channel ends <code>bottom + gap</code> above <code>top</code> and is
 * <code>channelSpacing</code> high.
 */
class BorderSpacing {
  /** The y coordinate of the top border of the layer. */
  double top;
  /** Room kept free between the top of the layer and the channel of same-layer edges. */
  double bottom;
  /** Clearance between that free room and the lowest route of the channel. */
  double gap;
  /** The height of the channel of same-layer edges. */
  double channelSpacing;
  /** Room needed above the layer by the lanes of self loops. */
  double selfLoopSpaceAbove;
  /** Room needed below the layer by the lanes of self loops. */
  double selfLoopSpaceBelow;
}
