/*
 * Both layout methods copy the graph with CopiedLayoutGraph and run the core on the copy, then
 * either commit the result to the original or return a view of it; canLayout also asks about a
 * copy, so the core is checked on the same kind of graph it runs on.
 */
package y.layout;

/**
 * Runs a core layouter on a copy of the graph. {@link #calcLayout(LayoutGraph)} returns the
 * computed layout without touching the original graph; {@link #doLayout(LayoutGraph)} writes it
 * back to the original.
 */
public class BufferedLayouter extends AbstractLayoutStage
{
  public BufferedLayouter()
  {
  }

  public BufferedLayouter(Layouter core)
  {
    super(core);
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return canLayoutCore(new CopiedLayoutGraph(graph));
  }

  /**
   * Lays out a copy of the graph and writes the result back to the graph.
   */
  public void doLayout(LayoutGraph graph)
  {
    CopiedLayoutGraph copy = new CopiedLayoutGraph(graph);
    doLayoutCore(copy);
    // The commit comes only after the core has finished, so the original is changed once, with the
    // whole layout.
    copy.commitLayoutToOriginalGraph();
  }

  /**
   * Lays out a copy of the graph and returns the result, keyed by the nodes and edges of the
   * given graph; the graph itself is left as it was.
   */
  public GraphLayout calcLayout(LayoutGraph graph)
  {
    CopiedLayoutGraph copy = new CopiedLayoutGraph(graph);
    doLayoutCore(copy);
    return copy.createGraphLayoutView();
  }
}
