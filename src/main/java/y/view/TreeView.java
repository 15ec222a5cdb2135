package y.view;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * An alternate representation for a <code>Graph2D</code>.
 * <p>
 * It shows the graph using a <code>JTree</code> component.
 * </p>
 * <p>
 * <b>Example:</b>
 * </p>
 * 
 * <pre>
 *  Graph2DView view = new Graph2DView( graph );
 *  view.fitContentImmediately();
 *  
 *  TreeView treeView = new TreeView( graph );
 *  JTree tree = treeView.getJTree();
 * 
 *  JSplitPane splitPane = new JSplitPane( );
 *  splitPane.setDividerLocation(200);
 *  splitPane.setLeftComponent(new JScrollPane( tree ));
 *  splitPane.setRightComponent(view);
 * 
 *  f.getContentPane().add(splitPane);
 * </pre>
 * 
 * @see Graph2D
 * @see GraphTreeModel
 */

public class TreeView implements View {
  protected JTree jtree;
  private Graph2D graph;
  private GraphTreeModel treeModel;

  /**
   * Creates a tree view representation for the given
   * <code>graph2D</code>.
   * 
   * @param graph2D a <code>Graph2D</code> implementation that should be
   *          visualized as a <code>JTree</code> component.
   * @see Graph2D
   * @see #getJTree()
   */
  public TreeView(Graph2D graph2D) {
    jtree = new JTree();
    graph = graph2D;
    treeModel = new GraphTreeModel(graph);
    jtree.setModel(treeModel);
    // Hiding the root makes its children show as the top-level rows. The root is then expanded
    // explicitly so those rows are visible at once.
    jtree.setRootVisible(false);
    jtree.expandPath(new TreePath(treeModel.getRoot()));
    // Registration comes last, so any updateView call from the graph finds the model and tree
    // already built.
    graph2D.registerView(this);
  }

  /**
   * Returns the <code>JTree</code> instance associated with this tree view.
   */
  public JTree getJTree() {
    return jtree;
  }

  /**
   * Returns the <code>Graph2D</code> instance used as backing graph.
   */
  public Graph2D getGraph2D() {
    return graph;
  }

  /**
   * Called to update all visual displays.
   */
  public void updateView() {
    // The model event is posted before the repaint, so the tree paints after the model change has
    // been announced.
    treeModel.postEvent();
    jtree.repaint();
  }

  /**
   * @see View
   */
  public Frame getFrame() {
    // A tree view has no frame of its own.
    return null;
  }

  /**
   * Returns the <code>JTree</code> instance associated with this tree view.
   * 
   * @see #getJTree()
   */
  public Component getComponent() {
    return jtree;
  }
}
