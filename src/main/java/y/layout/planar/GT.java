package y.layout.planar;

import java.lang.reflect.Method;
import java.util.Comparator;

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
import y.layout.DefaultEdgeLayout;
import y.layout.DefaultGraphLayout;
import y.layout.DefaultNodeLayout;
import y.util.D;
import y.util.EdgeMapAdapter;
import y.util.NodeMapAdapter;

public class GT implements InitialPlanarSubgraph {
  private Comparator nodeDegreeComparator;
  private EdgeIndexComparator edgeIndexComparator;
  private InDistanceComparator inDistanceComparator;
  private OutDistanceComparator outDistanceComparator;
  private ReverseCyclicComparator reverseCyclicComparator;
  private CyclicComparator cyclicComparator;
  private Comparator nodeIndexComparator;
  private boolean useSourceCheck=true;


  private PlanarInformation planarInfo;
  private Graph g;
  private EdgeList hiddenEdges;
  private EdgeList tempDirectedEdges;
  private EdgeMap inPathMap, edgeDirections=null;
  private NodeMap pendingInCount, predEdge, succEdge;
  private EdgeList dummyEdges;
  private NodeMap backwardEdges, forwardEdges;
  private boolean randomized, finished;
  private NodeList nodeOrdering;
  private NodeMap stIndex;
  private EdgeList firstPartition, secondPartition;
  private Edge sourceEdge=null;
  private Node startNode=null;

  private EdgeMap edgeLists,edgeWeights,edgePaths,edgePathWeights;

  private int iterations = 50;
  private boolean performST = false;
  private boolean directAll=false;
  private EdgeList augmentationEdges;
  private Node sourceNode=null, sinkNode=null;


  public GT(boolean randomized) {
    finished=false;
    this.randomized=randomized;

    //prepare the edge directions
    this.edgeDirections = new EdgeMapAdapter() {
      public int defaultDirection() {
        return 0;
      }
    };

    // create various comparators
    this.inDistanceComparator = new InDistanceComparator();
    this.outDistanceComparator = new OutDistanceComparator();
    this.nodeIndexComparator = new NodeIndexComparator();
    this.reverseCyclicComparator = new ReverseCyclicComparator();
    this.cyclicComparator = new CyclicComparator();
    this.nodeDegreeComparator = new NodeDegreeComparator();
    this.edgeIndexComparator = new EdgeIndexComparator();
  }


  /**
   * Orders, partitions, optionally augments and orients, then writes the embedding and outer face
   * into pi. A graph without nodes or without edges returns early and leaves finished false, so
   * the getters keep throwing.
   */
  public void createPlanarization(PlanarInformation pi) {
    //set planarInfo and graph
    this.planarInfo = pi;
    this.g = pi.getGraph();
    // just in case, check if Graph is valid
    if (this.g.nodeCount()==0)
      return;
    if (this.g.edgeCount()==0)
      return;

    //init all data structures
    this.initMaps();

    //make the randomized initial ordering more robust
    if (randomized) {
      int optimal=Integer.MAX_VALUE;
      NodeList optOrder=null;
      // Stops early once a trial hides no edge, since no trial can hide fewer.
      for (int i=0; i<iterations && optimal>0; i++) {
        //1. find stable st-ordering
        this.buildOrdering();
        //2. find stable edge partitioning
        this.computePartitions();
        D.bug(this, "Hidden edges: "+hiddenEdges.size());
        //3. check the number of hidden edges
        if (optimal>hiddenEdges.size()) {
          optimal=hiddenEdges.size();
          // Copied because the next buildOrdering clears nodeOrdering.
          optOrder = new NodeList();

          //save order
          for (NodeCursor nd=nodeOrdering.nodes(); nd.ok(); nd.next()) {
            optOrder.addLast(nd.node());
          }
        }

        // The graph must be whole again before the next trial orders it.
        for (EdgeCursor eh=hiddenEdges.edges(); eh.ok(); eh.next()) {
          g.unhide(eh.edge());
        }
      }
      //4. now reproduce that best st-order result
      int i=1;
      //renumber the nodes in the saved order
      for  (NodeCursor nd=optOrder.nodes(); nd.ok(); nd.next())
        stIndex.setInt(nd.node(), i++);

      // restore nodeOrdering and its start node
      nodeOrdering = optOrder;
      startNode = optOrder.firstNode();

      //fix pred and succ edges
      setPredSuccEdges();

      //5. now do the partitioning
      computePartitions();

      D.bug(this, "Opt: "+optimal);
    } else {
      //1. find stable st-ordering
      this.buildOrdering();
      //2. find stable edge partitioning
      this.computePartitions();
    }

    // 6. add augmentation edges?
    if (performST)
      this.addAugmentationEdges();

    // Augmentation edges already have direction 1 and are left unchanged here.
    if (directAll) {
      // now direct all edges!
      orientUndirected();
    }

    // 7. store embedding in PlanarInformation
    this.finalizeEmbedding();

    // 8. calculate faces
    planarInfo.calcFaces();

    // 9. set the outer face
    planarInfo.setOuterFace(planarInfo.faceOf(sourceEdge));

    //10. clear data structures
    finished=true;
    // finished is set first. The getters return lists, not the maps freed here.
    this.dispose();
  }

  public EdgeList getHiddenEdges() {
    if (finished)
      return hiddenEdges;
    else
      throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
  }

  public EdgeList getAugmentationEdges() {
    if (finished)
      return augmentationEdges;
    else
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
  }

  public Node getSource() {
    if (finished)
      return sourceNode;
    else
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
  }

  public Node getSink() {
    if (finished)
      return sinkNode;
    else
      throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
  }

  /**
   * nodeOrdering is null until createPlanarization has passed its empty-graph checks.
   */
  public NodeCursor getNodeOrdering() {
    return nodeOrdering.nodes();
  }

  public void setPerfomST(boolean performST) {
    this.performST = performST;
  }

