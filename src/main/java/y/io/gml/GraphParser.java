/*
 * Holds the graph being filled and two id maps for nodes and edges, which other parsers can reach
 * through the getters; getItem returns the graph passed in.
 */
package y.io.gml;

import java.util.HashMap;
import java.util.Map;

import y.view.Graph2D;

public class GraphParser extends ItemParser {
  protected Graph2D graph;
  protected Map id2Node;
  protected Map id2Edge;
  
  /** Creates a new instance of GraphParser */
  public GraphParser(Graph2D graph) {
    this.graph = graph;
    id2Node = new HashMap();
    id2Edge = new HashMap();
  }

  /* (non-Javadoc)
   * @see y.io.gml.ItemParser#getItem()
   */
  public Object getItem() {
    return graph;
  }

  public Map getId2Edge() {
    return id2Edge;
  }

  public Map getId2Node() {
    return id2Node;
  }
}
