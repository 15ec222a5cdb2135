/*
 * Produces a node order for circular layouts. nodes adds edges to make the graph connected and
 * biconnected unless the flags say it already is, runs buildSequence, then deletes those edges
 * again. buildSequence repeatedly hides a minimum-degree node while adding edges among its
 * neighbours. It then finds a long path in what remains once the edges among those neighbours are
 * taken away, and walks the path into a list. insertMissingNodes then fits each node the path
 * missed next to an already placed neighbour. The graph field is set by nodes and read by the
 * other methods, so they depend on it being called first.
 */
package y.layout.circular;

import y.algo.GraphConnectivity;
import y.algo.NodeSequencer;
import y.algo.Paths;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.DataProviderAdapter;
import y.util.GraphHider;
import util.priorityqueue.ListIntNodePQ;

class CircularNodeSequencer implements NodeSequencer {
  Graph graph;
  boolean connected = false;
  boolean biconnected = false;

  public CircularNodeSequencer() {}

  public NodeCursor nodes(Graph g) {
    this.graph = g;
    EdgeList el = new EdgeList();
    // The connectivity flags let callers skip the augmentation; each augmentation returns the
    // edges it created, collected in el so they can be deleted after sequencing.
    if (!isConnected()) {
      el = GraphConnectivity.makeConnected(graph);
    }
    if (!isBiconnected()) {
      el.splice(GraphConnectivity.makeBiconnected(graph));
    }
    NodeList nl = buildSequence();
    // Removing the augmentation edges restores the caller's graph; the sequence holds only nodes,
    // so it stays valid.
    while (!el.isEmpty()) {
      g.removeEdge(el.popEdge());
    }
    return nl.nodes();
  }

  public void setBiconnected(boolean b) {
    this.biconnected = b;
    if (!biconnected) {
	connected = false;
    }
  } 

  public boolean isConnected() {
    return connected;
  }

  public void setConnected(boolean b) {
    this.connected = b;
    // A graph that is not connected cannot be biconnected, so clearing this flag clears the
    // stronger one too.
    if (!connected) {
      biconnected = false;
    }
  } 

  public boolean isBiconnected() {
    return biconnected;
  }


