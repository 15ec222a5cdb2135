/*
 * Runs layout modules on a shared eight-node sample graph. graph8 builds the graph, and centers
 * reads the node centres as a flat x,y array in label order via nodes. sameCenters and
 * assertLaidOutWithoutOverlaps compare such arrays before and after a module's start call. The
 * tests run each module on a fresh graph with default options, then change single options through
 * the module's option handler and check the geometric effect.
 */
package y.module;

import static org.junit.Assert.*;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

import y.base.Node;
import y.view.Graph2D;
import y.view.NodeRealizer;

public class LayoutModulesTest {

  /** Eight nodes in a row on top of each other's edges: a cycle of five with a path of three. */
  static Graph2D graph8() {
    Graph2D g = new Graph2D();
    Node[] n = new Node[8];
    for (int i = 0; i < 8; i++) {
      n[i] = g.createNode();
      // Centres lie at x 0, 10, ..., 70 on y 0, so neighbouring nodes overlap and any real layout
      // has to move them all.
      g.getRealizer(n[i]).setCenter(10 * i, 0);
      // nodes sorts by these labels; with single-digit indices, "n0" to "n7" sort in creation
      // order.
      g.getRealizer(n[i]).setLabelText("n" + i);
    }
    for (int i = 0; i < 5; i++) {
      g.createEdge(n[i], n[(i + 1) % 5]);
    }
    g.createEdge(n[4], n[5]);
    g.createEdge(n[5], n[6]);
    g.createEdge(n[6], n[7]);
    return g;
  }

  /** The node centers in the order of the nodes' creation, which layouts may change in the graph. */
  static double[] centers(Graph2D g) {
    // Node i's x is at index 2i and its y at 2i+1, so node 7's x is c[14].
    double[] c = new double[2 * g.nodeCount()];
    Node[] ns = nodes(g);
    for (int i = 0; i < ns.length; i++) {
      c[2 * i] = g.getRealizer(ns[i]).getCenterX();
      c[2 * i + 1] = g.getRealizer(ns[i]).getCenterY();
    }
    return c;
  }

  static Node[] nodes(final Graph2D g) {
    Node[] ns = g.getNodeArray();
    // Sorting by label rather than keeping getNodeArray's order keeps indices stable when a layout
    // reorders the graph's nodes.
    java.util.Arrays.sort(ns, new java.util.Comparator() {
      public int compare(Object a, Object b) {
        return g.getRealizer((Node) a).getLabelText().compareTo(g.getRealizer((Node) b).getLabelText());
      }
    });
    return ns;
  }

  static boolean sameCenters(double[] a, double[] b, int from, int to) {
    // from and to are node indices, with to exclusive; both coordinates of each node are compared
    // within 1e-6.
    for (int i = 2 * from; i < 2 * to; i++) {
      if (Math.abs(a[i] - b[i]) > 1e-6) {
        return false;
      }
    }
    return true;
  }

  static void assertLaidOutWithoutOverlaps(Graph2D g, double[] before) {
    double[] after = centers(g);
    for (int i = 0; i < g.nodeCount(); i++) {
      // Every node must have moved, since graph8 starts them all overlapping.
      assertFalse("node " + i + " did not move", sameCenters(before, after, i, i + 1));
    }
    Node[] ns = g.getNodeArray();
    for (int i = 0; i < ns.length; i++) {
      NodeRealizer r = g.getRealizer(ns[i]);
      Rectangle2D ri = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
      for (int j = i + 1; j < ns.length; j++) {
        NodeRealizer s = g.getRealizer(ns[j]);
        // Each pair of node boxes is tested once.
        assertFalse(i + " overlaps " + j, ri.intersects(s.getX(), s.getY(), s.getWidth(), s.getHeight()));
      }
    }
  }

  @Test
  public void layoutModulesLayOutWithDefaultOptions() {
    YModule[] modules = {new HierarchicLayoutModule(), new OrganicLayoutModule(), new CircularLayoutModule()};
    for (int i = 0; i < modules.length; i++) {
      Graph2D g = graph8();
      double[] before = centers(g);
      modules[i].start(g);
      assertLaidOutWithoutOverlaps(g, before);
    }
  }

