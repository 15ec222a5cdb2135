/*
 * Keeps each node's incident edges in two doubly linked lists, out-edges and in-edges, each with
 * its own head, tail and degree count. Graph code keeps the lists in step through linkOut, linkIn,
 * unlinkOut and unlinkIn, and the sort methods rebuild a list with the same link step.
 * AdjacencyCursor reads these lists live on every step, so its cursors always show the current
 * links.
 */
package y.base;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A node of a {@link Graph}. It keeps the lists of its outgoing and incoming edges.
 */
public class Node extends ChainItem {
  private static final int OUT = 0;
  private static final int IN = 1;
  private static final int ALL = 2;

  Graph graph;
  /**
   * Position among the graph's nodes; it is valid only after the graph's lazy renumbering, so read
   * it through index().
   */
  int index;
  /** The graph's map count when this item last left it. */
  int leftAt;

  Edge firstOut;
  Edge lastOut;
  Edge firstIn;
  Edge lastIn;
  int outDegree;
  int inDegree;

  Node(Graph g) {
    super(g.nodeMaps.capacity);
  }

  public int index() {
    // The graph sets a dirty flag instead of renumbering on every change, and the first index()
    // call afterwards renumbers all nodes. A node without a graph returns its stored index
    // unchanged.
    if (graph != null && graph.nodeIndicesDirty) {
      graph.renumberNodes();
    }
    return index;
  }

  /**
   * The graph of this node, or null when the node is hidden or removed.
   */
  public Graph getGraph() {
    return graph;
  }

  public int degree() {
    return inDegree + outDegree;
  }

  public int inDegree() {
    return inDegree;
  }

  public int outDegree() {
    return outDegree;
  }

  public Edge firstOutEdge() {
    return firstOut;
  }

  public Edge firstInEdge() {
    return firstIn;
  }

  public Edge lastInEdge() {
    return lastIn;
  }

  /**
   * All edges at this node: the outgoing ones, then the incoming ones. A self-loop appears twice.
   */
  public EdgeCursor edges() {
    return new AdjacencyCursor(ALL, false);
  }

  public EdgeCursor outEdges() {
    return new AdjacencyCursor(OUT, false);
  }

  public EdgeCursor inEdges() {
    return new AdjacencyCursor(IN, false);
  }

  public NodeCursor successors() {
    return new AdjacencyCursor(OUT, true);
  }

  public NodeCursor predecessors() {
    return new AdjacencyCursor(IN, true);
  }

  public NodeCursor neighbors() {
    return new AdjacencyCursor(ALL, true);
  }

  /**
   * An edge between this node and the other one, in either direction, or null.
   */
  public Edge getEdge(Node other) {
    // Outgoing edges are tried first, so when edges run both ways the outgoing one is returned;
    // each search is linear in the degree.
    Edge e = getEdgeTo(other);
    return e != null ? e : getEdgeFrom(other);
  }

