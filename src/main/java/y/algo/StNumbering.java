package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.D;

/*
  TITLE:   An algorithm for computing an st numbering using a DFS.
 */
class StNumbering
{
  Graph graph;

  /** holds information on nodes:
   * <dl>
   * <dt>dfsNumber</dt><dd>holds the order in which nodes are encountered in the DFS search</dd>
   * <dt>lowNumber</dt><dd>the lowest dfsNumber that is reachable from the current node</dd>
   * </dl>
   */
    NodeMap info;
    /**
     * marks vertices that have already been visited
     */
    NodeMap visited;
    /**
     * holds the u-v edge that was used in the DFS to discover v
     */
    NodeMap parentEdge;

    /**
     * holds in each node the edge to the node with the lowest dfsNumber that
     * can be reached from that node
     */
    NodeMap lowEdge;

    /**
     * holds the position of each node in the computed st-numbering
     */
    NodeMap order;

    /**
     * marks edges that have already been used to discover new nodes.
     */
    EdgeMap usedEdge;

    /**
     * constructs a new StNumbering object based at the given graph.
     *
     * @param graph the graph to base this StNumbering object on.
     */
    public StNumbering(Graph graph)
    {
	this.graph = graph;
    }

    /**
     * computes an st-numbering of this.graph.
     *
     * @return a list with an st-numbering of nodes from this.graph
     */
    public NodeList computeStNumbering()
    {
	// this list will contain a st-order
	NodeList stOrder = new NodeList();
	// algorithm uses a stack s
	NodeList stack = new NodeList();

	// allocate data structures
	this.visited = graph.createNodeMap();
	this.info = graph.createNodeMap();
	this.parentEdge = graph.createNodeMap();
	this.lowEdge = graph.createNodeMap();
	this.order = graph.createNodeMap();
	this.usedEdge = graph.createEdgeMap();

     	// take some (the first) edge e = (s, t)
      	Node s = graph.firstNode();
	Node t = null;
	Edge e = null;
	// DFS numbers start at 1. A dfsNumber of 0 marks a node the search has not reached.
	int i = 1;

        // search for an edge of s that is not a self loop
	for (EdgeCursor ec = s.edges(); ec.ok(); ec.next())
        {
	    e = ec.edge();
	    if (! e.isSelfLoop())
	    {
		t = e.opposite(s);
		break;
	    }
	}

	parentEdge.set(s, e);

	// add DFS info object to each node
	for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
	    info.set(nc.node(),new DfsInfo());

	// Fills dfsNumber, lowNumber, parentEdge and lowEdge for every node reachable from s before
	// any path is traced.
	dfs(s, (DfsInfo) info.get(s), i++);
	D.bug("dfs done");

	// mark t and s as visited
	visited.setBool(t, true);
	visited.setBool(s, true);
	// the edge (s, t) must not be traversed again
	usedEdge.setBool(e, true);

	// t ends on top, so it is popped and numbered before s.
	stack.push(s);
	stack.push(t);

	int counter = 1;

	// temporary NodeList used in dfs
	NodeList pathNodes = new NodeList();

	while (! stack.isEmpty())
	{
	    // pop the first Element - we check if it has an untraversed neighbor node
	    Node v = stack.popNode();

	    stOrder.addLast(v);
	    order.set(v, new Integer(counter++));

	    for(EdgeCursor ec = v.edges(); ec.ok(); ec.next())
	    {
		e = ec.edge();

		// if edge used, check next edge
		if (usedEdge.getBool(e))
		    continue;

		// Marked before the self-loop test, so each edge is handled once.
		usedEdge.setBool(e, true);

		Node w = e.opposite(v);
		// skip self loops
		if (v == w)
		    continue;

		// get to the (so far) undiscovered nodes.
		pathNodes.clear();

		// e is w's DFS tree edge. The path leaves w along lowEdge links until it meets a visited
		// node.
		if (parentEdge.get(w) == e)
		{
		    // trace until a revisited Node occurs
		    collectPath(w, pathNodes, lowEdge);
		} else {
		    /* e is not the DFS tree edge leading to w, therefore make
		     * sure that we don't try to traverse a back edge in the
		     * wrong direction.
		     */
		    int dfsW =  ((DfsInfo) info.get(w)).dfsNumber;
		    int dfsV = ((DfsInfo) info.get(v)).dfsNumber;
		    // Only a back edge from ancestor v down to descendant w yields a path, climbing
		    // parentEdge links from w. Otherwise the edge is just used up.
		    if (dfsV < dfsW)
		    {
			// the path has to go back to the DFS-parent of w
			collectPath(w, pathNodes, parentEdge);
		    }
		}

		// pathNodes holds the last node reached first, so pushing them in turn leaves w on top to
		// be numbered next.
		while(! pathNodes.isEmpty())
		    stack.push(pathNodes.pop());
	    }
	}
	D.bug("and done...");
	// deallocate data structures
	this.graph.disposeNodeMap(visited);
	this.graph.disposeNodeMap(info);
	this.graph.disposeNodeMap(parentEdge);
	this.graph.disposeNodeMap(lowEdge);
	this.graph.disposeNodeMap(order);
	this.graph.disposeEdgeMap(usedEdge);
	return stOrder;
    }

