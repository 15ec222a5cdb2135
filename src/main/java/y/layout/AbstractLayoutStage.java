/*
 * Lets a stage wrap an optional core layouter: with none set, canLayoutCore answers true and
 * doLayoutCore does nothing, so subclasses may call both without a null check. The core can be
 * replaced or cleared through setCoreLayouter at any time.
 */
package y.layout;

/**
 * Base class for layout stages; holds the core layouter.
 */
public abstract class AbstractLayoutStage implements LayoutStage
{
  private Layouter coreLayouter;

  public AbstractLayoutStage()
  {
  }

  public AbstractLayoutStage(Layouter coreLayouter)
  {
    this.coreLayouter = coreLayouter;
  }

  public void setCoreLayouter(Layouter coreLayouter)
  {
    this.coreLayouter = coreLayouter;
  }

  public Layouter getCoreLayouter()
  {
    return coreLayouter;
  }

  /**
   * Returns whether the core layouter can lay out the graph; true if there is none.
   */
  protected boolean canLayoutCore(LayoutGraph graph)
  {
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  /**
   * Runs the core layouter on the graph, if one is set.
   */
  protected void doLayoutCore(LayoutGraph graph)
  {
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
  }
}
