/*
 * Tests that HierarchyManager moves nodes between the root graph and a folder's inner graph when
 * folding and unfolding. An edge that crosses the folder border is rerouted to the folder node as
 * an inter edge, and its real endpoints are remembered and restored on unfold. Each fold is
 * reported as listener events framed by BEGIN_BLOCK and END_BLOCK. The second test shows an inner
 * edge turning into an inter edge when only one end is unfolded, and turning back when that end is
 * folded again.
 */
package y.view.hierarchy;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.base.NodeList;
import y.view.Graph2D;
import y.view.Port;

public class HierarchyManagerTest {
  private HierarchyManager hm;

  @After
  public void dispose() {
    if (hm != null) {
      hm.dispose();
    }
  }

  @Test
  public void foldAndUnfoldKeepNodesInnerGraphAndInterEdges() {
    Graph2D root = new Graph2D();
    hm = new HierarchyManager(root);
    // Event types are boxed as Byte so that contains and equals compare them by value.
    final List events = new ArrayList();
    hm.addHierarchyListener(new HierarchyListener() {
      public void hierarchyChange(HierarchyEvent ev) {
        events.add(new Byte(ev.getType()));
      }
    });
    Node a = root.createNode(), b = root.createNode(), c = root.createNode(), d = root.createNode();
    Edge ab = root.createEdge(a, b); // inside the fold
    Edge bd = root.createEdge(b, d); // crosses the folder border
    Edge dc = root.createEdge(d, c); // crosses the folder border
    // Both ends get non-centre ports, so the test can tell which end's port is reset by the fold.
    root.getRealizer(bd).setSourcePort(new Port(5, 5));
    root.getRealizer(bd).setTargetPort(new Port(-5, 0));
    Node folder = hm.createFolderNode(root);
    assertTrue(hm.isFolderNode(folder));
    Graph2D inner = (Graph2D) hm.getInnerGraph(folder);
    assertSame(root, hm.getParentGraph(inner));
    assertSame(folder, hm.getAnchorNode(inner));
    assertTrue(events.contains(new Byte(HierarchyEvent.NODE_ADDED)));
    assertTrue(events.contains(new Byte(HierarchyEvent.NODE_STATE_CHANGED)));

    events.clear();
    NodeList fold = new NodeList();
    fold.add(a);
    fold.add(b);
    fold.add(c);
    hm.foldSubgraph(fold, folder);
    // The root graph keeps d plus the folder node, and the inner graph gets a, b and c.
    assertEquals(2, root.nodeCount());
    assertEquals(3, inner.nodeCount());
    assertSame(inner, a.getGraph());
    assertSame(inner, ab.getGraph());
    assertSame(root, bd.getGraph());
    // In the root graph, the folder node stands in for b, while getRealSource still answers b.
    assertSame(folder, bd.source());
    assertSame(folder, dc.target());
    assertTrue(hm.isInterEdge(bd));
    assertSame(b, hm.getRealSource(bd));
    assertSame(c, hm.getRealTarget(dc));
    assertFalse(hm.isInterEdge(ab));
    // the end moved to the folder node starts at its center, the other end keeps its port
    assertEquals(0, root.getRealizer(bd).getSourcePort().getOffsetX(), 0);
    assertEquals(-5, root.getRealizer(bd).getTargetPort().getOffsetX(), 0);
    // The fold events arrive as one block: BEGIN_BLOCK first and END_BLOCK last, with the move and
    // edge state changes in between.
    assertEquals(new Byte(HierarchyEvent.BEGIN_BLOCK), events.get(0));
    assertTrue(events.contains(new Byte(HierarchyEvent.NODES_MOVED)));
    assertTrue(events.contains(new Byte(HierarchyEvent.EDGE_STATE_CHANGED)));
    assertEquals(new Byte(HierarchyEvent.END_BLOCK), events.get(events.size() - 1));

    events.clear();
    hm.unfoldSubgraph(inner, new NodeList(inner.nodes()));
    // There are five nodes: a, b, c and d return to the root graph, and the folder node stays even
    // though it is now empty.
    assertEquals(5, root.nodeCount());
    assertEquals(0, inner.nodeCount());
    assertSame(b, bd.source());
    assertSame(c, dc.target());
    assertSame(root, ab.getGraph());
    assertFalse(hm.isInterEdge(bd));
    assertFalse(hm.isInterEdge(dc));
    // All three edges are back in the root graph, none lost or duplicated.
    assertEquals(3, root.edgeCount());
    assertTrue(events.contains(new Byte(HierarchyEvent.NODES_MOVED)));
  }

  @Test
  public void unfoldingOneEndMakesTheInnerEdgeAnInterEdgeAndFoldingRestoresIt() {
    Graph2D root = new Graph2D();
    hm = new HierarchyManager(root);
    Node a = root.createNode(), b = root.createNode();
    Edge ab = root.createEdge(a, b);
    Node folder = hm.createFolderNode(root);
    Graph2D inner = (Graph2D) hm.getInnerGraph(folder);
    NodeList fold = new NodeList();
    fold.add(a);
    fold.add(b);
    hm.foldSubgraph(fold, folder);

    NodeList unfold = new NodeList();
    unfold.add(a);
    // Only a is unfolded while b stays inside, so ab now crosses the border. Its source is a in
    // the root graph and its target is the folder node.
    hm.unfoldSubgraph(inner, unfold);
    assertSame(root, ab.getGraph());
    assertSame(folder, ab.target());
    assertTrue(hm.isInterEdge(ab));
    assertSame(a, hm.getRealSource(ab));
    assertSame(b, hm.getRealTarget(ab));

    // Folding a back puts both ends inside again, so ab returns to the inner graph with b as its
    // target. The edge count of one shows it was not duplicated.
    hm.foldSubgraph(unfold, folder);
    assertEquals(1, inner.edgeCount());
    assertSame(inner, ab.getGraph());
    assertSame(b, ab.target());
    assertFalse(hm.isInterEdge(ab));
  }
}