  NodeList buildSequence() {
    // Fewer than three nodes need no reduction and are returned in graph order.
    if (graph.nodeCount() < 3) {
      return new NodeList(graph.nodes());
    }
    // f stamps the current neighbours of the removed node with k, b marks neighbours that already
    // touch another neighbour, and s marks edges this method created, so those are later deleted
    // rather than hidden.
    NodeMap f = graph.createNodeMap();
    NodeMap b = graph.createNodeMap();
    EdgeMap s = graph.createEdgeMap();
    
    //fill node prioritiy queue with comparision function for node degree
    ListIntNodePQ pq = new ListIntNodePQ(graph, new DegreeProvider(), 0, maxDegree(graph));
    int k = graph.nodeCount();
    EdgeList newEdges = new EdgeList();
    EdgeList insertedEdges = new EdgeList();
    GraphHider hider = new GraphHider(graph);
    // Each round takes the visible node of smallest current degree and hides it, stopping when
    // three nodes remain; k is both the count of visible nodes and a per-round stamp, so f values
    // from earlier rounds never match.
    while (k>3) {
      Node v = pq.popMinNode();
      Integer prio = new Integer(k);
      NodeCursor nc = v.neighbors();
      while (nc.ok()) {
        f.set(nc.node(), prio);
        b.setBool(nc.node(), false);
        nc.next();
      }

      // An out-edge whose target carries this round's stamp joins two neighbours of v; it is
      // recorded, and both ends are marked as covered.
      nc = v.neighbors();
      while (nc.ok()) {
        EdgeCursor ec = nc.node().outEdges();
        while (ec.ok()) {
          Edge e = ec.edge();
          if (f.getInt(e.target()) == k) {
            insertedEdges.add(e);
            b.setBool(e.source(), true);
            b.setBool(e.target(), true);
          }
          ec.next();
        }
        nc.next();
      }

      // The aim is deg(v)-1 edges among the neighbours. First, uncovered neighbours are paired off
      // with new edges; e.g. uncovered a, b, c gives edge a-b and leaves c as last.
      if (insertedEdges.size() < v.degree()-1) {
        Node last = null;
        nc = v.neighbors();
        while (nc.ok()) {
          Node i = nc.node();
          if (f.getInt(i) == k && b.getBool(i) == false) {
            if (last == null) {
              last = i;
            } else {
              Edge nue = graph.createEdge(last, i);
              s.setBool(nue, true);
              insertedEdges.add(nue);
              last = null;
            }
          }
          nc.next();
        }
        // A leftover neighbour is joined to the first other neighbour it is not yet adjacent to.
        if (last != null) {
          nc = v.neighbors();
          while (nc.ok()) {
            Node i = nc.node();
            if (i != last && i.getEdge(last) == null) {
              Edge nue = graph.createEdge(last, i);
              s.setBool(nue, true);
              insertedEdges.add(nue);
              break;
            }
            nc.next();
          }
        }

        // If still short, the neighbour of lowest degree becomes a hub and is joined to other
        // neighbours until the count reaches deg(v)-1.
        if (insertedEdges.size() < v.degree()-1) {
          int mindegree = Integer.MAX_VALUE;
          Node w = null;
          nc = v.neighbors();
          while (nc.ok()) {
            Node i = nc.node();
            if (i.degree() < mindegree) {
              w = i;
              mindegree = i.degree();
            }
            nc.next();
          }

          nc = v.neighbors();
          while (nc.ok()) {
            Node i = nc.node();
            if (w.getEdge(i) == null && w != i) {
              Edge nue = graph.createEdge(w, i);
              s.setBool(nue, true);
              insertedEdges.add(nue);
              if (insertedEdges.size() >= v.degree()-1) {
                break;
              }
            }
            nc.next();
          }
        }
      }

      // Priorities track degree among visible nodes: each neighbour loses its edge to v, and each
      // end of a created edge gains one, while recorded existing edges leave degrees unchanged.
      nc = v.neighbors();
      while (nc.ok()) {
        pq.decrementPriority(nc.node());
        nc.next();
      } 


      EdgeCursor newEdgeCursor = insertedEdges.edges();
      while (newEdgeCursor.ok()) {
        Edge e = newEdgeCursor.edge();
        if (s.getBool(e)) {
          pq.incrementPriority(e.source());
          pq.incrementPriority(e.target());
        }
        newEdgeCursor.next();
      } 

      // splice moves this round's edges into newEdges and empties insertedEdges for the next
      // round.
      newEdges.splice(insertedEdges);
      hider.hide(v);
      k--;
    }
    hider.unhideAll();
    pq.dispose();

    // An existing edge can be recorded in several rounds, so newEdges can hold duplicates; the
    // getGraph check skips an edge already removed or hidden. Created edges are deleted, recorded
    // original edges are hidden, and the long path is searched in the rest.
    EdgeCursor ec = newEdges.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      if (e.getGraph() != null) {
        if (s.getBool(e)) {
          graph.removeEdge(e);
        } else {
          graph.hide(e);
        }
      }
      ec.next();
    }

    EdgeList longPath = Paths.findLongPath(graph);
    NodeList ret = new NodeList();
    // The start node is the end of the first edge not shared with the second: for e0=(a,b) and
    // e1=(b,c), a matches neither end of e1, so the walk starts at a and then adds b and c.
    Edge e0 = (Edge) longPath.elementAt(0);
    Edge e1 = (Edge) longPath.elementAt(1);
	    
    Node pathNode = null;
    if (e0.source() == e1.source() || e0.source() == e1.target()) 
      pathNode = e0.target(); 
    else 
      pathNode = e0.source();

