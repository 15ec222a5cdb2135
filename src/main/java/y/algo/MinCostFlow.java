/*
 * Computes a minimum cost flow that meets node supplies and edge lower and upper capacities, using
 * capacity scaling with Dijkstra searches over reduced costs. solve copies the providers into
 * arrays through initialize, adds temporary helper edges, shifts out lower bounds and reverses
 * negative-cost edges. It then runs scaling phases that call findPath to push flow from excess
 * nodes to deficit nodes. Afterwards it undoes the graph changes, writes flows and normalized
 * potentials to the maps and can verify the result with isCostOptimal. The arrays, potentials and
 * queue are instance state that each solve call reuses.
 */
package y.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.util.Timer;
import util.priorityqueue.IntNodePQ;
import util.priorityqueue.TreeIntNodePQ;

/** 
	This class implements a min cost flow algorithm (minimal cost flow under supply constraints).
*/

class MinCostFlow {
  /**
   * Graph of the current solve; isCostOptimal walks its edges.
   */
  private Graph graph;
  /**
   * Lower bounds per original edge index; they stay zero when solve gets a null lCaps provider.
   */
  private int[] lCap;
  /**
   * Upper capacities per original edge; initialize replaces an input of Integer.MAX_VALUE with
   * infinity.
   */
  private int[] uCap;
  /**
   * supply holds each node's value as read. distance is scratch space reused by both findPath and
   * isCostOptimal.
   */
  private int[] cost,supply,distance;
  /**
   * Node potentials; the reduced cost of an edge (v,w) is cost + pot[v] - pot[w].
   */
  private int[] pot;
  /**
   * Flow per edge, helper edges included; during scaling it is measured on the shifted and
   * possibly reversed edges, and it is converted back near the end of solve.
   */
  private int[] flow;
  private int edges, nodes;

  /**
   * One more than the sum of positive supplies; it is used as the finite capacity of edges given
   * Integer.MAX_VALUE. Example: supplies 3, -1 and -2 give 4.
   */
  private int infinity;
  private Statistics statistics = new Statistics();
  /**
   * When true, solve runs a Bellman-Ford check afterwards and exits the process if it finds a
   * negative cycle.
   */
  private boolean check = false;
  private IntNodePQ queue;
  /**
   * Cleared by setQueue so that initialize stops building a TreeIntNodePQ for each solve.
   */
  private boolean defaultQueue = true;
  
  public MinCostFlow(){
  }
  
  public String getStatistics(){
    // Reports the counters and time of the most recent solve call.
    return statistics.toString();
  }
 
  /**
		Activates result checking mode. If result checking is active,
  the result of each call to <code>solve</code> will be automatically
  checked.	*/ 
  public void setCheckResults(boolean check){
    this.check = check;
  }

