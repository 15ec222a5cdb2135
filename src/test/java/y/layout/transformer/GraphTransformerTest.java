/*
 * Tests GraphTransformer on two 20x20 nodes joined by one edge with a single bend. setUp rebuilds
 * this fixture before each test, and tests that call setUp again start a second case from the same
 * state. The run helper applies one operation with angle 90 and factor 2. The tests compare node
 * centers, the bend and the source port offset against values worked out by hand from the bounding
 * box.
 */
package y.layout.transformer;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

public class GraphTransformerTest {

  private static final double EPS = 1e-9;

  private DefaultLayoutGraph g;
  private Node a, b;
  private Edge e;

  /** Nodes centered at (0,0) and (100,0), 20x20, one bend at (50,30): box (-10,-10) to (110,30). */
  @Before
  public void setUp() {
    g = new DefaultLayoutGraph();
    a = g.createNode();
    b = g.createNode();
    g.setSize(a, 20, 20);
    g.setSize(b, 20, 20);
    g.setCenter(a, 0, 0);
    g.setCenter(b, 100, 0);
    e = g.createEdge(a, b);
    g.getLayout(e).addPoint(50, 30);
    // A source port offset of (5,3) from a's center, so that mirroring can be seen flipping its
    // signs.
    g.setSourcePointRel(e, new YPoint(5, 3));
  }

  private void run(int operation) {
    GraphTransformer t = new GraphTransformer();
    t.setOperation(operation);
    t.setRotationAngle(90);
    t.setScaleFactor(2);
    t.doLayout(g);
  }

  /** Job 3: rotation by 90 degrees about the box center (50,10), nodes and bends alike. */
  @Test
  public void rotates() {
    run(GraphTransformer.ROTATE);
    // Rotating by 90 degrees about (50,10) maps (x,y) to (50-(y-10), 10+(x-50)). For example, a at
    // (0,0) goes to (60,-40) and the bend at (50,30) goes to (30,10).
    assertEquals(new YPoint(60, -40), g.getCenter(a));
    assertEquals(new YPoint(60, 60), g.getCenter(b));
    assertEquals(new YPoint(30, 10), g.getLayout(e).getPoint(0));
    // Rotation leaves node sizes unchanged.
    assertEquals(20, g.getWidth(a), EPS);
  }

  /** Job 3: mirroring on the x axis flips y about the box middle, and the port offsets with it. */
  @Test
  public void mirrorsOnEachAxis() {
    run(GraphTransformer.MIRROR_XAXIS);
    // The box's middle y is 10, so y becomes 20 - y: a goes from 0 to 20 and the bend from 30 to
    // -10.
    assertEquals(new YPoint(0, 20), g.getCenter(a));
    assertEquals(new YPoint(50, -10), g.getLayout(e).getPoint(0));
    assertEquals(new YPoint(5, -3), g.getSourcePointRel(e));

    setUp();
    run(GraphTransformer.MIRROR_YAXIS);
    // The box's middle x is 50, so x becomes 100 - x, which swaps the two node centers.
    assertEquals(new YPoint(100, 0), g.getCenter(a));
    assertEquals(new YPoint(0, 0), g.getCenter(b));
    assertEquals(new YPoint(50, 30), g.getLayout(e).getPoint(0));
    assertEquals(new YPoint(-5, 3), g.getSourcePointRel(e));
  }

  /** Job 3: scaling about the box center, node sizes only on request; translation. */
  @Test
  public void scalesAndTranslates() {
    run(GraphTransformer.SCALE);
    // Scaling by 2 about (50,10) maps p to 2p - (50,10): a goes to (-50,-10) and the bend to
    // (50,50).
    assertEquals(new YPoint(-50, -10), g.getCenter(a));
    assertEquals(new YPoint(50, 50), g.getLayout(e).getPoint(0));
    assertEquals(20, g.getWidth(a), EPS);

    // A second transformer works on the already scaled graph and doubles only widths, since the
    // factors are 2 in x and 1 in y.
    GraphTransformer t = new GraphTransformer();
    t.setScaleFactors(2, 1);
    t.setScaleNodeSize(true);
    t.doLayout(g);
    assertEquals(40, g.getWidth(a), EPS);
    assertEquals(20, g.getHeight(a), EPS);

    setUp();
    // translate moves centers and bends by (10,20) without running a layout.
    GraphTransformer.translate(g, 10, 20);
    assertEquals(new YPoint(10, 20), g.getCenter(a));
    assertEquals(new YPoint(60, 50), g.getLayout(e).getPoint(0));
  }

  /** Scaling node sizes keeps every node on its scaled center. */
  @Test
  public void scaledNodesKeepScaledCenters() {
    // Without the bend, the box spans x from -45 to 45 and y from -15 to 115, with its center at
    // (0,50). Doubling about that center sends a to (0,-50) and b to (0,150), even though the node
    // sizes change as well.
    g.getLayout(e).clearPoints();
    g.setSize(a, 60, 30);
    g.setSize(b, 90, 30);
    g.setCenter(a, 0, 0);
    g.setCenter(b, 0, 100);
    GraphTransformer t = new GraphTransformer();
    t.setScaleFactor(2);
    t.setScaleNodeSize(true);
    t.doLayout(g);
    assertEquals(new YPoint(0, -50), g.getCenter(a));
    assertEquals(new YPoint(0, 150), g.getCenter(b));
  }

  /** Job 3: the rotation that best turns a wide graph into a 1:3 upright box. */
  @Test
  public void findsBestFitRotationAngle() {
    g.getLayout(e).clearPoints();
    // 70 and 250 degrees give the same box
    assertEquals(70, GraphTransformer.findBestFitRotationAngle(g, 1, 3) % 180, EPS);
    assertEquals(0, GraphTransformer.findBestFitRotationAngle(g, 3, 0), EPS);
    // Removing b also removes the edge e, which leaves a single node.
    g.removeNode(b);
    assertEquals(0, GraphTransformer.findBestFitRotationAngle(g, 1, 3), EPS);
  }
}
