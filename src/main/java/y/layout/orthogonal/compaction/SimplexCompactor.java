package y.layout.orthogonal.compaction;

import y.algo.RankAssignments;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.util.D;

/**
 * This OrthogonalCompactionStep implementation assigns geometrical coordinates
 * to the node segments.
 */
public class SimplexCompactor implements CompactionAlgorithm {

  private boolean postProcessing = false;
  private static boolean enabled = false;


  /**
   * Creates a new instance of SimplexCompactor.
   */
  public SimplexCompactor() {
  }

  /**
   * Compacts the shape by compacting both given constraint graphs independently.
   */
  public void compact(QuasiOrthogonalShape shape, ConstraintGraph minDistGraph, ConstraintGraph maxDistGraph) {
    D.bug(this, 3, "Simplex Compaction");

    // The two graphs are compacted one after the other, and no data passes between the two runs.
    compact(minDistGraph);
    compact(maxDistGraph);
  }

  /**
   * Set whether to use this compactor mainly for post processing step.
   *
   * @param b whether to use this compactor mainly for post processing step.
   */
  public void setPostProcessingMode(boolean b) {
    this.postProcessing = b;
  }

  public void compact(ConstraintGraph g) {
    Graph minDistGraph = g.getMinDistGraph();

    EdgeMap weight = minDistGraph.createEdgeMap();
    EdgeMap minDist = minDistGraph.createEdgeMap();
    EdgeMap inMaxDistEdge = minDistGraph.createEdgeMap();

    NodeMap location = minDistGraph.createNodeMap();

    NodeMap tightMinDistEdges = minDistGraph.createNodeMap();

    for (NodeCursor nc = minDistGraph.nodes(); nc.ok(); nc.next()) {
      tightMinDistEdges.set(nc.node(), new EdgeList() );
    }

    for (EdgeCursor ec = minDistGraph.edges(); ec.ok(); ec.next()) {
      // The minimum distance is cast to int, so a fractional part is dropped, e.g. 2.7 becomes 2.
      minDist.setInt( ec.edge(), (int)g.getMinDist(ec.edge()) );
      weight.setInt( ec.edge(), g.getWeight(ec.edge()) );
    }

    // Step 1: run SSPCompactor to assign 'good' startvalues to the node
    // coordiantes. If the SSPCompactor didn't run before ...
    if (!postProcessing) {
      // In post-processing mode the segment locations already set are used as they stand;
      // otherwise SSPCompactor assigns them first.
      SSPCompactor rsc = new SSPCompactor();
      rsc.compact(g);
    }
    // Step transfer the node x-coordinates to the segment y-coordinates ...
    for (NodeCursor nc = minDistGraph.nodes(); nc.ok(); nc.next() ) {
      Segment s = g.minDistSegment(nc.node());
      location.setInt(nc.node(), s.getLocation());
    }

    // Shifts locations until every node is joined to the first node by zero-slack edges; simplex
    // then starts from these values.
    propagateShifts(g, minDistGraph, location, minDist, tightMinDistEdges);

    minDistGraph.nodes().node();
    // set up in-maxdist-edge map, true if the segment represented by this node
    // points to a segment by its maxdist edge, false otherwise
    for (NodeCursor nc = minDistGraph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Segment s = g.minDistSegment(n);
      DistanceConstraint dc = g.getMaxDistConstraint(s);
      if (dc != null) {
        if (dc.infSegment == s) {
          Edge e = n.getEdgeTo(dc.supSegment.getMinDistNode());
          inMaxDistEdge.setBool(e, true);
        }
      }
    }

    // finally run the Ranker
    RankAssignments.simplex(minDistGraph, location, weight, minDist);


    // Step: transfer the new y coordinates back to the segments
    for (NodeCursor nc = minDistGraph.nodes(); nc.ok(); nc.next() ) {
      Segment s = g.minDistSegment(nc.node());
      s.setLocation(location.getInt(nc.node()));
    }

    // Step: dispose node and data maps...
    minDistGraph.disposeNodeMap(location);
    minDistGraph.disposeEdgeMap(weight);
    minDistGraph.disposeEdgeMap(minDist);
  }

  /*
   * Shifts the component of tight edges containing the first node until all nodes
   * are reachable by tight edges.
   */
  private void propagateShifts(ConstraintGraph origin_g, Graph minDistGraph,
                               NodeMap location, EdgeMap minDist, NodeMap tightMinDistEdges) {
    NodeMap visited = minDistGraph.createNodeMap();

    Node minDistNode = minDistGraph.nodes().node();

    NodeList queue = new NodeList();

    // Each round rebuilds the tight component from the first node and ends once it spans all
    // nodes, so every round needs an edge leaving the component.
    while (searchComponent(origin_g, minDistGraph, visited, location, minDist, tightMinDistEdges) < minDistGraph.nodeCount()) {
      //search component

      Edge e = findMinSlackEdge(minDistGraph, visited, location, minDist);

      // Shifting the component by the smallest crossing slack makes that edge tight, and no other
      // crossing edge drops below zero slack if none was negative before. E.g. a component source
      // at 0, a target at 10 and min dist 4 give slack 6 and a shift of +6.
      int shift = slack(e, location, minDist);

      // If the component holds the target, moving it back by the slack closes the gap instead.
      if (visited.getBool(e.target())) {
        shift = -shift;
      }

      queue.clear();
      // The tight lists form a tree rooted at the first node, where each node is entered once as a
      // child, so this walk reaches each component node exactly once without a visited check.
      queue.add(minDistNode);
      while (!queue.isEmpty()) {
        Node current = queue.popNode();
        location.setInt(current, location.getInt(current) + shift);
        for (EdgeCursor ec = ((EdgeList)tightMinDistEdges.get(current)).edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          queue.add(edge.opposite(current));
        }
      }

    }

    minDistGraph.disposeNodeMap(visited);
  }