  /**
		Sets a priority queue to be used by the algorithm. This queue must implement
  the <code>util.priorityqueue.IntNodePQ</code> interface. If this method is not
  called, a default priority queue will be used.
  */
  public void setQueue(IntNodePQ queue){
    // Every later solve uses this queue, since initialize no longer replaces it; findPath clears
    // it before each search.
    defaultQueue = false;
    this.queue = queue;
  }

  
  /**
   * Returns the sum of flow times cost over the original edges, with lower bounds included. Writes
   * each edge's flow to flowMap and, if ptlMap is non-null, potentials shifted so that the
   * smallest is 0. Throws WrongGraphStructure on bad capacities, and exits the process on cost
   * overflow or when no feasible flow exists.
   */
  public int solve(Graph graph,
		   DataProvider lCaps,
		   DataProvider uCaps,
                   DataProvider costs,
                   DataProvider supply,
		   EdgeMap flowMap,
                   NodeMap ptlMap){
    statistics.reset();
    int edgeId;
    // Must run first: it sets nodes and edges and fills the arrays read below.
    initialize(graph,lCaps,uCaps,costs,supply,flowMap);
    
    int maxCost=0,maxCap = 0;
    {
      // maxCost is the largest absolute cost and maxCap the largest upper capacity; maxCap is
      // later raised by absolute supplies. Both feed the overflow test and the starting scale.
      EdgeCursor ec = graph.edges();
      while(ec.ok()){
	edgeId = ec.edge().index();
	int cost_e = Math.abs(this.cost[edgeId]);
	if(cost_e > maxCost){
	  maxCost = cost_e;
	}
	
	if(uCap[edgeId] > maxCap){
	  maxCap = uCap[edgeId];
	}
	ec.next();
      }
    }

    // Exits the whole process when maxCost*nodes + 1 could exceed the int range.
    if(Integer.MAX_VALUE/nodes < maxCost){
      System.err.println("Error: maxPathCost overflow!");
      System.exit(1);
    }

    // Every path over at most `nodes` real edges costs less than this, so the helper edges below
    // are taken only when real edges cannot carry the flow.
    int maxPathCost = maxCost*nodes + 1;

    // Links the first node to every other node in both directions. These helper edges have
    // unlimited capacity and high cost, so a path between nodes always exists; any flow left on
    // them at the end marks the real problem as infeasible.
    EdgeList delList = new EdgeList();
    Node r = graph.firstNode();
    Edge edge;
    {
      NodeCursor nc = graph.nodes();
      while(nc.ok()){
	Node n = nc.node();
	if(n != r){
	  delList.add(graph.createEdge(n,r));
	  delList.add(graph.createEdge(r,n));
	}
	nc.next();
      }
    }
    // The edge count now includes the helper edges, so the arrays below cover them too.
    edges = graph.edgeCount();

    NodeCursor nc;
    EdgeCursor ec;
    int i;
    pot = new int[nodes];
    flow = new int[edges];
    int[] balance = new int[nodes];
    Edge pred[] = new Edge[nodes];

    // backup data structures
    int[] uCap_ = new int[edges];
    int[] cost_= new int[edges];
    // resCap is the capacity still free along an edge's current direction, while flow is the
    // amount that can be cancelled backwards; together they always add up to uCap_.
    int[] resCap = new int[edges];
    
    // balance starts at supply: positive values are excess to send, negative values are demand.
    for(nc = graph.nodes();nc.ok();nc.next()){
      Node n = nc.node();
      i = n.index();
      int si = this.supply[i];
      int abs = Math.abs(si);
      if(abs > maxCap){
	maxCap = abs;
      }
      balance[i] = si;
    }
      
    // delList  
    for(ec = delList.edges();ec.ok();ec.next()){
      edge = ec.edge();
      int edgeIndex = edge.index();
      // Integer.MAX_VALUE in uCap_ is how the next loop tells helper edges apart from real ones.
      uCap_[edgeIndex] = Integer.MAX_VALUE;
      cost_[edgeIndex] = maxPathCost;
      resCap[edgeIndex] = Integer.MAX_VALUE;
    }


    EdgeList revList = new EdgeList();
    
    for(ec = graph.edges();ec.ok();ec.next()){
      edge = ec.edge();
      int edgeIndex = edge.index();
      int vi = edge.source().index();
      int wi = edge.target().index();

      // Real edges still hold 0 here because Java zero-fills new arrays.
      if(uCap_[edgeIndex] != Integer.MAX_VALUE){
	uCap_[edgeIndex] = uCap[edgeIndex];
	cost_[edgeIndex] = cost[edgeIndex];
	
	// Forces the lower bound onto the edge by moving it into the balances, which leaves uCap -
	// lCap free. Example: lCap 2 and uCap 5 on v to w give balance[v] - 2, balance[w] + 2 and
	// capacity 3; the 2 is added back when costs are computed.
	int lCap_e = lCap[edgeIndex];
	if(lCap_e != 0){
	  balance[vi] -= lCap_e;
	  balance[wi] += lCap_e;
	  uCap_[edgeIndex] -= lCap_e;
	}
	    
	resCap[edgeIndex] = uCap_[edgeIndex];

        // Reverse: check cost
	if(cost_[edgeIndex] < 0){
	  // Treats a negative-cost edge as saturated and reverses it with positive cost, so that
	  // pushing on it later means removing flow from the original. Example: cost -4 and capacity 3
	  // on v to w become w to v with cost 4, and balances v - 3 and w + 3.
	  revList.add(edge);
	  // adjust balance as if rev would have been used
	  balance[vi] -= uCap_[edgeIndex];
	  balance[wi] += uCap_[edgeIndex];

	  cost_[edgeIndex] = -cost_[edgeIndex];
	    
	  graph.reverseEdge(edge);
	} 
      }
    }
      
    int delta = 1; // scaling factor
      
    // If k is at least 1, delta becomes the smallest power of two above k; otherwise it stays 1.
    // Example: maxCap 100, edges 20 and nodes 10 give k 20 and delta 32.
    int k = maxCap*edges/(nodes*nodes);
    if(k >= 1){
      for(;k >= delta;delta *= 2);
    }

    // Each phase uses only residual amounts of at least delta; delta is halved until it reaches 0.
    while(delta > 0){
      statistics.scalings++;
	
      // initialize status
      for(ec = graph.edges();ec.ok();ec.next()){
	edge = ec.edge();
	int edgeIndex = edge.index();

	int vi = edge.source().index();
	int wi = edge.target().index();
	int delta_pi_e = cost_[edgeIndex] + pot[vi] - pot[wi];
	// Makes reduced costs fit the current flow on delta-residual edges: edges with negative
	// reduced cost are saturated and edges with positive reduced cost are emptied, with the change
	// moved into the balances.
	if(resCap[edgeIndex] >= delta && delta_pi_e < 0){
	  balance[wi] += resCap[edgeIndex];
	  balance[vi] -= resCap[edgeIndex];
	  flow[edgeIndex] = uCap_[edgeIndex];
	  resCap[edgeIndex] = 0;
	  } else if(flow[edgeIndex] >= delta && delta_pi_e > 0){
	    balance[vi] += flow[edgeIndex];
	    balance[wi] -= flow[edgeIndex];
	    flow[edgeIndex] = 0;
	    resCap[edgeIndex] = uCap_[edgeIndex];
	  }
      }
      // transform pseudo to 
      // strict pseudo flows by
      // pushing along residual edges

      for(nc = graph.nodes(); nc.ok(); nc.next()){
	// r serves both as the start node and as the path walker; each push walk ends back at this
	// node, so the next findPath call starts from it again.
	int nodeIndex_s = (r = nc.node()).index();
	    
	// A failed search, where no node with deficit of at least delta is reachable, ends this node's
	// pushes for the phase.
	while(balance[nodeIndex_s] >= delta){
	  statistics.augmentations++;
	    
	  if((r = findPath(r, delta, cost_, resCap, flow, pred, balance)) == null) {
	    break;
	  }
	Node target = r;
	int nodeIndex_e = r.index();
	    
	    // pushing
	    
	    // determine flow to be send
	    int flow_e = balance[nodeIndex_s];
	    // The amount sent is the minimum of the start excess, each path edge's usable residual and
	    // the end deficit. An edge entered at its target was used forward (resCap), otherwise
	    // backward (flow). Example: excess 7, residuals 5 and 9 and deficit 4 give 4.
	    while(r != nc.node()){
	      // backwards pass
	      edge = pred[r.index()];
	      int edgeIndex = edge.index();
	      int res_e;
	      if(r == edge.target()){
		res_e = resCap[edgeIndex];
		r = edge.source();
	      } else {
		res_e = flow[edgeIndex];
		r = edge.target();
	      }
	      if(res_e < flow_e){
		flow_e = res_e;
	      }
	    }
	    if(flow_e > -balance[nodeIndex_e]){
	      flow_e = -balance[nodeIndex_e];
	    }
	    
	    // send flow
	    r = target;
	    
	    // Applies the push: forward edges gain flow and lose residual, while backward edges do the
	    // opposite.
	    while(r != nc.node()){
	      edge = pred[r.index()];
	      int edgeIndex = edge.index();
	      if(r == edge.target()){
		flow[edgeIndex] += flow_e;
		resCap[edgeIndex] -= flow_e;
		r = edge.source();
	      } else {
		flow[edgeIndex] -= flow_e;
		resCap[edgeIndex] += flow_e;
		r = edge.target();
	      }
	    }
	    // Only the endpoints' balances change; each intermediate node passes on exactly what it
	    // receives.
	    balance[nodeIndex_s] -= flow_e;
	    balance[nodeIndex_e] += flow_e;
	  }
      }
      // goto next phase
	delta /= 2;
    }
      
    // restore reversed edges
    for(ec = revList.edges();ec.ok();ec.next()){
      // Undoes the reversal: flow on the reversed edge cancels the assumed saturation. Example:
      // capacity 3 with 1 unit on the reversed edge leaves 2 on the original.
      edge = ec.edge();
      int i2 = edge.index();
      flow[i2] = uCap_[i2] - flow[i2];	
	graph.reverseEdge(edge);
    }
      
    // test feasibility
    boolean feasible = true;
    // Any flow left on a helper edge means the supplies cannot be met with the real edges.
    for(ec = delList.edges();ec.ok();ec.next()){
      edge = ec.edge();
      if(flow[edge.index()] != 0){
	  feasible = false;
      }
    }
    // restore delList
    for(ec = delList.edges();ec.ok();ec.next()){
      edge = ec.edge();
      graph.removeEdge(edge);
    }
    if(!feasible){
      System.err.println("Error: no feasible flow found!");
      System.exit(1);
    }
	
    // computing costs
    int totalCost = 0;
    // The helper edges are gone, so only original edges are summed; adding lCap undoes the shift,
    // and the original signed costs are used.
    for (ec = graph.edges(); ec.ok(); ec.next()){
      edge = ec.edge();
      int edgeIndex = edge.index();
      flow[edgeIndex] += lCap[edgeIndex];
      totalCost += flow[edgeIndex]*cost[edgeIndex];
      flowMap.setInt(edge,flow[edgeIndex]);
    }
    
    // Shifting every potential by the same amount keeps all reduced costs unchanged.
    int minPot = Integer.MAX_VALUE;
    for(i = 0;i < nodes;i++){
      if(pot[i] < minPot){
	minPot = pot[i];
      }
    }
    
    if(ptlMap != null){
      for(nc = graph.nodes(); nc.ok(); nc.next()){
	Node n = nc.node();
	ptlMap.setInt(n,pot[n.index()] - minPot);
      }
    }
    
    // visited marks nodes reached by earlier Bellman-Ford runs, so a new run starts only from a
    // node not yet reached.
    if(check){
      int[] visited = new int[nodes];
      for(i = 0; i < nodes; i++){
	if(visited[i] == 0){
	  if(!isCostOptimal(i,visited)){
	    System.err.println("check Error: found negative cost cycle!");
	    System.exit(1);
	  }
	}
      }
    }
    statistics.stop();
    
    return totalCost;
  }

