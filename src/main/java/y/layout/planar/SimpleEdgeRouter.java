package y.layout.planar;

import java.util.Comparator;

import y.algo.GraphConnectivity;
import y.algo.ShortestPaths;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.D;

/**
 * Simple implementation of an edge router that inserts
 * edges successively.
 * <p>
 * A shortest-path based methodology is used to achieve
 * a minimal number of edge/edge crossings. To this, we compute a special
 * <i>dual graph</i> used as follows:
 * </p>
 * <ul>
 * <li>Insert two temporary dummy nodes <i>S</i> and <i>T</i>
 * into the dual graph.</li>
 * <li>Connect <i>S</i> to all nodes with corresponding faces
 * around the source of the to-be-inserted edge, and <i>T</i>
 * to all nodes with corresponding faces around the target.</li>
 * <li>Assign a weight (one) to all dual edges, except those
 * incidental to <i>S</i> or <i>T</i>, for which the weight is
 * set to zero.</li>
 * <li>Compute the shortest path from source to target of the
 * edge to be inserted.
 * </ul>
 * This approach results in a minimum number of crossings, since
 * each dual edge corresponds to exactly one (real) edge/edge
 * crossing.
 * <p>
 * Rerouting edges can lead to maintain/improve a minimum of
 * crossings per edge, thus minimizing the total number of
 * crossings, too.
 * </p>
 * <p>
 * You can subclass this class and override the
 * <code>routeEdge()</code> method to implement your
 * own routing algorithm.
 * </p>
 *
 * @see #rerouteEdges()
 * @see #routeEdge(Edge, short, DualPlanarInformation)
 */
public class SimpleEdgeRouter {
  private PlanarInformation planarInfo;
  private EdgeInserter edgeInserter;
  private Integer zeroWeight = new Integer(0);
  private Integer unitWeight = new Integer(1);

  // Style constants.
  /** Specifies that a path of dual edges shall be returned. */
  public static final short DUAL = 0;
  /** Specifies that a path of real edges shall be returned. */
  public static final short REAL = 1;

  /**
   * Instantiates a new <code>SimpleEdgeRouter</code> instance.
   * @param planarInfo the planar information required.
   * @param coords an <code>EdgeMap</code> passed on to the edge inserter.
   */
  public SimpleEdgeRouter(PlanarInformation planarInfo,EdgeMap coords) {
    this.planarInfo = planarInfo;
    this.edgeInserter = new EdgeInserter(planarInfo,coords);
  }

