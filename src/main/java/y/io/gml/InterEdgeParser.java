/*
 * Turns a parsed GML inter-edge section into an inter-edge of the graph's hierarchy. When the
 * section ends, end() reads sourcePath, targetPath and representative, resolves both paths to
 * nodes through findNode, looks up the representative edge in the parser's id2Edge map, and hands
 * all three to HierarchyManager.convertToInterEdge. The converted edge is kept for getItem; it
 * stays unset when a path or the representative edge is missing or the graph has no
 * HierarchyManager. The edge and nodes must already be registered in the HierarchicGraphParser and
 * its folder parsers before end() runs.
 */
package y.io.gml;

import java.util.Map;

import y.base.Edge;
import y.base.Node;
import y.util.D;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

public class InterEdgeParser extends ItemParser {

  private Graph2D graph;
  private Map nodeMap;
  /**
   * Holds the converted edge; it is set only after convertToInterEdge has run.
   */
  private Edge edge;
  private HierarchicGraphParser parser;

  public InterEdgeParser(Graph2D graph, Map nodeMap, HierarchicGraphParser parser) {
    super();
    this.graph = graph;
    this.nodeMap = nodeMap;

    this.parser = parser;
  }

  public void end() {
    try {
      //search for the root entities
      String sourceNodeRootId = (String) attributes.get("sourcePath");
      String targetNodeRootId = (String) attributes.get("targetPath");
      // A missing representative yields -1, so the lookup below finds an edge only if one was
      // registered under -1.
      int edgeRootId = getInt("representative", -1);

      if (sourceNodeRootId == null || targetNodeRootId == null) {
        System.out.println("Could not find source or target for " + sourceNodeRootId + " and " + targetNodeRootId);
        return;
      }
      HierarchyManager manager = HierarchyManager.getInstance(graph);

      if (manager != null) {
        Node rootSource = null, rootTarget = null;

        rootSource = findNode(sourceNodeRootId, parser);
        rootTarget = findNode(targetNodeRootId, parser);

        Edge rootEdge = (Edge) parser.id2Edge.get(new Integer(edgeRootId));
        if (rootEdge == null) {
          D.bug(this, 2, "Did not find representative edge " + edgeRootId);
          System.out.println("Did not find representative edge " + edgeRootId);
          return;
        }

        manager.convertToInterEdge(rootEdge, rootSource, rootTarget);
        edge = rootEdge;

      }
    } catch (NumberFormatException e) {
      // A path segment or representative that is not an integer ends here, and no edge is
      // converted.
      D.show(e);
    }
  }

  /**
   * Resolves a path by walking folder parsers: for "3:7" the parser registered for folder node 3
   * resolves "7" in its own id2Node, and "3:7:2" descends one level more. A path without a colon
   * is looked up directly, and a missing folder parser gives null.
   */
  protected Node findNode(String id, HierarchicGraphParser parser) {
    int colonIndex = id.indexOf(':');
    if (colonIndex < 0) {
      Integer key = new Integer(id);
      return (Node) parser.id2Node.get(key);
    } else {
      // "folderId:rest" - resolve the rest in the parser of that folder node
      String parentId = id.substring(0, colonIndex);
      String rest = id.substring(colonIndex + 1);

      Integer key = new Integer(parentId);
      HierarchicGraphParser _parser = (HierarchicGraphParser) parser.folderNodeId2Parser.get(key);
      if (_parser == null) {
        D.bug(this, 2, "Did not find parser for node " + key + " in " + parser);
        return null;
      } else {
        return findNode(rest, _parser);
      }
    }
  }

  public Object getItem() {
    return edge;
  }

}