  @Test
  public void hierarchicOrientationOption() {
    HierarchicLayoutModule m = new HierarchicLayoutModule();
    Graph2D g = graph8();
    m.start(g);
    double[] c = centers(g);
    // top to bottom: the path 4, 5, 6, 7 goes down
    assertTrue(c[9] < c[11] && c[11] < c[13] && c[13] < c[15]);
    m.getOptionHandler().getItem("Orientation").setValue("Left to Right");
    m.start(g);
    c = centers(g);
    // Left to right: the same path now runs rightwards by x, at indices 8, 10, 12 and 14.
    assertTrue(c[8] < c[10] && c[10] < c[12] && c[12] < c[14]);
    // The top-to-bottom ordering must no longer hold.
    assertFalse(c[9] < c[11] && c[11] < c[13] && c[13] < c[15]);
  }

  @Test
  public void circularStyleOption() {
    CircularLayoutModule m = new CircularLayoutModule();
    Graph2D g = graph8();
    m.start(g);
    double[] compact = centers(g);
    m.getOptionHandler().getItem("Layout Style").setValue("Single Cycle");
    m.start(g);
    double[] single = centers(g);
    // on a single cycle all eight nodes lie on one circle around their mean
    double mx = 0, my = 0;
    for (int i = 0; i < 8; i++) {
      mx += single[2 * i] / 8;
      my += single[2 * i + 1] / 8;
    }
    // The radius of node 0 from the mean; every other node must match it within 1e-3.
    double r0 = Math.hypot(single[0] - mx, single[1] - my);
    for (int i = 1; i < 8; i++) {
      assertEquals(r0, Math.hypot(single[2 * i] - mx, single[2 * i + 1] - my), 1e-3);
    }
    // The compact default result must differ from the single-cycle one.
    assertFalse(sameCenters(compact, single, 0, 8));
  }

  @Test
  public void transformerRotationOption() {
    GraphTransformerModule m = new GraphTransformerModule();
    Graph2D g = graph8();
    // Lifting node 7 to (70,30) gives the graph a height, so before[14]-before[0] is 70 and
    // before[15]-before[1] is 30.
    g.getRealizer(nodes(g)[7]).setCenter(70, 30);
    m.getOptionHandler().getItem("Operation").setValue("Rotate");
    m.getOptionHandler().getItem("Rotation angle").setValue(new Integer(90));
    double[] before = centers(g);
    m.start(g);
    double[] rotated = centers(g);
    // a quarter turn keeps the distances and swaps the extents
    assertEquals(Math.hypot(before[14] - before[0], before[15] - before[1]),
        Math.hypot(rotated[14] - rotated[0], rotated[15] - rotated[1]), 1e-6);
    // The 70-wide horizontal extent reappears as the vertical one.
    assertEquals(Math.abs(before[14] - before[0]), Math.abs(rotated[15] - rotated[1]), 1e-6);
    m.getOptionHandler().getItem("Rotation angle").setValue(new Integer(180));
    Graph2D h = graph8();
    h.getRealizer(nodes(h)[7]).setCenter(70, 30);
    m.start(h);
    // A half turn on a fresh copy flips the vertical offset of node 7 from node 0, from 30 to -30.
    assertEquals(-(before[15] - before[1]), centers(h)[15] - centers(h)[1], 1e-6);
  }

  @Test
  public void actOnSelectionMovesOnlyTheSelection() {
    LayoutModule[] modules = {new GraphTransformerModule(), new CircularLayoutModule()};
    // The two modules name the same option differently; these names are matched to modules by
    // index.
    String[] options = {"Act only on selection", "Act on selection only"};
    for (int k = 0; k < modules.length; k++) {
      Graph2D g = graph8();
      Node[] ns = nodes(g);
      g.setSelected(ns[2], true);
      g.setSelected(ns[6], true);
      modules[k].getOptionHandler().getItem(options[k]).setValue(Boolean.TRUE);
      if (k == 0) {
        modules[k].getOptionHandler().getItem("Operation").setValue("Mirror on X-axis");
        // Moves node 6 off the row before the mirror, and its centre is expected to change.
        g.getRealizer(ns[6]).setCenter(60, 40);
      }
      double[] before = centers(g);
      modules[k].start(g);
      double[] after = centers(g);
      for (int i = 0; i < 8; i++) {
        boolean selected = i == 2 || i == 6;
        // Selected nodes 2 and 6 must move and all others must stay put.
        assertEquals(modules[k].getModuleName() + " node " + i, !selected, sameCenters(before, after, i, i + 1));
      }
    }
  }
}
