/*
 * Checks the geometry held by layout graphs and layouts: node sizes and positions, edge ports and
 * bends, paths and bounding boxes, in DefaultLayoutGraph, in a CopiedLayoutGraph committed back to
 * its original, and in the object-keyed DefaultGraphLayout. It also covers the LayoutTool helpers
 * that clip an edge path on enlarged node boxes, reverse an edge layout and reset all paths.
 * Expected values are worked from the sizes and coordinates each test sets.
 */
package y.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;

public class LayoutGraphTest {

  private static final double EPS = 1e-9;

  /** Job 1: nodes with sizes and positions, edges with ports and bends. */
  @Test
  public void defaultLayoutGraphHoldsGeometry() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode();
    Node b = g.createNode();
    Edge e = g.createEdge(a, b);
    g.setSize(a, 20, 10);
    // Size 20 by 10 centered at (50,50) puts the upper left corner at (40,45).
    g.setCenter(a, 50, 50);
    g.setSize(b, 30, 30);
    // Location (200,100) with size 30 by 30 gives the center (215,115).
    g.setLocation(b, 200, 100);
    // The port is relative to the center, so its absolute point is (50,50) + (5,0) = (55,50).
    g.setSourcePointRel(e, new YPoint(5, 0));
    g.getLayout(e).addPoint(100, 50);
    g.getLayout(e).addPoint(100, 115);

