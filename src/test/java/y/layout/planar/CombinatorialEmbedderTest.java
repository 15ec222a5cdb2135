/*
 * Checks CombinatorialEmbedder through the PlanarInformation it fills. Planar graphs must embed
 * without crossings, while non-planar graphs get crossing nodes that turn each original edge into
 * a path; blocks, self loops and pendant edges must still receive faces. assertEmbedding checks
 * Euler's formula plus the reverse and faces of every directed edge, and assertPathsJoin follows
 * each original edge through its crossings.
 */
package y.layout.planar;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;

public class CombinatorialEmbedderTest {

  static Graph complete(int n) {
    Graph g = new Graph();
    Node[] v = nodes(g, n);
    for (int i = 0; i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        g.createEdge(v[i], v[j]);
      }
    }
    return g;
  }

  static Node[] nodes(Graph g, int n) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
    }
    return v;
  }

  static Graph grid(int k) {
    Graph g = new Graph();
    Node[] v = nodes(g, k * k);
    for (int i = 0; i < k; i++) {
      for (int j = 0; j < k; j++) {
        if (j + 1 < k) {
          g.createEdge(v[i * k + j], v[i * k + j + 1]);
        }
        if (i + 1 < k) {
          g.createEdge(v[i * k + j], v[i * k + j + k]);
        }
      }
    }
    return g;
  }

  static PlanarInformation embed(Graph g, boolean bcc) {
    PlanarInformation p = new PlanarInformation(g);
    CombinatorialEmbedder ce = new CombinatorialEmbedder();
    ce.setUseBiconnectedComponents(bcc);
    ce.setPlanarInformation(p);
    ce.embed();
    return p;
  }

  /** Euler's formula and the face of every directed edge. */
  static void assertEmbedding(PlanarInformation p) {
    Graph g = p.getGraph();
    int faces = 0;
    for (FaceCursor fc = p.faces(); fc.ok(); fc.next()) {
      faces++;
    }
    // edgeCount is halved because each edge is paired with its reverse; for K4 this gives 4 - 12 /
    // 2 + 4 = 2. The formula assumes the graph is connected.
    assertEquals(2, g.nodeCount() - g.edgeCount() / 2 + faces);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge r = p.getReverse(ec.edge());
      assertSame(ec.edge(), p.getReverse(r));
      assertNotNull(p.faceOf(ec.edge()));
      assertNotNull(p.faceOf(r));
    }
    assertTrue(p.isPlanar());
    assertTrue(p.isOuterFaceSetCorrectly());
  }

  @Test
  public void planarGraphsEmbedWithoutCrossings() {
    Graph k4 = complete(4);
    PlanarInformation p = embed(k4, false);
    assertEmbedding(p);
    assertEquals(0, p.countCrossings());
    Graph grid = grid(3);
    p = embed(grid, false);
    assertEmbedding(p);
    assertEquals(0, p.countCrossings());
  }

  @Test
  public void nonPlanarGraphsGetCrossingNodes() {
    Graph k5 = complete(5);
    // The original edges are copied before embedding, since crossings then add nodes and the copy
    // is needed to trace each edge's path.
    EdgeList orig = new EdgeList(k5.edges());
    PlanarInformation p = embed(k5, false);
    assertEmbedding(p);
    assertTrue(p.countCrossings() >= 1);
    // Each crossing adds exactly one node, so K5 grows from 5 nodes by the crossing count.
    assertEquals(5 + p.countCrossings(), k5.nodeCount());
    assertPathsJoin(p, orig);

    Graph k33 = new Graph();
    Node[] v = nodes(k33, 6);
    for (int i = 0; i < 3; i++) {
      for (int j = 3; j < 6; j++) {
        k33.createEdge(v[i], v[j]);
      }
    }
    orig = new EdgeList(k33.edges());
    p = embed(k33, false);
    assertEmbedding(p);
    assertTrue(p.countCrossings() >= 1);
    assertPathsJoin(p, orig);
  }

  @Test(timeout = 20000)
  public void randomizedEmbeddingKeepsTheBestOrdersStartNode() {
    // K3,3 with a leaf on each node; the last random trial is often not the best one
    for (int run = 0; run < 100; run++) {
      Graph g = new Graph();
      Node[] v = nodes(g, 12);
      for (int i = 0; i < 3; i++) {
        for (int j = 3; j < 6; j++) {
          g.createEdge(v[i], v[j]);
        }
      }
      for (int i = 0; i < 6; i++) {
        g.createEdge(v[i], v[i + 6]);
      }
      EdgeList orig = new EdgeList(g.edges());
      PlanarInformation p = new PlanarInformation(g);
      CombinatorialEmbedder ce = new CombinatorialEmbedder();
      ce.setAllowRandomization(true);
      ce.setPlanarInformation(p);
      ce.embed();
      assertEmbedding(p);
      assertPathsJoin(p, orig);
    }
  }

  /** Every original edge is a chain of segments from its source to its target. */
  static void assertPathsJoin(PlanarInformation p, EdgeList orig) {
    for (EdgeCursor ec = orig.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node at = e.source();
      // Each path edge must start where the previous one ended, and every node passed on the way
      // must be a crossing.
      for (EdgeCursor pc = p.getCurrentPath(e); pc.ok(); pc.next()) {
        assertSame(at, pc.edge().source());
        at = pc.edge().target();
        assertTrue(at == e.target() || p.isCrossing(at));
      }
      assertSame(e.target(), at);
    }
  }

  @Test
  public void blocksSelfLoopsAndComponents() {
    // two K4 sharing a node, a self loop, and a separate edge
    Graph g = new Graph();
    // For i = 0 the second edge starts at v0, so the second K4 is v0, v4, v5, v6 and shares v0
    // with the first; v7 gets no edge.
    Node[] v = nodes(g, 9);
    for (int i = 0; i < 4; i++) {
      for (int j = i + 1; j < 4; j++) {
        g.createEdge(v[i], v[j]);
        g.createEdge(v[i == 0 ? 0 : i + 3], v[j + 3]);
      }
    }
    g.createEdge(v[1], v[1]);
    EdgeList orig = new EdgeList(g.edges());
    // v8-v4 is created after orig is taken, so only its face is checked. Euler's formula is not
    // asserted here because the graph is not connected.
    Edge loose = g.createEdge(v[8], v[4]);
    PlanarInformation p = embed(g, true);
    assertTrue(p.isPlanar());
    assertEquals(0, p.countCrossings());
    assertPathsJoin(p, orig);
    assertNotNull(p.faceOf(loose));
  }
}
