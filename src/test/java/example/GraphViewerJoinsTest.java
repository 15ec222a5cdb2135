/*
 * Tests how GraphViewer fits together. Opening a GML file replaces the shown graph and the
 * hierarchy tree. A truncated file throws but still leaves the tree view in step with the graph.
 * The layout menu holds module actions in a fixed order. Dragging a node onto the folder of the
 * sample graph moves that node into the folder's inner graph, and the hierarchy tree shows the
 * move.
 */
package example;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.tree.TreeModel;

import org.junit.Test;

import y.base.Node;
import y.io.GMLIOHandler;
import y.module.LaunchModuleAction;
import y.view.Graph2D;
import y.view.ViewMode;
import y.view.hierarchy.HierarchyManager;

public class GraphViewerJoinsTest {

  @Test
  public void startedWithAGmlFileShowsThatGraph() throws IOException {
    Graph2D g = new Graph2D();
    Node a = g.createNode();
    // The node is placed far from the origin, so fitContent has to move the view to show it.
    g.getRealizer(a).setCenter(1000, 1000);
    g.getRealizer(a).setLabelText("from file");
    g.createEdge(a, g.createNode());
    File file = File.createTempFile("viewer", ".gml");
    file.deleteOnExit();
    new GMLIOHandler().write(g, file.getPath());

    GraphViewer gv = new GraphViewer();
    gv.open(file.getPath());
    // The loaded file replaces the sample graph: two nodes, one edge and the label that was
    // written.
    assertEquals(2, gv.graph.nodeCount());
    assertEquals(1, gv.graph.edgeCount());
    assertEquals("from file", gv.graph.getRealizer(gv.graph.firstNode()).getLabelText());
    gv.view.setSize(600, 500);
    gv.view.fitContent();
    assertTrue(gv.view.getVisibleRect().contains(gv.graph.getBoundingBox()));
    assertEquals(2, gv.hierarchyTree.getModel().getChildCount(gv.graph));
  }

  @Test
  public void aFailedReadStillUpdatesTheGraphTab() throws IOException {
    Graph2D g = new Graph2D();
    g.createEdge(g.createNode(), g.createNode());
    File file = File.createTempFile("viewer", ".gml");
    file.deleteOnExit();
    new GMLIOHandler().write(g, file.getPath());
    // Finds the second occurrence of "node" by searching from four characters after the first one.
    // The file is then cut twelve characters past that point, so the read fails partway.
    String gml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    // cut off inside the second node
    Files.write(file.toPath(), gml.substring(0, gml.indexOf("node", gml.indexOf("node") + 4) + 12).getBytes("UTF-8"));

    GraphViewer gv = new GraphViewer();
    try {
      gv.open(file.getPath());
      fail();
    } catch (IOException expected) {
    }
    // Whatever part of the file was read before the IOException, the tree holds one row per node
    // of the graph.
    assertEquals(gv.graph.nodeCount(), gv.treeView.getJTree().getRowCount());
  }

  @Test
  public void menusHoldSaveAndTheLayoutModules() {
    GraphViewer gv = new GraphViewer();
    assertEquals("File", gv.getMenuBar().getMenu(0).getText());
    JMenu layout = gv.getMenuBar().getMenu(1);
    String[] names = {"Hierarchic", "Organic", "Circular", "Graph Transformer"};
    for (int i = 0; i < names.length; i++) {
      assertTrue(layout.getItem(i).getAction() instanceof LaunchModuleAction);
      assertEquals(names[i], layout.getItem(i).getText());
    }
  }

  @Test
  public void hierarchyTreeShowsAFoldDroppedOnTheFolder() {
    GraphViewer gv = new GraphViewer();
    Graph2D graph = gv.graph;
    HierarchyManager hm = gv.hierarchy;
    try {
      TreeModel model = gv.hierarchyTree.getModel();
      // The sample graph starts with five top-level nodes, and the fifth of them (index 4) is a
      // folder.
      assertEquals(5, model.getChildCount(graph));
      Node folder = (Node) model.getChild(graph, 4);
      assertTrue(hm.isFolderNode(folder));
      Node start = graph.firstNode();
      // The renderer is asked for row 1 as an unselected, collapsed leaf. It shows the node's
      // label text.
      JLabel cell = (JLabel) gv.hierarchyTree.getCellRenderer().getTreeCellRendererComponent(
          gv.hierarchyTree, start, false, false, true, 1, false);
      assertEquals("Start", cell.getText());
      graph.setSelected(start, true);
      ViewMode mode = gv.viewControl.getCurrentMode();
      // Drags the selected Start node from the origin to (240, 240). The assertions below need
      // that drop point to lie on the folder.
      mode.mousePressedLeft(0, 0);
      mode.mouseDraggedLeft(240, 240);
      mode.mouseReleasedLeft(240, 240);
      // After the drop, Start lives in the folder's inner graph: the top level falls from five
      // nodes to four and the folder gets one child.
      assertSame(hm.getInnerGraph(folder), start.getGraph());
      assertEquals(4, model.getChildCount(graph));
      assertEquals(1, model.getChildCount(folder));
      assertSame(start, model.getChild(folder, 0));
    } finally {
      // Releases the HierarchyManager whether or not an assertion failed.
      hm.dispose();
    }
  }
}
