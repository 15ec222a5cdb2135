/*
 * Lays out one sketch with Mondrian and with OrthogonalLayouter in sketch mode, then checks that
 * each result is orthogonal and that every non-loop edge keeps the left-right and above-below
 * order its ends had in the sketch.
 */
package y.layout.orthogonal.mondrian;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;
import y.layout.orthogonal.OrthogonalLayouter;
import y.layout.orthogonal.OrthogonalLayouterTest;

public class MondrianTest {

  @Test
  public void keepsTheRelationsOfTheSketch() {
    OrthogonalLayouter sketchMode = new OrthogonalLayouter();
    sketchMode.setUseSketchDrawing(true);
    Layouter[] layouters = {new Mondrian(), sketchMode};
    for (int l = 0; l < layouters.length; l++) {
      checkSketch(layouters[l]);
    }
  }

  private void checkSketch(Layouter layouter) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // Node i starts at pos[i]. v0 to v3 form a ring, v2 leads to v4 and through v5 and v6 back to
    // v1, and v4 has a self loop.
    double[][] pos = {{0, 0}, {200, 10}, {210, 200}, {-10, 190}, {220, 320}, {400, 180}, {390, -10}};
    Node[] v = new Node[pos.length];
    for (int i = 0; i < pos.length; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 30);
      g.setCenter(v[i], pos[i][0], pos[i][1]);
    }
    for (int i = 0; i < 4; i++) {
      g.createEdge(v[i], v[(i + 1) % 4]);
    }
    g.createEdge(v[2], v[4]);
    g.createEdge(v[2], v[5]);
    g.createEdge(v[5], v[6]);
    g.createEdge(v[6], v[1]);
    g.createEdge(v[4], v[4]);
    layouter.doLayout(g);
    OrthogonalLayouterTest.assertOrthogonal(g, true);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (e.isSelfLoop()) {
        continue;
      }
      // Node indices match the rows of pos because nodes were created in order. An order is
      // checked only where the sketch offset exceeds 50, and the old and new offsets must then
      // share a sign.
      int s = e.source().index();
      int t = e.target().index();
      double dx = pos[t][0] - pos[s][0];
      double dy = pos[t][1] - pos[s][1];
      if (Math.abs(dx) > 50) {
        assertTrue(e + " left-right", dx * (g.getCenterX(e.target()) - g.getCenterX(e.source())) > 0);
      }
      if (Math.abs(dy) > 50) {
        assertTrue(e + " above-below", dy * (g.getCenterY(e.target()) - g.getCenterY(e.source())) > 0);
      }
    }
  }
}
