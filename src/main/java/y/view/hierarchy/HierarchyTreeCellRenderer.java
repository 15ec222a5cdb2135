package y.view.hierarchy;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import y.base.Graph;

/**
 * A delegating <code>TreeCellRenderer</code>, that defaults to
 * a <code>javax.swing.tree.DefaultTreeCellRenderer</code>.
 */
public class HierarchyTreeCellRenderer implements TreeCellRenderer {
  /**
   * All rendering is delegated. This class only replaces Graph values before delegating.
   */
  private TreeCellRenderer delegate;
  private Object rootValue;

  /**
   * Creates a new renderer which is configured by a delegating
   * <code>TreeCellRenderer</code>.
   *
   * @param treeCellRenderer the <code>TreeCellRenderer</code> to use
   * @see #HierarchyTreeCellRenderer()
   */
  public HierarchyTreeCellRenderer(TreeCellRenderer treeCellRenderer) {
    delegate = treeCellRenderer;
    // Graph values are shown as the text "Root" until setRootValue changes it.
    rootValue = "Root";
  }

  /**
   * Creates a default renderer which is configured by a
   * <code>javax.swing.tree.DefaultTreeCellRenderer</code> instead of
   * a delegating <code>TreeCellRenderer</code>.
   *
   * @see #HierarchyTreeCellRenderer(TreeCellRenderer)
   */
  public HierarchyTreeCellRenderer() {
    this(new DefaultTreeCellRenderer());
  }

  /**
   * Gets the value that is rendered in place of graph values.
   */
  public Object getRootValue(){
    return rootValue;
  }

  /**
   * Sets the value that is rendered in place of graph values.
   */
  public void setRootValue(Object rootValue){
    this.rootValue = rootValue;
  }

   public Component getTreeCellRendererComponent(
       JTree tree,
       Object value,
       boolean selected,
       boolean expanded,
       boolean leaf,
       int row,
       boolean hasFocus) {

     // Any Graph value is replaced, not only the root graph. All other values pass through to the
     // delegate unchanged.
     if(value instanceof Graph){
       value = rootValue;
     }

     return delegate.getTreeCellRendererComponent(
        tree,value,selected,expanded,leaf,row,hasFocus);

   }
}