  public boolean getPerfomST() {
    return this.performST;
  }

  public void setDirectAll(boolean directAll) {
    this.directAll = directAll;
  }

  public boolean getDirectAll() {
    return this.directAll;
  }

  /**
   * Null until orientUndirected has run.
   */
  public EdgeCursor getTempDirectedEdges() {
    if (tempDirectedEdges!=null) {
      return tempDirectedEdges.edges();
    }
    return null;
  }

  public EdgeList getDummyLinks() {
    if (finished)
      return dummyEdges;
    else
      throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
  }

  /**
   * Codes: 0 undirected, 1 source to target, 2 target to source. This map also receives codes for
   * reverse and added edges.
   */
  public void setDirectedEdges(EdgeMap directions) {
    this.edgeDirections = directions;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  public int getIterations() {
    return this.iterations;
  }


  private void initMaps() {
    // initialize all the data structures used
    // nodeMaps
    this.stIndex = g.createNodeMap();
    this.predEdge = g.createNodeMap();
    this.succEdge = g.createNodeMap();
    this.inPathMap = g.createEdgeMap();
    this.pendingInCount = g.createNodeMap();
    this.forwardEdges = g.createNodeMap();
    this.backwardEdges = g.createNodeMap();
    //these are needed for the embedding, since they are global
    this.edgeLists =g.createEdgeMap();
    this.edgeWeights =g.createEdgeMap();
    this.edgePaths =g.createEdgeMap();
    this.edgePathWeights =g.createEdgeMap();

    // edgeMaps
    // init EdgeMaps
    // per edge two new EdgeLists are created
    for (EdgeCursor ec=this.g.edges(); ec.ok(); ec.next()) {
      Edge e=ec.edge();
      edgeLists.set(e, new EdgeList());
      edgePaths.set(e,new EdgeList());
    }

    // init NodeMaps
    // per node two new EdgeLists are created
    for (NodeCursor nc=g.nodes(); nc.ok(); nc.next()) {
      Node n=nc.node();
      forwardEdges.set(n,new EdgeList());
      backwardEdges.set(n,new EdgeList());
    }

    // empty data structures for edges and ordering
    nodeOrdering = new NodeList();
    hiddenEdges = new EdgeList();
    dummyEdges = new EdgeList();
  }


  /**
   * Builds nodeOrdering and stIndex 1..n greedily. Each step takes a node of least current degree
   * with no pending incoming direction-1 edge. Edges of placed nodes are hidden, so degrees count
   * only links to unplaced nodes. Throws when no node is free.
   */
  private void buildOrdering() {
    NodeList stZero=new NodeList();
    NodeList stNeighbors=new NodeList();
    EdgeList removedEdges=new EdgeList();
    int nodeIndex=1;

    NodeList available = new NodeList(this.g.nodes());

    //count incoming directed edges
    countIncomingDirected();

    // get ordering by degree
    this.nodeOrdering.clear();
    available.sort(this.nodeDegreeComparator);
    //select candidates of minimum degree
    NodeCursor nc=available.nodes();

    // The list is non-empty because the graph has a node. deg starts at the least degree and rises
    // by one per outer pass, so a gap such as 1 then 3 costs one empty pass at 2.
    int deg = nc.node().degree();
    while (nc.ok() && stZero.isEmpty()) {
      while(nc.ok() && nc.node().degree()==deg) {
        if (pendingInCount.getInt(nc.node())==0)
          stZero.add(nc.node());
        nc.next();
      }
      deg++;
    }
    if (stZero.isEmpty())
      throw new RuntimeException("Graph consists only of directed circles");

    Node v0;
    if (randomized) v0 = pickRandomNode(stZero);
      else v0 = stZero.firstNode();

    this.startNode=v0;
    //save ordering in nodeMap
    stIndex.setInt(v0, nodeIndex);
    // increase index
    nodeIndex++;
    this.nodeOrdering.add(v0);
    available.remove(v0);

    //construct new neighbor list - hide edges
    //get neighbors of v0
    EdgeCursor ne=v0.edges();
    while (ne.ok()) {
      Edge e=ne.edge();
      Node fV= e.opposite(v0);

      //update pending incoming edges
      if (edgeDirections.getInt(e)==1) {
        int colCnt=pendingInCount.getInt(fV);
        pendingInCount.setInt(fV,colCnt-1);
      }
      stNeighbors.add(fV);

      // store and hide
      removedEdges.add(e);
      g.hide(e);
      ne.next();
    }

    // now start main loop
    // until all nodes are ordered
    while (available.isEmpty()==false) {
      //remove all old nodes
      stZero.clear();
      // Neighbours of the node placed last are tried first; the whole remaining set is searched
      // only when none of them is free. Parallel edges can list a neighbour more than once.
      if (stNeighbors.isEmpty()==false) {
        //select all the nodes with no more incoming edges
        stNeighbors.sort(this.nodeDegreeComparator);
        nc=stNeighbors.nodes();
        deg = nc.node().degree();
        while (nc.ok() && stZero.isEmpty()) {
          while(nc.ok() && nc.node().degree()==deg) {
            if (pendingInCount.getInt(nc.node())==0)
              stZero.add(nc.node());
            nc.next();
          }
          deg++;
        }
      }
      if (stNeighbors.isEmpty() || stZero.isEmpty()) {
        // no candidate among the neighbors:
        // select among all remaining nodes
        available.sort(this.nodeDegreeComparator);
        nc = available.nodes();
        deg = nc.node().degree();
        while (nc.ok() && stZero.isEmpty()) {
          while(nc.ok() && nc.node().degree()==deg) {
            if (pendingInCount.getInt(nc.node())==0)
              stZero.add(nc.node());
            nc.next();
          }
          deg++;
        }
      }


      if (stZero.isEmpty())
        //every remaining node has pending incoming edges
        throw new RuntimeException("Graph contains a directed circle");

      Node node;
      if (randomized) node = pickRandomNode(stZero);
        else node = stZero.firstNode();

      // save result and move on
      stIndex.setInt(node, nodeIndex);
      nodeIndex++;

      //construct new neighbor list and hide edges
      stNeighbors.clear();
      // get the neighbor edges of the selected node
      ne=node.edges();
      ne.toFirst();

      while (ne.ok()) {
        Edge e=ne.edge();
        Node fV=e.opposite(node);

        if (edgeDirections.getInt(e)==1) {
          // decrease the inDegree
          int colCnt=pendingInCount.getInt(fV);
          pendingInCount.setInt(fV, colCnt-1);
        }

        stNeighbors.add(fV);
        removedEdges.add(e);
        g.hide(e);
        ne.next();
      }

      //append 'node' to the ordering
      nodeOrdering.add(node);

      // finally remove selected node from the available choices
      available.remove(node);
    }

    //done with while loop, so we must unhide the edges again
    ne=removedEdges.edges();
    // Edges must be back before setPredSuccEdges, which only sees edges through n.edges().
    while (ne.ok()) {
      g.unhide(ne.edge());
      ne.next();
    }

    // ST order is done so fix all incident edges of each node
    setPredSuccEdges();
  }


  /**
   * predEdge is the edge to the node's predecessor in nodeOrdering and succEdge the edge to its
   * successor, or null where none exists. These edges get inPathMap true. With parallel edges all
   * are marked but the last one seen is stored. The first and last nodes become sourceNode and
   * sinkNode.
   */
  private void setPredSuccEdges() {
    // resets all predecessor/successor edges from general ordering
    // set all edges to false which will be afterwards to true
    for (EdgeCursor ec=g.edges(); ec.ok(); ec.next()) {
      inPathMap.setBool(ec.edge(), false);
    }

    //first clear
    for (NodeCursor nc=nodeOrdering.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      predEdge.set(n, null);
      succEdge.set(n, null);
    }

    // bring it in right order according to def. of pred/succ edges
    for (NodeCursor nc=nodeOrdering.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // get the corresponding cell
      ListCell nCell = nodeOrdering.findCell(n);

      EdgeCursor ec=n.edges();
      while (ec.ok()) {
        Edge e=ec.edge();
        //assign first neighbor as pred, the last neighbor as next
        if (n!=(Node)nodeOrdering.first() &&
            e.opposite(n)==(Node)(this.nodeOrdering.predCell(nCell).getInfo())) {
          // mark the edge as 'set inPath - true
          this.inPathMap.setBool(e, true);
          this.predEdge.set(n, e);
        } else if (n!=(Node)nodeOrdering.last()
                   && e.opposite(n)==(Node)(nodeOrdering.succCell(nCell).getInfo())) {
          this.inPathMap.setBool(e, true);
          this.succEdge.set(n, e);
        }
        ec.next();
      }
    }

    //remember first and last node of the ordering
    NodeCursor ns=nodeOrdering.nodes();
    ns.toFirst();
    sourceNode=ns.node();
    ns.toLast();
    sinkNode=ns.node();
  }


  private void partitionEdgesByPath() {
    //save the path links to residualPath and hide them
    EdgeList residualPath = new EdgeList();

    Graph tg = new Graph();
    NodeMap tgEdgeToNode=tg.createNodeMap();
    EdgeMap tgNodeToEdge=g.createEdgeMap();

    EdgeCursor ec=g.edges();
    while (ec.ok()) {
      Edge e=ec.edge();

      if (inPathMap.getBool(e)) {
        residualPath.add(e);
        g.hide(e);
      } else {
        // link created edge to a node in tg
        Node n=tg.createNode();
        tgEdgeToNode.set(n,e);
        tgNodeToEdge.set(e,n);
      }
      ec.next();
    }

    ec=g.edges();
    g.disposeEdgeMap(tgNodeToEdge);
  }


  private void computePartitions() {
    // splits the edges into two partitions by longest paths between an
    // added source and sink; all remaining edges become hidden edges
    EdgeCursor ec;

    Node source=g.createNode();
    Node sink=g.createNode();
    int nSize=this.nodeOrdering.size()-1;
    EdgeList removedEdges = new EdgeList();
    // Source and sink are created after initMaps, so they need their own lists before
    // sortIncidentEdges clears them. The same applies to the link's edgePaths and edgeLists, which
    // propagateCosts reads.
    this.forwardEdges.set(source, new EdgeList());
    this.backwardEdges.set(source, new EdgeList());

    this.forwardEdges.set(sink, new EdgeList());
    this.backwardEdges.set(sink, new EdgeList());
    Edge sToT=g.createEdge(source, sink);
    this.edgePaths.set(sToT, new EdgeList());
    this.edgeLists.set(sToT, new EdgeList());

    //add source and sink to nodeOrdering
    this.nodeOrdering.addFirst(source);
    this.stIndex.setInt(source, 0);
    this.nodeOrdering.addLast(sink);
    this.stIndex.setInt(sink, nSize+2);
    // Taken after the source (index 0) and sink are added, so slot i holds the node whose stIndex
    // is i. With 4 real nodes, nSize is 3, the sink gets 5 and the array has 6 slots.
    Object[] orderArray = this.nodeOrdering.toArray();
    hiddenEdges.clear();

    // hide all edges in the path
    for (ec=g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Path edges stay hidden in both passes. They end up in neither partition nor in
      // hiddenEdges, and come back through removedEdges at the end.
      if (this.inPathMap.getBool(e)) {
        removedEdges.add(e);
        g.hide(e);
      } else {
        EdgeList eLk = (EdgeList)this.edgeLists.get(e);
        eLk.clear();
        this.edgeWeights.setDouble(e, 0);
      }
    }

    // order all incident edges of each node in ST-order
    this.sortIncidentEdges();

    // propagate cost sums from sink to source
    for (int is=nSize; is>=0; is--) {
      // Walks from nSize down to 0, so forward edges of later nodes already carry their edgeLists
      // and edgeWeights when an earlier node reads them. The last real node and the sink are
      // skipped; the sink's only edge is the source link, so neither has a forward edge.
      Node source2 = (Node)orderArray[is];
      // propagateCosts reads the last forward edge, so nodes without one are skipped.
      if (!((EdgeList)this.forwardEdges.get(source2)).isEmpty())
        propagateCosts(source2, orderArray, edgeLists, edgeWeights);
    }
    // now store the edges which link source/sink, they are the longest paths
    EdgeList tplink = (EdgeList)this.edgeLists.get(sToT);
    // The sink link's list is swapped out before the clearing pass below, which empties the list
    // of every visible edge including this link. Without the swap, firstPartition would be emptied
    // too.
    this.edgeLists.set(sToT, new EdgeList());
    tplink.remove(sToT);
    firstPartition = tplink;

    // hide the edges again
    for (ec=firstPartition.edges(); ec.ok(); ec.next()) {
      Edge e=ec.edge();
      removedEdges.add(e);
      g.hide(e);
    }

    // clear the entire data structures
    for (ec=g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      ((EdgeList)this.edgeLists.get(e)).clear();
      this.edgeWeights.setDouble(e, 0);
    }

    // order all incident edges of each node in ST-order
    this.sortIncidentEdges();

    // try again on reduced graph to find second partition
    for (int is=nSize; is>=0; is--) {
      // Same pass on the graph with the first partition also hidden.
      Node source2 = (Node)orderArray[is];
      if (!((EdgeList)this.forwardEdges.get(source2)).isEmpty())
        propagateCosts(source2, orderArray, edgeLists, edgeWeights);
    }

    // store second partition
    tplink = (EdgeList)this.edgeLists.get(sToT);
    tplink.remove(sToT);
    this.secondPartition=tplink;

    // hide the edges of the second partition
    for (ec=tplink.edges(); ec.ok(); ec.next()) {
      Edge e=ec.edge();
      removedEdges.add(e);
      g.hide(e);
    }

    // finally remove the source/sink vertices
    nodeOrdering.remove(source);
    nodeOrdering.remove(sink);
    g.removeNode(source);
    g.removeNode(sink);

    // all the remaining edges are hidden edges
    for (ec=g.edges(); ec.ok(); ec.next()) {
      Edge e=ec.edge();
      hiddenEdges.add(e);
      g.hide(e);
    }

    //undo edge removals
    for (ec=removedEdges.edges(); ec.ok(); ec.next()) {
      g.unhide(ec.edge());
    }
  }


  /**
   * Longest-path step for the forward edges of s. Only nodes whose stIndex lies between s and its
   * farthest forward neighbour take part. Each edge from s gets, in edgeLists, the heaviest chain
   * found plus itself, and in edgeWeights that chain's cost. A direction-1 edge adds 2 and any
   * other edge adds 1, so one direction-1 edge and two other edges weigh 2+1+1=4.
   */
  private void propagateCosts( Node s, Object[] orderArray,
                               EdgeMap edgeLists, EdgeMap edgeWeights) {
    //copy inEdges to original forward
    EdgeList saveForward = new EdgeList();

    //get the incident set of minimal vertices
    Node minimal=((Edge)((EdgeList)this.forwardEdges.get(s)).last()).opposite(s);
    NodeList vert= new NodeList();
    int maxDest=this.stIndex.getInt( minimal);
    int minDest=this.stIndex.getInt(s);
    //weight of a directed edge
    double maxEdgeCost=2;

    // init weights and path map
    for (EdgeCursor ec=g.edges(); ec.ok(); ec.next()) {
      Edge e=ec.edge();
      ((EdgeList)this.edgePaths.get(e)).clear();
      this.edgePathWeights.setDouble(e,0);
    }

    //get all vertices to process
    for (int i=minDest; i<=maxDest; i++) {
      Node cur=(Node)orderArray[i];
      // for all neighbors
      EdgeCursor ec2=cur.edges();
      while (ec2.ok()) {
        Node nb=ec2.edge().opposite(cur);
        int destin=this.stIndex.getInt(nb);
        // because the st-numbering is continuous
        // we can use that fact
        if (destin<=maxDest && destin>=minDest
            && vert.findCell(nb)==null)
          vert.add(nb);
        ec2.next();
      }
    }

    // sort vertices
    vert.sort(this.nodeIndexComparator);

    //combine
    EdgeList longestPred = new EdgeList();
    double costOfPred = 0;

    //follow all intermediate vertices which are ordered by distance
    for (NodeCursor nc=vert.nodes(); nc.ok(); nc.next()) {
      Node cur=nc.node();
      EdgeList selPred = new EdgeList();
      double costOfSelected = 0;

      // get the predecessor with the maximum edge costs
      EdgeCursor ne = ((EdgeList)this.backwardEdges.get(cur)).edges();
      ne.toFirst();
      // Backward edges are sorted nearest first. Edges to nodes strictly inside the range come
      // first, then the edge back to s, then edges below s. The loop stops at the first edge not
      // above minDest.
      while (ne.ok() && this.stIndex.getInt(ne.edge().opposite(cur))>minDest) {
        Edge e=ne.edge();
        if (costOfSelected<this.edgePathWeights.getDouble(e)) {
          selPred=(EdgeList)this.edgePaths.get(e);
          costOfSelected=this.edgePathWeights.getDouble(e);
        }
        ne.next();
      }

      // costOfPred never decreases along vert, so each node continues the heaviest chain seen so
      // far.
      if (costOfSelected>costOfPred) {
        costOfPred=costOfSelected;
        longestPred=selPred;
      }

      //for the link with the minimal dest. be careful!!!
      if (ne.ok() && this.stIndex.getInt(ne.edge().opposite(cur))==minDest) {
        Edge e=ne.edge();
        double cost2;
        EdgeList tmpList2=new EdgeList();

        for (EdgeCursor ec3=longestPred.edges(); ec3.ok(); ec3.next()) {
          tmpList2.add(ec3.edge());
        }

        tmpList2.add(e);
        longestPred.add(e);
        //edges directed from source to target count with the higher weight
        if (edgeDirections.getInt(e)==1) {
          cost2=costOfPred+(1*maxEdgeCost);
        } else
          cost2=costOfPred+1;
        costOfPred=cost2;

        edgeLists.set(e,tmpList2);
        edgeWeights.setDouble(e, cost2);
      }

      //now add all edges to the set of all edges
      ne = ((EdgeList)this.forwardEdges.get(cur)).edges();
      ne.toFirst();
      while (ne.ok() && this.stIndex.getInt(ne.edge().opposite(cur))<=maxDest) {
        Edge e=ne.edge();
        // s is the first node of vert. Its forward edges get their values from the branch above,
        // so no path is built for them here.
        if (cur!=vert.firstNode()) {
          //do not add to source
          EdgeCursor ne0=longestPred.edges();
          ne0.toFirst();
          EdgeCursor ne4=((EdgeList)edgeLists.get(e)).edges();
          ne4.toFirst();

          EdgeList tmpList = new EdgeList();
          //first pred
          while  (ne0.ok()) {
            tmpList.add(ne0.edge());
            ne0.next();
          }
          //now out
          while (ne4.ok()) {
            tmpList.add(ne4.edge());
            ne4.next();
          }
          edgePaths.set(e, tmpList);
          double cost3 = costOfPred + edgeWeights.getDouble(e);
          edgePathWeights.setDouble(e, cost3);
        }
        ne.next();
      }
    }
  }


  /**
   * Forward edges lead to a higher stIndex, ascending by distance. Backward edges lead to a lower
   * or equal one, nearest first; self-loops fall here.
   */
  private void sortIncidentEdges() {
    // sets edges of each node in order of st numbering
    for (NodeCursor nc=g.nodes(); nc.ok(); nc.next()) {
      Node n=nc.node();

      EdgeList bEdges=(EdgeList)this.backwardEdges.get(n);
      bEdges.clear();

      EdgeList fEdges=(EdgeList)this.forwardEdges.get(n);
      fEdges.clear();

      // split incident edges by the ST index of the opposite node
      EdgeCursor ec=n.edges();

      while (ec.ok()) {
        Edge ed = ec.edge();
        if (this.stIndex.getInt(n)<this.stIndex.getInt(ed.opposite(n))) {
          fEdges.add(ed);
        } else {
          bEdges.add(ed);
        }
        ec.next();
      }

      // now sort these lists
      inDistanceComparator.setNode(n);
      bEdges.sort(inDistanceComparator);
      outDistanceComparator.setNode(n);
      fEdges.sort(outDistanceComparator);

      // set incidence maps with sorted list
      this.forwardEdges.set(n,fEdges);
      this.backwardEdges.set(n,bEdges);
    }
  }


  /**
   * Lists are created on first use, so nodes without an edge in the set map to null, which
   * finalizeEmbedding checks. A self-loop is added twice.
   */
  private void indexEdgesByNode(EdgeList edges, NodeMap edgeMap) {
    // maps each end node of the given edges
    // to its incident edges from that set
    for (EdgeCursor ec= edges.edges(); ec.ok(); ec.next()) {
      Edge n=ec.edge();
      Node source=n.source();
      Node end=n.target();
      if (edgeMap.get(source)==null) {
        EdgeList tmp=new EdgeList();
        tmp.add(n);
        edgeMap.set(source, tmp);
      } else
        ((EdgeList)edgeMap.get(source)).add(n);
      if (edgeMap.get(end)==null) {
        EdgeList tmp=new EdgeList();
        tmp.add(n);
        edgeMap.set(end, tmp);
      } else
        ((EdgeList)edgeMap.get(end)).add(n);
    }
  }


  /**
   * Orders each node's out-edges as: pred edge, first-partition edges, succ edge, second-partition
   * edges. Each is taken as the copy that leaves the node. Also picks sourceEdge, the first edge
   * placed at startNode after its pred edge, and each node's first incoming and first outgoing
   * edge.
   */
  private void finalizeEmbedding() {
    EdgeCursor ec=g.edges();
    EdgeList tin, tout;

    sourceEdge=null;
    NodeMap edgeOut1 =g.createNodeMap();
    NodeMap edgeOut2 =g.createNodeMap();

    //index the partition edges by their end nodes
    indexEdgesByNode(this.firstPartition, edgeOut1);
    indexEdgesByNode(this.secondPartition, edgeOut2);

    EdgeList revToIntoSet1=new EdgeList();
    EdgeList revToIntoSet2=new EdgeList();

    //create a reverse edge for each edge, from the last edge to the first
    ec.toLast();
    while (ec.ok()) {
      Edge e=ec.edge();
      // now construct embedding
      Edge rev = planarInfo.createReverse(e);
      //set edge direction for created edge
      switch (edgeDirections.getInt(e)) {
        case 0:
          edgeDirections.setInt(rev, 0);
          break;
        case 1:
          edgeDirections.setInt(rev, 2);
          revToIntoSet2.add(rev);
          break;
        case 2:
          edgeDirections.setInt(rev, 1);
          revToIntoSet1.add(rev);
          break;
      }
      ec.prev();
    }

    for (NodeCursor nc=g.nodes(); nc.ok(); nc.next()) {
      Node n=nc.node();
      EdgeList embOrder=new EdgeList();

      Edge firstIncoming = null;
      Edge firstOutgoing = null;

      boolean hasIncoming=false;

      //very first edges first so that they appear
      //ahead of all other edges.
      tin= (EdgeList)edgeOut1.get(n);

      // sort in descending ST numbering so that they
      // appear pairwise sorted with the others
      if (tin!=null) {
        //inverse comparator
        reverseCyclicComparator.setNode(n);
        // Neighbour offsets -2,-1,+1,+3 sort to -1,-2,+3,+1 here and to +1,+3,-2,-1 with
        // cyclicComparator.
        tin.sort(reverseCyclicComparator);
      }

      tout=(EdgeList)edgeOut2.get(n);

      //descending and ascending circular edge order
      if (tout!=null) {
        cyclicComparator.setNode(n);
        tout.sort(cyclicComparator);
      }

      Edge pe = (Edge)this.predEdge.get(n);

      if (pe!=null) {

        if (pe.source()==n) embOrder.add(pe);
        else embOrder.add(planarInfo.getReverse(pe));

        if (edgeDirections.getInt(pe)==1)
          firstIncoming=pe;
      }

      if (tin!=null) {
        EdgeCursor ne=tin.edges();
        while (ne.ok()) {
          Edge tmp=ne.edge();

          if (tmp.source()==n)
            embOrder.add(tmp);
          else
            embOrder.add(planarInfo.getReverse(tmp));

          if (n==startNode && sourceEdge==null) {
            //take the last edge added to the embedding
            sourceEdge=(Edge)embOrder.last();
          }

          if (edgeDirections.getInt(tmp)==1) {
            if (n==tmp.target()) {
              if (firstIncoming==null) {
                firstIncoming=tmp;
              }
            }

            if (n==tmp.source()) {
              if (firstOutgoing==null)
                firstOutgoing=tmp;
            }
          }
          ne.next();
        }
      }

      Edge se=(Edge)this.succEdge.get(n);
      if (se!=null) {
        if (se.source()==n) {
          embOrder.add(se);
          if (edgeDirections.getInt(se)==1
              && firstOutgoing==null) {
            firstOutgoing=se;
          }
        } else {
          embOrder.add(planarInfo.getReverse(se));
          // Direction 2 on an edge whose target is n points away from n, so the reverse, which
          // leaves n, is recorded.
          if (edgeDirections.getInt(se)==2
              && firstOutgoing==null) {
            firstOutgoing=planarInfo.getReverse(se);
          }
        }

        if (n==startNode && sourceEdge==null) {
          //take the last edge added to the embedding
          sourceEdge=(Edge)embOrder.last();
        }
      }

      if (tout!=null) {
        EdgeCursor ne=tout.edges();
        while (ne.ok()) {
          Edge tmp=ne.edge();
          if (tmp.source()==n)
            embOrder.add(tmp);
          else
            embOrder.add(planarInfo.getReverse(tmp));

          if (n==startNode && sourceEdge==null) {
            //take the last edge added to the embedding
            sourceEdge=(Edge)embOrder.last();
          }

          if (edgeDirections.getInt(tmp)==1) {
            if (firstOutgoing==null && n==tmp.source())
              firstOutgoing=tmp;

            // The first incoming edge of the second partition replaces one taken from the pred
            // edge or the first partition. hasIncoming stops later edges from doing the same.
            if (n==tmp.target() && !hasIncoming) {
              firstIncoming=tmp;
              hasIncoming=true;
            }
          }
          ne.next();
        }
      }

      // The first incoming edge is stored as its reverse.
      if (firstIncoming!=null)
        planarInfo.setFirstIncoming(n, planarInfo.getReverse(firstIncoming));
      else planarInfo.setFirstIncoming(n, null);

      // mark first outgoing edge
      planarInfo.setFirstOutgoing(n,firstOutgoing);
      edgeIndexComparator.setEdges(embOrder);
      // Each comparison looks up both edges in embOrder.
      n.sortOutEdges(edgeIndexComparator);
    }

    this.g.disposeNodeMap(edgeOut1);
    this.g.disposeNodeMap(edgeOut2);
  }


  /**
   * For consecutive nodes in nodeOrdering without a pred edge, adds a direction-1 edge from the
   * earlier to the later node. The edge is added when sourceVertex holds for the earlier node or
   * targetVertex for the later one. New edges become pred/succ edges and are marked original.
   */
  private void addAugmentationEdges() {
    // adds edges and marks them inside the PlanarInformation object
    augmentationEdges = new EdgeList();
    // Indexed by Node.index(), which must stay below nodeCount.
    boolean[] targetVertex = new boolean[g.nodeCount()];
    boolean[] sourceVertex = new boolean[g.nodeCount()];

    for (int i=0; i<g.nodeCount(); i++) {
      targetVertex[i] = true;
      sourceVertex[i] = true;
    }

    if (useSourceCheck) {
      for (EdgeCursor ec=g.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int sSource = this.stIndex.getInt(e.source());
        int sTarget = this.stIndex.getInt(e.target());

        // A node loses sourceVertex when it has a visible neighbour with higher stIndex, and loses
        // targetVertex when it has one with lower stIndex.
        if (sSource<sTarget) {
          targetVertex[e.target().index()]=false;
          sourceVertex[e.source().index()]=false;
        } else {
          targetVertex[e.source().index()]=false;
          sourceVertex[e.target().index()]=false;
        }
      }
    }

    NodeCursor nc=nodeOrdering.nodes();

    // nodeOrdering has at least one node here.
    Node node=nc.node();
    nc.next();

    while (nc.ok()) {
      Node tmp = node;
      node = nc.node();

      if (predEdge.get(node)==null &&
          (sourceVertex[tmp.index()] || targetVertex[node.index()])) {
        Edge edge = g.createEdge(tmp, node);
        planarInfo.markAsOriginalEdge(edge);
        predEdge.set(node, edge);
        succEdge.set(tmp, edge);
        edgeDirections.setInt(edge, 1);
        augmentationEdges.add(edge);
      }
      nc.next();
    }
  }


  /**
   * Only visible edges are changed. Direction-0 edges are made to point from lower to higher
   * stIndex (1 if the source is lower, else 2) and are listed in tempDirectedEdges.
   */
  private void orientUndirected() {
    tempDirectedEdges = new EdgeList();
    for (EdgeCursor ec=g.edges(); ec.ok(); ec.next()) {
      Edge e= ec.edge();
      if (edgeDirections.getInt(e)==0) {
        this.tempDirectedEdges.add(e);
        int sSource = this.stIndex.getInt(e.source());
        int sTarget = this.stIndex.getInt(e.target());
        if (sSource<sTarget) {
          edgeDirections.setInt(e, 1);
        } else
          edgeDirections.setInt(e, 2);
      }
    }
  }

  /**
   * Only direction-1 edges count, each at its target.
   */
  private void countIncomingDirected() {
    // makes a datastructure for pending incoming edges
    NodeCursor nc=g.nodes();
    EdgeCursor ec=g.edges();

    nc.toFirst();
    while (nc.ok()) {
      this.pendingInCount.setInt(nc.node(), 0);
      nc.next();
    }

    ec.toFirst();

    while (ec.ok()) {
      //increment at target vertex
      Edge e=ec.edge();

      if (edgeDirections.getInt(e)==1) {
        int colCnt= this.pendingInCount.getInt(e.target());
        this.pendingInCount.setInt(e.target(),colCnt+1);
      }
      ec.next();
    }
  }


  private Node pickRandomNode( NodeList available) {
    // choose a random element between 0 and size-1
    if (available.size()==0)
      throw new RuntimeException("Given an empty list!");

    // Math.random() is below 1, so a size of 3 gives 0, 1 or 2.
    double tmp=Math.floor(Math.random()*(double)available.size());
    Double d=new Double(tmp);
    return (Node)available.elementAt(d.intValue());
  }


  /**
   * Every node except stIndex 1 needs an incoming edge, and every node except stIndex n needs an
   * outgoing one.
   */
  public void checkSTPostcondition() {
    int nodeCount=g.nodeCount();
    NodeCursor nc=g.nodes();

    // st postcondition
    //all verticies lower st != 1 should have a in != 0
    //all verticies lower st != n should have a outdegree != 0

    if (nc.size()==1)
      return; // single node => no check

    while (nc.ok()) {
      Node tmp=nc.node();
      if (stIndex.getInt(tmp)!=1 && tmp.inDegree()==0)
        throw new RuntimeException("Node "+tmp+" is an invalid source!");
      if (stIndex.getInt(tmp)!=nodeCount && tmp.outDegree()==0)
        throw new RuntimeException("Node "+tmp+" is an invalid sink!");
      nc.next();
    }
  }


  public void dispose() {
    // disposes all temporarily created maps
    g.disposeNodeMap(this.stIndex);
    g.disposeNodeMap(this.predEdge);
    g.disposeNodeMap(this.succEdge);
    g.disposeNodeMap(this.forwardEdges);
    g.disposeNodeMap(this.backwardEdges);
    g.disposeNodeMap(this.pendingInCount);
    g.disposeEdgeMap(this.inPathMap);
    g.disposeEdgeMap(this.edgeLists);
    g.disposeEdgeMap(this.edgeWeights);
    g.disposeEdgeMap(this.edgePaths);
    g.disposeEdgeMap(this.edgePathWeights);
  }


  private void debugVertexOrder() {
    NodeCursor nc=g.nodes();
    D.bug(0,"VERTEX ORDER");
    while (nc.ok()) {
      Node tmp=nc.node();
      D.bug(0,"Node: "+tmp+" index: "+stIndex.getInt(tmp));
      nc.next();
    }
  }

  private void debugEdgePartitions() {
    D.bug(0,"EDGE PARTITION RESULT");
    D.bug(0,"SET ONE");
    for (EdgeCursor ec=this.firstPartition.edges(); ec.ok(); ec.next()) {
      D.bug(0," edge: "+ec.edge());
    }
    D.bug(0,"SET TWO");
    for (EdgeCursor ec=this.secondPartition.edges(); ec.ok(); ec.next()) {
      D.bug(0," edge: "+ec.edge());
    }
    D.bug(0,"HIDDEN EDGES");
    for (EdgeCursor ec=this.hiddenEdges.edges(); ec.ok(); ec.next()) {
      D.bug(0," edge: "+ec.edge());
    }
  }

  private void showLayout() {
    DefaultGraphLayout dgl = new DefaultGraphLayout();
    NodeCursor nc=g.nodes();

    NodeMap labelMap = new NodeMapAdapter() {
      public Object get(Object key) {
        return key.toString();
      }
    };

    while (nc.ok()) {
      Node n=nc.node();

      DefaultNodeLayout dnl = new DefaultNodeLayout();
      dnl.setSize(20,20);
      dnl.setLocation(stIndex.getInt(n)*40,0);
      dgl.setNodeLayout(n,dnl);
      nc.next();
    }


    for (EdgeCursor ec=this.firstPartition.edges(); ec.ok(); ec.next()) {
      DefaultEdgeLayout del = new DefaultEdgeLayout();
      int diff = stIndex.getInt(ec.edge().target())-stIndex.getInt(ec.edge().source());
      // Bends at the midpoint of the arc. For source 1 and target 3: 40+40+10=90, height 40.
      del.addPoint(stIndex.getInt(ec.edge().source())*40+diff*20+10, -diff*20);
      dgl.setEdgeLayout(ec.edge(),del);
    }

    for (EdgeCursor ec=this.secondPartition.edges(); ec.ok(); ec.next()) {
      DefaultEdgeLayout del = new DefaultEdgeLayout();
      int diff = stIndex.getInt(ec.edge().target())-stIndex.getInt(ec.edge().source());
      del.addPoint(stIndex.getInt(ec.edge().source())*40+diff*20+10, diff*20);
      dgl.setEdgeLayout(ec.edge(),del);
    }
    try {
      // The viewer class is loaded by name at run time. Any failure is printed and ignored.
      Class c = Class.forName("yed.app.LayoutGraphViewer");
      Class[] parameterTypes = new Class[2];
      parameterTypes[0] = Class.forName("y.base.Graph");
      parameterTypes[1] = Class.forName("y.layout.GraphLayout");
      Method method =  c.getMethod("createFrame", parameterTypes);
      Object[] params = new Object[2];
      params[0]=g;
      params[1]=dgl;
      method.invoke(null, params);
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }


  private void debugIncidentEdges(NodeMap in, NodeMap out) {
    D.bug(0,"INCIDENT EDGES");
    NodeCursor nc=g.nodes();
    while (nc.ok()) {
      Node n=nc.node();
      D.bug(0," Node: "+n+" ->: "+this.succEdge.get(n));
      D.bug(0," Node: "+n+" <-: "+this.predEdge.get(n));

      EdgeList l=(EdgeList)in.get(n);

      if (l!=null) {
        EdgeCursor ec=l.edges();
        while (ec.ok()) {
          D.bug(0,"  MIS1: Node: "+n+" Edge: "+ec.edge());
          ec.next();
        }
      }

      l=(EdgeList)out.get(n);

      if (l!=null) {
        EdgeCursor ec=l.edges();
        while (ec.ok()) {
          D.bug(0,"  MIS2: Node: "+n+" Edge: "+ec.edge());
          ec.next();
        }
      }
      nc.next();
    }
  }

  private void debugCircularOrder() {
    D.bug(0,"CIRCULAR OUTEDGE ORDER");
    NodeCursor nc=g.nodes();
    while (nc.ok()) {
      D.bug(0,"Node: "+nc.node());
      EdgeCursor ec=nc.node().edges();
      while (ec.ok()) {
        D.bug(0,"  edge: "+ec.edge());
        ec.next();
      }
      nc.next();
    }
  }

  private void debugFaces() {
    D.bug(0,"SHOWING FACES");
    FaceCursor fc=planarInfo.faces();
    while (fc.ok()) {
      D.bug(0, "Face: "+fc.face());
      fc.next();
    }
  }

  private void debugEdgeDirections() {
    D.bug(0, "*** SHOWING EDGE DIRECTIONS ***");
    EdgeCursor ec= planarInfo.getGraph().edges();
    while (ec.ok()) {
      D.bug(0, " Edge: "+ec.edge()+" direction: "+edgeDirections.getInt(ec.edge()));
      ec.next();
    }
  }


  /**
   * Edges compare by their position in the given list.
   */
  static class EdgeIndexComparator implements Comparator {
    EdgeList edges;
    public void setEdges(EdgeList edges){
        this.edges=edges;
    }

    public int compare(Object o1, Object o2) {
      Edge n1=(Edge)o1;
      Edge n2=(Edge)o2;
      return edges.indexOf(n1)-edges.indexOf(n2);
    }
  }

  class CyclicComparator implements Comparator {
    Node node;

    public void setNode(Node node) {
      this.node=node;
    }

    public int compare(Object o1, Object o2) {
      Edge e1=(Edge)o1;
      Edge e2=(Edge)o2;

      int idx=stIndex.getInt(node);
      int src1=stIndex.getInt(e1.opposite(node))-idx;
      int tgt1=stIndex.getInt(e2.opposite(node))-idx;
      if (src1>0 && tgt1>0 || src1<0 && tgt1<0) {
        //both on the same side
        if (src1>tgt1)
          return 1;
        else if(src1<tgt1)
          return -1;
        else
          return 0;
      } else {
        if (src1>tgt1)
          return -1;
        else if (src1<tgt1)
          return 1;
        else return 0;
      }
    }
  }

  class ReverseCyclicComparator implements Comparator {
    Node node;

    public void setNode(Node node) {
      this.node=node;
    }

    public int compare(Object o1, Object o2) {
      Edge e1=(Edge)o1;
      Edge e2=(Edge)o2;

      int idx=stIndex.getInt(node);
      int src1=stIndex.getInt(e1.opposite(node))-idx;
      int tgt1=stIndex.getInt(e2.opposite(node))-idx;
      if (src1>0 && tgt1>0 || src1<0 && tgt1<0) {
        //both on the same side
        if (src1>tgt1)
          return -1;
        else if(src1<tgt1)
          return 1;
        else
          return 0;
      } else {
        if (src1>tgt1)
          return 1;
        else if (src1<tgt1)
          return -1;
        else return 0;
      }
    }
  }

  class NodeIndexComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Node n1=(Node)o1;
      Node n2=(Node)o2;
      return stIndex.getInt(n1)-stIndex.getInt(n2);
    }
  }

