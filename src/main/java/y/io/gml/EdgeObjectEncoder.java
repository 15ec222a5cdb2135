/*
 * Writes one edge of a Graph2D as GML attributes. It writes the indices of the source and target
 * nodes and the text of the first label. When a realizer encoder is set, it adds a nested
 * "graphics" section. When either port has an offset, it adds an "edgeAnchor" section whose values
 * are the offsets scaled to the size of the node.
 */
package y.io.gml;

import java.io.IOException;

import y.base.Edge;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.NodeRealizer;
import y.view.Port;

public class EdgeObjectEncoder implements ObjectEncoder {

  private ObjectEncoder realizerEncoder;

  private ObjectEncoder labelEncoder;

  /**
   * Creates a new Instance of EdgeObjectEncoder
   */
  public EdgeObjectEncoder() {
    this(null, null);
  }
  
  public EdgeObjectEncoder(ObjectEncoder realizerEncoder, ObjectEncoder labelEncoder) {
    this.realizerEncoder = realizerEncoder;
    this.labelEncoder = labelEncoder;
  }
  
  /* (non-Javadoc)
   * @see y.io.gml.ObjectEncoder#encode(java.lang.Object, y.io.gml.GMLEncoder)
   */
  public void encode(Object object, GMLEncoder encoder) throws IOException {
    Edge edge = (Edge) object;
    
    Graph2D graph = (Graph2D) edge.getGraph();
    EdgeRealizer er = graph.getRealizer(edge);
    
    //prepare common attributes

    encoder.addAttribute("source", edge.source().index());
    encoder.addAttribute("target", edge.target().index());
    
    // Only the first label is written, and an edge with no labels gets no label attribute.
    if (er.labelCount() > 0)
      encoder.addAttribute("label", er.getLabel(0).getText());

    // With the no-argument constructor both encoders are null, so no graphics section is written.
    if (realizerEncoder != null) {
      encoder.beginSection("graphics");
      realizerEncoder.encode(er, encoder);
      encoder.endSection();
    }
    
    boolean anchored = false;
    Port port = er.getTargetPort();
    // An offset in either direction on either port is enough to make the edge count as anchored.
    anchored |= (port.getOffsetX() != 0.0d || port.getOffsetY() != 0.0d);
    port = er.getSourcePort();
    anchored |= (port.getOffsetX() != 0.0d || port.getOffsetY() != 0.0d);

    if (anchored) {
      // we have to handle anchors
      NodeRealizer sr = graph.getRealizer(edge.source());
      NodeRealizer tr = graph.getRealizer(edge.target());
      
      encoder.beginSection("edgeAnchor");

      // port still refers to the source port here. Each nonzero offset is written as a fraction of
      // half the node size, so an offset of 10 on a node 40 wide gives 10*2/40 = 0.5. A zero
      // component is left out.
      if (port.getOffsetX() != 0.0d)
        encoder.addAttribute("xSource", (float)((port.getOffsetX()*2)/sr.getWidth()));
      if (port.getOffsetY() != 0.0d)
        encoder.addAttribute("ySource", (float)((port.getOffsetY()*2)/sr.getHeight()));
      
      // Reading the target port again is needed because port was switched to the source port
      // above.
      port = er.getTargetPort();
      if (port.getOffsetX() != 0.0d)
        encoder.addAttribute("xTarget", (float)((port.getOffsetX()*2)/tr.getWidth()));
      if (port.getOffsetY() != 0.0d)
        encoder.addAttribute("yTarget", (float)((port.getOffsetY()*2)/tr.getHeight()));
      
      encoder.endSection();
    }
  }

  /**
   * @return Returns the labelEncoder.
   */
  public ObjectEncoder getLabelEncoder() {
    return labelEncoder;
  }
  
  /**
   * @param labelEncoder The labelEncoder to set.
   */
  public void setLabelEncoder(ObjectEncoder labelEncoder) {
    this.labelEncoder = labelEncoder;
  }
  
  /**
   * @return Returns the realizerEncoder.
   */
  public ObjectEncoder getRealizerEncoder() {
    return realizerEncoder;
  }
  
  /**
   * @param realizerEncoder The realizerEncoder to set.
   */
  public void setRealizerEncoder(ObjectEncoder realizerEncoder) {
    this.realizerEncoder = realizerEncoder;
  }
}
