/*
 * Removes nodes and edges from a graph temporarily through Graph.hide and keeps lists of what it
 * removed, so unhideAll can put them back. Instance methods record every element they hide. The
 * static hideSubgraph and unhideSubgraph work on a given edge set and record nothing. An element
 * is hidden only while it belongs to the graph, so hiding it a second time records nothing.
 */
package y.util;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Hides nodes and edges of a graph and remembers them, so that {@link #unhideAll()} can restore
 * them.
 */
public class GraphHider {
  private final Graph graph;
  private final NodeList hiddenNodes = new NodeList();
  private final EdgeList hiddenEdges = new EdgeList();

  public GraphHider(Graph graph) {
    this.graph = graph;
  }

  public void hide(Edge e) {
    if (e.getGraph() == graph) {
      graph.hide(e);
      hiddenEdges.add(e);
    }
  }

  /**
   * Hides the node together with its edges.
   */
  public void hide(Node v) {
    if (v.getGraph() == graph) {
      // The edges are copied into a new list first, because hiding them changes the adjacency
      // being walked.
      for (EdgeCursor ec = new EdgeList(v.edges()).edges(); ec.ok(); ec.next()) {
        hide(ec.edge());
      }
      graph.hide(v);
      hiddenNodes.add(v);
    }
  }

  public void hideAll() {
    // Edges go first, so that hiding each node afterwards finds none of its edges left.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      hide(nc.node());
    }
  }

  /**
   * Puts back everything this hider hid and that is still hidden: nodes first, then edges.
   */
  public void unhideAll() {
    // Nodes come back before edges, because an edge can be restored only when both of its ends are
    // in the graph.
    for (NodeCursor nc = hiddenNodes.nodes(); nc.ok(); nc.next()) {
      // The test skips anything that is already back in the graph.
      if (nc.node().getGraph() == null) {
        graph.unhide(nc.node());
      }
    }
    for (EdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
      if (ec.edge().getGraph() == null) {
        graph.unhide(ec.edge());
      }
    }
    hiddenNodes.clear();
    hiddenEdges.clear();
  }

  /**
   * Hides self-loops and all but one edge between each pair of nodes, whatever their direction.
   */
  public void simplifyGraph() {
    // last[w] holds the node whose edge list last reached w, indexed by node index. At v with
    // edges v->w and w->v, the first edge is kept and sets last[w] = v; the second finds last[w]
    // == v and is hidden.
    Node[] last = new Node[graph.nodeCount()];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      for (EdgeCursor ec = new EdgeList(v.edges()).edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // An edge hidden earlier, while its other end was scanned, is skipped.
        if (e.getGraph() != graph) {
          continue;
        }
        Node w = e.opposite(v);
        if (w == v || last[w.index()] == v) {
          hide(e);
        } else {
          last[w.index()] = v;
        }
      }
    }
  }

  /**
   * Hides the edges and their end nodes.
   */
  public static void hideSubgraph(Graph graph, EdgeCursor edges) {
    // All edges are hidden in a first pass and the end nodes in a second; toFirst rewinds the
    // shared cursor for each pass.
    for (edges.toFirst(); edges.ok(); edges.next()) {
      Edge e = edges.edge();
      if (e.getGraph() == graph) {
        graph.hide(e);
      }
    }
    for (edges.toFirst(); edges.ok(); edges.next()) {
      Edge e = edges.edge();
      if (e.source().getGraph() == graph) {
        graph.hide(e.source());
      }
      if (e.target().getGraph() == graph) {
        graph.hide(e.target());
      }
    }
  }

  /**
   * Puts back the edges and their end nodes.
   */
  public static void unhideSubgraph(Graph graph, EdgeCursor edges) {
    // The reverse of hideSubgraph: end nodes come back before the edges that need them.
    for (edges.toFirst(); edges.ok(); edges.next()) {
      Edge e = edges.edge();
      if (e.source().getGraph() == null) {
        graph.unhide(e.source());
      }
      if (e.target().getGraph() == null) {
        graph.unhide(e.target());
      }
    }
    for (edges.toFirst(); edges.ok(); edges.next()) {
      if (edges.edge().getGraph() == null) {
        graph.unhide(edges.edge());
      }
    }
  }
}