  /**
   * Runs solve with a newly created edge map, never written to, as the lower-bound provider.
   */
  public int solveWithoutLowerBounds(Graph graph,
		   DataProvider uCaps,
                   DataProvider costs,
                   DataProvider supply,
		   EdgeMap flowMap,
                   NodeMap ptlMap){
    return solve(graph,graph.createEdgeMap(),uCaps,costs,supply,flowMap,ptlMap);
  }


  /**
		Determines a minimum cost flow between <em>source</em> and
  <em>target</em>.
  */
  
  public int solveSourceSink(Graph graph,
                   Node source,
                   Node target,
		   DataProvider uCaps,
                   DataProvider costs,
		   EdgeMap flowMap,
		   NodeMap ptlMap){

    // Finds the maximum flow value, then asks solve for the cheapest flow of that value. Only
    // source (value) and target (minus value) are set in supplyMap; flowMap is overwritten by
    // solve.
    MaxFlow mflow = new MaxFlow();
    
    int flow = mflow.maxFlow(graph,source,target,uCaps,flowMap);

    NodeMap supplyMap = graph.createNodeMap();
    supplyMap.setInt(source,flow);
    supplyMap.setInt(target,-flow);
    
    return solveWithoutLowerBounds(graph,uCaps,costs,supplyMap,flowMap,ptlMap);
  }
	