    ret.add(pathNode);
    EdgeCursor pathCursor = longPath.edges();
    while (pathCursor.ok()) {
      pathNode = pathCursor.edge().opposite(pathNode);
      ret.add(pathNode);
      pathCursor.next();
    } 


    // Hidden original edges come back; the getGraph test again guards against duplicates, and
    // created edges, already deleted, are skipped through s.
    EdgeCursor it = newEdges.edges();
    while (it.ok()) {
      Edge e = it.edge();
      if (!s.getBool(e) && e.getGraph() == null) {
        graph.unhide(e);
      }
      it.next();
    }

    graph.disposeNodeMap(b);
    graph.disposeEdgeMap(s);
    graph.disposeNodeMap(f);

    // The path can miss nodes; they are added to ret in place.
    insertMissingNodes(ret);

    return ret;
  }

  void insertMissingNodes(NodeList ret) {
    if (ret.size() < graph.nodeCount()) {
      // in maps each placed node to its cell in ret, so a neighbour's position in the list is
      // found directly.
      NodeMap in = graph.createNodeMap();
      ListCell lc = ret.firstCell();
      while (lc != null) {
        in.set((Node)lc.getInfo(), lc);
        lc = lc.succ();
      }
      // The priority is a node's count of placed neighbours; the second provider answers true only
      // for nodes not yet placed.
      ListIntNodePQ pncpq = new ListIntNodePQ(graph, new NeighborCountProvider(in), 0, ret.size(), new NeighborCountProvider(in));
      while (!pncpq.isEmpty()) {
        // The unplaced node with the most placed neighbours goes next. It is put beside its first
        // placed neighbour nnb: before nnb if it is also adjacent to nnb's cyclic predecessor, so
        // it lands between two of its neighbours, otherwise after nnb.
        Node n = pncpq.popMaxNode();
        NodeCursor nc = n.neighbors();
        while (nc.ok()) {
          Node nnb = nc.node();
          if (in.get(nnb) == null) {
            nc.next();
            continue;
          }
          ListCell ll = (ListCell) in.get(nnb);
          ListCell owncell = null;
          Node pred = (Node)ret.cyclicPred(ll).getInfo();
          if (n.getEdge(pred) != null) {
            owncell = ret.insertBefore(n, ll);
          } else {
            owncell = ret.insertAfter(n, ll);
          }
          in.set(n, owncell);
          break;
        }
        // Placing n gives each of its unplaced neighbours one more placed neighbour.
        nc = n.neighbors();
        while (nc.ok()) {
          Node nnb = nc.node();
          if (in.get(nnb) == null) {
            pncpq.incrementPriority(nnb);
          }
          nc.next();
        }
      }
      graph.disposeNodeMap(in);
      pncpq.dispose();
    }
  }


  /**
   * Upper bound for the degree queue; 0 for an empty graph.
   */
  int maxDegree(Graph g) {
    int ret = 0;
    NodeCursor nc = g.nodes();
    while (nc.ok()) {
      ret = Math.max(ret, nc.node().degree());
      nc.next();
    }
    return ret;
  }


  /**
   * getInt counts a node's neighbours already placed in the sequence; getBool is true while the
   * node itself is unplaced.
   */
  class NeighborCountProvider extends DataProviderAdapter {
    NodeMap placed;
    NeighborCountProvider(NodeMap placed) {
      this.placed = placed;
    }
    public int getInt(Object dataHolder) {
      int ret = 0;
      Node n = (Node) dataHolder;
      NodeCursor nc = n.neighbors();
      while (nc.ok()) {
        if (placed.get(nc.node()) != null) {
          ret++;
        }
        nc.next();
      }
      return ret;
    }
    public boolean getBool(Object dataHolder) {
      return placed.get((Node)dataHolder) == null;
    }
  }


  /**
   * Supplies each node's current degree as its initial queue priority.
   */
  static class DegreeProvider extends DataProviderAdapter {
    public int getInt(Object dataHolder) {
      return ((Node) dataHolder).degree();
    }
  }

}
