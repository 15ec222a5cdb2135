/*
 * Encodes a graph that may carry a HierarchyManager. It marks the graph as hierarchic, delegates
 * the contents to graphEncoder, and then writes the collected inter-edges as "interedge" sections.
 * interEdgeList is the shared state. It is cleared at the start and filled during graphEncoder's
 * run by HierarchyEdgeObjectEncoder through getInterEdgeList, so all inter-edges follow the
 * regular graph content.
 */
package y.io.gml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Graph;
import y.base.Node;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

public class HierarchicGraphObjectEncoder implements ObjectEncoder{
  private ObjectEncoder graphEncoder;
  private ObjectEncoder interEdgeEncoder;
  private List interEdgeList;
  private HierarchicGraphObjectEncoder parentEncoder;
  
  public HierarchicGraphObjectEncoder(HierarchicGraphObjectEncoder parentEncoder) {
    this(null, null, parentEncoder);
  }
  
  public HierarchicGraphObjectEncoder(ObjectEncoder graphEncoder, ObjectEncoder interEdgeEncoder, HierarchicGraphObjectEncoder parentEncoder) {
    this.parentEncoder = parentEncoder;
    this.graphEncoder = graphEncoder;
    this.interEdgeEncoder = interEdgeEncoder;
    this.interEdgeList = new ArrayList(20);
   }
  
  public void encode(Object object, GMLEncoder encoder) throws IOException {
    // Clearing first keeps inter-edges from an earlier encode from being written again.
    interEdgeList.clear();
    Graph2D graph = (Graph2D)object;
    HierarchyManager hm = HierarchyManager.getInstance(graph);
    
    if (hm!=null) {
        encoder.addAttribute("hierarchic",1);
    }
    if (graphEncoder!=null) {
        graphEncoder.encode(object,encoder);
    }
    // The list is read only after graphEncoder has finished, because that run is what fills it.
    if (interEdgeEncoder != null) {
        for (Iterator it=interEdgeList.iterator();it.hasNext();) {
            encoder.beginSection("interedge");
              InterEdge ie = (InterEdge)it.next();
              interEdgeEncoder.encode(ie,encoder);
            encoder.endSection();
        }
    }
    
  }
  
  public ObjectEncoder getInterEdgeEncoder() {
    return interEdgeEncoder;
  }

  public void setInterEdgeEncoder(ObjectEncoder nodeEncoder) {
    this.interEdgeEncoder = nodeEncoder;
  }

  public List getInterEdgeList() {
    return interEdgeList;
  }
    
  /**
   * Builds a colon-separated path of node indices by walking up through parent graphs until
   * reaching graph, putting each anchor node's index in front. A node with index 3 in an inner
   * graph whose anchor node has index 7 in graph gives "7:3". A node directly in graph gives just
   * its own index.
   */
  public String createNodeReference(Graph graph, Node node, HierarchyManager hierarchyManager) {
    Graph g = node.getGraph();
    String nodeReference = Integer.toString(node.index());
    for (;g!=graph; g=hierarchyManager.getParentGraph(g)) {
      Node nprime = hierarchyManager.getAnchorNode(g);
      nodeReference = 
        Integer.toString(nprime.index())+
        ":"+
        nodeReference;
    }
    
    return nodeReference;
  }
  
  /**
   * @return Returns the graphEncoder.
   */
  public ObjectEncoder getGraphEncoder() {
    return graphEncoder;
  }
  /**
   * @param graphEncoder The graphEncoder to set.
   */
  public void setGraphEncoder(ObjectEncoder graphEncoder) {
    this.graphEncoder = graphEncoder;
  }
}
