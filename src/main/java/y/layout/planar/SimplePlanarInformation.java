/*
 * Stores a combinatorial embedding as per-edge records (face, reverse twin, inserted flag) held in
 * an edge map, together with the list of faces and a chosen outer face. calcFaces derives the
 * faces from the out-edge order of every node. calcOrdering does the inverse by sorting each
 * node's out-edges to match the faces. isPlanar checks that faces, orders and Euler's formula
 * agree. Twins must be linked with setReverse or createReverse before calcFaces runs, because the
 * face walk steps through each edge's reverse. Subclasses can supply richer edge records by
 * overriding createSimpleEdgeInfo.
 */
package y.layout.planar;

import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;

/**
 * A combinatorial embedding of a graph. Every edge has a reverse twin (edges created only to
 * serve as twins are marked inserted). The embedding is the cyclic order of each node's out-edges;
 * the faces follow from it: the face after an edge e is continued by the out-edge that follows
 * the reverse of e in the order of e's target. Each directed edge lies on exactly one face.
 */
public class SimplePlanarInformation {
  protected Graph graph;
  /**
   * Read and edited directly within the package, as EdgeInserter does when merging faces.
   */
  protected YList faceList;
  /**
   * Records are created on first lookup by getSimpleEdgeInfo, so an edge that was never looked up
   * has no entry.
   */
  private EdgeMap edgeInfo;
  private Face outerFace;

