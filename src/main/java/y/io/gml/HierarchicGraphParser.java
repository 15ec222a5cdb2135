/*
 * Extends GraphParser with folder-node and interedge handling; one instance serves one graph
 * level, and each folder node gets a new HierarchicGraphParser for its inner graph, so nesting can
 * go to any depth. The shared id2Node map lets the edge and interedge parsers resolve ids of plain
 * and folder nodes alike.
 */
package y.io.gml;

import java.util.HashMap;
import java.util.Map;

import y.base.Node;
import y.view.Graph2D;
import y.view.NodeRealizer;
import y.view.hierarchy.HierarchyManager;

/**
 * Reads a graph section with its node and edge sections. A node section that holds a nested graph
 * section becomes a folder node whose inner graph is read by a parser of its own; interedge
 * sections, which follow the edges, make edges of this graph inter-edges. The graph gets a
 * HierarchyManager when the section says "hierarchic 1" or holds a folder node.
 */
public class HierarchicGraphParser extends GraphParser {
  /** id of each folder node read so far to the parser of its inner graph */
  protected Map folderNodeId2Parser = new HashMap();

  public HierarchicGraphParser(Graph2D graph) {
    super(graph);
    // addChild puts into a map by key, so these replace any parsers the superclass registered
    // under "node" and "edge".
    addChild("node", new FolderNodeParser());
    addChild("edge", new EdgeParser(graph, id2Node, id2Edge));
    addChild("interedge", new InterEdgeParser(graph, id2Node, this));
  }

  public void attribute(String key, int value) {
    super.attribute(key, value);
    // The result is not needed; the call creates a HierarchyManager when the graph has none.
    if ("hierarchic".equals(key) && value != 0) {
      getHierarchyManager();
    }
  }

  private HierarchyManager getHierarchyManager() {
    HierarchyManager hm = HierarchyManager.getInstance(graph);
    // An existing manager is reused, so repeated calls create no second one.
    return hm != null ? hm : new HierarchyManager(graph);
  }

  /**
   * When a nested graph section starts, the folder node is created at once (as the hierarchy's
   * graph factory makes folder nodes), so that the nodes of the inner graph are added to a graph
   * the hierarchy knows. At the end of the node section, the folder node takes the read geometry,
   * fill color and label instead of a new node being created.
   */
  class FolderNodeParser extends NodeParser {
    private Node folder;
    private HierarchicGraphParser innerParser;

    FolderNodeParser() {
      super(HierarchicGraphParser.this.graph, HierarchicGraphParser.this.id2Node);
    }

    public void begin() {
      super.begin();
      folder = null;
      innerParser = null;
    }

    public ItemParser getChild(String key) {
      if (!"graph".equals(key)) {
        return super.getChild(key);
      }
      // The folder is made once per node section; a second nested graph section in the same node
      // reuses the inner parser and so adds to the same inner graph.
      if (folder == null) {
        HierarchyManager hm = getHierarchyManager();
        folder = hm.createFolderNode(graph);
        Graph2D inner = (Graph2D) hm.getInnerGraph(folder);
        // The inner graph gets the outer URL so that relative paths inside it resolve against the
        // same file.
        inner.setURL(graph.getURL());
        innerParser = new HierarchicGraphParser(inner);
      }
      return innerParser;
    }

    public void end() {
      // A node without a nested graph is built by NodeParser as usual.
      if (folder == null) {
        super.end();
        return;
      }
      if (nr != null) {
        NodeRealizer fr = graph.getRealizer(folder);
        // The size is set before the center, so the read center is the last value applied.
        fr.setSize(nr.getWidth(), nr.getHeight());
        fr.setCenter(nr.getCenterX(), nr.getCenterY());
        fr.setFillColor(nr.getFillColor());
        // nr is pointed at the folder's realizer so that the label handling that follows applies
        // to the folder node.
        nr = fr;
        handleLabels();
      }
      Object id = attributes.get("id");
      // A folder without an id is missing from id2Node, so no edge can name it.
      if (id != null) {
        id2Node.put(id, folder);
        folderNodeId2Parser.put(id, innerParser);
      }
    }

    public Object getItem() {
      return folder != null ? folder : super.getItem();
    }
  }
}
