/*
 * Rebuilds one edge from a GML "edge" section. The source and target attributes are looked up in
 * nodeMap, which is shared with whatever parsed the nodes. The "graphics" child supplies the
 * realizer and the "edgeAnchor" child supplies relative port positions. end creates the edge,
 * applies the realizer, the ports and the label, and records the edge under its id in edgeMap.
 */
package y.io.gml;

import java.util.Map;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.view.EdgeLabel;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.NodeRealizer;
import y.view.Port;

public class EdgeParser extends ItemParser {

  private Graph2D graph;
  private Map nodeMap;
  private Map edgeMap;

  private Edge edge;
  private EdgeGraphicsParser graphicsParser;
  private ItemParser anchorParser;
  private EdgeRealizer edgeRealizer;
  
  private YPoint sourcePoint;
  private YPoint targetPoint;
  private double sourceX;
  private double sourceY;
  private double targetX;
  private double targetY;

  
  public EdgeParser(Graph2D graph, Map nodeMap, Map edgeMap) {
    super();
    this.graph = graph;
    this.nodeMap = nodeMap;
    this.edgeMap = edgeMap;

    anchorParser = new ItemParser();
    
    graphicsParser = new EdgeGraphicsParser();
    addChild("graphics", graphicsParser);
    addChild("edgeAnchor", anchorParser);
  }
  
  /* (non-Javadoc)
   * @see y.io.gml.ItemParser#begin()
   */
  public void begin() {
    super.begin();
    edgeRealizer = null;
    edge = null;
    sourcePoint = null;
    targetPoint = null;
    // These resets stop the realizer, anchors and edge of one edge from carrying over into the
    // next edge parsed by this reused instance.
    targetX = targetY = sourceX = sourceY = 0.0d;
  }

  /* (non-Javadoc)
   * @see y.io.gml.ItemParser#childFinished(y.io.gml.ItemParser)
   */
  public void childFinished(ItemParser child) {
    if (child == graphicsParser) {
      edgeRealizer = graphicsParser.getEdgeRealizer();
    } else if (child == anchorParser) {
      sourceX = anchorParser.getDouble("xSource");
      sourceY = anchorParser.getDouble("ySource");
      targetX = anchorParser.getDouble("xTarget");
      targetY = anchorParser.getDouble("yTarget");
    }
  }

  /* (non-Javadoc)
   * @see y.io.gml.ItemParser#end()
   */
  public void end() {
    Node source = (Node) nodeMap.get(attributes.get("source"));
    Node target = (Node) nodeMap.get(attributes.get("target"));
    // If either node id has no mapping, no edge is created and getItem returns null for this
    // section.
    if (source != null && target != null) {
      Edge e = graph.createEdge(source, target);
      edge = e;
      Object id = attributes.get("id");

      // Ports and the label are applied only when a graphics section produced a realizer. Without
      // one the edge keeps the graph's default realizer and the label attribute is dropped.
      if (edgeRealizer != null) {
        graph.setRealizer(e, edgeRealizer);
      
        NodeRealizer sourceRealizer = graph.getRealizer(e.source());
        NodeRealizer targetRealizer = graph.getRealizer(e.target());
        
        // This reverses the scaling in EdgeObjectEncoder: an xSource of 0.5 on a node 40 wide
        // gives a port offset of 0.5*40/2 = 10. Both values 0 mean no anchor, and the default port
        // is kept.
        if (sourceX != 0.0d || sourceY != 0.0d)
            edgeRealizer.setSourcePort(new Port((sourceX*sourceRealizer.getWidth())/2.0d, (sourceY*sourceRealizer.getHeight())/2.0d));
        if (targetX != 0.0d || targetY != 0.0d)
          edgeRealizer.setTargetPort(new Port((targetX*targetRealizer.getWidth())/2.0d, (targetY*targetRealizer.getHeight())/2.0d));

          String label = (String) attributes.get("label");
        if (label != null) {
          edgeRealizer.addLabel(new EdgeLabel(label));
        }

      }
      // The id is recorded even when no realizer was parsed, so later references can still find
      // the edge.
      if (id != null) {
        edgeMap.put(id, e);
      }
    }
  }

  /* (non-Javadoc)
   * @see y.io.gml.ItemParser#getItem()
   */
  public Object getItem() {
    return edge;
  }

}
