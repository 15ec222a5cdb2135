/*
 * Turns a GML edge "graphics" section into a PolyLineEdgeRealizer. begin clears state left from
 * the previous edge and puts a black fill and width 1 into the attribute set. The nested "Line"
 * child supplies the point list through childFinished. end then builds the realizer from the fill,
 * the width, the collected arrow values and the interior points.
 */
package y.io.gml;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.view.Arrow;
import y.view.EdgeRealizer;
import y.view.LineType;
import y.view.PolyLineEdgeRealizer;

public class EdgeGraphicsParser extends ItemParser {

  private YList points;

  private PolyLineEdgeRealizer realizer;

  private LineParser lineParser;

  /**
   * Holds every "arrow" value seen in the current section, in the order they arrived.
   */
  private List arrows;

  public EdgeGraphicsParser() {
    super();
    lineParser = new LineParser();
    arrows = new ArrayList();
    addChild("Line", lineParser);

  }

  public void attribute(String keyName, String value) {
    super.attribute(keyName, value);
    // Each arrow value is also appended here, so repeated arrow attributes all take effect in end.
    if ("arrow".equals(keyName)) {
      arrows.add(value);
    }

  }

  public void begin() {
    super.begin();
    realizer = null;
    points = null;
    arrows.clear();
    addAttribute("fill", "#000000");
    addAttribute("width", new Double(1));
  }

  public void childFinished(ItemParser child) {
    if (child == lineParser) {
      points = lineParser.getPointList();
    }
  }

  public void end() {
    realizer = new PolyLineEdgeRealizer();
    realizer.setArrow(Arrow.NONE);
    realizer.setSourceArrow(Arrow.NONE);
    realizer.setLineColor(Color.decode(getString("fill")));
    // "last" puts a standard arrow at the target and "first" puts one at the source; other values
    // are ignored, and both ends can get arrows.
    for (int i = 0, n = arrows.size(); i < n; ++i) {
      String arrow = (String) arrows.get(i);
      if ("last".equals(arrow)) {
        realizer.setArrow(Arrow.STANDARD);
      } else if ("first".equals(arrow)) {
        realizer.setSourceArrow(Arrow.STANDARD);
      }
    }
    // The width attribute, falling back to 1, becomes the line width, with style code 0.
    realizer.setLineType(LineType.getLineType(getInt(
        "width", 1), (byte) 0));
    // Only interior points become bends; the first and last are skipped as the end points. For
    // example, with 4 points n is 2, the first point is skipped, and points 2 and 3 are appended.
    if (points != null && points.size() > 2) {
      YCursor cursor = points.cursor();
      int n = points.size() - 2;
      cursor.next();
      for (; n > 0; --n) {
        YPoint yp = (YPoint) cursor.current();
        cursor.next();
        realizer.appendBend(yp.getX(), yp.getY());
      }
    }
  }

  public EdgeRealizer getEdgeRealizer() {
    return realizer;
  }

  public Object getItem() {
    return realizer;
  }

}
