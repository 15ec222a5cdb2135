/*
 * Writes a graph with two levels of folder nodes as GML and reads it back. It checks that the
 * hierarchy manager of the graph read back rebuilds the folders, their inner graphs, and the
 * inter-edges with their real end nodes. Both managers are fields so that the @After method
 * disposes them even when an assertion fails.
 */
package y.io;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.base.NodeList;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

public class HierarchicGMLTest {
  /**
   * Stays null if a test fails before creating it, hence the null checks in dispose.
   */
  private HierarchyManager hm;
  private HierarchyManager hmBack;

  @After
  public void dispose() {
    if (hm != null) {
      hm.dispose();
    }
    if (hmBack != null) {
      hmBack.dispose();
    }
  }

  @Test
  public void foldedGraphReadsBackWithItsHierarchy() throws IOException {
    Graph2D root = new Graph2D();
    hm = new HierarchyManager(root);
    Node a = root.createNode(), b = root.createNode(), c = root.createNode(), d = root.createNode();
    root.setLabelText(c, "c");
    root.createEdge(a, b);
    // d -> c and b -> c end at c, which the folding below moves two levels down.
    root.createEdge(d, c);
    root.createEdge(b, c);
    Node f1 = hm.createFolderNode(root);
    root.getRealizer(f1).setCenter(300, 40);
    NodeList fold = new NodeList();
    fold.add(b);
    fold.add(c);
    // After this, root keeps a, d and f1. a -> b and d -> c become inter-edges to f1, and b -> c
    // moves into f1's inner graph.
    hm.foldSubgraph(fold, f1);
    Graph2D inner1 = (Graph2D) hm.getInnerGraph(f1);
    Node f2 = hm.createFolderNode(inner1);
    NodeList fold2 = new NodeList();
    fold2.add(c);
    hm.foldSubgraph(fold2, f2); // c is two levels down; d->c crosses two borders

    Graph2D back = GMLIOHandlerTest.writeAndRead(root);
    hmBack = HierarchyManager.getInstance(back);
    assertNotNull(hmBack);
    assertNotSame(hm, hmBack);
    // a, d and f1 at the top, with edges a -> f1 and d -> f1.
    assertEquals(3, back.nodeCount());
    assertEquals(2, back.edgeCount());
    Node[] top = back.getNodeArray();
    // The folder comes last in the node array, after a and d.
    Node f1b = top[2];
    assertTrue(hmBack.isFolderNode(f1b));
    assertFalse(hmBack.isFolderNode(top[0]));
    assertEquals(300, back.getRealizer(f1b).getCenterX(), 1e-3);
    assertEquals(root.getRealizer(f1).getLabelText(), back.getRealizer(f1b).getLabelText());
    // b and f2 are inside f1, and c is inside f2.
    Graph2D in1 = (Graph2D) hmBack.getInnerGraph(f1b);
    assertEquals(2, in1.nodeCount());
    assertEquals(1, in1.edgeCount()); // b -> f2, an inter-edge to c
    Node bb = in1.firstNode();
    Node f2b = in1.getNodeArray()[1];
    assertTrue(hmBack.isFolderNode(f2b));
    Graph2D in2 = (Graph2D) hmBack.getInnerGraph(f2b);
    assertEquals(1, in2.nodeCount());
    Node cb = in2.firstNode();
    assertEquals("c", in2.getRealizer(cb).getLabelText());

    Edge innerEdge = in1.getEdgeList().firstEdge();
    assertTrue(hmBack.isInterEdge(innerEdge));
    assertSame(bb, hmBack.getRealSource(innerEdge));
    assertSame(cb, hmBack.getRealTarget(innerEdge));
    int interEdges = 0;
    for (y.base.EdgeCursor ec = back.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      assertSame(f1b, e.target());
      if (hmBack.isInterEdge(e)) {
        interEdges++;
        assertSame(e.source(), hmBack.getRealSource(e));
        // The edge from a really targets b, one level down; the edge from d really targets c, two
        // levels down.
        assertSame(e.source() == top[0] ? bb : cb, hmBack.getRealTarget(e));
      }
    }
    assertEquals(2, interEdges);
  }
}
