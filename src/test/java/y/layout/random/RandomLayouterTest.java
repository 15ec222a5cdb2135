/*
 * Tests RandomLayouter. When given layout bounds, doLayout must place every node box fully inside
 * them and reset each edge's bends and port offset. With the default bounds, thousands of 41x41
 * nodes must all stay inside (0, 0, 500, 500).
 */
package y.layout.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Test;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

public class RandomLayouterTest {

  /** Job 2: every node box ends up inside the layout bounds; paths are reset. */
  @Test
  public void placesEveryNodeInsideItsBounds() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node prev = null;
    for (int i = 0; i < 20; i++) {
      Node v = g.createNode();
      // Widths run from 10 to 29 and every height is 30, with the nodes chained by edges.
      g.setSize(v, 10 + i, 30);
      if (prev != null) {
        g.createEdge(prev, v);
      }
      prev = v;
    }
    Edge e = g.firstNode().firstOutEdge();
    // A bend and a source port offset are set beforehand, so that the assertions can see doLayout
    // clear them.
    g.getLayout(e).addPoint(-999, -999);
    g.setSourcePointRel(e, new YPoint(3, 3));
    RandomLayouter rl = new RandomLayouter();
    // The rectangle covers x from 100 to 400 and y from 200 to 350, which the box checks below
    // use.
    Rectangle bounds = new Rectangle(100, 200, 300, 150);
    rl.setLayoutBounds(bounds);
    assertTrue(rl.canLayout(g));
    rl.doLayout(g);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      assertTrue(g.getX(v) >= 100 && g.getX(v) + g.getWidth(v) <= 400);
      assertTrue(g.getY(v) >= 200 && g.getY(v) + g.getHeight(v) <= 350);
    }
    assertEquals(0, g.getLayout(e).pointCount());
    assertEquals(new YPoint(0, 0), g.getSourcePointRel(e));
  }

  /** The reduced bounds keep fractions: 41x41 nodes stay inside (0, 0, 500, 500). */
  @Test
  public void oddNodeSizesStayInsideBounds() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < 3000; i++) {
      g.setSize(g.createNode(), 41, 41);
    }
    new RandomLayouter().doLayout(g);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Requiring x + 41 <= 500 means every top-left corner must lie in [0, 459] on each axis.
      assertTrue(g.getX(v) >= 0 && g.getX(v) + 41 <= 500);
      assertTrue(g.getY(v) >= 0 && g.getY(v) + 41 <= 500);
    }
  }
}
