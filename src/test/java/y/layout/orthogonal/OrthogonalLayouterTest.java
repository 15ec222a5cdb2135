/*
 * Checks OrthogonalLayouter and supplies assertOrthogonal, which the Mondrian tests reuse. After a
 * layout, every edge path must be a chain of axis-parallel segments, no node boxes may overlap,
 * and no segment may enter a box other than its end nodes. Complete graphs, grids, loops with
 * parallel edges, two components and prescribed node boxes are laid out, then counts, statistics
 * and shared segment pieces are inspected. The box tests treat getX and getY as the corner from
 * which width and height extend.
 */
package y.layout.orthogonal;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

public class OrthogonalLayouterTest {

  /**
   * Each node gets a 30 by 20 box and a distinct start center (17i, 31i % 50); node 2, for
   * example, starts at (34, 12).
   */
  static Node[] nodes(LayoutGraph g, int n) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 20);
      g.setCenter(v[i], 17 * i, (31 * i) % 50);
    }
    return v;
  }

  static DefaultLayoutGraph complete(int n) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, n);
    for (int i = 0; i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        g.createEdge(v[i], v[j]);
      }
    }
    return g;
  }

  /**
   * Node i * k + j sits in row i, column j and links right within its row and down to the next
   * row, giving 12 edges for k = 3.
   */
  static DefaultLayoutGraph grid(int k) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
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

  /**
   * Every edge is a chain of horizontal and vertical segments, no two nodes overlap, and no
   * segment passes through a node other than its own ends. With touch, the edges also start and
   * end at their nodes.
   */
  public static void assertOrthogonal(LayoutGraph g, boolean touch) {
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      for (NodeCursor nc2 = g.nodes(); nc2.ok(); nc2.next()) {
        if (nc.node() != nc2.node()) {
          assertFalse("nodes overlap", overlap(g, nc.node(), nc2.node()));
        }
      }
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      YList path = g.getPathList(e);
      if (touch) {
        // The first and last path points must lie within 0.5 of the source box and the target box.
        assertTrue("edge ends in its source", inside(g, e.source(), (YPoint) path.first(), 0.5));
        assertTrue("edge ends in its target", inside(g, e.target(), (YPoint) path.last(), 0.5));
      }
      YPoint last = null;
      for (YCursor c = path.cursor(); c.ok(); c.next()) {
        YPoint p = (YPoint) c.current();
        if (last != null) {
          // A segment counts as orthogonal if either its x or its y changes by less than 1e-6.
          assertTrue("orthogonal segment " + e + " " + path,
              Math.abs(p.getX() - last.getX()) < 1e-6 || Math.abs(p.getY() - last.getY()) < 1e-6);
          for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            // The edge's own end nodes are skipped, since its path begins and ends at their boxes.
            if (v != e.source() && v != e.target()) {
              assertFalse("edge " + e + " runs through " + v, crosses(g, v, last, p));
            }
          }
        }
        last = p;
      }
    }
  }

  /**
   * The comparisons are strict, so boxes that only share a border do not overlap.
   */
  static boolean overlap(LayoutGraph g, Node a, Node b) {
    return g.getX(a) < g.getX(b) + g.getWidth(b) && g.getX(b) < g.getX(a) + g.getWidth(a)
        && g.getY(a) < g.getY(b) + g.getHeight(b) && g.getY(b) < g.getY(a) + g.getHeight(a);
  }

  /** Whether p lies in the box of v enlarged by slack on all sides. */
  static boolean inside(LayoutGraph g, Node v, YPoint p, double slack) {
    return p.getX() >= g.getX(v) - slack && p.getX() <= g.getX(v) + g.getWidth(v) + slack
        && p.getY() >= g.getY(v) - slack && p.getY() <= g.getY(v) + g.getHeight(v) + slack;
  }

  /** Whether the axis-parallel segment a-b enters the box of v. */
  static boolean crosses(LayoutGraph g, Node v, YPoint a, YPoint b) {
    double x1 = Math.min(a.getX(), b.getX());
    double x2 = Math.max(a.getX(), b.getX());
    double y1 = Math.min(a.getY(), b.getY());
    double y2 = Math.max(a.getY(), b.getY());
    // These comparisons are also strict: a segment running along a border or stopping at it stays
    // outside the box, while one reaching past the border enters it.
    return x1 < g.getX(v) + g.getWidth(v) && x2 > g.getX(v)
        && y1 < g.getY(v) + g.getHeight(v) && y2 > g.getY(v);
  }

  @Test
  public void laysOutPlanarAndNonPlanarGraphsOrthogonally() {
    LayoutGraph[] graphs = {complete(4), grid(3), complete(5)};
    for (int i = 0; i < graphs.length; i++) {
      new OrthogonalLayouter().doLayout(graphs[i]);
      assertOrthogonal(graphs[i], true);
    }
  }

  @Test
  public void highDegreeLoopsAndParallelEdgesInBothNodeModels() {
    for (int model = 0; model < 2; model++) {
      DefaultLayoutGraph g = new DefaultLayoutGraph();
      Node[] v = nodes(g, 8);
      // v0 has degree 7 (edges to v1 to v6 and one from v7). v1 and v2 are joined twice in
      // opposite directions, and v3 has a self loop, making 10 edges in all.
      for (int i = 1; i < 7; i++) {
        g.createEdge(v[0], v[i]);
      }
      g.createEdge(v[1], v[2]);
      g.createEdge(v[2], v[1]);
      g.createEdge(v[3], v[3]);
      g.createEdge(v[7], v[0]);
      OrthogonalLayouter ol = new OrthogonalLayouter();
      ol.setNodeModel(model == 0 ? OrthogonalLayouter.NODEMODEL_UNCHANGED : OrthogonalLayouter.NODEMODEL_UNIFORM);
      ol.setUseLengthReduction(model == 0);
      ol.doLayout(g);
      assertOrthogonal(g, true);
      // The layout must neither add nor drop edges, and the statistics must report no crossings.
      assertEquals(10, g.edgeCount());
      assertEquals(0, ol.getStatistics().getCrossings());
    }
  }

  @Test
  public void componentsAreLaidOutApart() {
    // complete(4) already holds four nodes. The second nodes call adds four more, three of which
    // form a triangle while the fourth stays unconnected, giving 8 nodes and 6 + 3 = 9 edges.
    DefaultLayoutGraph g = complete(4);
    Node[] v = nodes(g, 4);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    g.createEdge(v[2], v[0]);
    new OrthogonalLayouter().doLayout(g);
    assertOrthogonal(g, true);
    assertEquals(8, g.nodeCount());
    assertEquals(9, g.edgeCount());
  }

  @Test
  public void nodeModelOutsideTheRangeIsRefused() {
    // One value below the accepted node-model range and one above it must each throw
    // IllegalArgumentException.
    int[] bad = {-1, 5};
    for (int i = 0; i < bad.length; i++) {
      try {
        new OrthogonalLayouter().setNodeModel(bad[i]);
        fail("accepted " + bad[i]);
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  /** Whether the axis-parallel segments a-b and c-d lie on one line and share a piece. */
  static boolean sharePiece(YPoint a, YPoint b, YPoint c, YPoint d) {
    // h holds when all four points share a y, and v holds when all four share an x. If both hold
    // the points coincide, and if neither holds the segments are not on one line; in either case
    // there is no shared piece.
    boolean h = near(a.getY(), b.getY()) && near(c.getY(), d.getY()) && near(a.getY(), c.getY());
    boolean v = near(a.getX(), b.getX()) && near(c.getX(), d.getX()) && near(a.getX(), c.getX());
    if (h == v) {
      return false;
    }
    // lo and hi bound the common span. For x spans 0 to 10 and 5 to 20 they are 5 and 10, a shared
    // piece of length 5; spans that meet at one point give hi - lo = 0.
    double lo = h ? Math.max(Math.min(a.getX(), b.getX()), Math.min(c.getX(), d.getX()))
        : Math.max(Math.min(a.getY(), b.getY()), Math.min(c.getY(), d.getY()));
    double hi = h ? Math.min(Math.max(a.getX(), b.getX()), Math.max(c.getX(), d.getX()))
        : Math.min(Math.max(a.getY(), b.getY()), Math.max(c.getY(), d.getY()));
    return hi - lo > 1e-6;
  }

  static boolean near(double a, double b) {
    return Math.abs(a - b) < 1e-6;
  }

  /**
   * Node model 0: node 2 is 50 wide, as wide as its box, and more edges leave its right side than
   * its height holds, so their ends are led to it by stubs.
   */
  @Test(timeout = 20000)
  public void prescribedSizesKeepEdgesApartAndOffNodeBorders() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // Each row holds width, height, center x and center y for one node.
    double[][] boxes = {{58, 41, 294, 144}, {58, 15, 245, 503}, {50, 34, 319, 210},
        {42, 35, 472, 243}, {32, 59, 267, 433}, {45, 54, 317, 571}};
    Node[] v = new Node[6];
    for (int i = 0; i < 6; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], boxes[i][0], boxes[i][1]);
      g.setCenter(v[i], boxes[i][2], boxes[i][3]);
    }
    // Consecutive entries are a source index and a target index, giving 15 edges; some node pairs
    // are joined more than once.
    int[] ends = {3, 5, 4, 5, 5, 2, 4, 1, 4, 3, 2, 4, 2, 5, 0, 2, 2, 4, 1, 2, 3, 0, 1, 2, 4, 2, 0, 4, 0, 5};
    for (int i = 0; i < ends.length; i += 2) {
      g.createEdge(v[ends[i]], v[ends[i + 1]]);
    }
    OrthogonalLayouter ol = new OrthogonalLayouter();
    ol.setNodeModel(OrthogonalLayouter.NODEMODEL_UNCHANGED);
    ol.setUseRandomization(false);
    ol.setUseLengthReduction(false);
    ol.doLayout(g);
    assertOrthogonal(g, true);
    // Each segment of every edge must share no piece of line with any segment of another edge, nor
    // with any side of any node box.
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      YList p = g.getPathList(ec.edge());
      for (int i = 1; i < p.size(); i++) {
        YPoint a = (YPoint) p.elementAt(i - 1);
        YPoint b = (YPoint) p.elementAt(i);
        for (EdgeCursor ec2 = g.edges(); ec2.ok(); ec2.next()) {
          YList q = g.getPathList(ec2.edge());
          // The ec2 != ec test in the loop condition ends the inner loop at once for the edge's
          // own path.
          for (int j = 1; ec2.edge() != ec.edge() && j < q.size(); j++) {
            assertFalse(ec.edge() + " on " + ec2.edge(),
                sharePiece(a, b, (YPoint) q.elementAt(j - 1), (YPoint) q.elementAt(j)));
          }
        }
        for (int k = 0; k < 6; k++) {
          double x1 = g.getX(v[k]), y1 = g.getY(v[k]);
          double x2 = x1 + g.getWidth(v[k]), y2 = y1 + g.getHeight(v[k]);
          YPoint[] c = {new YPoint(x1, y1), new YPoint(x2, y1), new YPoint(x2, y2), new YPoint(x1, y2)};
          for (int s = 0; s < 4; s++) {
            assertFalse(ec.edge() + " along the border of " + v[k], sharePiece(a, b, c[s], c[(s + 1) % 4]));
          }
        }
      }
    }
  }
}
