package y.algo;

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
import y.base.YCursor;
import y.base.YList;
import y.util.GraphHider;

/**
 * Tests graphs for planarity by decomposing each biconnected component
 * along cycles and checking the resulting segments for conflicts.
 */
class PlanarityTester {

   Graph  graph;

   public boolean isPlanar(Graph graph) {
     this.graph = graph;
     // gh keeps the graph simplified for the whole test and is undone last.
     GraphHider gh = new GraphHider(graph);
     gh.simplifyGraph();
     // Sources are recorded because cycle and path orientation reverse edges in place; the restore
     // loop at the end uses them.
     EdgeMap allSources = graph.createEdgeMap();
     for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
       allSources.set(ec.edge(), ec.edge().source());
     }
     //each biconnected component is tested on its own
     EdgeList[] components = GraphConnectivity.biconnectedComponents(graph);
     
     // Everything is hidden and each component is unhidden alone, so nodeCount() and edgeCount()
     // below refer to that component only.
     GraphHider hider = new GraphHider(graph);
     hider.hideAll();
     
     boolean planar = true; //assume planar, until we find something bad ...
     int z = 0; //index of current component
     // Stops at the first non-planar component.
     while (z < components.length && planar) {
       EdgeList comp = components[z];
       // The smallest non-planar graphs are K3,3 with 9 edges and K5 with 10, which sets this
       // bound.
       if (comp.size() < 9) {
         //components with less than 9 edges are considered planar
         planar = true;
       } else {
         GraphHider.unhideSubgraph(graph, comp.edges());
         
         //a planar graph has at most 3n - 6 edges
         int connectedEdgesCount = graph.edgeCount();
         // K5 has 5 nodes and 10 edges, above 3*5-6 = 9, so it is rejected here. K3,3 has 6 nodes
         // and 9 edges, within 12, so it needs the cycle test.
         if(connectedEdgesCount <= (3*graph.nodeCount() - 6)) {
           planar = testCycleSegment();
         } else planar = false;
         
         GraphHider.hideSubgraph(graph, comp.edges());
       }
       z++;
     }
     
     hider.unhideAll();
     
