/*
 * Tests that DrawingEmbedder builds a combinatorial embedding from node coordinates. Each test
 * wraps a drawn graph in a PlanarInformation, hands it to the embedder with setPlanarInformation
 * and then calls embed. It checks that crossings become new nodes at the crossing point and that
 * original edges become paths through them. It also checks that the out-edge rotation at every
 * node turns clockwise on the screen, which the static angle helper measures; hexagonK33 builds a
 * drawing where three edges pass through one point.
 */
package y.layout.planar;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.DefaultLayoutGraph;
import y.layout.orthogonal.OrthogonalLayouterTest;
import y.layout.orthogonal.mondrian.Mondrian;

public class DrawingEmbedderTest {

  /** The angle of the edge on the screen (y axis pointing down), clockwise from the x axis. */
  static double angle(DefaultLayoutGraph g, Edge e) {
    // On the screen y grows downwards, so atan2 gives values in (-π, π] that turn clockwise: an
    // edge pointing right gives 0 and one pointing straight down gives π/2.
    return Math.atan2(g.getCenterY(e.target()) - g.getCenterY(e.source()),
        g.getCenterX(e.target()) - g.getCenterX(e.source()));
  }

  @Test
  public void embeddingFollowsTheDrawingAndCrossingsBecomeNodes() {
    // a square with both diagonals; the diagonals cross in the middle
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = new Node[5];
    // Nodes 0 to 3 form a square of side 100, and node 4 sits below it. The edges 2-4 and 4-3
    // therefore add a triangle under the bottom side and make the hull 0, 1, 2, 4, 3.
    double[][] pos = {{0, 0}, {100, 0}, {100, 100}, {0, 100}, {50, 200}};
    for (int i = 0; i < 5; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 10, 10);
      g.setCenter(v[i], pos[i][0], pos[i][1]);
    }
    for (int i = 0; i < 4; i++) {
      // The modulo closes the square with the edge 3 -> 0.
      g.createEdge(v[i], v[(i + 1) % 4]);
    }
    Edge d1 = g.createEdge(v[0], v[2]);
    g.createEdge(v[1], v[3]);
    g.createEdge(v[2], v[4]);
    g.createEdge(v[4], v[3]);
    // drawn on top of 4->3, so it gets no piece of its own and is routed afterwards
    Edge twin = g.createEdge(v[3], v[4]);
    EdgeList orig = new EdgeList(g.edges());
    PlanarInformation p = new PlanarInformation(g);
    DrawingEmbedder de = new DrawingEmbedder();
    de.setPlanarInformation(p);
    de.embed();

    // Only the two diagonals cross; edges 2-4, 4-3 and the twin touch no other edge in their
    // interior.
    assertEquals(1, p.countCrossings());
    assertSame(g, twin.getGraph());
    assertNotNull(p.faceOf(twin));
    // Five drawn nodes plus the one crossing node.
    assertEquals(6, g.nodeCount());
    assertTrue(p.isPlanar());
    CombinatorialEmbedderTest.assertPathsJoin(p, orig);
    Node x = null;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      if (p.isCrossing(nc.node())) {
        x = nc.node();
      }
    }
    // The diagonals (0,0)-(100,100) and (100,0)-(0,100) meet at (50,50).
    assertEquals(50, g.getCenterX(x), 1e-9);
    assertEquals(50, g.getCenterY(x), 1e-9);
    // The path of d1 from node 0 to node 2 is split at the crossing into two edges.
    assertEquals(2, ((EdgeList) new EdgeList(p.getCurrentPath(d1))).size());
    // around every node the out-edges turn clockwise on the screen
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      double turn = 0;
      EdgeCursor ec = nc.node().outEdges();
      // Walks the cyclic out-edge list once and sums the clockwise gap from each edge to the next.
      // A rotation sorted by angle sums to exactly one full turn, 2π, while a misordered one wraps
      // more often. With a single out-edge, cyclicNext returns the same edge, so the gap and the
      // sum are 0.
      for (int i = ec.size(); i > 0; i--) {
        double a = angle(g, ec.edge());
        ec.cyclicNext();
        double b = angle(g, ec.edge());
        // Adding 2π when b < a keeps every gap in [0, 2π); for example, going from 3π/4 to -3π/4
        // counts as π/2.
        turn += b >= a ? b - a : b - a + 2 * Math.PI;
      }
      assertEquals(nc.node().outDegree() > 1 ? 2 * Math.PI : 0, turn, 1e-9);
    }
    // the outer face runs around the hull 0, 1, 2, 4, 3
    assertEquals(5, p.getOuterFace().edges().size() - (p.faceOf(twin) == p.getOuterFace() ? 1 : 0));
    // The count before this loop drops one edge when the routed twin lies on the outer face, which
    // leaves the five hull sides 0-1, 1-2, 2-4, 4-3 and 3-0. No crossing node may lie on that
    // face.
    for (EdgeCursor ec = p.getOuterFace().edges(); ec.ok(); ec.next()) {
      assertFalse(p.isCrossing(ec.edge().source()));
    }
  }

  /** K3,3 with the parts 0,1,2 and 3,4,5 on a regular hexagon: the diagonals 0-3, 1-4, 2-5 meet in the centre. */
  static DefaultLayoutGraph hexagonK33() {
    // Node i sits at angle i times 60 degrees on a circle of radius 100 around (200,200). The
    // edges 0-3, 1-4 and 2-5 are therefore diameters through the centre.
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = new Node[6];
    for (int i = 0; i < 6; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 30);
      g.setCenter(v[i], 200 + 100 * Math.cos(i * Math.PI / 3), 200 + 100 * Math.sin(i * Math.PI / 3));
    }
    for (int i = 0; i < 3; i++) {
      for (int j = 3; j < 6; j++) {
        g.createEdge(v[i], v[j]);
      }
    }
    return g;
  }

  @Test
  public void threeEdgesThroughOnePointAreRoutedAgain() {
    // Runs the embedding once with keepBends off (k = 0) and once with it on (k = 1).
    for (int k = 0; k < 2; k++) {
      DefaultLayoutGraph g = hexagonK33();
      EdgeList orig = new EdgeList(g.edges());
      PlanarInformation p = new PlanarInformation(g);
      DrawingEmbedder de = new DrawingEmbedder();
      de.setKeepBends(k == 1);
      de.setPlanarInformation(p);
      de.embed();
      assertTrue(p.isPlanar());
      // The triple point may be resolved into one or more crossings, so only a lower bound is
      // asserted.
      assertTrue(p.countCrossings() >= 1);
      // with keepBends a crossing that lost its diagonal stays as a bend, so the path is only
      // followed from end to end here
      for (EdgeCursor ec = orig.edges(); ec.ok(); ec.next()) {
        // Each path edge must start where the previous one ended, and the walk must end at the
        // original target.
        Node at = ec.edge().source();
        for (EdgeCursor pc = p.getCurrentPath(ec.edge()); pc.ok(); pc.next()) {
          assertSame(at, pc.edge().source());
          at = pc.edge().target();
        }
        assertSame(ec.edge().target(), at);
      }
      for (int i = 0; i < 6; i++) {
        // Nodes 3 to 5 had no out-edges before embedding, so this checks that each of the first
        // six nodes ends up with three.
        assertEquals(3, g.getNodeArray()[i].outDegree());
      }
    }
    DefaultLayoutGraph g = hexagonK33();
    // Mondrian lays out the same non-planar drawing, and the result must pass the orthogonality
    // check.
    new Mondrian().doLayout(g);
    OrthogonalLayouterTest.assertOrthogonal(g, true);
  }
}
