/*
 * Wraps another edge encoder to record inter-edges of a hierarchy. When the edge is an inter-edge,
 * it builds an InterEdge from path references to the real source and target and the edge index. It
 * adds that InterEdge to the hierarchic encoder's list and writes the index as the edge's id. The
 * wrapped encoder runs in every case.
 */
package y.io.gml;

import java.io.IOException;

import y.base.Edge;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

public class HierarchyEdgeObjectEncoder implements ObjectEncoder {

  private ObjectEncoder wrappedEncoder;
  private HierarchicGraphObjectEncoder hierarchicEncoder;
  
  public HierarchyEdgeObjectEncoder(ObjectEncoder wrappedEncoder, HierarchicGraphObjectEncoder hierarchicEncoder) {
    this.wrappedEncoder = wrappedEncoder;
    this.hierarchicEncoder = hierarchicEncoder;
  }
  
  public void encode(Object object, GMLEncoder encoder) throws IOException {
    Edge edge = (Edge) object;
    Graph2D graph = (Graph2D) edge.getGraph();
    HierarchyManager hierarchyManager = HierarchyManager.getInstance(graph);
    //determine if this edge is an inter-edge and if so
    //compute the source and target node references.
    if (hierarchyManager!=null && hierarchyManager.isInterEdge(edge)) {
      String sourceRef = hierarchicEncoder.createNodeReference(graph, hierarchyManager.getRealSource(edge), hierarchyManager);
      String targetRef = hierarchicEncoder.createNodeReference(graph, hierarchyManager.getRealTarget(edge), hierarchyManager);
      int index = edge.index();
      InterEdge ie = new InterEdge(sourceRef, targetRef,index);
      // The id matches the representative index stored in the InterEdge, which InterEdgeEncoder
      // later writes, so the two can be tied together.
      encoder.addAttribute("id", index);
      hierarchicEncoder.getInterEdgeList().add(ie);
    }
    if (wrappedEncoder != null) wrappedEncoder.encode(object, encoder);
  }
}
