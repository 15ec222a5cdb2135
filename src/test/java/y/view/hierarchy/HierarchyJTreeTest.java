/*
 * Checks that HierarchyJTree and HierarchyTreeModel mirror a HierarchyManager's nesting. The root
 * graph is the tree root, and folder nodes are non-leaf children listing their inner graph's nodes
 * in creation order. Selection is kept in step both ways, and renaming through the model sets the
 * node's label. The tests also cover changes made in one event block and a model built after the
 * nodes exist.
 */
package y.view.hierarchy;

import static org.junit.Assert.*;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import y.base.Node;
import y.base.NodeList;
import y.view.Graph2D;

public class HierarchyJTreeTest {
  private HierarchyManager hm;

  /**
   * The null check covers a test that fails before it assigns the manager.
   */
  @After
  public void dispose() {
    if (hm != null) {
      hm.dispose();
    }
  }

  @Test
  public void treeShowsHierarchyAndFollowsSelectionAndRenaming() {
    Graph2D root = new Graph2D();
    hm = new HierarchyManager(root);
    HierarchyJTree tree = new HierarchyJTree(hm);
    TreeModel model = tree.getModel();
    Node a = root.createNode(), b = root.createNode(), c = root.createNode();
    Node folder = hm.createFolderNode(root);
    NodeList fold = new NodeList();
    fold.add(b);
    fold.add(c);
    // After folding, the root graph holds only a and the folder, and the folder's inner graph
    // holds b, then c.
    hm.foldSubgraph(fold, folder);

    assertSame(root, model.getRoot());
    assertEquals(2, model.getChildCount(root));
    assertSame(a, model.getChild(root, 0));
    assertSame(folder, model.getChild(root, 1));
    assertFalse(model.isLeaf(folder));
    assertTrue(model.isLeaf(a));
    assertEquals(2, model.getChildCount(folder));
    assertEquals(0, model.getIndexOfChild(folder, b));
    assertEquals(1, model.getIndexOfChild(folder, c));

    // graph selection -> tree selection
    Graph2D inner = (Graph2D) hm.getInnerGraph(folder);
    inner.setSelected(c, true);
    // The path runs from the root graph through the folder to the nested node c.
    TreePath pc = new TreePath(new Object[] {root, folder, c});
    assertTrue(tree.isPathSelected(pc));
    inner.setSelected(c, false);
    assertFalse(tree.isPathSelected(pc));

    // tree selection -> graph selection
    tree.setSelectionPath(new TreePath(new Object[] {root, a}));
    assertTrue(root.isSelected(a));
    tree.addSelectionPath(pc);
    assertTrue(inner.isSelected(c));
    tree.clearSelection();
    assertFalse(root.isSelected(a));
    assertFalse(inner.isSelected(c));

    // renaming in the tree sets the label
    model.valueForPathChanged(pc, "renamed");
    assertEquals("renamed", inner.getRealizer(c).getLabelText());
    assertTrue(tree.isEditable());
  }

  @Test
  public void treeShowsARootNodeAddedInOneBlockWithANestedOne() {
    Graph2D root = new Graph2D();
    hm = new HierarchyManager(root);
    HierarchyJTree tree = new HierarchyJTree(hm);
    Node outer = hm.createFolderNode(root);
    // The nested graph lies two levels down, inside a folder in the outer folder's inner graph.
    Graph2D nested = (Graph2D) hm.getInnerGraph(hm.createFolderNode(hm.getInnerGraph(outer)));
    // Only the root row is expanded, so the outer folder stays collapsed and any node inside it
    // has no row.
    tree.expandRow(0);
    // Both node creations happen inside one pre/post event block; three rows are expected because
    // the node in the nested graph stays hidden under the collapsed folder.
    root.firePreEvent();
    root.createNode();
    nested.createNode();
    root.firePostEvent();
    // root, the outer folder and the new node
    assertEquals(3, tree.getRowCount());
  }

  @Test
  public void modelShowsTheNodesThatAreThereBeforeIt() {
    Graph2D root = new Graph2D();
    hm = new HierarchyManager(root);
    Node a = root.createNode();
    Node folder = hm.createFolderNode(root);
    Node b = hm.getInnerGraph(folder).createNode();
    // The model is created after all nodes exist, so it must read the current hierarchy rather
    // than rely on creation events.
    TreeModel model = new HierarchyTreeModel(hm);
    assertEquals(2, model.getChildCount(root));
    assertSame(a, model.getChild(root, 0));
    assertEquals(1, model.getIndexOfChild(root, folder));
    assertSame(b, model.getChild(folder, 0));
  }
}
