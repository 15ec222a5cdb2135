/*
 * Checks GML reading and writing for Graph2D. One path builds graphs in code, writes them to
 * memory and reads them into a fresh graph. The other parses hand-written GML text. Round-trip
 * checks pair nodes by their index in getNodeArray, so they depend on reading keeping the written
 * node order. The hand-written text covers comments, unknown keys and defaults, and an edge to a
 * node that does not exist. A cut-off text must end in IOException.
 */
package y.io;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.view.Arrow;
import y.view.Bend;
import y.view.EdgeLabel;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.LineType;
import y.view.NodeLabel;
import y.view.NodeRealizer;
import y.view.Port;
import y.view.ShapeNodeRealizer;

public class GMLIOHandlerTest {

  /**
   * The text is encoded as UTF-8 bytes before parsing.
   */
  static Graph2D read(String gml) throws IOException {
    Graph2D g = new Graph2D();
    new GMLIOHandler().read(g, new ByteArrayInputStream(gml.getBytes("UTF-8")));
    return g;
  }

  /**
   * Separate handlers write and read. The graph read back is new, and g is left as it was.
   */
  static Graph2D writeAndRead(Graph2D g) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new GMLIOHandler().write(g, out);
    Graph2D back = new Graph2D();
    new GMLIOHandler().read(back, new ByteArrayInputStream(out.toByteArray()));
    return back;
  }

  /**
   * The cast relies on new nodes of a Graph2D carrying a ShapeNodeRealizer. The shape byte is
   * passed on as given.
   */
  private static Node node(Graph2D g, byte shape, double x, double y, double w, double h, Color fill, String label) {
    Node n = g.createNode();
    ShapeNodeRealizer r = (ShapeNodeRealizer) g.getRealizer(n);
    r.setShapeType(shape);
    r.setCenter(x, y);
    r.setSize(w, h);
    r.setFillColor(fill);
    r.setLabelText(label);
    return n;
  }

  @Test
  public void writtenGraphReadsBackWithItsAttributes() throws IOException {
    Graph2D g = new Graph2D();
    // The quotes in the label test escaping in written strings, and the color (0,0,5) tests zero
    // padding of hex digits.
    Node a = node(g, (byte) 8, 10, 20, 30, 40, new Color(0, 0, 5), "a \"quoted\" label");
    Node b = node(g, (byte) 4, 200, 100, 60, 20, Color.orange, "b");
    // An empty label must come back empty.
    Node c = node(g, (byte) 1, 50, 300, 80, 80, Color.cyan, "");
    NodeLabel lb = g.getRealizer(b).getLabel();
    lb.setModel((byte) 5);
    lb.setPosition((byte) 108);
    lb.setTextColor(Color.red);
    g.getRealizer(c).setLineType(LineType.LINE_3);
    Edge ab = g.createEdge(a, b);
    EdgeRealizer er = g.getRealizer(ab);
    er.appendBend(100, 20);
    er.appendBend(100, 100);
    er.setArrow(Arrow.STANDARD);
    er.setSourceArrow(Arrow.NONE);
    er.setLineColor(new Color(18, 52, 86));
    er.setLineType(LineType.LINE_2);
    er.setSourcePort(new Port(15, 0));
    er.setTargetPort(new Port(0, -10));
    er.addLabel(new EdgeLabel("a to b"));
    Edge ca = g.createEdge(c, a);
    g.getRealizer(ca).setArrow(Arrow.NONE);
    g.getRealizer(ca).setSourceArrow(Arrow.STANDARD);

    Graph2D back = writeAndRead(g);
    assertEquals(3, back.nodeCount());
    assertEquals(2, back.edgeCount());
    // The node arrays of g and back are paired by index.
    Node[] ns = back.getNodeArray();
    for (int i = 0; i < 3; i++) {
      NodeRealizer o = g.getRealizer(g.getNodeArray()[i]);
      NodeRealizer r = back.getRealizer(ns[i]);
      assertEquals(((ShapeNodeRealizer) o).getShapeType(), ((ShapeNodeRealizer) r).getShapeType());
      assertEquals(o.getCenterX(), r.getCenterX(), 1e-3);
      assertEquals(o.getCenterY(), r.getCenterY(), 1e-3);
      assertEquals(o.getWidth(), r.getWidth(), 1e-3);
      assertEquals(o.getHeight(), r.getHeight(), 1e-3);
      assertEquals(o.getFillColor(), r.getFillColor());
      assertEquals(o.getLabelText(), r.getLabelText());
      assertEquals(o.getLineType().getLineWidth(), r.getLineType().getLineWidth(), 0);
    }
    NodeLabel lb2 = back.getRealizer(ns[1]).getLabel();
    assertEquals(108, lb2.getPosition());
    assertEquals(5, lb2.getModel());
    assertEquals(Color.red, lb2.getTextColor());

    // ab was created first and so is read first; ca is the last edge.
    Edge e = back.getEdgeList().firstEdge();
    assertSame(ns[0], e.source());
    assertSame(ns[1], e.target());
    EdgeRealizer r = back.getRealizer(e);
    assertEquals(2, r.bendCount());
    // Index 1 is the second bend, (100, 100).
    Bend b1 = r.getBend(1);
    assertEquals(100, b1.getX(), 1e-3);
    assertEquals(100, b1.getY(), 1e-3);
    assertSame(Arrow.STANDARD, r.getArrow());
    assertSame(Arrow.NONE, r.getSourceArrow());
    assertEquals(new Color(18, 52, 86), r.getLineColor());
    assertEquals(2, r.getLineType().getLineWidth(), 0);
    assertEquals(15, r.getSourcePort().getOffsetX(), 1e-3);
    assertEquals(0, r.getSourcePort().getOffsetY(), 1e-3);
    assertEquals(-10, r.getTargetPort().getOffsetY(), 1e-3);
    assertEquals("a to b", r.getLabel(0).getText());
    EdgeRealizer r2 = back.getRealizer(back.getEdgeList().lastEdge());
    assertSame(Arrow.NONE, r2.getArrow());
    assertSame(Arrow.STANDARD, r2.getSourceArrow());
    assertEquals(0, r2.bendCount());
  }

  @Test
  public void eastNodeLabelReadsBackEastInItsColor() throws IOException {
    Graph2D g = new Graph2D();
    NodeLabel l = g.getRealizer(node(g, (byte) 1, 0, 0, 30, 30, Color.white, "east")).getLabel();
    l.setModel((byte) 5);
    l.setPosition((byte) 110);
    l.setTextColor(Color.green);
    Graph2D read = writeAndRead(g);
    NodeLabel back = read.getRealizer(read.firstNode()).getLabel();
    assertEquals(110, back.getPosition());
    assertEquals(5, back.getModel());
    assertEquals(Color.green, back.getTextColor());
  }

  @Test
  public void trapezoidsReadBackAsTrapezoids() throws IOException {
    Graph2D g = new Graph2D();
    node(g, ShapeNodeRealizer.TRAPEZOID, 0, 0, 30, 20, Color.white, "");
    node(g, ShapeNodeRealizer.TRAPEZOID_2, 50, 0, 30, 20, Color.white, "");
    Graph2D back = writeAndRead(g);
    assertEquals(ShapeNodeRealizer.TRAPEZOID, ((ShapeNodeRealizer) back.getRealizer(back.firstNode())).getShapeType());
    assertEquals(ShapeNodeRealizer.TRAPEZOID_2, ((ShapeNodeRealizer) back.getRealizer(back.getNodeArray()[1])).getShapeType());
  }

  /**
   * '#' starts a comment, even after a list. Keys the reader does not know, such as comment and
   * extra, are skipped with all their nested lists, so node 99 inside extra must not become a
   * node. Node 11 has no graphics, and one edge names the missing node 42.
   */
  static final String HAND_WRITTEN =
      "# drawn by hand\n"
    + "Creator \"someone with a pen\"\n"
    + "graph [\n"
    + "  comment \"keys the parsers do not know are skipped\"\n"
    + "  directed 1\n"
    + "  node [ id 7 label \"first node\"\n"
    + "    graphics [ x 10 y 20.5 w 30 h 40 type \"diamond\" fill \"#00FF00\" style [ dash [ 1 2 ] ] ]\n"
    + "    LabelGraphics [ text \"first node\" fill \"#0000FF\" anchor \"s\" type \"text\" ]\n"
    + "    extra [ deep [ node [ id 99 ] ] ] # a comment after a list\n"
    + "  ]\n"
    + "  node [ id 9 label \"second\" graphics [ w 10 h 10 ] LabelGraphics [ type \"index_label\" ] ]\n"
    + "  node [ id 11 ]\n"
    + "  edge [ source 7 target 9 label \"an edge\"\n"
    + "    graphics [ fill \"#0000FF\" arrow \"last\" Line [ point [ x 10 y 20 ] point [ x 50 y 60 ] point [ x 0 y 0 ] ] ]\n"
    + "  ]\n"
    + "  edge [ source 9 target 42 ]\n"
    + "  edge [ source 11 target 7 ]\n"
    + "]\n";

  @Test
  public void handWrittenFileIsRead() throws IOException {
    Graph2D g = read(HAND_WRITTEN);
    // Only nodes 7, 9 and 11; the nested node 99 is skipped.
    assertEquals(3, g.nodeCount());
    Node first = g.firstNode();
    ShapeNodeRealizer r = (ShapeNodeRealizer) g.getRealizer(first);
    // type "diamond" reads as shape 8, the value node a used in the round trip above.
    assertEquals(8, r.getShapeType());
    assertEquals(10, r.getCenterX(), 0);
    assertEquals(20.5, r.getCenterY(), 0);
    assertEquals(30, r.getWidth(), 0);
    assertEquals(Color.green, r.getFillColor());
    assertEquals("first node", r.getLabelText());
    // anchor "s" reads as label position 109, and the fill inside LabelGraphics sets the label's
    // text color.
    assertEquals(109, r.getLabel().getPosition());
    assertEquals(Color.blue, r.getLabel().getTextColor());
    // graphics defaults: rectangle, red fill, center (100, 100); "index_label" shows the id
    NodeRealizer second = g.getRealizer(g.getNodeArray()[1]);
    assertEquals(0, ((ShapeNodeRealizer) second).getShapeType());
    assertEquals(Color.red, second.getFillColor());
    assertEquals(100, second.getCenterX(), 0);
    assertEquals("9", second.getLabelText());

    // the edge to the missing node 42 is skipped, the rest is read
    assertEquals(2, g.edgeCount());
    EdgeRealizer er = g.getRealizer(g.getEdgeList().firstEdge());
    // Of the three Line points only the middle one, (50, 60), becomes a bend.
    assertEquals(1, er.bendCount());
    assertEquals(50, er.getBend(0).getX(), 0);
    assertEquals("an edge", er.getLabel(0).getText());
    // arrow "last" puts a standard arrow at the target end.
    assertSame(Arrow.STANDARD, er.getArrow());
    // Edge 11 -> 7 is the last edge read, and node 11 is the third node.
    assertSame(g.getNodeArray()[2], g.getEdgeList().lastEdge().source());
  }

  @Test
  public void unknownLabelAnchorStillReadsTheGraph() throws IOException {
    // The anchor value "t" is not one the reader knows, and the graph must still load.
    Graph2D g = read(HAND_WRITTEN.replace("anchor \"s\"", "anchor \"t\""));
    assertEquals(3, g.nodeCount());
    assertEquals("first node", g.getRealizer(g.firstNode()).getLabelText());
  }

  @Test
  public void truncatedFileEndsWithIOException() throws IOException {
    // Cutting before the second edge leaves the graph list unclosed, and reading must throw
    // IOException.
    String cut = HAND_WRITTEN.substring(0, HAND_WRITTEN.indexOf("edge [ source 9"));
    try {
      read(cut);
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void colorsAreWrittenAsSixHexDigits() {
    assertEquals("#000005", GMLIOHandler.convertColor(new Color(0, 0, 5)));
    // The alpha value 40 is dropped, and hex digits are upper case.
    assertEquals("#12AB00", GMLIOHandler.convertColor(new Color(0x12, 0xab, 0, 40)));
    // Color.decode turns the text back into the same color.
    assertEquals(new Color(0x12, 0xab, 0), Color.decode(GMLIOHandler.convertColor(new Color(0x12, 0xab, 0))));
  }
}