  /**
   * Nearest node above first.
   */
  class OutDistanceComparator implements Comparator {
    private Node node;

    public void setNode(Node node) {
      this.node=node;
    }

    public int compare(Object o1, Object o2) {
      Edge e1=(Edge)o1;
      Edge e2=(Edge)o2;

      int idx=stIndex.getInt(node);

      int src1=stIndex.getInt(e1.opposite(node))-idx;
      int tgt1=stIndex.getInt(e2.opposite(node))-idx;
      if (src1<tgt1)
        return -1;
      else if (src1>tgt1)
        return 1;
      else
        return 0;
    }
  }

  /**
   * Nearest node below first.
   */
  class InDistanceComparator implements Comparator {
    private Node node;

    public void setNode(Node node) {
      this.node=node;
    }

    public int compare(Object o1, Object o2) {
      Edge e1=(Edge)o1;
      Edge e2=(Edge)o2;
      int idx=stIndex.getInt(node);
      int src1=idx-stIndex.getInt(e1.opposite(node));
      int tgt1=idx-stIndex.getInt(e2.opposite(node));

      if (src1<tgt1)
        return -1;
      else if (src1>tgt1)
        return 1;
      else
        return 0;
    }
  }

  /**
   * Ascending degree; equal degrees compare as 0.
   */
  static class NodeDegreeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Node n1=(Node)o1;
      Node n2=(Node)o2;
      if (n1.degree()==n2.degree())
        return 0;
      else if (n1.degree()<n2.degree())
        return -1;
      else
        return 1;
    }
  }
}
