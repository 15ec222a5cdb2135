package y.view.hierarchy;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.view.BendCursor;
import y.view.Graph2D;
import y.view.MoveSelectionMode;
import y.view.NodeRealizer;

/**
 * Extends the superclass <code>MoveSelectionMode</code> to implement folding whenever a folder node and selected nodes are intersecting during a move action.
 */
public class HierarchyMoveSelectionMode extends MoveSelectionMode {

  /**
   * The <code>HierarchyManager</code> associated with this <code>MoveSelectionMode</code> is responsible for folding subgraphs.
   */
  protected HierarchyManager hierarchy;

  /**
   * Create the <code>HierarchyMoveSelectionMode</code>.
   */
  public HierarchyMoveSelectionMode(HierarchyManager hierarchy) {
    super();
    this.hierarchy = hierarchy;
  }

  /**
   * Returns the first unselected folder node whose realizer contains the point. Selected nodes are
   * skipped, so a node in the moved selection is never the drop target. Only the mode's current
   * graph is searched.
   */
  private Node findFolderNodeAt(double x, double y){
    NodeCursor nc = getGraph2D().nodes();
    while(nc.ok()){
      NodeRealizer r = getGraph2D().getRealizer(nc.node());
      if(r.contains(x,y)){
        if(!r.isSelected() && hierarchy.isFolderNode(nc.node())){
          return nc.node();
        }
      }
      nc.next();
    }
    return null;
  }

  /**
   * Folds the moved selection into an unselected folder node found at the end position,
   * undoing the move first.
   * @param dx horizontal distance of the move
   * @param dy vertical distance of the move
   * @param x x coordinate of end position
   * @param y y coordinate of end position
   */
  protected void selectionMovedAction(
      double dx,
      double dy,
      double x,
      double y) {
    Graph2D graph2D = getGraph2D();
    Node folder = findFolderNodeAt(x,y);
    if(folder != null){
      // Takes a snapshot of the selection, because folding removes these nodes from graph2D.
      NodeList nodes = new NodeList(graph2D.selectedNodes());
      BendCursor bc = graph2D.selectedBends();

      // The move is undone first, so nodes and selected bends keep their pre-drag coordinates
      // inside the folder. For a drag of (30, -10), they shift back by (-30, 10).
      graph2D.moveNodes(
          nodes.nodes(),-dx,-dy);
      graph2D.moveBends(bc,-dx,-dy);

      hierarchy.foldSubgraph(nodes,folder);

      // The cast assumes the factory produced a Graph2D inner graph, as
      // DefaultHierarchyGraphFactory does for Graph2D parents.
      Graph2D innerGraph = (Graph2D)hierarchy.getInnerGraph(folder);
      innerGraph.unselectAll();
      innerGraph.fitGraph2DView();
      innerGraph.updateViews();
    }
  }

}
