/*
 * Adds the label's attributes to the encoder's current section without opening a section of its
 * own.
 */
package y.io.gml;

import java.io.IOException;

import y.io.GMLIOHandler;
import y.view.NodeLabel;

/**
 * Writes a LabelGraphics section of a node label as NodeParser reads it: text, text color as
 * "fill", "anchor" (only for the positions c, n, nw, ne, e, w, sw, s, se) and type "text".
 */
public class NodeLabelObjectEncoder implements ObjectEncoder {
  /**
   * Indexed by the label position minus 100: 100 gives "c", 104 gives "nw"; null entries and
   * positions outside 100 to 111 write no anchor.
   */
  private static final String[] anchors = {"c", null, null, null, "nw", "ne", "se", "sw", "n", "s", "e", "w"};

  public void encode(Object object, GMLEncoder encoder) throws IOException {
    NodeLabel label = (NodeLabel) object;
    encoder.addAttribute("text", label.getText());
    encoder.addAttribute("fill", GMLIOHandler.convertColor(label.getTextColor()));
    int i = label.getPosition() - 100;
    if (i >= 0 && i < anchors.length && anchors[i] != null) {
      encoder.addAttribute("anchor", anchors[i]);
    }
    encoder.addAttribute("type", "text");
  }
}
