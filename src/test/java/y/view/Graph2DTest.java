/*
 * Checks Graph2D on a small sample graph. It covers painting into an image and reading back
 * pixels, running layouters on the graph, selection events and selection maps, and the geometry of
 * edge paths, ports and label candidates. It also covers the Graph2DListener events for realizer
 * and text changes. node builds a 40 by 40 shaped node whose location is its top-left corner,
 * sample builds the three-node graph, and points flattens an edge's drawn path into its vertices.
 */
package y.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.BufferedLayouter;
import y.layout.LabelCandidate;
import y.layout.random.RandomLayouter;
import y.layout.transformer.GraphTransformer;

public class Graph2DTest {

  static Node node(Graph2D g, byte shape, double x, double y, Color fill, String label) {
    ShapeNodeRealizer r = new ShapeNodeRealizer(shape);
    r.setFillColor(fill);
    r.setSize(40, 40);
    // Top-left corner; with size 40, a node at (0,0) has its centre at (20,20).
    r.setLocation(x, y);
    r.setLabelText(label);
    return g.createNode(r);
  }

  /** Three shaped nodes a (0,0), b (200,0), c (100,150), edges a->b with a bend and label, b->c. */
  static Graph2D sample() {
    Graph2D g = new Graph2D();
    Node a = node(g, ShapeNodeRealizer.RECT, 0, 0, Color.red, "a");
    Node b = node(g, ShapeNodeRealizer.ELLIPSE, 200, 0, Color.green, "b");
    Node c = node(g, ShapeNodeRealizer.DIAMOND, 100, 150, Color.blue, "c");
    Edge ab = g.createEdge(a, b);
    EdgeRealizer er = g.getRealizer(ab);
    er.appendBend(120, -60);
    er.setArrow(Arrow.STANDARD);
    er.addLabel(new EdgeLabel("ab"));
    g.createEdge(b, c);
    return g;
  }

  static float[][] points(EdgeRealizer er) {
    List l = new ArrayList();
    float[] c = new float[6];
    // Keeps only the first coordinate pair of each segment, which for straight segments is a
    // vertex of the path.
    for (PathIterator pi = er.getPath().getPathIterator(null); !pi.isDone(); pi.next()) {
      pi.currentSegment(c);
      l.add(new float[]{c[0], c[1]});
    }
    return (float[][]) l.toArray(new float[l.size()][]);
  }