  /**
   * Inserts a list of edges successively.
   * This method builds a path for every edge before calling
   * <code>EdgeInserter.insertEdge()</code> to embed that edge.
   * @param edges the edges to insert.
   */
  public void insertEdges(EdgeList edges) {
    DualPlanarInformation dualInfo = new DualPlanarInformation(planarInfo);
    EdgeCursor ec = edges.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      // Every dual edge starts at weight one for this edge's route.
      dualInfo.setUniformDualEdgeWeights(unitWeight);
      EdgeList path = routeEdge(e, REAL, dualInfo);
      edgeInserter.insertEdge(path,e);
      // The planarity check runs only when debugging is enabled for this source.
      if (D.watchSource(this)) {
        if (!planarInfo.isPlanar()) {
          throw new RuntimeException("Combinatorial Embedder failed !");
        }
      }
      // Update the dual graph after the insertion.
      dualInfo.update();
      ec.next();
    }
    dualInfo.dispose();
  }

  /**
   * Inserts a single edge by calling
   * <code>EdgeInserter.insertEdge()</code> with
   * the shortest path of dual edges (weights one, see
   * <code>DualPlanarInformation</code>) between the
   * real source node and the real target node.
   * @see #insertEdges
   * @see DualPlanarInformation
   */
  public void insertEdge(Edge edge) {
    DualPlanarInformation dualInfo = new DualPlanarInformation(planarInfo);
    dualInfo.setUniformDualEdgeWeights(unitWeight);
    EdgeList path = routeEdge(edge, REAL, dualInfo);
    edgeInserter.insertEdge(path,edge);
    dualInfo.dispose();
  }

  /**
   * Route an edge in the specified planar graph.
   * @param edge the edge to be embedded.
   * @param returnType Whether the path returned is a dual or a
   * original edge path (see "Style constants" above).
   * @param dualInfo <code>DualPlanarInformation</code> instance.
   * @return The shortest path embedding <code>edge</code> or <code>null</code>,
   * if the path could not be found.
   */
  protected EdgeList routeEdge(Edge edge, short returnType, DualPlanarInformation dualInfo) {
    // The dual graph.
    Graph graph = dualInfo.getGraph();
    // Insert virtual source and target nodes in the dual graph.
    Node S = graph.createNode();
    Node T = graph.createNode();
    // --- Connect source to all adjacent faces in the dual.
    EdgeCursor ec = edge.source().outEdges();
    while (ec.ok()) {
      Edge oE = ec.edge();
      // --- Add a zero-weight edge from S to dual(N).
      dualInfo.setDualEdgeWeight(graph.createEdge(S,dualInfo.getDualNode(planarInfo.faceOf(oE))),zeroWeight);
      ec.next();
    }
    ec = edge.target().outEdges();
    while (ec.ok()) {
      Edge oE = ec.edge();
      // --- Add a zero-weight edge from dual(N) to T.
      dualInfo.setDualEdgeWeight(graph.createEdge(dualInfo.getDualNode(planarInfo.faceOf(oE)),T),zeroWeight);
      ec.next();
    }
    // Sized after S, T and their connector edges exist, so their indices fit in the arrays.
    Edge[] paths = new Edge[graph.nodeCount()];
    double [] distance = new double[graph.nodeCount()];
    ShortestPaths.dijkstra(graph, S, true, dualInfo.getDualEdgeWeightsArray(), distance, paths);

    EdgeList result = ShortestPaths.constructEdgePath(S, T, paths);
    // An infinite distance means T is unreachable from S, so no route exists.
    if (distance[T.index()] == Double.POSITIVE_INFINITY) {
      result = null;
    }
    // check result
    if (result == null && D.watchSource(this)) {
      // wenn es keinen Pfad geben sollte, solten Source und Target
      // verschiedene Komponenten der Zusammenhangskomponentenpartition sein.
      NodeMap dualCompactComponents = graph.createNodeMap();
      GraphConnectivity.connectedComponents(graph,dualCompactComponents);
      // If S and T share a component although no path was found, the dual graph is inconsistent.
      boolean same = dualCompactComponents.getInt(S) == dualCompactComponents.getInt(T);
      graph.disposeNodeMap(dualCompactComponents);
      if (same) {
        throw new RuntimeException("Error computing shortest dual path");
      }
    }
    if (result != null) {
      // Strip the zero-weight connector edges at both ends (S to the first face, the last face to
      // T). What remains is only face-to-face dual edges, each standing for one crossing. This
      // must happen before S and T are removed below, which deletes those connectors.
      result.popEdge();
      result.remove(result.last());
    }
    graph.removeNode(S);
    graph.removeNode(T);
    // Return appropriate value.
    switch (returnType) {
      case  DUAL: return result;
      case  REAL: return toRealEdgeList(dualInfo, result);
      default: throw new RuntimeException("Unknown return type style in EdgeRouter.routeEdge()");
    }
  }

  /**
   * Construct a REAL EdgeList from a DUAL EdgeList.
   * @param dualInfo a <code>DualPlanarInformation</code>.
   * @param dualEdgeList a EdgeList of dual edges which corresponds
   * to a dual path between an non-adjacent face-source/target pair.
   * @see #routeEdge
   */
  private EdgeList toRealEdgeList(DualPlanarInformation dualInfo, EdgeList dualEdgeList) {
    EdgeList result = new EdgeList();
    // A missing dual path maps to null; an empty one maps to an empty real path.
    if (dualEdgeList == null) return null;
    if (dualEdgeList.isEmpty()) return result;
    Edge lastOut=null;
    Edge lastIn=null;
    EdgeCursor ec = dualEdgeList.edges();
    // Walk the dual path backwards, prepending the real edges.
    ec.toLast();
    while (ec.ok()) {
      {
        Edge e = ec.edge();
        result.addFirst(dualInfo.getRealEdge(e));
      }
      ec.prev();
    }
    return result;
  }

  /**
   * Tries to reroute those edges that are embedded with a
   * potentially non-minimal number of crossings.
   * <p>
   * The method uses the
   * {@link #routeEdge(Edge, short, DualPlanarInformation)} method to
   * compute a path for each split edge and replaces the current
   * routing if the new path has fewer crossings.
   * </p>
   * <p>
   * This method is quite expensive since a dual graph has to be
   * built up for each edge that is rerouted.
   * </p>
   *
   * @param maxLoop maximal number of iteration in the procedure, or -1 for no limit.
   * @see #routeEdge(Edge, short, DualPlanarInformation)
   */
  public void rerouteEdges(int maxLoop) {
    boolean converged = false;
    int loopCount = 0;
    int improvement = 0;
    // maxLoop -1 means no limit; with 0 or any other negative value the loop body never runs.
    while (!planarInfo.splitEdges.isEmpty() && (converged==false) && ((maxLoop == -1) || (loopCount<maxLoop))) {
      DualPlanarInformation dualInfo = new DualPlanarInformation(planarInfo);
      dualInfo.setUniformDualEdgeWeights(unitWeight);
      loopCount++;
      // Sort the split edges so that those with longer segment paths come first.
      planarInfo.splitEdges.sort(
        new Comparator() {
          @Override
          public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            int segmentCount1 = ((EdgeList) planarInfo.segmentPaths.get(e1)).size();
            int segmentCount2 = ((EdgeList) planarInfo.segmentPaths.get(e2)).size();
            if (segmentCount1 == segmentCount2) {
              return 0;
            } else {
              if (segmentCount1 > segmentCount2) {
                return -1;
              } else {
                return 1;
              }
            }
          }
        }
      );
      EdgeCursor ec = planarInfo.splitEdges.edges();
      while (true) {
        if (!ec.ok()) {
          // We have finished one loop without rerouting an edge.
          converged = true;
          dualInfo.dispose();
          break;
        }
        Edge e = ec.edge();
        clearDualWeights(dualInfo, e);
        boolean foundBetter = false;
        int minCrossCount = 0;
        EdgeList path = routeEdge(e,DUAL,dualInfo);
        // An empty path means the source and target share a face, so the new route has zero
        // crossings.
        if (path.size() != 0) {
          // Count the number of crossings along the shortest path.
          EdgeCursor dec = path.edges();
          while (dec.ok()) {
            // This compares by identity, so an edge counts unless its weight is this very
            // zeroWeight object. Weights must be set through these fields for the count to hold.
            if (dualInfo.getDualEdgeWeight(dec.edge()) != zeroWeight) {
              minCrossCount++;
            }
            dec.next();
          }
        }
        // Found a better routing if this one has less crossings.
        int crossCount = ((EdgeList) planarInfo.segmentPaths.get(e)).size()-1;
        // Strictly greater, so an equal-cost route never triggers a reroute and each reroute
        // lowers the crossings of e.
        foundBetter = (crossCount > minCrossCount) ? true : false;
        if (foundBetter) {
          improvement = improvement + ((crossCount-minCrossCount));
          unsplitEdge(e);
          dualInfo.dispose();
          // Unsplitting changed the faces, so the old dual graph is stale and is rebuilt with all
          // weights at one.
          dualInfo = new DualPlanarInformation(planarInfo);
          dualInfo.setUniformDualEdgeWeights(unitWeight);
          path = routeEdge(e,REAL,dualInfo);
          edgeInserter.insertEdge(path,e);
          // The edge is no longer split if the new path has no crossings.
          if (minCrossCount == 0) {
            planarInfo.splitEdges.remove(e);
          }
          // Since we modified the topology, restart the
          // work of this method.
          dualInfo.dispose();
          // The split edge list and the embedding changed, so the outer loop re-sorts and rebuilds
          // the dual from scratch.
          break;
        }
        setDualWeightsToUnit(dualInfo, e);
        ec.next();
      }
    }
    if (improvement == 0) {
      D.bug(this,0,"  no improvement gained by rerouting edges");
    }
    else {
      D.bug(this,0,"  improvement: "+improvement+" crossing(s) less");
    }
  }

  /**
   * Calls rerouteEdges(-1).
   * @see #rerouteEdges(int)
   */
  public void rerouteEdges() {
    rerouteEdges(-1);
  }

  /**
   * Revert all faces along the <i>real</i> segment path of the
   * the specified split edge <i>e</i>, that is: unsplit the edge
   * <i>e</i>.
   */
  private void unsplitEdge(Edge e) {
    EdgeList segmentPath = (EdgeList) planarInfo.segmentPaths.get(e);
    EdgeCursor ec = segmentPath.edges();
    NodeList crossingNodes = new NodeList();
    while (ec.ok()) {
      Edge ee = ec.edge();
      // The target of every segment except the last is a dummy crossing node. They are collected
      // first and reconstructed only after all faces along the path are unsplit.
      if (ee.target() != e.target()) {
        crossingNodes.add(ee.target());
      }
      planarInfo.unsplitFace(ee);
      ec.next();
    }
    NodeCursor nc = crossingNodes.nodes();
    while (nc.ok()) {
      Node dummy = nc.node();
      planarInfo.reconstructEdge(dummy);
      nc.next();
    }
  }

  /**
   * Sets the weights of the dual edges along the segment path
   * of the given edge (and their reverses) to zero.
   */
  private void clearDualWeights(DualPlanarInformation dualInfo, Edge e) {
    EdgeList segmentPath = (EdgeList) planarInfo.segmentPaths.get(e);
    EdgeCursor ec = segmentPath.edges();
    while (ec.ok()) {
      Edge dualEdge = dualInfo.getDualEdge(ec.edge());
      dualInfo.setDualEdgeWeight(dualEdge,zeroWeight);
      dualInfo.setDualEdgeWeight(dualInfo.getReverse(dualEdge),zeroWeight);
      ec.next();
    }
  }

  /**
   * Sets the weights of the dual edges along the segment path
   * of the given edge (and their reverses) back to one.
   */
  private void setDualWeightsToUnit(DualPlanarInformation dualInfo, Edge e) {
    EdgeList segmentPath = (EdgeList) planarInfo.segmentPaths.get(e);
    EdgeCursor ec = segmentPath.edges();
    while (ec.ok()) {
      Edge dualEdge = dualInfo.getDualEdge(ec.edge());
      dualInfo.setDualEdgeWeight(dualEdge,unitWeight);
      dualInfo.setDualEdgeWeight(dualInfo.getReverse(dualEdge),unitWeight);
      ec.next();
    }
  }

  /**
   * Frees all resources and memory used by this edge router
   * that explicitly does not allocate any data structures.
   */
  public void dispose() {
  }

}
