/*
 * Tests that HierarchyMoveSelectionMode moves dragged nodes as a normal move mode does. When the
 * release lands on a folder node, it instead folds the selection into that folder, keeps the
 * positions the nodes had before the drag, and leaves the inner graph's selection empty. The mouse
 * handlers are called directly on the mode after it has been added to a view.
 */
package y.view.hierarchy;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import y.base.Node;
import y.view.Graph2D;
import y.view.Graph2DView;

public class HierarchyMoveSelectionModeTest {
  private HierarchyManager hm;

  @After
  public void dispose() {
    if (hm != null) {
      hm.dispose();
    }
  }

  @Test
  public void selectionDroppedOnFolderIsFoldedIntoIt() {
    Graph2D root = new Graph2D();
    hm = new HierarchyManager(root);
    // a sits at (0,0) and b at (50,0), and both are selected. c sits at (0,100) and stays
    // unselected, serving as a check that only the selection moves.
    Node a = root.createNode(), b = root.createNode(), c = root.createNode();
    root.getRealizer(a).setCenter(0, 0);
    root.getRealizer(b).setCenter(50, 0);
    root.getRealizer(c).setCenter(0, 100);
    Node folder = hm.createFolderNode(root);
    root.getRealizer(folder).setCenter(300, 0);
    root.setSelected(a, true);
    root.setSelected(b, true);
    Graph2DView view = new Graph2DView(root);
    HierarchyMoveSelectionMode mode = new HierarchyMoveSelectionMode(hm);
    view.addViewMode(mode);

    // a drop beside the folder only moves the selection
    mode.mousePressedLeft(0, 0);
    mode.mouseDraggedLeft(0, 200);
    mode.mouseReleasedLeft(0, 200);
    assertEquals(4, root.nodeCount());
    assertEquals(200, root.getRealizer(b).getCenterY(), 1e-6);

    // a drop on the folder folds the selection, at its place before the drag
    mode.mousePressedLeft(0, 200);
    mode.mouseDraggedLeft(150, 100);
    mode.mouseDraggedLeft(300, 0);
    mode.mouseReleasedLeft(300, 0);
    Graph2D inner = (Graph2D) hm.getInnerGraph(folder);
    assertSame(inner, a.getGraph());
    assertSame(inner, b.getGraph());
    assertSame(root, c.getGraph());
    assertEquals(2, root.nodeCount());
    // b lands at (50,200), its centre after the first drag, not at its drop position of (350,0).
    assertEquals(50, inner.getRealizer(b).getCenterX(), 1e-6);
    assertEquals(200, inner.getRealizer(b).getCenterY(), 1e-6);
    assertTrue(inner.isSelectionEmpty());
  }
}
