package y.layout;

/**
 * A layout algorithm that computes a new layout for a layout graph.
 */
public interface Layouter
{
  /**
   * Data provider key for the nodes a layouter should act on; the provider answers
   * <code>getBool(node)</code>.
   */
  Object SELECTED_NODES = "y.layout.Layouter.SELECTED_NODES";

  /**
   * Data provider key for the edges a layouter should act on; the provider answers
   * <code>getBool(edge)</code>.
   */
  Object SELECTED_EDGES = "y.layout.Layouter.SELECTED_EDGES";

  /**
   * Returns whether this layouter can lay out the given graph.
   */
  boolean canLayout(LayoutGraph graph);

  /**
   * Assigns a new layout to the given graph.
   */
  void doLayout(LayoutGraph graph);
}