  /**
   * An edge from this node to the target, or null.
   */
  public Edge getEdgeTo(Node target) {
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      if (e.target == target) {
        return e;
      }
    }
    return null;
  }

  /**
   * An edge from the source to this node, or null.
   */
  public Edge getEdgeFrom(Node source) {
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      if (e.source == source) {
        return e;
      }
    }
    return null;
  }

  public void sortOutEdges(Comparator c) {
    // Copies the out-list into an array and sorts it. Arrays.sort on objects is stable, so edges
    // the comparator ties keep their old order. Only this out-list changes; the in-lists at the
    // targets keep their order.
    Edge[] edges = new Edge[outDegree];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      edges[i++] = e;
    }
    Arrays.sort(edges, c);
    // The list and count start empty again because each linkOut below appends after lastOut and
    // counts outDegree up, ending at its old value.
    firstOut = lastOut = null;
    outDegree = 0;
    for (i = 0; i < edges.length; i++) {
      linkOut(edges[i], null, Graph.AFTER);
    }
  }

  public void sortInEdges(Comparator c) {
    Edge[] edges = new Edge[inDegree];
    int i = 0;
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      edges[i++] = e;
    }
    Arrays.sort(edges, c);
    firstIn = lastIn = null;
    inDegree = 0;
    for (i = 0; i < edges.length; i++) {
      linkIn(edges[i], null, Graph.AFTER);
    }
  }

  /**
   * Links e into the out-list next to the anchor; a null anchor appends.
   */
  void linkOut(Edge e, Edge anchor, int placement) {
    // A null anchor means append after the current tail, and the placement argument is then
    // ignored.
    if (anchor == null) {
      anchor = lastOut;
      placement = Graph.AFTER;
    }
    if (anchor == null) {
      e.prevOut = e.nextOut = null;
      firstOut = lastOut = e;
    } else if (placement == Graph.BEFORE) {
      // Example: with list A, B, linkOut(e, B, BEFORE) gives A, e, B; inserting before the head
      // also moves firstOut.
      e.prevOut = anchor.prevOut;
      e.nextOut = anchor;
      if (anchor.prevOut != null) {
        anchor.prevOut.nextOut = e;
      } else {
        firstOut = e;
      }
      anchor.prevOut = e;
    } else {
      e.nextOut = anchor.nextOut;
      e.prevOut = anchor;
      if (anchor.nextOut != null) {
        anchor.nextOut.prevOut = e;
      } else {
        lastOut = e;
      }
      anchor.nextOut = e;
    }
    // Nothing checks that e is in no out-list or that the anchor is in this one; both are
    // preconditions.
    outDegree++;
  }

  void linkIn(Edge e, Edge anchor, int placement) {
    if (anchor == null) {
      anchor = lastIn;
      placement = Graph.AFTER;
    }
    if (anchor == null) {
      e.prevIn = e.nextIn = null;
      firstIn = lastIn = e;
    } else if (placement == Graph.BEFORE) {
      e.prevIn = anchor.prevIn;
      e.nextIn = anchor;
      if (anchor.prevIn != null) {
        anchor.prevIn.nextIn = e;
      } else {
        firstIn = e;
      }
      anchor.prevIn = e;
    } else {
      e.nextIn = anchor.nextIn;
      e.prevIn = anchor;
      if (anchor.nextIn != null) {
        anchor.nextIn.prevIn = e;
      } else {
        lastIn = e;
      }
      anchor.nextIn = e;
    }
    inDegree++;
  }

  /**
   * Unlinks e from the out-list. Its own links stay, so a cursor standing on it can go on.
   */
  void unlinkOut(Edge e) {
    // Bridges e's neighbours over it, or moves the head or tail; e must be in this list, since
    // nothing checks it.
    if (e.prevOut != null) {
      e.prevOut.nextOut = e.nextOut;
    } else {
      firstOut = e.nextOut;
    }
    if (e.nextOut != null) {
      e.nextOut.prevOut = e.prevOut;
    } else {
      lastOut = e.prevOut;
    }
    outDegree--;
  }

  void unlinkIn(Edge e) {
    if (e.prevIn != null) {
      e.prevIn.nextIn = e.nextIn;
    } else {
      firstIn = e.nextIn;
    }
    if (e.nextIn != null) {
      e.nextIn.prevIn = e.prevIn;
    } else {
      lastIn = e.prevIn;
    }
    inDegree--;
  }

  public String toString() {
    return String.valueOf(index());
  }

  /**
   * Walks the out-list, the in-list or both, answering edges or the nodes at their other ends.
   */
  private class AdjacencyCursor implements EdgeCursor, NodeCursor {
    /**
     * kind picks the lists, and nodes says whether current() returns nodes. inPart records which
     * list edge was reached through, because a self-loop lies in both lists.
     */
    private final int kind;
    private final boolean nodes;
    private Edge edge;
    private boolean inPart;

    AdjacencyCursor(int kind, boolean nodes) {
      this.kind = kind;
      this.nodes = nodes;
      toFirst();
    }

    public boolean ok() {
      return edge != null;
    }

    /**
     * Call only while ok(), since edge is dereferenced. For ALL, running off the out-list
     * continues at firstIn.
     */
    public void next() {
      if (inPart) {
        edge = edge.nextIn;
      } else {
        edge = edge.nextOut;
        if (edge == null && kind == ALL) {
          inPart = true;
          edge = firstIn;
        }
      }
    }

    public void prev() {
      if (inPart) {
        edge = edge.prevIn;
        if (edge == null && kind == ALL) {
          inPart = false;
          edge = lastOut;
        }
      } else {
        edge = edge.prevOut;
      }
    }

    public void toFirst() {
      // For ALL the walk starts in the in-list only when there are no out-edges; with both lists
      // empty, edge is null and ok() is false.
      inPart = kind == IN || (kind == ALL && firstOut == null);
      edge = inPart ? firstIn : firstOut;
    }

    public void toLast() {
      inPart = kind == IN || (kind == ALL && lastIn != null);
      edge = inPart ? lastIn : lastOut;
    }

    public int size() {
      return kind == OUT ? outDegree : kind == IN ? inDegree : outDegree + inDegree;
    }

    public Object current() {
      return nodes ? (Object) node() : edge;
    }

    public Edge edge() {
      return edge;
    }

    public Node node() {
      // The other end is the source for an in-edge and the target for an out-edge; a self-loop
      // returns this node itself.
      return inPart ? edge.source : edge.target;
    }

    public void cyclicNext() {
      next();
      if (!ok()) {
        toFirst();
      }
    }

    public void cyclicPrev() {
      prev();
      if (!ok()) {
        toLast();
      }
    }
  }
}
