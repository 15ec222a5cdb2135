package y.layout;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * This class provides a mechanism to lay out only a defined a part of a graph.
 * All nodes that are not selected and all edges that are not between two selected
 * nodes are hidden while the core layouter runs.
 *
 * <p>Note: This layout stage needs its session specific data provider 
 * {@link y.layout.Layouter#SELECTED_NODES} which has to define <em>if</em> a node
 * has to be laid out or not.</p>
 */
public class SubgraphLayouter extends AbstractLayoutStage 
{
  /**
   * Filled by hideUnselected and emptied by restoreHidden, so each call to canLayout or doLayout
   * starts with empty lists.
   */
  EdgeList hiddenEdges = new EdgeList();
  NodeList hiddenNodes = new NodeList();

  public SubgraphLayouter (Layouter coreLayouter) 
  {
    this ();
    setCoreLayouter (coreLayouter);
  }

  public SubgraphLayouter() {}

  /**
   * Checks whether the core layouter can lay out the selected part of the
   * specified graph and returns the result.
   * If no core layouter is specified true is returned.
   * @return the result of the check
   */
  public boolean canLayout (LayoutGraph graph)
  {
    if (getCoreLayouter () != null)
    {
      // The core is asked about the subgraph only, and the graph is restored before the result is
      // returned.
      hideUnselected (graph);
      boolean result = getCoreLayouter ().canLayout (graph);
      restoreHidden (graph);
      return result;
    }
    return true;
  }

  /**
   * Implements {@link y.layout.Layouter} interface. Applies
   * the contained core layouter to the graph after the unchoosen
   * elements where hidden.
   */
  public void doLayout (LayoutGraph graph)
  {
    if (getCoreLayouter () != null)
    {
      hideUnselected (graph);
      doLayoutCore (graph);
      restoreHidden (graph);
    }
  }

  private void hideUnselected (Graph graph)
  {
    DataProvider selectedNodesDP =
      graph.getDataProvider (Layouter.SELECTED_NODES);
    if (selectedNodesDP != null)
    {
      // Any edge with an unselected end is hidden and recorded before its nodes, so restoreHidden
      // can unhide it separately. Without the data provider nothing is hidden.
      for (EdgeCursor ec = graph.edges (); ec.ok (); ec.next ())
      {
        Edge e = ec.edge ();
        if (!selectedNodesDP.getBool (e.source ()) ||
          !selectedNodesDP.getBool (e.target ()))
        {
          hiddenEdges.push (e);
          graph.hide (e);
        }
      }
      for (NodeCursor nc = graph.nodes (); nc.ok (); nc.next ())
      {
        if (!selectedNodesDP.getBool (nc.node ()))
        {
          hiddenNodes.push (nc.node ());
          graph.hide (nc.node ());
        }
      }
    }
  }

  private void restoreHidden (Graph graph)
  {
    // Nodes must be back before edges, since an edge can be reinserted only when both its ends are
    // in the graph.
    while (!hiddenNodes.isEmpty ())
    {
      graph.unhide (hiddenNodes.popNode ());
    }
    while (!hiddenEdges.isEmpty ())
    {
      graph.unhide (hiddenEdges.popEdge ());
    }
  }
}