     // Must run after hider.unhideAll, so every reversed edge is visible. It must also run before
     // gh.unhideAll, because edges hidden by simplification have no entry in allSources and would
     // be reversed.
     for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
       //restore original source-target configuration of all edges
       Edge e = ec.edge();
       if(allSources.get(e) != e.source()) {
         graph.reverseEdge(e);
       }
     }
     
     graph.disposeEdgeMap(allSources);
     gh.unhideAll();
     
     return planar;
   }

   boolean testCycleSegment() {
     EdgeList cycle = findCycleSegment();
     // Without a cycle there is nothing to split on, and the component is accepted.
     if (cycle.isEmpty()) {
       return true;
     }
     return testSubgraph(cycle);
   }

   boolean testSubgraph(EdgeList cycle) {
     traceEdges(cycle);
     trace(">>>isPlanar");
     YList subgraphs = collectComponents(cycle);

     // All subgraphs are hidden, so each non-tree one is split with only the cycle and itself
     // visible. All are shown again before the conflict check.
     for (YCursor yc = subgraphs.cursor(); yc.ok(); yc.next()) {
       ((Tree)yc.current()).hide(graph);
     }
     
     boolean planar = true;
     for (YCursor yc = subgraphs.cursor(); yc.ok(); yc.next()) {
       Tree subgraph = (Tree)yc.current();
       if (!subgraph.isTree()) {
         //we found a subgraph with at least one non-tree edge !
         //do some more decomposition ...
         subgraph.unhide(graph);
         trace("---findPath--");
         // Replaces part of the cycle by a path through this subgraph and tests the result
         // recursively.
         planar = testSubgraph(findSplitPath(cycle));
         subgraph.hide(graph);
         if (!planar) {
           break;
         }
       }
     }
     for (YCursor yc = subgraphs.cursor(); yc.ok(); yc.next()) {
       ((Tree)yc.current()).unhide(graph);
     }
     if(planar) {
       planar = !checkConflicts(subgraphs, cycle);
     }
     traceEdges(cycle);
     trace("<<<isPlanar " + planar);
     return planar;
   }


   /**
    * Checks whether the subgraphs attached to the cycle conflict with each other,
    * i.e., whether they cannot be distributed on the two sides of the cycle.
    * Subgraphs whose intervals on the cycle are adjacent are over-estimated
    * as conflicting.
    * @return true if there are conflicts
    */
   boolean checkConflicts(YList subgraphs, EdgeList cycle) {
     //make a graph for conflicts between subgraphs.
     //edges exist between conflicting nodes, so a conflict graph
     //that is not bipartite indicates a planarity violation
     Graph conflicts = new Graph();

     // Only cycle nodes have an entry here; other nodes map to null.
     NodeMap nodeToPosition = markSourceNodes(cycle);
     EdgeMap edgeToList = graph.createEdgeMap();
     int position = 0;

     for (ListCell lc0 = subgraphs.firstCell(); lc0 != null; lc0 = lc0.succ()) {
       ((Tree)lc0.getInfo()).markIncidentEdges(nodeToPosition, edgeToList);
     }

     // For each sg0, cycle nodes are numbered in cycle order. Nodes where sg0 attaches get 0, 2,
     // 4, ...; every other node gets the odd number after the last attachment, and nodes before
     // the first attachment get -1. With sg0 on the 2nd and 4th of four nodes this gives -1, 0, 1,
     // 2, and position ends at 1.
     for (ListCell lc0 = subgraphs.firstCell(); lc0 != null; lc0 = lc0.succ()) {
       Tree sg0 = (Tree)lc0.getInfo();
       //place cycle nodes adjacent to sg nodes on platform LEFT as position records ...
       position = -1;
       //numbering of platform nodes
       for (EdgeCursor ec = cycle.edges(); ec.ok(); ec.next()) {
         Edge e = ec.edge();
         Node sourceNode = e.source();
         boolean left = false;
         for (EdgeCursor ec2 = sourceNode.edges(); ec2.ok(); ec2.next()) {
           if (edgeToList.get(ec2.edge()) == sg0) {
             left = true;
             break;
           }
         }
         if (left) {
           position++;
           //LEFT nodes receive even numbers ...
           nodeToPosition.setInt(sourceNode, position * 2);
         } else {
           //all other platform nodes are right but with the same number ....
           nodeToPosition.setInt(sourceNode, (position * 2) + 1);
         }
       }

       // Each pair is visited once, using the position left over from numbering sg0.
       for (ListCell lc1 = lc0.succ(); lc1 != null; lc1 = lc1.succ()) {
         Tree sg1 = (Tree)lc1.getInfo();
         //access intervals in which the conflicting subgraphs can be placed to force crossings
         int leftInterval = -3;
         //this is relative to the left side !!!!
         int rightInterval = (position * 4) + 1;
         //over-estimating factor for one side if the intervals are adjacent
         boolean adjacent = false;
         // leftInterval ends as the largest slot sg1 touches and rightInterval as the smallest;
         // both start values lie outside every slot. Slots before the first attachment count as
         // 2*position+1, the part of the cycle that wraps around.
         for (EdgeCursor ec = sg1.edgeCursor(); ec.ok(); ec.next()) {
           Edge edge = ec.edge();
           if (nodeToPosition.get(edge.source()) != null) {
             int platformSlotSource = nodeToPosition.getInt(edge.source());
             if (platformSlotSource < 0) {
               //cycle contains multi edges !!!!
               platformSlotSource = (position * 2) + 1;
             } else if (platformSlotSource > 0 && platformSlotSource < (position * 2)) {
               //over-estimation for adjacent intervals ...
               adjacent = true;
             }
             leftInterval = Math.max(leftInterval, platformSlotSource);
             rightInterval = Math.min(rightInterval, platformSlotSource);
           }
           if (nodeToPosition.get(edge.target()) != null) {
             int platformSlotTarget = nodeToPosition.getInt(edge.target());
             if (platformSlotTarget < 0) {
               //cycle contains multi edges !!!!
               platformSlotTarget = (position * 2) + 1;
             } else if (platformSlotTarget > 0 && platformSlotTarget < (position * 2)) {
               //over-estimating factor for one side if the intervals are adjacent
               adjacent = true;
             }
             leftInterval = Math.max(leftInterval, platformSlotTarget);
             rightInterval = Math.min(rightInterval, platformSlotTarget);
           }
         }
         //if the left-most position is right of the right-most those
         //positions represent cut edges
         boolean crossing = false;
         // True when the touched slots do not fit between two consecutive attachments of sg0. With
         // position 1, slots 1 and 3 give 2-0 = 2, while slots 0 and 2 give 1-0 = 1 and fit.
         if ( ((leftInterval+1)/2 - rightInterval/2 > 1) ) {
           // Spanning from the first attachment to the last or beyond is the wrap-around interval
           // and also fits, for example slots 0 and 3 with position 1. That holds unless sg1 also
           // touches a slot strictly between 0 and 2*position.
           if ((rightInterval != 0) || (leftInterval < (position * 2)) || adjacent) {
             crossing = true;
           }
         }

         if (crossing) {
           //there are cut edges ...
           Node conflictNode0 = sg0.getAnchor();
           if (conflictNode0 == null) {
             conflictNode0 = conflicts.createNode();
             sg0.setAnchor(conflictNode0);
           }
           Node conflictNode1 = sg1.getAnchor();
           if (conflictNode1 == null) {
             conflictNode1 = conflicts.createNode();
             sg1.setAnchor(conflictNode1);
           }
           conflicts.createEdge(conflictNode0, conflictNode1);
         }
       }
     }
     graph.disposeNodeMap(nodeToPosition);
     graph.disposeEdgeMap(edgeToList);
     // A conflict graph that is not bipartite cannot split the subgraphs onto the two sides of the
     // cycle.
     boolean result = !Bipartitions.isBipartite(conflicts);
     releaseGraph(conflicts);
     return result;
   }


   /**
    * Collects the subgraphs of the graph with respect to the given <CODE>cycle</CODE>.
    * Each edge between two cycle nodes forms a subgraph of its own, and each
    * connected part of the remaining nodes forms a subgraph together with
    * its incident edges.
    */
   YList collectComponents(EdgeList cycle) {
     YList cycleList = new YList();
     NodeMap visited = graph.createNodeMap();
     GraphHider gh = new GraphHider(graph);

     // Cycle nodes are marked through edge sources, which requires a head-to-tail oriented cycle.
     // Cycle edges are hidden so the traversal never walks along the cycle.
     for(EdgeCursor ec = cycle.edges(); ec.ok(); ec.next()) {
       Edge cycleEdge = ec.edge();
       visited.setBool(cycleEdge.source(), true);
       gh.hide(cycleEdge);
     }
     // Chords between two cycle nodes become single-edge subgraphs and are hidden so the node
     // traversal skips them.
     for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
       Edge cycleEdge = ec.edge();
       if (visited.getBool(cycleEdge.source()) &&
           visited.getBool(cycleEdge.target())) {
         Tree c = new Tree();
         c.addEdge(cycleEdge);
         gh.hide(cycleEdge);
         cycleList.push(c);
       }
     }
     //now visit all nodes that are not on the cycle
     NodeMap visitedNodes = graph.createNodeMap();
     for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
       Node node = nc.node();
       if (!visited.getBool(node) && !visitedNodes.getBool(node)) {
         visitedNodes.setBool(node, true);
         NodeList untraversed = new NodeList();
         untraversed.addLast(node);
         Tree c = new Tree();
         // Edges to cycle nodes join the subgraph but are never followed past them. Each edge is
         // hidden once added, so it is not added again from its other end.
         while (!untraversed.isEmpty()) {
           Node sourceNode = untraversed.popNode();
           c.addNode(sourceNode);
           for(EdgeCursor ec = sourceNode.edges(); ec.ok(); ec.next()) {
             Edge edge = ec.edge();
             Node targetNode = edge.opposite(sourceNode);
             c.addEdge(edge);
             gh.hide(edge);
             if (!visited.getBool(targetNode) && !visitedNodes.getBool(targetNode)) {
               visitedNodes.setBool(targetNode, true);
               untraversed.addLast(targetNode);
             }
           }
         }
         cycleList.push(c);
       }
     }
     gh.unhideAll();
     graph.disposeNodeMap(visitedNodes);
     graph.disposeNodeMap(visited);
     return cycleList;
   }


   /**
    * Marks the source node of each cycle edge.
    */
   NodeMap markSourceNodes(EdgeList cycle) {
     NodeMap visited = graph.createNodeMap();
     for(EdgeCursor ec = cycle.edges(); ec.ok(); ec.next()) {
       visited.setBool(ec.edge().source(), true);
     }
     return visited;
   }


   /**
    * Finds a cycle that splits the input graph into more than
    * one component.
    * If the cycle yields only one component, a split path is
    * computed instead.
    */
   public EdgeList findCycleSegment() {
     EdgeList cycle = Cycles.findCycle(graph, false);
     if (cycle.isEmpty()) {
       //no cycle
       return cycle;
     }
     // Must precede collectComponents, which finds cycle nodes by edge sources.
     orientCycle(cycle);
     YList blocks = collectComponents(cycle);
     // No subgraph means the graph is just the cycle, and an empty result is taken as planar. A
     // single subgraph does not split the graph, so a path through it is used instead.
     if (blocks.size() == 0) {
       return new EdgeList();
     } else if (blocks.size() == 1) {
       return findSplitPath(cycle);
     } else {
       return cycle;
     }
   }


   void orientCycle(EdgeList edges) {
     if (edges.size() > 1) {
       //try to orient such that it fits 
       Edge f = (Edge)edges.elementAt(0);
       Edge s = (Edge)edges.elementAt(1);
       // If the first edge's target touches the second edge, the walk starts at its source;
       // otherwise the first edge gets reversed.
       if (f.target() == s.target() || f.target() == s.source()) {
         orientFrom(edges, f.source());
       } else {
         orientFrom(edges, f.target());
       }
     } else if (edges.size() == 1) {
       orientFrom(edges, edges.firstEdge().source());
     }
   }


   void orientFrom(EdgeList edges, Node nextNode) {
     Edge last,
          next;
     EdgeCursor ec = edges.edges();
     last = ec.edge();
     // Each edge is reversed unless it leaves the node the previous one entered. The list must
     // form a walk, and the reversals change the graph itself.
     if (last.source() != nextNode) {
       graph.reverseEdge(last);
     }
     ec.next();
     while(ec.ok()) {
       next = ec.edge();
       if (next.source() != last.target()) {
         graph.reverseEdge(next);
       }
       last = next;
       ec.next();
     }
   }

   /**
    * Finds a path that avoids the cycle and connects the first two cycle nodes
    * with degree greater than two. The path is extended by the cycle edges
    * before the first and from the second of these nodes on.
    */
   EdgeList findSplitPath(EdgeList cycle) {
     ListCell     last = null,
                  first = null,
                   lc = null;
     Node beforeSplitNode = null,
          afterSplitNode = null;
     EdgeList path;
     // last gets the first cell whose source has degree above two, and first gets the second such
     // cell. The cycle needs at least two such nodes.
     for (lc = cycle.firstCell(); lc != null; lc = lc.succ()) {
       if (((Edge)lc.getInfo()).source().degree() > 2) {
         if (last == null) {
           last = lc;
         } else if (first == null) {
           first = lc;
         }
       }
     }

     Edge lastEdge = (Edge)last.getInfo();
     Edge firstEdge = (Edge)first.getInfo();
     beforeSplitNode = lastEdge.source();
     afterSplitNode = firstEdge.source();
     GraphHider gh = new GraphHider(graph);
     // All cycle edges, and all cycle nodes except the two split nodes, are hidden so the path
     // cannot touch the cycle elsewhere. An edge may already be gone once an end node was hidden,
     // e.g. the closing edge after the first edge's source.
     for(EdgeCursor ec = cycle.edges(); ec.ok(); ec.next()) {
       Edge e = ec.edge();
       if(graph.contains(e)) {
         gh.hide(e);
       }
       if (last.getInfo() != e && first.getInfo() != e) {
         gh.hide(e.source());
       }
     }
     path = Paths.findPath(graph, beforeSplitNode, afterSplitNode, false);
     orientFrom(path, beforeSplitNode);
     // Cells before last are pushed in reverse, so the result runs in cycle order: the cycle up to
     // beforeSplitNode, the path, then the cycle from afterSplitNode on.
     for (lc = last.pred(); lc != null; lc = lc.pred()) {
       path.push(lc.getInfo());
     }

     for (lc = first; lc != null; lc = lc.succ()) {
       path.addLast(lc.getInfo());
     }

     gh.unhideAll();
     return path;
   }


   void trace(String s) {
   }

   void traceEdges(EdgeList list) {
   }

   void releaseGraph(Graph g) {
   }

}