    /**
     * perform a DFS on the graph, starting at v0
     * @param v0 the root of the subtree
     * @param info0 the DFS info of v0
     * @param i the next free DFS number
     *
     * @return the next free DFS number after the end of this subtree has been reached
     */
    private int dfs(Node v0, DfsInfo info0, int i)
    {
	// i is the next free DFS number
	info0.dfsNumber = i;
	info0.lowNumber = i;
	i++;
      	// handle incident edges
     	for(EdgeCursor ec = v0.edges(); ec.ok(); ec.next())
        {
	    Edge e = ec.edge();
	    Node w = e.opposite(v0);
	    DfsInfo infoW = (DfsInfo) info.get(w);
	    // Unreached node: e becomes its tree edge, and its low value may lower ours.
	    if (infoW.dfsNumber == 0)
            {
		parentEdge.set(w, e);
		i = dfs(w, infoW, i);

		if (infoW.lowNumber < info0.lowNumber)
                {
		    info0.lowNumber = infoW.lowNumber;
		    lowEdge.set(v0, e);
		}
	    }
	    else if (infoW.dfsNumber < info0.lowNumber)
            {
		// Any reached neighbour, the DFS parent included, may lower lowNumber. lowEdge keeps the
		// edge that did it.
		info0.lowNumber = infoW.dfsNumber;
		lowEdge.set(v0, e);
	    }
        }
	return i;
    }

    /**
     * Traces a path from the start node along the given edges until an
     * already visited node is reached. Marks edges and nodes along the way
     * and pushes the nodes onto a stack.
     *
     * @param n the node to start from
     * @param stack the stack to push the nodes onto
     * @param edges the NodeMap to use in the path tracing, i.e. parentEdge or lowEdge
     */

 private void collectPath(Node n, NodeList stack, NodeMap edges)
 {
     // Stops at the first visited node, which is not added. Each node taken is marked visited and
     // its edge used, so no node is pushed twice. Every unvisited node met needs an entry in
     // edges.
     while(! visited.getBool(n))
     {
	 Edge e = (Edge) edges.get(n);
	 stack.push(n);
	 visited.setBool(n, true);
	 usedEdge.setBool(e, true);
	 n = e.opposite(n);
     }
 }




 /**
  * holds some data that we need per node in a depth first search
  */
 class DfsInfo
 {
     /** the real DFS number (as computed in a DFS starting at some rootnode) */
     int dfsNumber;
     /** the lowest DFS Number that can be reached from this node */
     int lowNumber;
 }

}
