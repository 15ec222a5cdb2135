/*
 * Writes a node as a GML node section: its index as id, the realizer's label text as label, then
 * an optional graphics section and one LabelGraphics section per label. Each nested section is
 * written only when its encoder is set, so the no-argument constructor writes just id and label.
 * The node's graph is cast to Graph2D, so the node must belong to one.
 */
package y.io.gml;

import java.io.IOException;

import y.base.Node;
import y.view.Graph2D;
import y.view.NodeRealizer;

/**
 * An object encoder for nodes.
 */
public class NodeObjectEncoder implements ObjectEncoder {
  private ObjectEncoder realizerEncoder;
  private ObjectEncoder labelEncoder;

  /**
   * Creates a new instance of <code>NodeObjectEncoder</code>.
   */
  public NodeObjectEncoder() {
    this(null, null);
  }

  /**
   * Creates a new instance of <code>NodeObjectEncoder</code> with specified
   * realizer and label encoders.
   */
  public NodeObjectEncoder(ObjectEncoder realizerEncoder, ObjectEncoder labelEncoder) {
    this.realizerEncoder = realizerEncoder;
    this.labelEncoder = labelEncoder;
  }

  public void encode(Object object, GMLEncoder encoder) throws IOException {
    Node node = (Node) object;
    NodeRealizer nodeRealizer = ((Graph2D)node.getGraph()).getRealizer(node);

    // The id is the node's current index, so ids run from 0 and match the node order at the time
    // of writing.
    encoder.addAttribute("id", node.index());
    encoder.addAttribute("label", nodeRealizer.getLabelText());
    if (realizerEncoder != null) {
      encoder.beginSection("graphics");
        realizerEncoder.encode(nodeRealizer, encoder);
      encoder.endSection();
    }
    if (labelEncoder != null) {
      // One LabelGraphics section is written per label, so a realizer with no labels writes none.
      for (int i = 0; i < nodeRealizer.labelCount(); i++) {
        encoder.beginSection("LabelGraphics");
          labelEncoder.encode(nodeRealizer.getLabel(i), encoder);
        encoder.endSection();
      }
    }
  }

  public ObjectEncoder getLabelEncoder() {
    return labelEncoder;
  }

  public void setLabelEncoder(ObjectEncoder labelEncoder) {
    this.labelEncoder = labelEncoder;
  }

  public ObjectEncoder getRealizerEncoder() {
    return realizerEncoder;
  }

  public void setRealizerEncoder(ObjectEncoder realizerEncoder) {
    this.realizerEncoder = realizerEncoder;
  }
}
