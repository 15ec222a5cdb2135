package y.layout.planar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.geom.algo.GeomAlg;
import y.geom.kernel.GenericPolygon;
import y.geom.kernel.HomPoint;
import y.geom.kernel.Kernel;
import y.geom.kernel.RationalKernel;
import y.layout.LayoutGraph;
import y.util.D;

/**
 * <p>
 * This class computes a planarized drawing of a given input graph.
 * The corresponding graph structure is stored in a
 * {@link PlanarInformation} object that has to be assigned to this class
 * before the actual embedding process is started.
 * </p>
 *
 * <p>
 * The main embedding operation is invoked by calling {@link #embed()}.
 * Edges that shall not be considered for the planarization can be marked in an
 * {@link EdgeMap} that is assigned via {@link #setNoLayoutEdgeMap(EdgeMap)}
 * before calling {@link #embed()}. Such edges are hidden during the
 * planarization and routed afterwards; all edges on their resulting paths are
 * marked in the edge-map as well.
 * </p>
 *
 * <p>
 * Node no-layout information can be passed to the embedder with a NodeMap.
 * Node no-layout information implies edge no-layout information. That is, all
 * outgoing edges of nodes marked as no-layout will be marked as no-layout
 * as well.
 * </p>
 *
 * <p>
 * The embedding algorithm uses segment intersection calculation to generate a
 * planarized drawing of this graph, i.e. a drawing
 * which does not contain any intersecting edges (except from adjacent edges).
 * Each node of the input graph is considered as a vertex of this drawing.
 * Any proper intersection point of two edges results in a crossing.
 * </p>
 */
public class DrawingEmbedder implements Embedder{
  private static double epsilon = 0.01;

  private PlanarInformation planarInformation;
  private boolean keepBends = false;
  //optional
  private EdgeMap noLayoutEdgeMap;
  //optional
  private NodeMap noLayoutNodeMap;

  private int counter = 0;

  public void setPlanarInformation(PlanarInformation p){
    this.planarInformation = p;
  }

  public void setNoLayoutEdgeMap(EdgeMap noLayoutEdgeMap){
    this.noLayoutEdgeMap = noLayoutEdgeMap;
  }
  public void setNoLayoutNodeMap(NodeMap noLayoutNodeMap){
    this.noLayoutNodeMap = noLayoutNodeMap;
  }

  public void setKeepBends(boolean b){
    keepBends = b;
  }

  public boolean getKeepBends(){
    return keepBends;
  }

