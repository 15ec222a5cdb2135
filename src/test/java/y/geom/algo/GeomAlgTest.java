/*
 * Tests GeomAlg, whose kernel is static state set by setKernel. One test switches to the rational
 * kernel and turns crossing segments into a planar graph with faces; the other computes a convex
 * hull with YKernel. The @After method puts YKernel back so no kernel leaks into other tests.
 */
package y.geom.algo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.geom.kernel.RationalKernel;
import y.geom.kernel.YKernel;
import y.layout.planar.FaceCursor;
import y.layout.planar.SimplePlanarInformation;

public class GeomAlgTest {

  @After
  public void resetKernel() {
    GeomAlg.setKernel(new YKernel());
  }

  @Test
  public void crossingSegmentsBecomeAPlanarGraph() {
    RationalKernel k = RationalKernel.getRationalKernel();
    GeomAlg.setKernel(k);
    List segments = new ArrayList();
    // The diagonals cross at (2, 2), and the line y = 1 crosses them at (1, 1) and (3, 1).
    segments.add(k.createSegment(k.createPoint(0, 0), k.createPoint(4, 4)));
    segments.add(k.createSegment(k.createPoint(0, 4), k.createPoint(4, 0)));
    segments.add(k.createSegment(k.createPoint(0, 1), k.createPoint(4, 1)));
    Graph g = new Graph();
    SimplePlanarInformation pinfo = new SimplePlanarInformation(g);
    NodeMap points = g.createNodeMap();
    GeomAlg.calcSegmentIntersection(segments, pinfo, points, g.createEdgeMap());
    // six end points and the crossings (1,1), (2,2) and (3,1); nine pieces and their reverses
    assertEquals(9, g.nodeCount());
    assertEquals(18, g.edgeCount());
    int crossings = 0;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Object p = points.get(nc.node());
      // Each crossing joins four pieces and each end point one, with one directed edge per piece
      // and direction: 3 × 4 + 6 × 1 = 18.
      if (nc.node().outDegree() == 4) {
        crossings++;
        double y = k.getPointCY(p).toDouble();
        assertTrue(y == 1 || y == 2);
      } else {
        assertEquals(1, nc.node().outDegree());
      }
    }
    assertEquals(3, crossings);
    pinfo.calcFaces();
    assertTrue(pinfo.isPlanar());
    int faces = 0;
    for (FaceCursor fc = pinfo.faces(); fc.ok(); fc.next()) {
      faces++;
    }
    // With 9 nodes and 9 pieces, Euler's formula gives 2 faces: the triangle (1, 1), (2, 2), (3,
    // 1) and the outer face.
    assertEquals(2, faces);
  }

  @Test
  public void convexHullKeepsTheCorners() {
    GeomAlg.setKernel(new YKernel());
    List points = new ArrayList();
    // (2, 2), (1, 3) and (3, 1) lie inside the square, so only the four corners remain.
    double[][] c = {{0, 0}, {2, 2}, {4, 0}, {1, 3}, {4, 4}, {0, 4}, {3, 1}};
    for (int i = 0; i < c.length; i++) {
      points.add(new YPoint(c[i][0], c[i][1]));
    }
    Collection hull = GeomAlg.calcConvexHull(points);
    assertEquals(4, hull.size());
    assertTrue(hull.contains(new YPoint(0, 0)) && hull.contains(new YPoint(4, 0))
        && hull.contains(new YPoint(4, 4)) && hull.contains(new YPoint(0, 4)));
  }
}
