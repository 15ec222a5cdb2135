/*
 * Adapts a Graph2D to Swing's TreeModel as a two-level tree: only the graph itself has children,
 * and every other object counts as a leaf. The model does not watch the graph, so attached trees
 * learn of changes only when postEvent is called, and then reload from the root.
 */
package y.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import y.base.Node;

/**
 * Presents the nodes of a graph as a tree: the root is the graph, its children are the nodes in
 * graph order.
 */
public class GraphTreeModel implements TreeModel {
  private final Graph2D graph;
  private final List listeners = new ArrayList();

  public GraphTreeModel(Graph2D graph) {
    this.graph = graph;
  }

  public Object getRoot() {
    return graph;
  }

  public Object getChild(Object parent, int index) {
    // The index must be below nodeCount, since it indexes the node array directly.
    return parent == graph ? graph.getNodeArray()[index] : null;
  }

  public int getChildCount(Object parent) {
    return parent == graph ? graph.nodeCount() : 0;
  }

  public boolean isLeaf(Object node) {
    return node != graph;
  }

  public int getIndexOfChild(Object parent, Object child) {
    // Anything that is not a node of this graph under the root gives -1; otherwise the node's own
    // index is its position.
    return parent == graph && child instanceof Node && ((Node) child).getGraph() == graph ? ((Node) child).index() : -1;
  }

  /**
   * Sets the label text of an edited node.
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
    Object o = path.getLastPathComponent();
    if (o instanceof Node) {
      // Any edited value becomes a label through String.valueOf, so null becomes the text "null".
      graph.setLabelText((Node) o, String.valueOf(newValue));
    }
  }

  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(l);
  }

  /**
   * Tells the listeners that the tree below the root may have changed.
   */
  public void postEvent() {
    TreeModelEvent ev = new TreeModelEvent(this, new Object[]{graph});
    // Iterates over a copy, so a listener may add or remove listeners while it is being notified.
    Object[] ls = listeners.toArray();
    for (int i = 0; i < ls.length; i++) {
      ((TreeModelListener) ls[i]).treeStructureChanged(ev);
    }
  }
}