  public SimplePlanarInformation(Graph g) {
    this.graph = g;
    this.faceList = new YList();
    this.edgeInfo = g.createEdgeMap();
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Rebuilds the faces from the cyclic out-edge order. The outer face becomes the new face of the
   * first edge of the old outer face, if that edge is still in the graph.
   */
  public void calcFaces() {
    // The outer face is remembered through one of its edges, because all Face objects are replaced
    // below.
    Edge outerEdge = null;
    if (outerFace != null) {
      EdgeCursor ec = outerFace.edges();
      if (ec.ok() && ec.edge().getGraph() == graph) {
        outerEdge = ec.edge();
      }
    }
    faceList.clear();
    outerFace = null;
    // Maps each out-edge to the next in its node's order, wrapping from the last to the first:
    // out-edges a, b, c give a->b, b->c, c->a.
    EdgeMap succ = graph.createEdgeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Edge first = nc.node().firstOutEdge();
      for (Edge e = first; e != null; e = e.nextOutEdge()) {
        succ.set(e, e.nextOutEdge() != null ? e.nextOutEdge() : first);
      }
    }
    EdgeMap done = graph.createEdgeMap();
    // Each edge not yet marked starts a new face, and the walk marks every edge it takes, so each
    // directed edge joins exactly one face.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge start = ec.edge();
      if (done.getBool(start)) {
        continue;
      }
      Face f = new Face();
      Edge e = start;
      do {
        done.setBool(e, true);
        f.addEdge(e);
        getSimpleEdgeInfo(e).setFace(f);
        Edge r = getReverse(e);
        if (r == null) {
          throw new RuntimeException("Edge without reverse: " + e);
        }
        // Arriving at t through e = u->t, the walk takes r = t->u and moves on to the out-edge
        // that follows r around t, for example t->w.
        e = (Edge) succ.get(r);
      } while (e != start);
      faceList.add(f);
    }
    graph.disposeEdgeMap(done);
    graph.disposeEdgeMap(succ);
    if (outerEdge != null) {
      // faceOf now returns the rebuilt face that holds the remembered edge.
      outerFace = faceOf(outerEdge);
    }
  }

  /**
   * Rebuilds the cyclic out-edge order of every node from the faces, the inverse of
   * {@link #calcFaces()}.
   */
  public void calcOrdering() {
    // The successor map is recovered from the faces: if e is followed by f on a face, then f
    // follows reverse(e) around the node where e ends. This is the rule calcFaces uses, read
    // backwards.
    final EdgeMap succ = graph.createEdgeMap();
    for (FaceCursor fc = faces(); fc.ok(); fc.next()) {
      EdgeCursor ec = fc.face().edges();
      for (int i = ec.size(); i > 0; i--) {
        Edge e = ec.edge();
        ec.cyclicNext();
        succ.set(getReverse(e), ec.edge());
      }
    }
    final EdgeMap order = graph.createEdgeMap();
    Comparator c = new Comparator() {
      public int compare(Object o1, Object o2) {
        // Keys lie between 0 and Integer.MAX_VALUE, so this subtraction cannot overflow.
        return order.getInt(o1) - order.getInt(o2);
      }
    };
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Edge first = v.firstOutEdge();
      if (first == null) {
        continue;
      }
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        // Edges not reached from the first edge keep MAX_VALUE and sort to the end.
        order.setInt(ec.edge(), Integer.MAX_VALUE);
      }
      Edge e = first;
      int i = 0;
      // Numbers the edges 0, 1, 2, ... along the successor chain from the first out-edge. The walk
      // stops at an already numbered edge, at a missing successor, or at an edge leaving another
      // node.
      while (e != null && e.source() == v && order.getInt(e) == Integer.MAX_VALUE) {
        order.setInt(e, i++);
        e = (Edge) succ.get(e);
      }
      // Sorting by these numbers makes the out-edge order of v follow the faces.
      v.sortOutEdges(c);
    }
    graph.disposeEdgeMap(order);
    graph.disposeEdgeMap(succ);
  }

  public FaceCursor faces() {
    return new FaceCursorImpl(faceList.cursor());
  }

  public Face getOuterFace() {
    return outerFace;
  }

  public void setOuterFace(Face f) {
    this.outerFace = f;
  }

  /**
   * Returns whether an outer face is set that is still one of the current faces.
   */
  public boolean isOuterFaceSetCorrectly() {
    // A Face object dropped from faceList by calcFaces or by a merge is detected here as a stale
    // outer face.
    return outerFace != null && faceList.contains(outerFace);
  }

  public Face faceOf(Edge e) {
    return getSimpleEdgeInfo(e).getFace();
  }

  public Edge getReverse(Edge e) {
    return getSimpleEdgeInfo(e).getReverse();
  }

  /**
   * Makes e1 and e2 reverse twins of each other.
   */
  public void setReverse(Edge e1, Edge e2) {
    getSimpleEdgeInfo(e1).setReverse(e2);
    getSimpleEdgeInfo(e2).setReverse(e1);
  }

  /**
   * Creates the reverse twin of e, marks it inserted and links both.
   */
  public Edge createReverse(Edge e) {
    // The new edge runs from target to source and is flagged inserted, so it can be told apart
    // from the graph's own edges.
    Edge r = graph.createEdge(e.target(), e.source());
    markAsInsertedEdge(r);
    setReverse(e, r);
    return r;
  }

  public boolean isInsertedEdge(Edge e) {
    return getSimpleEdgeInfo(e).isInserted();
  }

  public void markAsInsertedEdge(Edge e) {
    getSimpleEdgeInfo(e).setInserted(true);
  }

  /**
   * Checks that the faces form a planar embedding: every edge has a reverse and lies on one face
   * whose edges join up; the faces induce one cyclic order around each node; and Euler's formula
   * V - E + F = 2 holds for every connected component (E counting edge pairs).
   */
  public boolean isPlanar() {
    EdgeMap succ = graph.createEdgeMap();
    try {
      // Union-find over node indices groups the nodes into connected components.
      int[] parent = new int[graph.nodeCount()];
      for (int i = 0; i < parent.length; i++) {
        parent[i] = i;
      }
      int faceEdges = 0;
      for (FaceCursor fc = faces(); fc.ok(); fc.next()) {
        EdgeCursor ec = fc.face().edges();
        for (int i = ec.size(); i > 0; i--) {
          Edge e = ec.edge();
          ec.cyclicNext();
          Edge r = getReverse(e);
          // Rejects an edge that is not in this graph, has no twin, is recorded on another face,
          // or does not end where the next boundary edge starts. Also rejects a second successor
          // for its reverse, which means the edge appears twice on the faces.
          if (e.getGraph() != graph || r == null || faceOf(e) != fc.face()
              || e.target() != ec.edge().source() || succ.get(r) != null) {
            return false;
          }
          succ.set(r, ec.edge());
          faceEdges++;
        }
      }
      // No duplicates were found above, so equal counts mean every graph edge appears on exactly
      // one face.
      if (faceEdges != graph.edgeCount()) {
        return false;
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        union(parent, e.source().index(), e.target().index());
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        Edge e = v.firstOutEdge();
        if (e == null) {
          continue;
        }
        int n = 0;
        Edge x = e;
        // Follows the successor cycle from v's first out-edge. It must close after exactly
        // outDegree steps, so that the faces give one rotation visiting every out-edge of v.
        do {
          x = (Edge) succ.get(x);
          n++;
        } while (x != e && n <= v.outDegree());
        if (x != e || n != v.outDegree()) {
          return false;
        }
      }
      // Euler per component: sum of (V - E + F) must be 2 for each component with edges
      int[] euler = new int[graph.nodeCount()];
      boolean[] hasEdges = new boolean[graph.nodeCount()];
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        euler[find(parent, nc.node().index())] += 2;
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        int c = find(parent, ec.edge().source().index());
        euler[c] -= 1;
        hasEdges[c] = true;
      }
      for (FaceCursor fc = faces(); fc.ok(); fc.next()) {
        // A face is counted in the component of the source of its first boundary edge.
        euler[find(parent, fc.face().edges().edge().source().index())] += 2;
      }
      for (int i = 0; i < euler.length; i++) {
        // Only component roots can have hasEdges set, so isolated nodes and indices that are not
        // roots are skipped.
        if (hasEdges[i] && euler[i] != 4) {
          return false;
        }
      }
      return true;
    } finally {
      graph.disposeEdgeMap(succ);
    }
  }

  private static int find(int[] parent, int i) {
    // Path halving: each step points i to its grandparent, which shortens later lookups.
    while (parent[i] != i) {
      parent[i] = parent[parent[i]];
      i = parent[i];
    }
    return i;
  }

  private static void union(int[] parent, int a, int b) {
    // Links the root of a under the root of b; no rank is kept.
    parent[find(parent, a)] = find(parent, b);
  }

  public void dispose() {
    graph.disposeEdgeMap(edgeInfo);
    faceList.clear();
    outerFace = null;
  }

  /**
   * Returns the information record of the edge, creating it on first use through
   * {@link #createSimpleEdgeInfo()}.
   */
  protected SimpleEdgeInfo getSimpleEdgeInfo(Edge e) {
    // A subclass that overrides createSimpleEdgeInfo gets its own record type here for every edge.
    SimpleEdgeInfo info = (SimpleEdgeInfo) edgeInfo.get(e);
    if (info == null) {
      info = createSimpleEdgeInfo();
      edgeInfo.set(e, info);
    }
    return info;
  }

  protected SimpleEdgeInfo createSimpleEdgeInfo() {
    return new SimpleEdgeInfo();
  }

  /**
   * The per-edge data of the embedding: its face, its reverse twin and whether it was inserted.
   */
  public static class SimpleEdgeInfo {
    private Face face;
    private Edge reverse;
    private boolean inserted;

    public void setFace(Face f) {
      this.face = f;
    }

    public Face getFace() {
      return face;
    }

    public void setInserted(boolean inserted) {
      this.inserted = inserted;
    }

    public boolean isInserted() {
      return inserted;
    }

    /**
     * Package-private, so twins are linked only through setReverse, which sets both sides
     * together.
     */
    void setReverse(Edge e) {
      this.reverse = e;
    }

    Edge getReverse() {
      return reverse;
    }
  }

  /**
   * Adapts a cursor over faceList, casting each element to Face.
   */
  static class FaceCursorImpl implements FaceCursor {
    private final y.base.YCursor c;

    FaceCursorImpl(y.base.YCursor c) {
      this.c = c;
    }

    public Face face() {
      return (Face) c.current();
    }

    public boolean ok() {
      return c.ok();
    }

    public void next() {
      c.next();
    }

    public void prev() {
      c.prev();
    }

    public void toFirst() {
      c.toFirst();
    }

    public void toLast() {
      c.toLast();
    }

    public int size() {
      return c.size();
    }

    public Object current() {
      return c.current();
    }
  }
}
