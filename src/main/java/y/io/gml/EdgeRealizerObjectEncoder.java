/*
 * Encodes one EdgeRealizer in a single pass, in the order fill, width, arrows, Line. When both
 * ends have arrows, two entries are written under the same key "arrow", and Arrow.NONE counts as
 * no arrow. The Line always holds the bends plus two end points, so an edge with two bends writes
 * four points.
 */
package y.io.gml;

import java.io.IOException;

import y.base.YCursor;
import y.io.GMLIOHandler;
import y.view.Arrow;
import y.view.Bend;
import y.view.EdgeRealizer;
import y.view.NodeRealizer;
import y.view.Port;

/**
 * Writes the graphics section of an edge as EdgeGraphicsParser reads it: line color as "fill",
 * line width, an "arrow" entry per end that has an arrow ("first" for the source end, "last" for
 * the target end), and a Line section whose points are the source port, the bends and the target
 * port.
 */
public class EdgeRealizerObjectEncoder implements ObjectEncoder {

  public void encode(Object object, GMLEncoder encoder) throws IOException {
    EdgeRealizer er = (EdgeRealizer) object;
    encoder.addAttribute("fill", GMLIOHandler.convertColor(er.getLineColor()));
    encoder.addAttribute("width", er.getLineType().getLineWidth());
    if (er.getSourceArrow() != null && er.getSourceArrow() != Arrow.NONE) {
      encoder.addAttribute("arrow", "first");
    }
    if (er.getArrow() != null && er.getArrow() != Arrow.NONE) {
      encoder.addAttribute("arrow", "last");
    }
    encoder.beginSection("Line");
    NodeRealizer sr = er.getSourceRealizer();
    NodeRealizer tr = er.getTargetRealizer();
    Port sp = er.getSourcePort();
    Port tp = er.getTargetPort();
    // Each port is asked for its coordinates with the realizer of its own end node.
    writePoint(encoder, sp.getX(sr), sp.getY(sr));
    for (YCursor bc = er.bends(); bc.ok(); bc.next()) {
      Bend b = (Bend) bc.current();
      writePoint(encoder, b.getX(), b.getY());
    }
    writePoint(encoder, tp.getX(tr), tp.getY(tr));
    encoder.endSection();
  }

  /**
   * Each point becomes its own nested "point" section holding x and y.
   */
  private static void writePoint(GMLEncoder encoder, double x, double y) throws IOException {
    encoder.beginSection("point");
    encoder.addAttribute("x", x);
    encoder.addAttribute("y", y);
    encoder.endSection();
  }
}