    assertEquals(40, g.getX(a), EPS);
    assertEquals(45, g.getY(a), EPS);
    assertEquals(new YPoint(215, 115), g.getCenter(b));
    assertEquals(new YPoint(55, 50), g.getSourcePointAbs(e));
    YPointPath path = g.getPath(e);
    // The path is source port, two bends, target port; the target port is unset, so it is b's
    // center.
    assertEquals(4, path.length());
    assertEquals(new YPoint(215, 115), path.getLast());
    assertEquals(2, g.getPoints(e).length());
    // The box spans x 40 to 230 (b's right side) and y 45 to 130, so width 190 and height 85; both
    // bends lie inside.
    assertEquals(new Rectangle(40, 45, 190, 85), g.getBoundingBox());
    assertSame(g.getLayout(a), g.getNodeLayout(a));
  }

  /** setPath: first and last point become the (absolute) ports, the rest the bends. */
  @Test
  public void setPathSplitsPortsAndBends() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode();
    Node b = g.createNode();
    // a keeps location (0,0), so its center is (5,5).
    g.setSize(a, 10, 10);
    g.setSize(b, 10, 10);
    g.setCenter(b, 100, 0);
    Edge e = g.createEdge(a, b);
    YList path = new YList();
    path.add(new YPoint(5, 0));
    path.add(new YPoint(50, 40));
    path.add(new YPoint(100, 5));
    g.setPath(e, path);
    // The absolute source (5,0) minus a's center (5,5) gives (0,-5); likewise (100,5) minus b's
    // center (100,0) gives (0,5).
    assertEquals(new YPoint(0, -5), g.getSourcePointRel(e));
    assertEquals(new YPoint(0, 5), g.getTargetPointRel(e));
    assertEquals(1, g.getPointList(e).size());
    assertEquals(new YPoint(50, 40), g.getPointList(e).first());
    // The path list holds both ports and the one bend.
    assertEquals(3, g.getPathList(e).size());
  }

  /** Job 1: a copy is independent of the original until it is committed. */
  @Test
  public void copiedLayoutGraphCommitsBack() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode();
    Node b = g.createNode();
    Edge e = g.createEdge(a, b);
    g.setSize(a, 10, 10);
    g.setSize(b, 10, 10);
    g.getLayout(e).addPoint(7, 7);

    CopiedLayoutGraph copy = new CopiedLayoutGraph(g);
    Node ca = copy.getCopiedNode(a);
    Edge ce = copy.getCopiedEdge(e);
    assertSame(a, copy.getOriginalNode(ca));
    assertEquals(1, copy.getPoints(ce).length());
    copy.setSize(ca, 40, 20);
    copy.setCenter(ca, 300, 300);
    copy.getLayout(ce).clearPoints();
    copy.getLayout(ce).addPoint(1, 2);
    copy.getLayout(ce).addPoint(3, 4);
    // Changes on the copy leave the original untouched until commit.
    assertEquals(0, g.getX(a), EPS);

    copy.commitLayoutToOriginalGraph();
    // Center x 300 minus half the new width 40 gives 280.
    assertEquals(280, g.getX(a), EPS);
    assertEquals(40, g.getWidth(a), EPS);
    assertEquals(2, g.getLayout(e).pointCount());
    assertEquals(new YPoint(3, 4), g.getLayout(e).getPoint(1));
  }

  /** Job 1: DefaultGraphLayout holds node and edge layouts keyed by any object. */
  @Test
  public void defaultGraphLayoutHoldsLayout() {
    DefaultGraphLayout gl = new DefaultGraphLayout();
    // An empty layout reports width and height -1.
    assertEquals(new Rectangle(0, 0, -1, -1), gl.getBoundingBox());
    gl.setNodeLayout("a", new DefaultNodeLayout(10, 20, 30, 40));
    gl.setNodeLayout("b", new DefaultNodeLayout(100, 0, 10, 10));
    DefaultEdgeLayout el = new DefaultEdgeLayout();
    el.addPoint(5, -5);
    gl.setEdgeLayout("e", el);
    assertEquals(30, gl.getNodeLayout("a").getWidth(), EPS);
    // a spans x 10 to 40 and y 20 to 60, b x 100 to 110, and the bend (5,-5) extends the box to x
    // 5 to 110 and y -5 to 60.
    assertEquals(new Rectangle(5, -5, 105, 65), gl.getBoundingBox());
  }

  /** Bends widen every side of the box, and fractional bounds round outward. */
  @Test
  public void defaultGraphLayoutBoxCoversBendsAndFractions() {
    DefaultGraphLayout gl = new DefaultGraphLayout();
    gl.setNodeLayout("a", new DefaultNodeLayout(10, 20, 30, 40));
    gl.setNodeLayout("b", new DefaultNodeLayout(100, 100, 10, 10));
    DefaultEdgeLayout el = new DefaultEdgeLayout();
    el.addPoint(0, 300);
    el.addPoint(400, 0);
    gl.setEdgeLayout("e", el);
    // The bends (0,300) and (400,0) stretch the box past both nodes on every side.
    assertEquals(new Rectangle(0, 0, 400, 300), gl.getBoundingBox());
    gl = new DefaultGraphLayout();
    gl.setNodeLayout("a", new DefaultNodeLayout(0.5, 0.5, 10.4, 10.4));
    // The node spans 0.5 to 10.9, rounded outward to 0 and 11.
    assertEquals(new Rectangle(0, 0, 11, 11), gl.getBoundingBox());
  }

  /** The edge path is cut where it leaves the (enlarged) node boxes. */
  @Test
  public void edgeClippedOnBoundingBoxes() {
    DefaultNodeLayout s = new DefaultNodeLayout(0, 0, 20, 20);
    DefaultNodeLayout t = new DefaultNodeLayout(100, 0, 20, 20);
    DefaultEdgeLayout e = new DefaultEdgeLayout();
    // Straight between the centers (10,10) and (110,10); the boxes grown by 10 end at x 30 and
    // begin at x 90.
    YPointPath p = LayoutTool.getEdgeClippedOnBB(e, s, t, 10);
    assertEquals(2, p.length());
    assertEquals(new YPoint(30, 10), p.getFirst());
    assertEquals(new YPoint(90, 10), p.getLast());

    e.addPoint(10, 60);
    e.addPoint(110, 60);
    // Without enlargement the path leaves the source through its bottom side y 20 toward the bend
    // (10,60) and enters the target at (110,20).
    p = LayoutTool.getEdgeClippedOnBB(e, s, t, 0);
    assertEquals(4, p.length());
    assertEquals(new YPoint(10, 20), p.getFirst());
    assertEquals(new YPoint(110, 20), p.getLast());

    // overlapping nodes leave nothing of the path
    DefaultNodeLayout big = new DefaultNodeLayout(-50, -50, 200, 200);
    // The big box contains the whole source box, so no point of the path remains.
    assertEquals(0, LayoutTool.getEdgeClippedOnBB(new DefaultEdgeLayout(), s, big, 10).length());
  }

  @Test
  public void reverseEdgeLayoutSwapsPortsAndBends() {
    DefaultEdgeLayout e = new DefaultEdgeLayout();
    e.setSourcePoint(new YPoint(1, 0));
    e.setTargetPoint(new YPoint(0, 2));
    e.addPoint(10, 10);
    e.addPoint(20, 20);
    LayoutTool.reverseEdgeLayout(e);
    assertEquals(new YPoint(0, 2), e.getSourcePoint());
    assertEquals(new YPoint(1, 0), e.getTargetPoint());
    // Bends are reversed too, so the former last bend comes first.
    assertEquals(new YPoint(20, 20), e.getPoint(0));

    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Edge ge = g.createEdge(g.createNode(), g.createNode());
    g.getLayout(ge).addPoint(3, 3);
    g.setSourcePointRel(ge, new YPoint(4, 4));
    // resetPaths drops all bends and sets ports back to (0,0), leaving just the two port points.
    LayoutTool.resetPaths(g);
    assertEquals(0, g.getLayout(ge).pointCount());
    assertEquals(new YPoint(0, 0), g.getSourcePointRel(ge));
    assertTrue(g.getPath(ge).length() == 2);
  }
}
