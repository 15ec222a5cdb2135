/*
 * Tests face computation in SimplePlanarInformation on K4 with a chosen rotation. The k4 helper
 * creates every edge together with its reverse, sorts each node's out-edges by where their target
 * appears in the given order, and then calls calcFaces. The tests check face counts and the
 * planarity verdict against Euler's formula. They also check that calcOrdering rebuilds an
 * out-edge order after it has been scrambled, so that calcFaces yields fresh faces again.
 */
package y.layout.planar;

import static org.junit.Assert.*;

import java.util.Comparator;

import org.junit.Test;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;

public class SimplePlanarInformationTest {

  /** K4 with every edge twinned; rotation at each node given as the target order. */
  private static SimplePlanarInformation k4(int[][] rot) {
    Graph g = new Graph();
    final Node[] v = new Node[4];
    for (int i = 0; i < 4; i++) {
      v[i] = g.createNode();
    }
    SimplePlanarInformation p = new SimplePlanarInformation(g);
    for (int i = 0; i < 4; i++) {
      for (int j = i + 1; j < 4; j++) {
        p.createReverse(g.createEdge(v[i], v[j]));
      }
    }
    for (int i = 0; i < 4; i++) {
      final int[] order = rot[i];
      v[i].sortOutEdges(new Comparator() {
        public int compare(Object a, Object b) {
          // Out-edges are compared by where their target's index stands in order. A target missing
          // from order gets -1 and sorts first.
          return pos(order, ((Edge) a).target().index()) - pos(order, ((Edge) b).target().index());
        }
      });
    }
    p.calcFaces();
    return p;
  }

  private static int pos(int[] a, int x) {
    for (int i = 0; i < a.length; i++) {
      if (a[i] == x) {
        return i;
      }
    }
    // Returns -1 when x is absent from a.
    return -1;
  }

  @Test
  public void facesFollowRotationAndOrderingInvertsThem() {
    // node 3 in the middle of triangle 0,1,2
    SimplePlanarInformation p = k4(new int[][] {{1, 3, 2}, {2, 3, 0}, {0, 3, 1}, {0, 1, 2}});
    // A planar K4 has 4 nodes and 6 edges, so 4 - 6 + F = 2 gives F = 4 faces, each a triangle.
    assertEquals(4, p.faceList.size());
    assertTrue(p.isPlanar());
    for (FaceCursor fc = p.faces(); fc.ok(); fc.next()) {
      assertEquals(3, fc.face().edges().size());
    }
    // scramble the out-edge order, calcOrdering restores an order with the same faces
    Graph g = p.getGraph();
    // e0 is taken before the scramble so that its face can be compared before and after.
    Edge e0 = g.firstNode().firstOutEdge();
    // Sorts node 0's out-edges by descending edge index.
    g.firstNode().sortOutEdges(new Comparator() {
      public int compare(Object a, Object b) {
        return ((Edge) b).index() - ((Edge) a).index();
      }
    });
    p.calcOrdering();
    // f is read before calcFaces runs again, so it comes from the earlier face computation and
    // must differ from the recomputed face.
    Face f = p.faceOf(e0);
    p.calcFaces();
    assertTrue(p.isPlanar());
    assertEquals(3, p.faceOf(e0).edges().size());
    assertNotSame(f, p.faceOf(e0));
  }

  @Test
  public void nonPlanarRotationFailsEuler() {
    // a rotation of genus one: only two faces
    SimplePlanarInformation p = k4(new int[][] {{1, 2, 3}, {0, 2, 3}, {0, 1, 3}, {0, 1, 2}});
    assertTrue(p.faceList.size() < 4);
    assertFalse(p.isPlanar());
  }
}
