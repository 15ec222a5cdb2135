/*
 * Reads a GML node section into a new node of the graph. The graphics child supplies the realizer
 * and the LabelGraphics child supplies label type, anchor and fill; childFinished captures these,
 * and begin() clears them for each node. end() creates the node, installs the realizer and styles
 * its label only when a graphics section was present, and stores the node under its id attribute
 * in id2Node for later lookup.
 */
package y.io.gml;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import y.base.Node;
import y.view.Graph2D;
import y.view.NodeLabel;
import y.view.NodeRealizer;

public class NodeParser extends ItemParser {
  // maps GML anchor names to NodeLabel position codes
  private static Hashtable anchorCodes = new Hashtable(11);

  protected Graph2D graph;
  protected NodeRealizer nr;
  protected NodeGraphicsParser nodeGraphics;
  protected Map id2Node;

  protected LabelGraphicsParser labelGraphics;
  protected String labelColor;
  protected String labelAnchor;
  protected String labelType;
  private Node _node;

  static {
    anchorCodes.put("c", new Byte(NodeLabel.CENTER));
    anchorCodes.put("n", new Byte(NodeLabel.NORTH));
    anchorCodes.put("nw", new Byte(NodeLabel.TOP_LEFT));
    anchorCodes.put("ne", new Byte(NodeLabel.TOP_RIGHT));
    anchorCodes.put("e", new Byte(NodeLabel.EAST));
    anchorCodes.put("w", new Byte(NodeLabel.WEST));
    anchorCodes.put("sw", new Byte(NodeLabel.BOTTOM_LEFT));
    anchorCodes.put("s", new Byte(NodeLabel.SOUTH));
    anchorCodes.put("se", new Byte(NodeLabel.BOTTOM_RIGHT));
  }

  public NodeParser(Graph2D graph, Map id2Node) {
    super();
    this.id2Node = id2Node;
    this.graph = graph;

    this.nodeGraphics = new NodeGraphicsParser(graph.getURL());
    this.labelGraphics = new LabelGraphicsParser();

    addChild("LabelGraphics", labelGraphics);
    addChild("graphics", nodeGraphics);
  }

  public void begin() {
    super.begin();
    this.nr = null;
    this._node = null;
    labelType = null;
    labelAnchor = null;
    labelColor = null;
  }

  public void childFinished(ItemParser child) {
    if (child == nodeGraphics) {
      nr = nodeGraphics.getNodeRealizer();
    } else if (child == labelGraphics) {
      labelType = labelGraphics.getString("type");
      labelAnchor = labelGraphics.getString("anchor");
      labelColor = labelGraphics.getString("fill");
    }
  }

  /**
   * Sets the label text to the node's id when the type is index_label, or else to the label
   * attribute. Styling follows only when type, anchor and fill are all present and the anchor is
   * known: ne gives TOP_RIGHT with the model switched to EIGHT_POS, while c gives CENTER with the
   * model switched to CENTERED.
   */
  protected void handleLabels() {
    if (nr == null) return;

    if ("index_label".equals(labelType)) {
      nr.setLabelText(Integer.toString(getInt("id")));
    } else {
      nr.setLabelText(getString("label"));
    }
    if (nr == null ||
        labelType == null ||
        labelColor == null ||
        labelAnchor == null) {
      return;
    }
    NodeLabel label = nr.getLabel();
    // An anchor that is not a key of anchorCodes leaves the label unstyled.
    Object anchorCode = anchorCodes.get(labelAnchor);
    if (anchorCode == null) {
      return;
    }
    byte anchor = ((Byte) anchorCode).byteValue();
    byte model = label.getModel();
    // a centered label uses model CENTERED, any other anchor model EIGHT_POS
    if ((anchor == NodeLabel.CENTER) && (model != NodeLabel.CENTERED)) {
      label.setModel(NodeLabel.CENTERED);
    } else if ((anchor != NodeLabel.CENTER) && (model != NodeLabel.EIGHT_POS)) {
      label.setModel(NodeLabel.EIGHT_POS);
    }
    label.setPosition(anchor);
    // A fill that does not decode leaves the label's text color as it was, with position and model
    // already applied.
    try {
      Color fill = Color.decode(labelColor);
      label.setTextColor(fill);
    } catch (NumberFormatException ex){}
  }

  public void end() {
    // The node is created even without a graphics section; it then keeps the graph's default
    // realizer and no label text is set.
    _node = graph.createNode();
    if (nr != null) {
      graph.setRealizer(_node, nr);
      handleLabels();
    }
    Object id = attributes.get("id");
    // A node without an id attribute is created but not registered, so it cannot be found by id.
    if (id != null) {
      id2Node.put(id, _node);
    }
  }

  public Object getItem() {
    return _node;
  }

}
