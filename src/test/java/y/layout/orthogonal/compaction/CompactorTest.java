/*
 * Builds orthogonal shapes by hand and checks one-dimensional compaction on them. edge stores each
 * edge with a reverse, a direction character per side and a minimum distance in a
 * QuasiOrthogonalShape. A ConstraintGraph is derived from that shape for one axis, the SSP,
 * simplex and visibility compactors then assign segment locations, and checkedLength verifies the
 * results. Each test sets shape before calling edge.
 */
package y.layout.orthogonal.compaction;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.layout.orthogonal.general.QuasiOrthogonalShape;

public class CompactorTest {

  private QuasiOrthogonalShape shape;

  /**
   * Callers pass the opposite direction as back, and both orientations carry the same minimum
   * distance.
   */
  private Edge edge(Node a, Node b, char dir, char back, int minDist) {
    Edge e = shape.getGraph().createEdge(a, b);
    Edge r = shape.createReverse(e);
    shape.setShape(e, dir);
    shape.setShape(r, back);
    shape.setMinDist(e, minDist);
    shape.setMinDist(r, minDist);
    return e;
  }

  /** Checks all minimum distances and returns the weighted length of the constraint edges. */
  private static int checkedLength(ConstraintGraph g) {
    int length = 0;
    for (EdgeCursor ec = g.minDistEdges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // d is how far the target's segment lies past the source's segment. It must reach the edge's
      // minimum, and the returned sum weights each d.
      int d = g.minDistSegment(e.target()).getLocation() - g.minDistSegment(e.source()).getLocation();
      assertTrue(d >= g.getMinDist(e));
      length += g.getWeight(e) * d;
    }
    return length;
  }

  @Test
  public void simplexIsNoLongerThanShortestPaths() {
    // a -> b to the right (at least 5), b -> bb down, c -> bb to the right
    Graph g = new Graph();
    shape = new QuasiOrthogonalShape(g);
    Node a = g.createNode();
    Node b = g.createNode();
    Node bb = g.createNode();
    Node c = g.createNode();
    edge(a, b, '>', '<', 5);
    edge(b, bb, '_', '^', 1);
    Edge cbb = edge(c, bb, '>', '<', 1);

    // The downward edge puts b and bb in one vertical segment, so a, b-bb and c make 3 segments.
    ConstraintGraph x = new ConstraintGraph(ConstraintGraph.VERTICAL, shape);
    assertEquals(3, x.getSegmentCount());
    new SSPCompactor().compact(x);
    int ssp = checkedLength(x);
    assertEquals(0, x.segment(c).getLocation());
    new SimplexCompactor().compact(x);
    int simplex = checkedLength(x);
    assertTrue(simplex <= ssp);
    // After the simplex pass, bb's segment lies exactly 1 past c, the minimum of the edge from c
    // to bb.
    assertEquals(1, x.segment(bb).getLocation() - x.segment(c).getLocation());
    assertSame(x.segment(b), x.segment(bb));

    // the visibility pass keeps the constraints and the order of segments that see each other
    ConstraintGraph y = new ConstraintGraph(ConstraintGraph.HORIZONTAL, shape);
    new SSPCompactor().compact(y);
    OneDimensionalCompaction post = new OneDimensionalCompaction();
    post.setOptimizer(Compactor.POST_VIS_PATH);
    post.compact(shape, x, y);
    checkedLength(x);
    checkedLength(y);
    assertTrue(x.segment(a).getLocation() < x.segment(b).getLocation());
    assertTrue(y.segment(a).getLocation() < y.segment(cbb.source()).getLocation());
  }

  @Test
  public void separationReachesPredecessorsAndSuccessors() {
    Graph g = new Graph();
    shape = new QuasiOrthogonalShape(g);
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    Node d = g.createNode();
    edge(a, b, '>', '<', 2);
    edge(c, d, '>', '<', 3);
    ConstraintGraph x = new ConstraintGraph(ConstraintGraph.VERTICAL, shape);
    x.allPairLongestPath();
    x.separate(x.segment(b), x.segment(c));
    // Once the longest paths are known, separating b from c raises the a-to-d distance to 2 + 1 +
    // 3 = 6, with 1 between b and c.
    assertEquals(6, x.getMinDist(x.segment(a), x.segment(d)));
  }

  @Test
  public void cyclicDistancesAreRejected() {
    Graph g = new Graph();
    shape = new QuasiOrthogonalShape(g);
    Node a = g.createNode();
    Node b = g.createNode();
    Node c = g.createNode();
    Node d = g.createNode();
    // The right edges force a before b and c before d. The down edge b-c and the up edge d-a merge
    // {b, c} and {d, a} into single segments, so each segment must precede the other.
    edge(a, b, '>', '<', 1);
    edge(c, d, '>', '<', 1);
    edge(b, c, '_', '^', 1);
    edge(d, a, '^', '_', 1);
    try {
      new SSPCompactor().compact(new ConstraintGraph(ConstraintGraph.VERTICAL, shape));
      fail();
    } catch (RuntimeException expected) {
      assertTrue(expected.getMessage().indexOf("cyclic") >= 0);
    }
  }
}