	private void initialize(Graph graph,
                          DataProvider lCaps,
			  DataProvider uCaps,
                          DataProvider costs,
                          DataProvider supply,
			  EdgeMap flowMap){
    // These counts are taken before the helper edges exist, so the arrays below stay that size.
    this.graph = graph;
    this.edges = graph.edgeCount();
    this.nodes = graph.nodeCount();

    lCap = new int[edges];
    uCap = new int[edges];
    cost = new int[edges];
    this.supply = new int[nodes];
    distance = new int[nodes];
    // The default queue is built over this graph on each solve, while a queue from setQueue is
    // reused as given.
    if (defaultQueue){
      queue = new TreeIntNodePQ(graph);
    }

    // Transfer data from Providers to arrays supply, cost, uCap, lCap

    int sum = 0;
      
    // Supply    
    this.infinity = 1;
    Node nd;
    NodeCursor nc = graph.nodes();
    while(nc.ok()){
      nd = nc.node();
      int n_index = nd.index();
      
      this.supply[n_index] = supply.getInt(nd);
      sum += this.supply[n_index];

      if(this.supply[n_index] > 0){
	infinity += this.supply[n_index];
      }
      nc.next();
    }
    
    // Unbalanced supplies only print a warning; solving continues.
    if(sum != 0){
      System.err.println("Warning: supply constraint broken!");
    }
      
    // Costs
    // Capacities
    Edge ed;
    EdgeCursor ec = graph.edges();
    while(ec.ok()){
      ed = ec.edge();
      int edgeIndex = ed.index();
      
      this.cost[edgeIndex] = costs.getInt(ed);
      if (lCaps != null) {
	this.lCap[edgeIndex] = lCaps.getInt(ed);
      }
      this.uCap[edgeIndex] = uCaps.getInt(ed);
      
      // These checks throw before solve changes the graph.
      if(this.lCap[edgeIndex] < 0 || this.uCap[edgeIndex] < 0){
	throw new WrongGraphStructure("found negative capacity");
      }
      if(this.lCap[edgeIndex] > this.uCap[edgeIndex]){
	throw new WrongGraphStructure("found lCap > uCap");
      }

      // catch infinity stuff
      if(this.uCap[edgeIndex] == Integer.MAX_VALUE){
	this.uCap[edgeIndex] = infinity;
	if(this.lCap[edgeIndex] == Integer.MAX_VALUE){
	  throw new WrongGraphStructure("found infinite lCap");
	}
      }
      
      ec.next();
    }  
    
}