  private int searchComponent(ConstraintGraph origin_g, Graph minDistGraph,
                              NodeMap visited, NodeMap location, EdgeMap minDist, NodeMap tightMinDistEdges) {
    Node u = minDistGraph.nodes().node();
    for (NodeCursor nc = minDistGraph.nodes(); nc.ok(); nc.next()) {
      // Flags and tight lists are reset every round because the previous shift changed which edges
      // are tight.
      visited.setBool(nc.node(), false);
      ((EdgeList)tightMinDistEdges.get(nc.node())).clear();
    }
    return dfsComponent(origin_g, minDistGraph, u, visited, location, minDist, tightMinDistEdges);
  }

  private int dfsComponent(ConstraintGraph origin_g, Graph minDistGraph, Node u,
                           NodeMap cmpVisited, NodeMap location, EdgeMap minDist, NodeMap tightMinDistEdges) {
    int visitedNodesNum = 1;
    cmpVisited.setBool(u, true);
    final Segment s = origin_g.minDistSegment(u);
    // check the max dist constraints ...
    final DistanceConstraint dc = origin_g.getMaxDistConstraint(s);
    if (dc != null) {
      if (dc.infSegment == s) {
        // u is inf(dc): dc points to a segment s on the right of u
        // (u,superDistNode) is an edge in sup(dc)
        // we are interestet in all outgoing super-dist-edges of u
        Edge supEdge = u.getEdgeTo(dc.supSegment.getMinDistNode());
        Node v = supEdge.opposite(u);
        // Slack is always measured target minus source, whichever end u is, so tight edges are
        // followed in both directions.
        if (cmpVisited.getBool(v) == false && slack(supEdge, location, minDist) == 0) {
          ((EdgeList)tightMinDistEdges.get(u)).add(supEdge);
          // Recursion depth can reach the node count.
          visitedNodesNum += dfsComponent(origin_g, minDistGraph, v, cmpVisited, location, minDist, tightMinDistEdges);
        }

      } else {
        // sup(dc) = u: dc points to a segment s on the left of u
        // ((infDistNode),u) is an edge in inf(dc)
        // we are interestet in all incoming super-dist-edges of u
        Edge infEdge = u.getEdgeFrom(dc.infSegment.getMinDistNode());
        Node v = infEdge.opposite(u);
        if (cmpVisited.getBool(v) == false && slack(infEdge, location, minDist) == 0) {
          ((EdgeList)tightMinDistEdges.get(u)).add(infEdge);
          visitedNodesNum += dfsComponent(origin_g, minDistGraph, v, cmpVisited, location, minDist, tightMinDistEdges);
        }
      }
    }

    // check the min dist edges ...
    for (EdgeCursor ec = u.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node v = e.opposite(u);
      if (cmpVisited.getBool(v) == false && slack(e, location, minDist) == 0) {
        ((EdgeList)tightMinDistEdges.get(u)).add(e);
        visitedNodesNum += dfsComponent(origin_g, minDistGraph, v, cmpVisited, location, minDist, tightMinDistEdges);
      }
    }

    return visitedNodesNum;
  }

  private Edge findMinSlackEdge(Graph g, NodeMap visited, NodeMap location, EdgeMap minDist) {
    int minSlack = Integer.MAX_VALUE;
    Edge minSlackEdge = null;
    for (EdgeCursor iec = g.edges(); iec.ok(); iec.next()) {
      Edge e = iec.edge();
      // Only edges with exactly one visited end count. Ties keep the first edge found, and null is
      // returned if no edge crosses.
      if ((visited.getBool(e.source()) && !visited.getBool(e.target()))
          || (!visited.getBool(e.source()) && visited.getBool(e.target()))) {
        // exactly one end node of the edge e is visited
        int eSlack = slack(e, location, minDist);
        if (eSlack < minSlack) {
          minSlack = eSlack;
          minSlackEdge = e;
        }
      }
    }
    return minSlackEdge;
  }

  private int slack(Edge e, NodeMap location, EdgeMap distance) {
    // Zero means the edge is tight, e.g. source at 3, target at 10 and min dist 5 give slack 2.
    return location.getInt(e.target()) - location.getInt(e.source()) - distance.getInt(e);
  }

}
