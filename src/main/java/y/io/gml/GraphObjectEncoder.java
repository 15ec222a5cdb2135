package y.io.gml;

import java.io.IOException;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.view.Graph2D;

/**
 * Writes the graph attributes, then one "node" section per node and one "edge" section per edge.
 */
public class GraphObjectEncoder implements ObjectEncoder {

  private ObjectEncoder nodeEncoder;
  private ObjectEncoder edgeEncoder;

  
  /**
   * Creates a new Instance of GraphObjectEncoder
   */
  public GraphObjectEncoder() {
    this(null, null);
  }
  
  public GraphObjectEncoder(ObjectEncoder nodeEncoder, ObjectEncoder edgeEncoder) {
    this.nodeEncoder = nodeEncoder;
    this.edgeEncoder = edgeEncoder;
  }
  
  public void encode(Object object, GMLEncoder encoder) throws IOException {
    Graph2D graph = (Graph2D) object;
    
    // by default add attributes label and directed to the graph instance
    encoder.addAttribute("label", "");
    encoder.addAttribute("directed", 1);
    
    // All nodes are written before any edge. EdgeParser looks up source and target at the end of
    // each edge, so the nodes must already be read.
    if (nodeEncoder != null) {
      int index = 0;
      for (NodeCursor nc = graph.nodes(); nc.ok(); ++index, nc.next()) {
        Node node = nc.node();
        encoder.beginSection("node");
          nodeEncoder.encode(node, encoder);
        encoder.endSection();
      }
    }
    if (edgeEncoder != null) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        encoder.beginSection("edge");
          edgeEncoder.encode(edge, encoder);
        encoder.endSection();
      }
    }
  }

  /**
   * @return Returns the edgeEncoder.
   */
  public ObjectEncoder getEdgeEncoder() {
    return edgeEncoder;
  }
  /**
   * @param edgeEncoder The edgeEncoder to set.
   */
  public void setEdgeEncoder(ObjectEncoder edgeEncoder) {
    this.edgeEncoder = edgeEncoder;
  }
  /**
   * @return Returns the nodeEncoder.
   */
  public ObjectEncoder getNodeEncoder() {
    return nodeEncoder;
  }
  /**
   * @param nodeEncoder The nodeEncoder to set.
   */
  public void setNodeEncoder(ObjectEncoder nodeEncoder) {
    this.nodeEncoder = nodeEncoder;
  }
}
