package y.layout;

/**
 * A layouter that wraps a core layouter: it prepares the graph, runs the core layouter and
 * post-processes the result.
 */
public interface LayoutStage extends Layouter
{
  /**
   * Sets the layouter that runs inside this stage.
   */
  void setCoreLayouter(Layouter coreLayouter);

  /**
   * Returns the layouter that runs inside this stage, or null.
   */
  Layouter getCoreLayouter();
}
