package y.layout.circular;

import java.util.Hashtable;

import y.algo.GraphConnectivity;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.util.D;
import y.util.Maps;

/**
 * This class decomposes a graph by computing the block tree of biconnected
 * components.
 * The tree is build by creating a node for each biconnected component and
 * connecting it to its cut points.
 * Cut nodes might need to be duplicated, since they might belong to more than
 * one biconnected component.
 *
 * Depending on the mode chosen, results can be retrieved via getNodeGroup on
 * MODE_NODE_GROUPS and via getEdgeGroup on MODE_EDGE_GROUPS.
 */
class BiconnectedBlockGraph
    extends DefaultLayoutGraph
{

  /**
   * <code>MODE_NODE_GROUPS</code> maps a node to a group of nodes
   * that represent the node in a graph.
   */
  public static final byte MODE_NODE_GROUPS=0;

  /**
   * <code>MODE_EDGE_GROUPS</code> maps an edge to a group of edges
   * that represent the edge in a graph.
   */
  public static final byte MODE_EDGE_GROUPS=1;

  NodeMap nodeGroups;
  NodeMap nodeInternalEdges;
  EdgeMap edgeGroups;
  Graph sourceGraph;
  Hashtable addedEdges;
  byte mode;

  public BiconnectedBlockGraph(Graph gg){
    sourceGraph=gg;
    nodeGroups = createNodeMap();
    edgeGroups = createEdgeMap();
  }

  NodeList getNodeGroup(Node n){
    // Returns null for nodes without a group.
    return (NodeList)nodeGroups.get(n);
  }

  void setNodeGroup(Node n,NodeList nl){
    nodeGroups.set(n,nl);
  }

  /**
   * Computes the internal edges of all nodes.
   * The result can be retrieved via getInternalEdges.
   */
  public void computeInternalEdges(){
    if(nodeInternalEdges == null){
      nodeInternalEdges = createNodeMap();
    }
    // Stamps start at 1 so the zeroed array matches no group; a fresh stamp per group means the
    // array is never reset. Each edge counts once, via its source's out edges, and only when both
    // ends share the stamp. Every node of this graph needs a node group.
    int[] comp = new int[sourceGraph.nodeCount()+1];
    int act = 1;
    for(NodeCursor nc = nodes(); nc.ok(); nc.next()){
      NodeList nl = getNodeGroup(nc.node());
      for(NodeCursor ir = nl.nodes(); ir.ok(); ir.next()){
        comp[ir.node().index()] = act;
      }
      EdgeList edges = new EdgeList();
      for(NodeCursor ir = nl.nodes(); ir.ok(); ir.next()){
        Node rn = ir.node();
        int test = comp[rn.index()];
        for(EdgeCursor rec = rn.outEdges(); rec.ok(); rec.next()){
          Edge current = rec.edge();
          if(comp[current.target().index()]==test){
            edges.push(current);
          }
        }
      }
      nodeInternalEdges.set(nc.node(),edges);
      act++;
    }
  }

  EdgeList getInternalEdges(Node n){
    return (EdgeList)nodeInternalEdges.get(n);
  }

  EdgeList getEdgeGroup(Edge e){
    return (EdgeList)edgeGroups.get(e);
  }

  void setEdgeGroup(Edge e,EdgeList el){
    edgeGroups.set(e,el);
  }

  /**
   * Decomposes the graph.
   * @param mode if set to <code>BiconnectedBlockGraph.MODE_NODE_GROUPS</code>
   * the resulting graph links node groups. In this mode the mapping
   * of a node of the source graph to node groups of this blocktree
   * can be retrieved using getNodeGroup.
   * if set to <code>BiconnectedBlockGraph.MODE_EDGE_GROUPS</code>
   * the edges of the source graph are represented in the block tree
   * and can be retrieved via getEdgeGroup.
   */
  public void decompose(byte mode){
    NodeMap cb = sourceGraph.createNodeMap();
    // biconnectedComponents writes each edge's block index into b and marks cut nodes in cb.
    EdgeMap b  = Maps.createIndexEdgeMap(new int[sourceGraph.E()]);

    int blocks = GraphConnectivity.biconnectedComponents(sourceGraph,b,cb);
    //each edge list represents a biconnected component
    EdgeList[] el = GraphConnectivity.toEdgeListArray(sourceGraph,b,blocks);
    this.mode = mode;
    // Any other mode builds nothing.
    switch(mode){
      case MODE_EDGE_GROUPS: contractBlocksFlat(cb,el);break;
      case MODE_NODE_GROUPS: buildBlockTree(cb,el);break;
    }
    sourceGraph.disposeNodeMap(cb);
  }

  void contractBlocksFlat(NodeMap cb,EdgeList[] el){
    //each node will be mapped to a node group (accessible via getNodeGroup(node))
    //and edges will be mapped to edge groups (accessible via getEdgeGroup(edge))
    
    //nodes of this bct that represent cutnodes of the source graph
    Hashtable cutRep = new Hashtable();
    // Indexed by source node; keeps a non-cut node from entering its block twice when it ends
    // several block edges.
    boolean[] isView = new boolean[sourceGraph.nodeCount()];

    //create nodes for cutnodes;
    for(NodeCursor nc = sourceGraph.nodes(); nc.ok(); nc.next()){
      Node n = nc.node();
      if(cb.getBool(n)){
        //handle cutnode
        Node cut = createNode();
        NodeList nl = new NodeList();
        nl.add(n);
        nodeGroups.set(cut,nl);
        cutRep.put(n,cut);
      }
    }

    //build nodes and insert edges for every biconnected component;
    for(int i=0;i<el.length;i++){
      EdgeList eone = el[i];
      // A bridge between two cut nodes becomes a direct edge between their representatives; a
      // bridge with a non-cut end falls through and gets a block node.
      if(eone.size()==1){
        //separated edge
        Edge e = eone.firstEdge();
        if(cb.getBool(e.source()) && cb.getBool(e.target())){
          //there is no node to represent the edge, since there is
          //no block incident at this cutnode. -> create an edge between
          //the two cutnode representatives
          Edge newEdge = createEdge((Node)cutRep.get(e.source()),
                                    (Node)cutRep.get(e.target()));

          EdgeList edgeList = new EdgeList();
          //edges are mapped to lists of edges
          edgeList.add(e);
          setEdgeGroup(newEdge,edgeList);
          continue;
        }

      }

      //no separated edge was found
      Node blockRep = createNode();
      NodeList block = new NodeList();
      //collect nodes of this block (only views)
      for(EdgeCursor ec = eone.edges(); ec.ok(); ec.next()){
        Edge ie = ec.edge();
        //source
        Node intern = ie.source();
        if(!isView[intern.index()]&&!cb.getBool(intern)){
          block.add(intern);
          isView[intern.index()]=true;
        }
        //target
        intern = ie.target();
        if(!isView[intern.index()]&&!cb.getBool(intern)){
          block.add(intern);
          isView[intern.index()]=true;
        }
      }
      nodeGroups.set(blockRep,block);
      // Block representatives share the table with cut representatives, keyed by the block's edge
      // list.
      cutRep.put(eone,blockRep);
    }
    
    //inter block links
    //for every internal node of a block find all cut nodes reachable from
    //this internal node and contract all paths in the block.
    EdgeList[] reached = new EdgeList[sourceGraph.edgeCount()];
    Node[] edgeEnds = new Node[2];
    for(int i=0;i<el.length;i++){
      EdgeList eone = el[i];
      //separated edges between two cutnodes have no block representative
      Node blockRep = (Node)cutRep.get(eone);
      if(blockRep==null) continue;

      //assign edges to the blocks
      for(EdgeCursor ec = eone.edges(); ec.ok(); ec.next()){
        Edge e = ec.edge();
        reached[e.index()] = eone;
      }

      for(EdgeCursor ec = eone.edges(); ec.ok(); ec.next()){
        Edge e = ec.edge();
        edgeEnds[0] = e.source();
        edgeEnds[1] = e.target();
        //for both endpoints of each edge find all reachable nodes
        //and add an edge (if there is no such edge yet)
        for(int j=0;j<2;j++){
          Node endp = edgeEnds[j];
          Node endRep = (Node)cutRep.get(endp);
          // The short-circuit matters: cutRep holds only cut nodes and block lists, so endRep is
          // null for non-cut ends. The getEdge check leaves at most one edge per cut node and
          // block.
          if(cb.getBool(endp)&&endRep.getEdge(blockRep)==null){
            //endp is connected to this block
            EdgeList newEdges = new EdgeList();

            for(EdgeCursor newedge = endp.edges(); newedge.ok(); newedge.next()){
              Edge re = newedge.edge();
              //beware of edges to cutnodes
              Node opp = re.opposite(endp);
              // Keeps only this cut node's edges inside this block that lead to a non-cut node, so
              // the edge group may be empty when the block's other ends are all cut nodes.
              if(!cb.getBool(opp) && reached[re.index()]==eone){
                //edge belongs to i-th block
                newEdges.add(re);
              }
            }

            Edge nedge = createEdge(blockRep,endRep);
            setEdgeGroup(nedge,newEdges);
          }
        }
      }
    }
  }

  /**
   * Requires decompose to have set the mode; only MODE_EDGE_GROUPS adds edges.
   */
  void addBridgeEdges(){
    addedEdges = new Hashtable();
    switch(mode){
      case MODE_NODE_GROUPS:
        break;
      case MODE_EDGE_GROUPS:
        for(EdgeCursor ec = edges(); ec.ok(); ec.next()){
          Edge e = ec.edge();
          EdgeList blocks = getEdgeGroup(e);
          // Groups of one edge, such as bridges between cut nodes, need no links.
          if(blocks.size()>1){
            EdgeCursor bl = blocks.edges();
            //first node of the target's node group
                     
            Node first = getNodeGroup(e.target()).firstNode();
            Edge le = bl.edge();
            //opposite of first
            Node second = le.opposite(first);
            Node newSource = second;
            bl.next();
            for(;bl.ok();bl.next()){
              //opposite of first on the next edge
              le = bl.edge();
              Node tmpSource = le.opposite(first);
              // Links consecutive opposite ends, e.g. group edges (c,a),(c,b),(c,d) add a-b and
              // b-d unless those pairs are already adjacent in either direction.
              if(newSource.getEdge(tmpSource)==null){
                //connect consecutive opposite ends only if there is no edge
                //between them yet
                Edge bridge = sourceGraph.createEdge(newSource,tmpSource);
                // Added edges change sourceGraph; removeAddedEdges relies on this table to take
                // them out again.
                addedEdges.put(bridge,Boolean.TRUE);
              }

              newSource = tmpSource;
            }
          }
        }
        break;
    }
  }

  void removeAddedEdges(){
    switch(mode){
      case MODE_NODE_GROUPS:
        break;
      case MODE_EDGE_GROUPS:
        for(EdgeCursor ec = sourceGraph.edges();ec.ok();ec.next()){
          // Removes only the edges recorded by addBridgeEdges.
          if(addedEdges.containsKey(ec.edge())){
            sourceGraph.removeEdge(ec.edge());
          }
        }
        break;
    }
  }

  void contractBlocks(NodeMap cb,EdgeList[] el){
    //each node will be mapped to a node group (accessible via getNodeGroup(node))
    //and edges will be mapped to edge groups (accessible via getEdgeGroup(edge))
    
    //nodes of this bct that represent cutnodes of the source graph
    Hashtable cutRep = new Hashtable();

    //create nodes for cutnodes;
    for(NodeCursor nc = sourceGraph.nodes(); nc.ok(); nc.next()){
      Node n = nc.node();
      if(cb.getBool(n)){
        //handle cutnode
        Node cut = createNode();
        NodeList nl = new NodeList();
        nl.add(n);
        nodeGroups.set(cut,nl);
        cutRep.put(n,cut);
      }
    }

    //create nodes for every biconnected component
    for(int i=0; i< el.length;i++){
      EdgeList eone = el[i];
      cutRep.put(eone,createNode());
    }

    //insert edges for separated edges
    for(int i=0;i<el.length;i++){
      EdgeList eone = el[i];
      if(eone.size()==1){
        //separated edge
        Edge e = eone.firstEdge();
        if(cb.getBool(e.source()) && cb.getBool(e.target())){
          //there is no node to represent the edge, since there is
          //no block incident at this cutnode. -> create an edge between
          //the two cutnode representatives
          Edge newEdge = createEdge((Node)cutRep.get(e.source()),
                                    (Node)cutRep.get(e.target()));

          EdgeList edgeList = new EdgeList();
          //edges are mapped to lists of edges
          edgeList.add(e);
          edgeGroups.set(newEdge,edgeList);
        }
      }
    }

    //inter block links
    for(int i=0;i<el.length;i++){
       EdgeList eone = el[i];
       for(EdgeCursor ec = eone.edges(); ec.ok(); ec.next()){
          Edge e = ec.edge();
          Node cutNode=null;
          // Only edges with exactly one cut end link a cut node to a block; edges between two cut
          // nodes inside a larger block are left out.
          if(cb.getBool(e.source()) && !cb.getBool(e.target()))
              cutNode=e.source();
          else if(cb.getBool(e.target()) && !cb.getBool(e.source()))
             cutNode=e.target();
             
          if(cutNode!=null){
          
          Node cutNodeRep = (Node)cutRep.get(cutNode);
          Node blockRep = (Node)cutRep.get(eone);
          // getEdgeTo is directed, which works because these edges are always created from the cut
          // representative to the block node.
          Edge newEdge = cutNodeRep.getEdgeTo(blockRep);
          EdgeList eg = null;
          if(newEdge==null){
             eg = new EdgeList();
             newEdge = createEdge(cutNodeRep,blockRep);
          }else{
             eg = (EdgeList)edgeGroups.get(newEdge);
          }
          eg.add(e);
          
          edgeGroups.set(newEdge,eg);
          }
       }
    }
    //collect the non-cutnodes of every block and remove block nodes without any
    boolean[] isView = new boolean[sourceGraph.nodeCount()];
    for(int i=0; i< el.length;i++){
      NodeList nl = new NodeList();
      EdgeList eone = el[i];
      for(EdgeCursor ec = eone.edges(); ec.ok();ec.next()){
        Edge ie = ec.edge();

        if(!cb.getBool(ie.source())&& !isView[ie.source().index()]){
          isView[ie.source().index()]=true;
          nl.add(ie.source());
        }
        if(!cb.getBool(ie.target())&& !isView[ie.target().index()]){
          nl.add(ie.target());
          isView[ie.target().index()]=true;
        }
      }

      Node rep = (Node)cutRep.get(eone);
      // A block with no non-cut node is dropped along with its incident edges.
      if(nl.size()==0) removeNode(rep);
      else nodeGroups.set(rep,nl);
    }
  }

  EdgeList selectLargestBlock(NodeMap cb,EdgeList[] el){
    EdgeList choice = null;
    int max = -1;
    for(int i=0;i<el.length;i++){
      EdgeList actual = el[i];
      // Strict comparison keeps the first of equally large blocks; null when el is empty.
      if(actual.size()> max){
        max=actual.size();
        choice = actual;
      }
    }
    
    return choice;
  }

  void buildBlockTree(NodeMap cb,EdgeList[] el){
    //this map allows to work out in what block an edge lies
    EdgeMap ebel = sourceGraph.createEdgeMap();
    //this map allows to work out to what block a node is connected
    NodeMap cutbel = sourceGraph.createNodeMap();


    for(int i=0;i< el.length;i++){
      EdgeList eone = el[i];
      for(EdgeCursor ec = eone.edges(); ec.ok(); ec.next()){
        ebel.set(ec.edge(),eone);
      }
    }

    EdgeList root = selectLargestBlock(cb,el);

    Hashtable rootResult = new Hashtable();
    collectBlockNodes(root,cb,ebel,rootResult,cutbel);
    
    for(NodeCursor nc = sourceGraph.nodes(); nc.ok(); nc.next()){
        Node k = nc.node();
        EdgeList el2 = (EdgeList)cutbel.get(k);
    }
    
    Hashtable representation = new Hashtable();
    //create a new node for each biconnected component with more than one edge
    for(int i=0;i< el.length;i++){
      EdgeList eone = el[i];
      if(eone.size()>1){
        //handle only complete blocks here, singular edges
        //are handled later
        representation.put(eone,createNode());
      }
    }

    for(NodeCursor nc = sourceGraph.nodes(); nc.ok(); nc.next()){
      Node cut = nc.node();

      // Cut nodes that no block with more than one edge claimed, such as ones touching only
      // bridges, get a node of their own.
      if(cb.getBool(cut) && cutbel.get(cut)==null){
        Node cutrep = createNode();
        representation.put(cut,cutrep);
        NodeList nl = new NodeList();
        nl.add(cut);
        setNodeGroup(cutrep,nl);
      }
    }


    //handling singular edges and create nodes to represent
    //points of attachement of a singular edge to other blocks
    //to every cutnode incident to the edge
    Node[] edgeEnds = new Node[2];
    for(int i=0;i< el.length;i++){
      EdgeList eone = el[i];
      if(eone.size()==1){
        //separated edge
        Edge e = eone.firstEdge();
        edgeEnds[0] = e.source();edgeEnds[1]=e.target();
        for(int j=0;j<2;j++){
          Node endP = edgeEnds[j];
          // A bridge endpoint of degree 1 gets its own node. With two nodes and one edge, both
          // endpoints land here, but neither is a cut node or assigned to a block, so only the
          // special case further down links them.
          if(endP.degree()==1){
            //if this is true, than the node is incident only to
            //singular edges, out of which one leads into
            //a block
            Node repEndP = createNode();
            representation.put(endP,repEndP);
            NodeList nl = new NodeList();
            nl.add(endP);
            setNodeGroup(repEndP,nl);
            
          }
        }
      }
    }


    //fill in interblock links
    for(NodeCursor nc = sourceGraph.nodes(); nc.ok(); nc.next()){
      Node k = nc.node();

      if(cutbel.get(k)!=null){
        //handle node, that connects more than 2 blocks
        EdgeList blockEdges = (EdgeList)cutbel.get(k);
        // Never null: cutbel only holds blocks with more than one edge, and each of those got a
        // node above.
        Node repK = (Node) representation.get(blockEdges);
        
        
        for(EdgeCursor ec = k.edges(); ec.ok(); ec.next()){
          Edge e = ec.edge();
          if(ebel.get(e)!=blockEdges){
            // For bridges the edge's block has no node, so the other end's assigned block or its
            // own node is used instead.
            Node repEndAlt = (Node)representation.get(ebel.get(e));
            if(repEndAlt==null){
              Node anotherEnd = e.opposite(k);
              EdgeList blockEdges2 = (EdgeList)cutbel.get(anotherEnd);
              if(blockEdges2!=null){
                repEndAlt = (Node)representation.get(blockEdges2);
              }else{
                repEndAlt = (Node)representation.get(anotherEnd);
              }
            }

            // getEdge ignores direction, so all source edges between the same two representatives
            // share one edge group.
            Edge ne = repK.getEdge(repEndAlt);
            EdgeList eg = null;
            if(ne==null){
              ne = createEdge(repK,repEndAlt);
              
              eg = new EdgeList();
            }else{
              eg = getEdgeGroup(ne);
            }

              eg.add(e);
                setEdgeGroup(ne,eg);
          }
        }
      }else{
        if(cb.getBool(k)){
          Node kn = (Node)representation.get(k);
          for(EdgeCursor ec = k.edges(); ec.ok(); ec.next()){
            Edge a = ec.edge();
            // Only unassigned cut nodes and degree 1 nodes are keyed by node here; only the first
            // source edge per pair is recorded.
            Node altrepEnd = (Node)representation.get(a.opposite(k));
            if(altrepEnd!=null && kn.getEdge(altrepEnd)==null){
              Edge an = createEdge(kn,altrepEnd);
              EdgeList eg = new EdgeList();
              eg.add(a);
              setEdgeGroup(an,eg);
            }
          }
        }
      }
    }

    // The single edge graph has no cut nodes, so the interblock loop left its two nodes unlinked.
    if(sourceGraph.nodeCount()==2 && sourceGraph.edgeCount()==1){
      //special case : one edge only:
      Edge e = sourceGraph.edges().edge();
      Node sr = (Node) representation.get(e.source());
      Node dr = (Node) representation.get(e.target());
      if(dr!=null && sr!=null && dr.getEdge(sr)==null){
        //no superfluous edges
        Edge ne = createEdge(sr,dr);
        EdgeList eg = new EdgeList();
        eg.add(e);
        setEdgeGroup(ne,eg);
      }
    }
    
    //fill in NodeGroups
    int act=1;
    // Stamps each added node, so a source node enters at most one node group; cut nodes go only to
    // the block collectBlockNodes assigned them to.
    int[] cov = new int[sourceGraph.nodeCount()];
    for(int i=0;i< el.length;i++){
      EdgeList eone = el[i];
      Node rep = (Node)representation.get(eone);
      // Bridges have no representative and contribute no node group here.
      if(rep==null) continue;
      NodeList nl = getNodeGroup(rep);
      if(nl==null){
        nl = new NodeList();
        setNodeGroup(rep,nl);
      }

      for(EdgeCursor ec = eone.edges(); ec.ok(); ec.next()){
        Edge e = ec.edge();
        Node s = e.source();
        if(cov[s.index()]!=act){
          if(!cb.getBool(s) || cutbel.get(s)==eone){
            cov[s.index()]=act;
            nl.add(s);
          }
        }
        s = e.target();
        if(cov[s.index()]!=act){
          if(!cb.getBool(s) || cutbel.get(s)==eone){
            cov[s.index()]=act;
            nl.add(s);
          }
        }
      }
    }
    
    sourceGraph.disposeEdgeMap(ebel);
    sourceGraph.disposeNodeMap(cutbel);
  }

  void collectBlockNodes(EdgeList block,
                         NodeMap biconnectedCutNodes,
                         EdgeMap edge2Block,
                         Hashtable processedBlocks,
                         NodeMap block2CutNodes){
    // Guards the recursion: each block is expanded once, so cycles through shared cut nodes end. A
    // cut node is claimed by the first block with more than one edge that reaches it, which for a
    // walk from the largest block is its parent block.
    if(processedBlocks.containsKey(block))return;
    processedBlocks.put(block,Boolean.TRUE);
    Node[] endPoint = new Node[2];
    for(EdgeCursor ec = block.edges(); ec.ok(); ec.next()){
      Edge e = ec.edge();
      endPoint[0] = e.source();endPoint[1]=e.target();
      for(int i=0;i<2;i++){
        Node n = endPoint[i];
        if(biconnectedCutNodes.getBool(n)){
          //in this case n indicates a cutnode, n cannot represent a tail
          //of a separated edge, since such nodes are noninternal nodes.
          if(block2CutNodes.get(n)==null){
            //traverse only the unvisited cutnodes
            if(block.size()>1){
              //cut nodes in single edge blocks are disregarded
              block2CutNodes.set(n,block);
            }
            for(EdgeCursor etr = n.edges(); etr.ok(); etr.next()){
              EdgeList neighborEdges =(EdgeList) edge2Block.get(etr.edge());
              collectBlockNodes(neighborEdges,biconnectedCutNodes,edge2Block,processedBlocks,block2CutNodes);
            }
          }
        }
      }
    }
  }

  void dumpStructure(){
      for(NodeCursor nc = nodes(); nc.ok();nc.next()){
          Node n = nc.node();
          D.bu("node "+n+" subnodes-> ");
          // Assumes every node and edge has a group.
          for(NodeCursor ir = getNodeGroup(n).nodes(); ir.ok(); ir.next()){
              D.bu(" "+ir.node());
          }
          D.bug("");
      }
      for(EdgeCursor ec =  edges(); ec.ok();ec.next()){
          Edge e = ec.edge();
          D.bu("edge "+e+" subedges-> ");
          for(EdgeCursor ir = getEdgeGroup(e).edges(); ir.ok(); ir.next()){
             D.bu(" "+ir.edge());
          }
          D.bug("");
      }
  }
}
