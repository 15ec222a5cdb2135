/*
 * Shows a hierarchy as an editable Swing tree whose model, selection model and renderer all work
 * from the same manager.
 */
package y.view.hierarchy;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

import y.view.Graph2D;

/**
 * A hierarchy-aware javax.swing.JTree.
 */
public class HierarchyJTree extends JTree {

  public HierarchyJTree(HierarchyManager hierarchy) {
    super(new HierarchyTreeModel(hierarchy));
    setLargeModel(true);
    setSelectionModel(new HierarchyTreeSelectionModel(hierarchy));
    setCellRenderer(new HierarchyTreeCellRenderer());
    // Label editing is enabled only when the root is a Graph2D.
    if (hierarchy.getRootGraph() instanceof Graph2D) {
      setEditable(true);
      setCellEditor(new DefaultTreeCellEditor(this,new DefaultTreeCellRenderer()));
    }
    setLargeModel(true);
  }
}