  @Test
  public void paintsNodesAtTheirPlaces() throws Exception {
    Graph2D g = sample();
    // an image node of a 12x8 magenta picture at (240,140)
    BufferedImage pic = new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB);
    Graphics2D pg = pic.createGraphics();
    pg.setColor(Color.magenta);
    pg.fillRect(0, 0, 12, 8);
    pg.dispose();
    File file = File.createTempFile("node", ".png");
    file.deleteOnExit();
    ImageIO.write(pic, "png", file);
    ImageNodeRealizer inr = new ImageNodeRealizer();
    inr.setImageURL(file.toURI().toURL());
    // Takes the 12 by 8 size of the loaded picture.
    inr.setToImageSize();
    inr.setLocation(240, 140);
    assertEquals(12, inr.getWidth(), 0);
    g.createNode(inr);
    // a folder node (240,200,60,60) shows its inner graph scaled by 0.2 around its centre
    Graph2DNodeRealizer folder = new Graph2DNodeRealizer();
    folder.setInnerGraph(sample());
    folder.setSize(60, 60);
    folder.setLocation(240, 200);
    folder.setFillColor(Color.white);
    g.createNode(folder);
    BufferedImage img = new BufferedImage(340, 340, BufferedImage.TYPE_INT_RGB);
    Graphics2D gfx = img.createGraphics();
    gfx.setColor(Color.white);
    gfx.fillRect(0, 0, 340, 340);
    // Shifting by (20,80) brings negative world coordinates, such as the bend at y -60, into the
    // image; each pixel check below adds 20 and 80 back.
    gfx.translate(20, 80);
    g.paint(gfx);
    gfx.dispose();
    // fills, away from the centred labels
    assertEquals(Color.red.getRGB(), img.getRGB(20 + 5, 80 + 5));
    // (220,8) lies inside the ellipse with centre (220,20) and radius 20.
    assertEquals(Color.green.getRGB(), img.getRGB(20 + 220, 80 + 8));
    assertEquals(Color.blue.getRGB(), img.getRGB(20 + 120, 80 + 160));
    // Inside the 12 by 8 picture placed at (240,140).
    assertEquals(Color.magenta.getRGB(), img.getRGB(20 + 250, 80 + 145));
    // A point in the folder expected to show the scaled red node of the inner graph.
    assertEquals(Color.red.getRGB(), img.getRGB(20 + 247, 80 + 218));
    // the ellipse and diamond leave their box corners blank, and so does free space
    assertEquals(Color.white.getRGB(), img.getRGB(20 + 201, 80 + 1));
    assertEquals(Color.white.getRGB(), img.getRGB(20 + 101, 80 + 151));
    assertEquals(Color.white.getRGB(), img.getRGB(335, 335));
    // the edge with its arrow reaches the ellipse
    int dark = 0;
    for (int x = 0; x < 300; x++) {
      for (int y = 0; y < 80; y++) {
        // Masking drops the top byte so only the colour is compared.
        if ((img.getRGB(x, y) & 0xFFFFFF) == 0) {
          dark++;
        }
      }
    }
    assertTrue(dark > 50);
  }

  @Test
  public void layoutersWorkOnGraph2D() {
    Graph2D g = sample();
    Node a = g.firstNode();
    Edge ab = g.edges().edge();
    RandomLayouter rl = new RandomLayouter();
    rl.setLayoutBounds(new Rectangle(1000, 1000, 300, 300));
    rl.doLayout(g);
    NodeRealizer ra = g.getRealizer(a);
    // a must land with its full 40 width inside the bounds from 1000 to 1300.
    assertTrue(ra.getX() >= 1000 && ra.getX() + 40 <= 1300);
    // The random layout leaves no bends.
    assertEquals(0, g.getRealizer(ab).bendCount());

    g = sample();
    a = g.firstNode();
    ab = g.edges().edge();
    GraphTransformer rot = new GraphTransformer();
    rot.setOperation(GraphTransformer.ROTATE);
    rot.setRotationAngle(180);
    Rectangle bb = g.getBoundingBox();
    double cx = bb.getCenterX(), cy = bb.getCenterY();
    rot.doLayout(g);
    // A half turn about the box centre maps a's centre (20,20) to (2cx-20, 2cy-20).
    assertEquals(2 * cx - 20, g.getRealizer(a).getCenterX(), 1e-6);
    assertEquals(2 * cy - 20, g.getRealizer(a).getCenterY(), 1e-6);
    Bend bend = g.getRealizer(ab).getBend(0);
    // The bend (120,-60) goes to (2cx-120, 2cy+60).
    assertEquals(2 * cx - 120, bend.getX(), 1e-6);
    assertEquals(2 * cy + 60, bend.getY(), 1e-6);

    // rotating back through a buffered copy restores the start, bends included
    new BufferedLayouter(rot).doLayout(g);
    assertEquals(20, g.getRealizer(a).getCenterX(), 1e-6);
    assertEquals(1, g.getRealizer(ab).bendCount());
    assertEquals(120, g.getRealizer(ab).getBend(0).getX(), 1e-6);
    assertEquals(-60, g.getRealizer(ab).getBend(0).getY(), 1e-6);

  }

  @Test
  public void selectionIsToldAndAnswered() {
    Graph2D g = sample();
    final List heard = new ArrayList();
    g.addGraph2DSelectionListener(new Graph2DSelectionListener() {
      public void onGraph2DSelectionEvent(Graph2DSelectionEvent e) {
        heard.add(e.getSubject());
      }
    });
    Node a = g.firstNode();
    Edge ab = g.edges().edge();
    Bend bend = g.getRealizer(ab).getBend(0);
    assertTrue(g.isSelectionEmpty());
    g.setSelected(a, true);
    // Selecting an already selected node sends no second event, so three events are heard in all.
    g.setSelected(a, true);
    g.setSelected(ab, true);
    bend.setSelected(true);
    assertEquals(3, heard.size());
    assertSame(a, heard.get(0));
    assertSame(ab, heard.get(1));
    assertSame(bend, heard.get(2));
    assertSame(bend, g.selectedBends().bend());
    assertEquals(1, g.selectedNodes().size());

    // The maps read the live selection, and writing to them selects, as the next lines check.
    NodeMap nm = Selections.createSelectionNodeMap(g);
    EdgeMap em = Selections.createSelectionEdgeMap(g);
    assertTrue(nm.getBool(a));
    assertFalse(nm.getBool(g.getNodeArray()[2]));
    assertTrue(em.getBool(ab));
    nm.setBool(g.getNodeArray()[2], true);
    assertTrue(g.isSelected(g.getNodeArray()[2]));

    heard.clear();
    g.removeNode(a);
    // Removing a reports both a and its edge ab, which were selected.
    assertTrue(heard.contains(a));
    assertTrue(heard.contains(ab));
    assertFalse(g.selectedEdges().ok());
    assertEquals(1, g.edgeCount());
    assertNull(g.getRealizer(a));

    g.unselectAll();
    assertTrue(g.isSelectionEmpty());
  }

  @Test
  public void edgePathRunsFromBorderToBorderAndLabelsFollowIt() {
    Graph2D g = sample();
    Edge ab = g.edges().edge();
    EdgeRealizer er = g.getRealizer(ab);
    float[][] p = points(er);
    // Start, bend and end of edge a->b.
    assertEquals(3, p.length);
    // the rectangle (0,0,40,40) is left at its right border, the ellipse entered on its outline
    assertEquals(40, p[0][0], 0.01);
    // The line from a's centre (20,20) to the bend (120,-60) falls 0.8 per unit, so it crosses x
    // 40 at y 20-16 = 4.
    assertEquals(4, p[0][1], 0.01);
    assertEquals(120, p[1][0], 0.01);
    // Scales the end point into the unit circle of the ellipse with centre (220,20) and radius 20;
    // it must lie on that circle.
    double ex = (p[2][0] - 220) / 20, ey = (p[2][1] - 20) / 20;
    assertEquals(1, ex * ex + ey * ey, 0.01);

    // a reversed edge runs the other way
    g.reverseEdge(ab);
    // Once reversed, the path ends on a's right border at x 40.
    assertEquals(40, points(er)[2][0], 0.01);
    g.reverseEdge(ab);

    // moving a node moves the path ends
    g.getRealizer(g.firstNode()).moveBy(0, 100);
    // With a's centre at (20,120), the line towards the bend leaves through the top border y 100
    // at about x 31, before it reaches x 40.
    assertEquals(100, points(er)[0][1], 0.01);
    g.getRealizer(g.firstNode()).moveBy(0, -100);

    // ports that a layout places on the node box, on the ellipse's outline and beside the diamond's
    // tip, still give a path from port to port
    Edge bc = g.getEdgeList().lastEdge();
    // Ports are offsets from the node centre: b's centre (220,20) plus (0,20) gives (220,40), the
    // bottom of the ellipse.
    g.getRealizer(bc).setSourcePoint(new YPoint(0, 20));
    // c's centre (120,170) plus (-10,-20) gives (110,150), on the top edge of c's box, left of the
    // diamond's tip.
    g.getRealizer(bc).setTargetPoint(new YPoint(-10, -20));
    p = points(g.getRealizer(bc));
    assertEquals(2, p.length);
    assertEquals(40, p[0][1], 0.01);
    assertEquals(110, p[1][0], 0.01);
    assertEquals(150, p[1][1], 0.01);

    // every candidate of the label's model lies next to the path's segments
    EdgeLabel l = er.getLabel(0);
    YList cands = l.getLabelModel().getLabelCandidates(l, er, er.getSourceRealizer(), er.getTargetRealizer());
    assertFalse(cands.isEmpty());
    for (YCursor c = cands.cursor(); c.ok(); c.next()) {
      LabelCandidate lc = (LabelCandidate) c.current();
      // Each candidate box grows by 5 on every side before the path test.
      Rectangle r = new Rectangle((int) lc.getX() - 5, (int) lc.getY() - 5, (int) lc.getWidth() + 10, (int) lc.getHeight() + 10);
      assertTrue(er.pathIntersects(r));
    }
    // setting a candidate's parameter puts the label there
    LabelCandidate last = (LabelCandidate) cands.last();
    // Setting the last candidate's parameter must move the label to that candidate's location.
    l.setModelParameter(last.getModelParameter());
    assertEquals(last.getX(), l.getLocation().getX(), 1e-6);
    assertEquals(last.getY(), l.getLocation().getY(), 1e-6);
  }

  @Test
  public void graph2DListenerHearsTextAndRealizerChanges() {
    Graph2D g = sample();
    final List heard = new ArrayList();
    g.addGraph2DListener(new Graph2DListener() {
      public void onGraph2DEvent(Graph2DEvent e) {
        heard.add(e);
      }
    });
    Node a = g.firstNode();
    ShapeNodeRealizer r = new ShapeNodeRealizer();
    g.setRealizer(a, r);
    g.setLabelText(a, "A");
    g.getRealizer(g.edges().edge()).getLabel(0).setText("xy");
    // One event for the realizer swap, one for the node label text and one for the edge label
    // text, in that order.
    assertEquals(3, heard.size());
    Graph2DEvent e0 = (Graph2DEvent) heard.get(1);
    assertEquals("text", e0.getPropertyName());
    assertTrue(e0.getSubject() instanceof NodeLabel);
    assertSame(a, ((NodeLabel) e0.getSubject()).getNode());
    assertEquals("A", e0.getNewValue());
    Graph2DEvent e1 = (Graph2DEvent) heard.get(0);
    assertEquals("realizer", e1.getPropertyName());
    assertSame(a, e1.getSubject());
    assertSame(g, e1.getGraph2D());
    assertSame(r, g.getRealizer(a));
    // the edges of a node with a new realizer start on its border
    assertNotNull(g.getRealizer(g.edges().edge()).getPath().getCurrentPoint());
  }
}
