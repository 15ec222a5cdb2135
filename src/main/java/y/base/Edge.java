/*
 * Edge objects carry their ends, their graph and a cached index; Graph links and unlinks them into
 * its edge chain and, through the four link fields, into the source's out-list and the target's
 * in-list.
 */
package y.base;

/**
 * A directed edge of a {@link Graph}. Besides its place in the graph's edge chain, it is linked
 * into the out-list of its source and the in-list of its target.
 */
public class Edge extends ChainItem {
  Graph graph;
  Node source;
  Node target;
  int index;
  /** The graph's map count when this item last left it. */
  int leftAt;

  Edge nextOut;
  Edge prevOut;
  Edge nextIn;
  Edge prevIn;

  /**
   * Creates an edge from v to w and inserts it into g. It goes into v's out-list next to e1 and
   * into w's in-list next to e2: d1 and d2 are {@link Graph#BEFORE} or {@link Graph#AFTER}; a null
   * anchor appends.
   */
  protected Edge(Graph g, Node v, Edge e1, Node w, Edge e2, int d1, int d2) {
    // The item's map slots are sized to the graph's current edge-map capacity before it is linked.
    super(g.edgeMaps.capacity);
    source = v;
    target = w;
    // Source and target are set first because registerEdge links the edge into their adjacency
    // lists, then fires EDGE_CREATION.
    g.registerEdge(this, e1, e2, d1, d2);
  }

  /**
   * Creates an edge of the same kind in graph g between the given nodes.
   */
  public Edge createCopy(Graph g, Node source, Node target) {
    return new Edge(g, source, null, target, null, Graph.AFTER, Graph.AFTER);
  }

  /**
   * Called when this edge has been put back into its graph after a removal.
   */
  protected void onReinsert() {
  }

  public Node source() {
    return source;
  }

  public Node target() {
    return target;
  }

  public Node opposite(Node n) {
    return n == source ? target : source;
  }

  public int index() {
    // Removals only mark indices dirty; the first index query after one renumbers all edges in
    // chain order. A hidden or removed edge returns its old index.
    if (graph != null && graph.edgeIndicesDirty) {
      graph.renumberEdges();
    }
    return index;
  }

  /**
   * The graph of this edge, or null when the edge is hidden or removed.
   */
  public Graph getGraph() {
    return graph;
  }

  public boolean isSelfLoop() {
    return source == target;
  }

  public Edge nextOutEdge() {
    return nextOut;
  }

  public Edge nextInEdge() {
    return nextIn;
  }

  public String toString() {
    return "[" + source + "->" + target + "]";
  }
}
