/*
 * Tests the core graph store. It covers the events listeners receive, dense re-indexing after
 * removal, hiding and unhiding, and values in node and edge maps surviving hide, removal and
 * reinsertion. It also covers cursors walking while edges are hidden, ordered edge insertion,
 * GraphHider and moving a subgraph to another graph. Several checks make sure that maps created,
 * or reusing a disposed map's slot, while an element was out of the graph report null for it when
 * it returns.
 */
package y.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import y.util.GraphHider;

public class GraphTest {
  /**
   * Joins the event types with spaces, so a whole sequence can be compared as one string.
   */
  private static String events(List log) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < log.size(); i++) {
      sb.append(((GraphEvent) log.get(i)).getType()).append(' ');
    }
    return sb.toString().trim();
  }

  /** Job 1: build, remove, hide and unhide; maps and lists keep their values; events arrive. */
  @Test
  public void buildRemoveHideUnhide() {
    Graph g = new Graph();
    final List log = new ArrayList();
    g.addGraphListener(new GraphListener() {
      public void onGraphEvent(GraphEvent e) {
        log.add(e);
      }
    });
    Node a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), cd = g.createEdge(c, d);
    Edge da = g.createEdge(d, a);
    // One event for each element in creation order: the four node events share one type and the
    // four edge events another.
    assertEquals("0 0 0 0 1 1 1 1", events(log));
    assertSame(g, ((GraphEvent) log.get(0)).getGraph());
    assertSame(a, ((GraphEvent) log.get(0)).getData());
    NodeMap nm = g.createNodeMap();
    EdgeMap em = g.createEdgeMap();
    nm.setInt(c, 7);
    nm.set(d, "d");
    em.setDouble(cd, 2.5);
    em.setBool(da, true);
    NodeList nl = new NodeList(g.nodes());
    EdgeList el = new EdgeList(g.edges());

    log.clear();
    g.removeNode(b);
    assertEquals("2 3 5 3 5 4", events(log));
    assertNull(b.getGraph());
    assertNull(ab.getGraph());
    assertEquals(3, g.nodeCount());
    assertEquals(2, g.edgeCount());
    // indices stay dense
    assertEquals(1, c.index());
    assertEquals(2, d.index());
    assertEquals(0, cd.index());
    assertEquals(1, da.index());

    log.clear();
    g.hide(c);
    // Hiding sends no event to the listener.
    assertEquals("", events(log));
    assertNull(c.getGraph());
    assertNull(cd.getGraph());
    assertEquals(1, g.edgeCount());
    // Hiding c takes cd with it, leaving only da and no in-edge at d.
    assertEquals(0, d.inDegree());
    // The node and its edge are unhidden by separate calls, node first.
    g.unhide(c);
    g.unhide(cd);
    assertSame(g, cd.getGraph());
    assertEquals(c, d.firstInEdge().source());
    assertEquals(7, nm.getInt(c));
    assertEquals("d", nm.get(d));
    assertEquals(2.5, em.getDouble(cd), 0);
    assertTrue(em.getBool(da));
    // Lists built before the removal still hold b and ab.
    assertEquals(4, nl.size());
    assertSame(b, nl.elementAt(1));
    assertEquals(4, el.size());
    assertSame(ab, el.firstEdge());

    log.clear();
    g.removeEdge(bc);
    // bc has been out since b was removed; it is rewired as d->c and put back, so lookups from
    // both ends find it.
    g.changeEdge(bc, d, c);
    g.reInsertEdge(bc);
    assertEquals("3 5 8 9 7", events(log));
    assertSame(bc, d.getEdgeTo(c));
    assertSame(bc, c.getEdgeFrom(d));
  }
  /** Rules the algorithms rest on: hiding while a cursor walks, anchored edges, moves, hiders. */
  @Test
  public void cursorsAnchorsMovesAndHiders() {
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge(a, b), ac = g.createEdge(a, c);
    // The new edge goes before ab in a's out-list; with a null reference and AFTER it goes last in
    // c's in-list, behind ac.
    Edge first = g.createEdge(a, ab, c, null, Graph.BEFORE, Graph.AFTER);
    assertSame(first, a.firstOutEdge());
    assertSame(ab, first.nextOutEdge());
    assertSame(first, c.firstInEdge().nextInEdge());
    // A loop at b, and b->a, which runs opposite to ab.
    Edge loop = g.createEdge(b, b), parallel = g.createEdge(b, a);

    GraphHider hider = new GraphHider(g);
    hider.simplifyGraph();
    assertNull(loop.getGraph());
    // simplifyGraph hides the loop and one edge from each multiple pair, and it counts ab and b->a
    // as one pair.
    assertEquals(2, g.edgeCount()); // one edge each between a,b and a,c
    int seen = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      // Hiding the cursor's current edge does not stop the walk: both edges are still visited.
      hider.hide(ec.edge());
      seen++;
    }
    assertEquals(2, seen);
    assertEquals(0, g.edgeCount());
    hider.unhideAll();
    assertEquals(5, g.edgeCount());
    // After unhideAll, a has ab, ac, first and b->a, which makes 4; b has ab, b->a and the loop,
    // which counts twice.
    assertEquals(4, a.degree());
    assertEquals(4, b.degree());

    final List log = new ArrayList();
    Graph target = new Graph();
    target.addGraphListener(new GraphListener() {
      public void onGraphEvent(GraphEvent e) {
        log.add(e);
      }
    });
    NodeList moved = new NodeList();
    moved.add(a);
    moved.add(c);
    // ac and first join the moved nodes, ab and b->a cross the cut and are returned, and the loop
    // stays in g.
    EdgeList boundary = g.moveSubGraph(moved, target);
    assertEquals(2, boundary.size()); // a->b and b->a; the loop at b stays
    assertNull(ab.getGraph());
    assertSame(target, a.getGraph());
    assertSame(target, ac.getGraph());
    assertEquals(2, target.edgeCount());
    assertEquals(1, g.nodeCount());
    assertEquals(1, g.edgeCount());
    // The target gets a single event, and its data is the list of moved nodes.
    assertEquals("10", events(log));
    assertSame(moved, ((GraphEvent) log.get(0)).getData());
  }
  /**
   * A node or edge that comes back keeps the values of the maps it knew and reads nothing from
   * maps made while it was away, even where such a map took over a disposed map's slot.
   */
  @Test
  public void returningElementsReadOnlyTheirOwnValues() {
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode();
    Edge ab = g.createEdge(a, b);
    NodeMap kept = g.createNodeMap();
    NodeMap old = g.createNodeMap();
    EdgeMap oldEdges = g.createEdgeMap();
    EdgeMap keptEdges = g.createEdgeMap();
    kept.setInt(a, 1);
    old.setInt(a, 2);
    oldEdges.setInt(ab, 3);
    keptEdges.setInt(ab, 4);
    g.hide(a);
    g.disposeNodeMap(old);
    g.disposeEdgeMap(oldEdges);
    // The new maps may take the slots of the disposed ones while a and ab are hidden.
    NodeMap fresh = g.createNodeMap();
    EdgeMap freshEdges = g.createEdgeMap();
    // Twelve more edge maps enlarge the edge storage while ab is away.
    EdgeMap[] more = new EdgeMap[12];
    for (int i = 0; i < more.length; i++) {
      more[i] = g.createEdgeMap();
    }
    g.unhide(a);
    g.unhide(ab);
    assertNull(fresh.get(a));
    assertNull(freshEdges.get(ab));
    assertEquals(1, kept.getInt(a));
    assertEquals(4, keptEdges.getInt(ab));
    g.removeEdge(ab);
    // Every map is disposed and recreated while ab is removed, so slots are reused again before
    // reinsertion.
    for (int i = 0; i < more.length; i++) {
      g.disposeEdgeMap(more[i]);
      more[i] = g.createEdgeMap();
    }
    g.createEdgeMap();
    g.reInsertEdge(ab);
    assertEquals(4, keptEdges.getInt(ab));
    for (int i = 0; i < more.length; i++) {
      assertNull(more[i].get(ab));
    }
  }

  /** An edge cut off by moveSubGraph and put into the target reads nothing from the target's maps. */
  @Test
  public void boundaryEdgeReadsNoSourceValueInTarget() {
    Graph g = new Graph(), target = new Graph();
    Node a = g.createNode(), b = g.createNode();
    Edge ab = g.createEdge(a, b);
    // The only value for ab sits in a map of g, the source graph.
    g.createEdgeMap().setInt(ab, 1);
    EdgeMap targetMap = target.createEdgeMap();
    NodeList moved = new NodeList();
    moved.add(a);
    g.moveSubGraph(moved, target);
    // a was moved and b was not, so ab is cut off; it is rewired to a new target node and
    // reinserted into target.
    target.changeEdge(ab, a, target.createNode());
    target.reInsertEdge(ab);
    assertNull(targetMap.get(ab));
  }
}