  /**
   * Runs Dijkstra from r over edges whose residual or cancellable flow is at least delta, using
   * reduced costs. It stops at the first extracted node with balance of -delta or less and returns
   * it, or null. pred is filled for the path walk and potentials are updated.
   */
  private Node findPath(Node r, int delta, int[] cost,
			int[] resCap, int[] flow,
			Edge[] pred,
			int[] balance){
    // make pq
    Node s;
    Edge edge;
    int i, i_r, i_w;
    // The queue and the distance array are shared across calls, so both are reset before each
    // search.
    queue.clear();
    
    for(i = 0;i < nodes;i++){
      distance[i] = Integer.MAX_VALUE;
    }
      
    Node t = null;
    NodeList S = new NodeList();
      
    distance[r.index()] = 0;
      
    // Dijkstra greedy search
    queue.add(r,0);
      
    while(!queue.isEmpty()){
      statistics.extractMins++;
	
      // find minimal node
      s = queue.removeMin();
      i_r = s.index();
      // S collects the extracted nodes; only these get a potential update.
      S.add(s);
	
      if(balance[i_r] <= -delta){
	// found deficite node
	t = s;
	break;
      }
	
      // add unreached neighbours
      int dist_s = distance[i_r] + pot[i_r];
	
      // exposed transit edges
      for(EdgeCursor ec = s.outEdges(); ec.ok(); ec.next()){
	edge = ec.edge();
	i = edge.index();
	if(resCap[i] >= delta){
	  int dist_w = dist_s - (pot[i_w = edge.target().index()] - 
				      cost[i]);
	    
	  if(dist_w < distance[i_w]){
	    // A distance of Integer.MAX_VALUE means the node is not yet in the queue, so it is added;
	    // otherwise its key is lowered.
	    if(distance[i_w] == Integer.MAX_VALUE){
	      queue.add(edge.target(),dist_w);
	    } else {
	      queue.decreasePriority(edge.target(),dist_w);
	    }
	    distance[i_w] = dist_w;
	    pred[i_w] = edge; 
	  }
	}
      }
      
      // virtual flow reversal
      for(EdgeCursor ec = s.inEdges(); ec.ok(); ec.next()){
	edge = ec.edge();
	i = edge.index();
	// An in-edge carrying at least delta can be cancelled, which reaches its source at the negated
	// reduced cost.
	if(flow[i] >= delta){
	  int dist_w = dist_s - (pot[i_w = edge.source().index()] + 
				      cost[i]);
		
	  if(dist_w < distance[i_w]){
	    if(distance[i_w] == Integer.MAX_VALUE){
	      queue.add(edge.source(), dist_w);
	    } else {
	      queue.decreasePriority(edge.source(), dist_w);
	    }
	    distance[i_w] = dist_w;
	    pred[i_w] = edge;
	  }
	}
      }
    }
	  
    // update potential
    if(t != null){
      // Each extracted node's potential gains distance[i] - distance_t. Example: with distance_t
      // 5, a node at distance 2 loses 3, while t itself is unchanged.
      int distance_t = distance[t.index()];
      for(NodeCursor nc_S = S.nodes(); nc_S.ok(); nc_S.next()){
	i = nc_S.node().index();
	pot[i] += (distance[i] - distance_t);
      }
    }
    return t;
  }
  
/**
 * Bellman-Ford over the residual graph: forward where flow < uCap, backward where flow > lCap with
 * cost negated. A further improvement after nodes-1 rounds means a negative cycle reachable from
 * nodeIndex.
 */
private boolean isCostOptimal(int nodeIndex, int[] visited){
    int i;
    Edge edge;
    for(i = 0; i < nodes; i++){
	distance[i] = Integer.MAX_VALUE;
    }
    // visited records every node this run reaches, which lets solve skip them as later start
    // nodes.
    distance[nodeIndex] = 0;
    visited[nodeIndex] = 1;
    // Bellman-Ford-Algorithm
    for(i = 0; i <= graph.nodeCount() - 1; i++){
	EdgeCursor ec = graph.edges();
	while(ec.ok()){
	    edge = ec.edge();
	    int edgeIndex = edge.index();
	    int vi = edge.source().index();
	    int wi = edge.target().index();
	    
	    // forward
	    if((flow[edgeIndex] < uCap[edgeIndex]) &&
	       (distance[vi] != Integer.MAX_VALUE)){
		// Forward residual edge: the flow is below the upper capacity, so it can still grow.
		int candidate = distance[vi] + cost[edgeIndex];
		if(distance[wi] > candidate){
		    // relax forward edge
		    distance[wi] = candidate;
		    visited[wi] = 1;
		}
	    }
	    // reverse edge
	    if((flow[edgeIndex] > lCap[edgeIndex]) &&
	       (distance[wi] != Integer.MAX_VALUE)){
		int candidate = distance[wi] - cost[edgeIndex];
		if(distance[vi] > candidate){
		    // relax reverse edge
		  distance[vi] = candidate;
		  visited[vi] = 1;
		}	
	    }
	    ec.next();
	}
    }
    // check for negative cycles
    EdgeCursor ec = graph.edges();
    while(ec.ok()){
	edge = ec.edge();
	int edgeIndex = edge.index();
	
	int vi = edge.source().index();
	int wi = edge.target().index();
	
	// forward
	if((distance[vi] != Integer.MAX_VALUE) &&
	   (flow[edgeIndex] < uCap[edgeIndex]) &&
	   (distance[wi] > distance[vi] + cost[edgeIndex])){
	    return false;      
	}
	// reverse
	if((distance[wi] != Integer.MAX_VALUE) && (flow[edgeIndex] > lCap[edgeIndex]) &&
	   (distance[vi] > distance[wi] - cost[edgeIndex])){
	    return false;      
	}
	ec.next();
    }
    return true;
  }
  
  /**
   * Counters for the last solve: one scaling per phase, one augmentation per search attempt
   * including failed ones, and one extractMin per removeMin; the time is captured by stop.
   */
  private class Statistics {
    private String time;
    private Timer timer;
    int scalings,augmentations,extractMins;

    public Statistics(){
      timer = new Timer();
    }
    
    public void reset(){
      scalings=augmentations=extractMins=0;
      time = "0";
      timer.start();
      timer.reset();
    }

    public void stop(){
      time = timer.toString();
    }
    
    public String toString(){
      return "\nMinCostFlow-Statistics:"+
	"\n   Time: "+time+
	"\n   Scalings: "+scalings+
	"\n   Augmentations : "+augmentations+
	"\n   ExtractMins: "+extractMins;
    }
    
  }

}