  public void embed(){
    if(planarInformation == null){  //nothing assigned here
      return;
    }

    //noLayoutInformation --
    //every node marked as no-layout is hidden together with its outgoing edges
    //every edge that is already marked as no-layout is hidden too
    LayoutGraph g = (LayoutGraph)planarInformation.getGraph();
    EdgeList noLayoutEdges = new EdgeList();
    NodeList noLayoutNodes = new NodeList();
    if(noLayoutNodeMap != null){ //hide nodes and their outgoing edges
      for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()){
        Node current = nc.node();
        if(noLayoutNodeMap.getBool(current)){
          for(EdgeCursor ec = current.outEdges(); ec.ok(); ec.next()){
            Edge e = ec.edge();
            g.hide(e);
            noLayoutEdges.add(e);
            if(noLayoutEdgeMap != null){
              noLayoutEdgeMap.setBool(e, true);
            }
          }
          g.hide(current);
          noLayoutNodes.add(current);
        }
      }
    }
    // Edges hidden above are no longer listed by g.edges(), so none of them is added twice.
    if(noLayoutEdgeMap != null){  //hide the previously marked edges
      for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()){
        Edge current = ec.edge();
        if(noLayoutEdgeMap.getBool(current)){
          g.hide(current);
          noLayoutEdges.add(current);
        }
      }
    }

    // Planarization is skipped when no visible edge remains. Later, the outer-face fallback takes
    // the first edge of g and so expects at least one edge after routing.
    if(g.edgeCount() > 0){
      planarize(
        g,
        noLayoutEdges,
        noLayoutNodes);
    }

    //re-add the hidden nodes and route the hidden edges
    D.bug(this,"==================== Route ====================");
    // Hidden nodes are restored before routing because the hidden edges need their end nodes.
    for(NodeCursor nc = noLayoutNodes.nodes(); nc.ok(); nc.next()){
      g.unhide(nc.node());
    }

    SimpleEdgeRouter er = new SimpleEdgeRouter(planarInformation, null);
    er.insertEdges(noLayoutEdges);

    //ensure the outer face is set correctly now
    if(!planarInformation.isOuterFaceSetCorrectly()){
      planarInformation.setOuterFace(
        planarInformation.faceOf(
          g.edges().edge()));
    }

    planarInformation.calcOrdering();

    // Every edge on the routed path, in both directions, is marked so that the whole no-layout
    // edge keeps the flag.
    if (noLayoutEdgeMap != null) {
        for (EdgeCursor ec = noLayoutEdges.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            EdgeCursor pathCursor = planarInformation.getCurrentPath(e);
            for (; pathCursor.ok(); pathCursor.next()) {
                Edge current = pathCursor.edge();
                noLayoutEdgeMap.setBool(current, true);
                noLayoutEdgeMap.setBool(planarInformation.getReverse(current), true);
            }
        }
    }
  }

  private void planarize(
    LayoutGraph g,
    EdgeList noLayoutEdges,
    NodeList noLayoutNodes){

    RationalKernel rKernel = RationalKernel.getRationalKernel();
    D.bug(this,"==================== Planarize ====================");

    //prepare some NodeMaps and EdgeMaps
    NodeMap eliminatedNodePolygon = g.createNodeMap();
    NodeMap nodePoints = g.createNodeMap();
    EdgeMap edgeSegments = g.createEdgeMap();

    //do not allow nodes to overlap -> collect all nodes on equal locations ...
    HashMap pointToNode = new HashMap();
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()){
      Node n = nc.node();
      Object nodeLocation = toHomPoint(g.getCenterX(n), g.getCenterY(n), rKernel);
      nodePoints.set(n, nodeLocation);
      //register the node on the node location
      ArrayList nodes = (ArrayList)pointToNode.get(nodeLocation);
      if(nodes == null){
        nodes = new ArrayList();
        pointToNode.put(nodeLocation, nodes);
      }
      nodes.add(n);
    }

    //calc a slightly enlarged bounding polygon for each node
    double crossingOffset = 1;
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()){
      Node n = nc.node();
      double x, y, w, h;
      // The coordinates are floored, so the polygon extends 1 unit to the left and top but 2 units
      // to the right and bottom to cover the truncation of both x and width. For example, x=10.7
      // and w=20.2 give a range of 9..32 around the real range of 10.7..30.9.
      x = Math.floor(g.getX(n));
      y = Math.floor(g.getY(n));
      w = Math.floor(g.getWidth(n));
      h = Math.floor(g.getHeight(n));

      HomPoint[] dummyPoints = new HomPoint[4];

      dummyPoints[0] =
        (HomPoint)rKernel.createPoint(
          x - crossingOffset,
          y - crossingOffset);
      dummyPoints[1] =
        (HomPoint)rKernel.createPoint(
          x+w + 2*crossingOffset,
          y - crossingOffset);
      dummyPoints[2] =
        (HomPoint)rKernel.createPoint(
          x+w + 2*crossingOffset,
          y+h + 2*crossingOffset);
      dummyPoints[3] =
        (HomPoint)rKernel.createPoint(
          x - crossingOffset,
          y+h + 2*crossingOffset);

      for(int i = 0; i < dummyPoints.length; i++){
        dummyPoints[i].normalize();
      }

      eliminatedNodePolygon.set(
        n,
        rKernel.createPolygon(dummyPoints));
    }

    /**
     *  eliminate duplicate nodes
     */
    NodeMap duplicateNodes = g.createNodeMap();
    for(Iterator it = pointToNode.keySet().iterator(); it.hasNext();){
      Object pt = it.next();
      ArrayList nodes = (ArrayList)pointToNode.get(pt);
      // All nodes except the first at a shared location are hidden together with their edges, and
      // they are routed afterwards like no-layout entities.
      for(int i = 1; i < nodes.size(); i++){
        duplicateNodes.setBool((Node)nodes.get(i), true);
      }
      //use the first node as representative at this point
      pointToNode.put(pt, nodes.get(0));
    }
    //check edges
    for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()){
      Edge current = ec.edge();
      if(duplicateNodes.getBool(current.source()) || duplicateNodes.getBool(current.target())){
        noLayoutEdges.add(current);
        g.hide(current);
      }
    }
    //check nodes
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()){
      Node current = nc.node();
      if(duplicateNodes.getBool(current)){
        noLayoutNodes.add(current);
        g.hide(current);
      }
    }
    g.disposeNodeMap(duplicateNodes);


    /**
     * prepare geometry and create planar geometry graph representation
     */
    YList segments = new YList();
    Map segmentToEdge = new HashMap();
    for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()){
      Edge e = ec.edge();
      //first prepare the geometry structures of the input graph
      ArrayList path = new ArrayList();
      Object startPoint = nodePoints.get(e.source());
      Object endPoint = nodePoints.get(e.target());

      path.add(startPoint);
      Object lastPoint = startPoint;
      for(YPointCursor pc = g.getPath(e).points(); pc.ok(); pc.next()){
        YPoint current = pc.point();
        Object point = toHomPoint(current.getX(), current.getY(), rKernel);
        // Consecutive equal points are skipped so that no zero-length segment is created, for
        // example when a bend rounds onto a node center. An edge whose whole path collapses to one
        // point gets no segments at all.
        if(!point.equals(lastPoint)){
          path.add(point);
        }
        lastPoint = point;
      }
      if(!endPoint.equals(lastPoint)){
        path.add(endPoint);
      }

      ArrayList segmentList = new ArrayList(path.size()-1);
      for(int i = 1; i < path.size(); i++){
        Object segment = rKernel.createSegment(path.get(i-1), path.get(i));
        segments.add(segment);
        segmentList.add(segment);
        segmentToEdge.put(segment, e);
      }
      edgeSegments.set(e, segmentList);
    }
    Graph planarGraph = new Graph();
    SimplePlanarInformation planarGraphInfo = new SimplePlanarInformation(planarGraph);

    NodeMap geomNodePointMap = planarGraph.createNodeMap();
    EdgeMap geomEdgeSegmentMap = planarGraph.createEdgeMap();

    // The kernel has to be set before the intersection call that uses it.
    GeomAlg.setKernel(rKernel);
    GeomAlg.calcSegmentIntersection(
        segments,
        planarGraphInfo,
        geomNodePointMap,
        geomEdgeSegmentMap);

    //store a mapping for all edges of the planar graph to their "source-edge"
    EdgeMap geomEdgesToSourceEdges = planarGraph.createEdgeMap();
    NodeMap geomNodesToSourceNodes = planarGraph.createNodeMap();
    for(EdgeCursor ec = planarGraph.edges(); ec.ok(); ec.next()){
      Edge current = ec.edge();
      // Both directions of a geometry edge map to the same source edge.
      Edge sourceEdge = (Edge)segmentToEdge.get(geomEdgeSegmentMap.get(current));
      geomEdgesToSourceEdges.set(current, sourceEdge);

      //store source-entity information
      geomEdgesToSourceEdges.set(
        planarGraphInfo.getReverse(current),
        sourceEdge);
    }

    //index the out-edges of each geometry node and eliminate the source edges
    //meeting at points that are neither a proper crossing nor a bend
    EdgeMap eliminatedEdges = g.createEdgeMap();
    // Records each out-edge's position in the cyclic order. The position is used later as the sort
    // key for the edges in g.
    EdgeMap indexEdges = planarGraph.createEdgeMap();
    for(NodeCursor nc = planarGraph.nodes(); nc.ok(); nc.next()){
      Node current =  nc.node();
      int i = 0;
      for(EdgeCursor ec = current.outEdges(); ec.ok(); ec.next()){
        indexEdges.setInt(ec.edge(), i++);
      }

      Node representative = (Node)pointToNode.get(geomNodePointMap.get(current));
      if(representative == null){ //crossing node found !
        //compare the source edges of the geometry edges at this point
        int outDegree = 0;
        Edge[] outEdges = new Edge[current.outDegree()];
        for(EdgeCursor ec = current.outEdges(); ec.ok(); ec.next()){
          outEdges[outDegree++] = ec.edge();
        }

        // A point of any other degree, such as 6 where three edges cross, is neither a bend nor a
        // proper crossing, so all source edges through it are eliminated and routed later.
        boolean properCrossingOrBend = current.outDegree() == 2 || current.outDegree() == 4;
        // A degree-2 point that is not at an input node is a bend only if both halves belong to
        // the same source edge. If they don't, two edges merely meet there, and both source edges
        // are eliminated.
        if(current.outDegree() == 2){
          if(geomEdgesToSourceEdges.get(outEdges[0]) != geomEdgesToSourceEdges.get(outEdges[1])){
            properCrossingOrBend = false;
          }
        }else if(current.outDegree() == 4){ //opposite geometry edges have to belong to the same source edge
          properCrossingOrBend =
            (geomEdgesToSourceEdges.get(outEdges[0]) == geomEdgesToSourceEdges.get(outEdges[2]) &&
            geomEdgesToSourceEdges.get(outEdges[1]) == geomEdgesToSourceEdges.get(outEdges[3]) &&
            (geomEdgesToSourceEdges.get(outEdges[0]) != geomEdgesToSourceEdges.get(outEdges[1])));
        }

        if(!properCrossingOrBend){ //no proper crossing or bend at this position
          for(EdgeCursor ec = current.outEdges(); ec.ok(); ec.next()){
            eliminatedEdges.setBool((Edge)geomEdgesToSourceEdges.get(ec.edge()), true);
          }
        }
      }
    }

    //at the location of an input node, eliminate all source edges that do not end there
    for(NodeCursor nc = planarGraph.nodes(); nc.ok(); nc.next()){
      Node current = nc.node();
      Node representative = (Node)pointToNode.get(geomNodePointMap.get(current));
      if(representative != null){  //this point belongs to an input node
        for(EdgeCursor ec = current.outEdges(); ec.ok(); ec.next()){
          geomNodesToSourceNodes.set(current, representative);
          Edge geomEdge= ec.edge();
          Object geomEdgeSegment = geomEdgeSegmentMap.get(geomEdge);
          Edge sourceEdge = (Edge)geomEdgesToSourceEdges.get(geomEdge);
          ArrayList sourceSegments = (ArrayList)edgeSegments.get(sourceEdge);
          Object firstSegment = sourceSegments.get(0);
          Object lastSegment = sourceSegments.get(sourceSegments.size()-1);

          boolean canSource, canTarget;
          // A geometry edge at an input node is valid only if it is the first segment of a source
          // edge leaving this node, or the last segment of one entering it. Otherwise the source
          // edge passes through or ends on a foreign node, so it is eliminated and routed later.
          // Segments are compared by identity.
          canSource = sourceEdge.source() == representative && geomEdgeSegment == firstSegment;
          canTarget = sourceEdge.target() == representative && geomEdgeSegment == lastSegment;

          if(!(canSource || canTarget)){
              eliminatedEdges.setBool(sourceEdge, true);
          }
        }
      }
    }

    //remove the eliminated edges from the geometry graph
    for(EdgeCursor ec = planarGraph.edges(); ec.ok(); ec.next()){
      Edge current = ec.edge();
      if(eliminatedEdges.getBool(geomEdgesToSourceEdges.get(current))){
        planarGraph.removeEdge(current);
      }
    }
    //move the crossings and bends from geometry graph to real geometry
    for(NodeCursor nc = planarGraph.nodes(); nc.ok(); nc.next()){
      Node current = nc.node();
      if(geomNodesToSourceNodes.get(current) == null){
        // After elimination, a crossing that lost one of its source edges has degree 2 and becomes
        // a bend of the remaining edge. Points of any other degree are dropped.
        if(current.outDegree() == 4 || current.outDegree() == 2){ //this is a crossing / bend
          Node newNode = g.createNode();

          nodePoints.set(newNode, geomNodePointMap.get(current));

          Object pt = geomNodePointMap.get(current);
          g.setCenter(
              newNode,
              new YPoint(
                  rKernel.getPointCX(pt).toDouble(),
                  rKernel.getPointCY(pt).toDouble()));

          geomNodesToSourceNodes.set(current, newNode);
          if(current.outDegree() == 4){
            planarInformation.markAsCrossing(newNode);
          }
          if(current.outDegree() == 2){
            planarInformation.markAsBend(newNode);
          }
        }else{  //eliminate this node
          planarGraph.removeNode(current);
        }
      }
    }

    //find an appropriate new Outer face
    planarGraphInfo.calcFaces();
    for(FaceCursor fc = planarGraphInfo.faces(); fc.ok(); fc.next()){
      Face current = fc.face();
      EdgeCursor ec = current.edges();
      double area = 0;
      YList l = new YList();
      for(; ec.ok(); ec.next()){
        l.add(geomNodePointMap.get(ec.edge().source()));
      }
      Object[] points = l.toArray();
      GenericPolygon gp = new GenericPolygon(points, true, rKernel);
      // The first face whose polygon orientation is 0 becomes the outer face. If no face
      // qualifies, planarization fails.
      if(gp.orientation() == 0){
        planarGraphInfo.setOuterFace(current);
        break;
      }
    }
    if(planarGraphInfo.getOuterFace() == null){
      throw new RuntimeException("No Outer face found !");
    }

    for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()){
      Edge current = ec.edge();
      if(eliminatedEdges.getBool(current)){
        noLayoutEdges.add(current);
        g.hide(current);
      }
    }

    g.disposeEdgeMap(eliminatedEdges);

    //keep the cyclic order of the geometry edges for the edge sorting
    EdgeMap edgeToGeomEdge = g.createEdgeMap();
    EdgeMap edgeToCycleIndex = g.createEdgeMap();
    EdgeMap sourceEdgeToGeomEdge = planarGraph.createEdgeMap();

    //first add only the edges that were not inserted
    for(EdgeCursor ec = planarGraph.edges(); ec.ok(); ec.next()){
      Edge current = ec.edge();
      Node source = (Node)geomNodesToSourceNodes.get(current.source());
      Node target = (Node)geomNodesToSourceNodes.get(current.target());
      Edge sourceEdge = null;
      if(!planarGraphInfo.isInsertedEdge(current)){
        // A geometry edge between two input vertices keeps the original edge. Any geometry edge
        // touching a new crossing or bend node gets a new edge in g.
        if(!(planarInformation.isVertex(source) && planarInformation.isVertex(target))){
          sourceEdge = g.createEdge(source, target);
        }else{
          sourceEdge = (Edge)geomEdgesToSourceEdges.get(current);
        }
        edgeToGeomEdge.set(sourceEdge, current);
        sourceEdgeToGeomEdge.set(current, sourceEdge);
        edgeToCycleIndex.setInt(sourceEdge, indexEdges.getInt(current));
      }
    }
  for(EdgeCursor ec = planarGraph.edges(); ec.ok(); ec.next()){
    Edge current = ec.edge();
    Node source = (Node)geomNodesToSourceNodes.get(current.source());
      Node target = (Node)geomNodesToSourceNodes.get(current.target());
      Edge sourceEdge = null;
      if(planarGraphInfo.isInsertedEdge(current)){
        sourceEdge = g.createEdge(source, target);
        planarInformation.markAsInsertedEdge(sourceEdge);
        planarInformation.setReverse(
            sourceEdge,
            (Edge)sourceEdgeToGeomEdge.get(
                planarGraphInfo.getReverse(current)));

          edgeToGeomEdge.set(sourceEdge, current);
          sourceEdgeToGeomEdge.set(current, sourceEdge);
          edgeToCycleIndex.setInt(sourceEdge, indexEdges.getInt(current));
      }
    }

    EdgeList edgesToBeRestored = new EdgeList();
    //hide the edges without a counterpart in the geometry graph
    for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()){
      Edge current = ec.edge();
      if(edgeToGeomEdge.get(current) == null){
        edgesToBeRestored.add(current);
        g.hide(current);
      }
    }

    //update the current edge-recovery informations
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()){
      Node current = nc.node();
      if(planarInformation.isVertex(current)){
        for(EdgeCursor ec = current.outEdges(); ec.ok(); ec.next()){
          Edge cycleEdge = ec.edge();
          if(!(planarInformation.isInsertedEdge(cycleEdge) || planarInformation.isVertex(cycleEdge.target()))){
            EdgeList list = new EdgeList();
            //reconstruct cycle
            Edge n = (Edge)geomEdgesToSourceEdges.get(edgeToGeomEdge.get(cycleEdge));
            Node source = cycleEdge.source();

            Edge sourceEdge = cycleEdge;
            // Walks from a vertex through the split nodes. At each node it follows the out-edge
            // whose geometry edge belongs to the same source edge n, and it stops at the next
            // vertex.
            while(!planarInformation.isVertex(sourceEdge.target())){
              Node target = sourceEdge.target();
              list.add(sourceEdge);
              for(EdgeCursor ec2 = target.outEdges(); ec2.ok(); ec2.next()){
                sourceEdge = ec2.edge();
                if(geomEdgesToSourceEdges.get(edgeToGeomEdge.get(sourceEdge)) == n){
                  break;
                }
              }
            }
            list.add(sourceEdge);

            //register the chain of split edges for the recovery of the original edge
            planarInformation.updateEdgeRecoveryInfo(n, list, PlanarInformation.SPLIT);
          }
        }
      }
    }
    //hidden edges that no chain of split edges stands for are routed like the no-layout edges
    for(EdgeCursor ec = edgesToBeRestored.edges(); ec.ok(); ec.next()){
      if(!planarInformation.splitEdges.contains(ec.edge())){
        noLayoutEdges.add(ec.edge());
      }
    }
    Comparator edgeCompare = new EdgeOrderComparator(edgeToCycleIndex);


    //sort the out-edges of each node to get the correct
    //cycle ordering of the current edges
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()){
      Node current = nc.node();
      // Sorting by the recorded geometry index gives g the same cyclic edge order as the geometry
      // graph, which calcFaces relies on.
      current.sortOutEdges(edgeCompare);
    }
    planarInformation.calcFaces();

    //find outer face in original drawing again
    Edge outerEdge = planarGraphInfo.getOuterFace().edges().edge();
    // The first edge of the geometry outer face is mapped back to its edge in g to select the
    // matching face.
    planarInformation.setOuterFace(planarInformation.faceOf((Edge)sourceEdgeToGeomEdge.get(outerEdge)));

    if(keepBends){
      for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()){
        Node current = nc.node();
        if(planarInformation.isVertex(current)){
          // The out-edges are copied first, because reconstructEdge changes the out-edges of
          // current while they are traversed.
          EdgeCursor ec = new EdgeList(current.outEdges()).edges();
          for(; ec.ok(); ec.next()){
            Edge edge = ec.edge();
            Object pt = nodePoints.get(current);

            YPoint originalSource, originalTarget;
            originalSource = originalTarget = null;
            Object polPt = eliminatedNodePolygon.get(current);
            // Bends lying inside the node's enlarged polygon are merged away one after another.
            // The port values are read before reconstructEdge removes the bend node n.
            while(planarInformation.isBend(edge.target())){
              Node n = edge.target();
              pt = nodePoints.get(n);
              if(rKernel.getPolygonContainsPoint(polPt, pt)){
                originalTarget = g.getSourcePointAbs(n.firstInEdge() == edge ? n.lastInEdge() : n.firstInEdge());

                //check whether there are additional bends to follow
                edge = planarInformation.reconstructEdge(n);
                // The reconstructed edge may come back in either direction, so it is turned to
                // leave current.
                if(edge.source() != current){
                  edge = planarInformation.getReverse(edge);
                }
                originalSource = new YPoint(rKernel.getPointCX(pt).toDouble(), rKernel.getPointCY(pt).toDouble());
              }else{
                break;
              }
            }

            if(originalSource != null){
              g.setSourcePointAbs(edge, originalSource);
              g.setTargetPointAbs(planarInformation.getReverse(edge), originalSource);
            }
            if(originalTarget != null){
              g.setTargetPointAbs(edge, originalTarget);
              g.setSourcePointAbs(planarInformation.getReverse(edge), originalTarget);
            }
          }
        }
      }
    }else{
      //reconstruct the edges at all bends
      for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()){
        Node current = nc.node();
        if(planarInformation.isBend(current)){
          planarInformation.reconstructEdge(current);
        }
      }
    }


    planarGraph.disposeNodeMap(geomNodePointMap);
    planarGraph.disposeEdgeMap(geomEdgeSegmentMap);
    planarGraph.disposeEdgeMap(geomEdgesToSourceEdges);
    planarGraph.disposeNodeMap(geomNodesToSourceNodes);
    planarGraph.disposeEdgeMap(indexEdges);
    planarGraph.disposeEdgeMap(sourceEdgeToGeomEdge);
    g.disposeNodeMap(nodePoints);
    g.disposeNodeMap(eliminatedNodePolygon);
    g.disposeEdgeMap(edgeSegments);
    g.disposeEdgeMap(edgeToCycleIndex);
    g.disposeEdgeMap(edgeToGeomEdge);
    planarGraphInfo.dispose();
  }

  /**
   * Performs the edge recovery and disposes the current planar information.
   */
  public void dispose(){
    // Edge recovery has to run before the planar information is disposed.
    planarInformation.doEdgeRecovery();
    planarInformation.dispose();
  }

  private void printStatistics(){
    int vertexCount = 0;
    int bendCount = 0;
    int crossCount = 0;
    for(NodeCursor nc = planarInformation.getGraph().nodes(); nc.ok(); nc.next()){
      Node current = nc.node();
      if(planarInformation.isVertex(current)){
        vertexCount++;
      }
      if(planarInformation.isBend(current)){
        bendCount++;
      }
      if(planarInformation.isCrossing(current)){
        crossCount++;
      }
    }
    D.bug("Nodes: "+planarInformation.getGraph().nodeCount());
    D.bug("  Vertices: "+vertexCount);
    D.bug("  Bends: "+bendCount);
    D.bug("  Crossings: "+crossCount);

  }

  /**
   * Rounds half up to integer coordinates, so 2.5 becomes 3 and -2.5 becomes -2. Points at the
   * same rounded location must compare equal for the HashMap keys and the equality checks on the
   * path points.
   */
  private Object toHomPoint(double x, double y, Kernel kernel){
    HomPoint res = (HomPoint)kernel.createPoint(
      (int)Math.floor(x + 0.5),
      (int)Math.floor(y + 0.5));
    res.normalize();
    return res;
  }

  class EdgeOrderComparator implements Comparator{
    private EdgeMap orderMap;
    public EdgeOrderComparator(EdgeMap orderMap){
      this.orderMap = orderMap;
    }
    public int compare(Object o, Object o1) {
      double diff = orderMap.getInt((Edge)o)- orderMap.getInt((Edge)o1);
      if(diff < 0){
        return -1;
      }else if(diff > 0){
        return 1;
      }
      return 0;
    }
  }
}
