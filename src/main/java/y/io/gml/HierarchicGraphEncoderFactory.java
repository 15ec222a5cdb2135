/*
 * Each call wires one level: the HierarchicGraphObjectEncoder it returns is shared by the node,
 * edge and inter-edge encoders, and the factory passes itself to the node encoder so folder nodes
 * get nested chains with this level as parent. The same attribute encoders serve every level.
 */
package y.io.gml;

/**
 * Builds the encoder chain for one graph of a hierarchy: a HierarchicGraphObjectEncoder around a
 * GraphObjectEncoder whose node encoder adds the inner graph of each folder node (through a new
 * chain from this factory) and whose edge encoder collects the inter-edges, which are then written
 * as interedge sections.
 */
public class HierarchicGraphEncoderFactory {
  private ObjectEncoder nodeEncoder;
  private ObjectEncoder edgeEncoder;

  /**
   * @param nodeEncoder writes the attributes of each node, or null
   * @param edgeEncoder writes the attributes of each edge, or null
   */
  public HierarchicGraphEncoderFactory(ObjectEncoder nodeEncoder, ObjectEncoder edgeEncoder) {
    this.nodeEncoder = nodeEncoder;
    this.edgeEncoder = edgeEncoder;
  }

  /**
   * parent is null for the top-level graph.
   */
  public ObjectEncoder createGraphEncoder(HierarchicGraphObjectEncoder parent) {
    HierarchicGraphObjectEncoder hge = new HierarchicGraphObjectEncoder(parent);
    hge.setGraphEncoder(new GraphObjectEncoder(
        new HierarchyNodeObjectEncoder(nodeEncoder, hge, this),
        new HierarchyEdgeObjectEncoder(edgeEncoder, hge)));
    hge.setInterEdgeEncoder(new InterEdgeEncoder(hge));
    return hge;
  }
}
