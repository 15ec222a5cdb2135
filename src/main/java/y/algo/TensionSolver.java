/*
 * Computes integer node potentials by exchanging edges of a spanning tree of tight edges, where
 * slack is target potential minus source potential minus the edge's upper value. execute seeds
 * potentials by a longest-path pass unless they are fixed, grows or accepts the tree, and computes
 * per-tree-edge flows from the lower values, deepest nodes first. It then repeatedly swaps an
 * unpinned tree edge of negative flow for the least-slack crossing edge, renumbering the affected
 * subtree and shifting its potentials so the new edge is tight. Finally the potentials are shifted
 * to start at 0 and their span is returned.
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
import util.priorityqueue.ArrayIntNodePQ;

/*
  PURPOSE:  Finds an integer valued feasible potential for a given metric.
*/
class TensionSolver {

 private Graph g;
 /**
  * Per-edge weights; they feed only the tree flows, not slack.
  */
 private int[] lower;
 /**
  * Slack of an edge is its target potential minus its source potential minus this value.
  */
 private int[] upper;
 private int[] potential;
 private Node root;
 private int counter;
 /**
  * Postorder numbers; low is the first number used inside a node's subtree, so the subtree is
  * exactly the nodes numbered low..order.
  */
 private int[] order;
 private int [] low;
 private int [] depth;
 private Edge [] parentEdge;
 /**
  * Child edges per node; each tree edge is listed only under its parent, so walks from the root
  * end.
  */
 private EdgeList[] treeAdj;
 private boolean [] inTree;
 private EdgeList treeEdges;
 /**
  * Kept between calls so each leaving-edge search resumes where the last one stopped.
  */
 private EdgeCursor treeCursor;
 private int [] flow;

 /**
  * Defaults: bounds of 1 where a provider is null, the first node as root, nothing pinned, and
  * potentials computed from scratch.
  */
 public static int solve(Graph graph, NodeMap potential, DataProvider lowerBound, DataProvider upperBound) {
  return solveFull(graph,potential,lowerBound,upperBound,null,null,null,false);
 }

 public static int solveFull(Graph graph, NodeMap potential, 
                             DataProvider lowerBound, DataProvider upperBound, 
			     NodeMap treeAdj, Node root, 
			     EdgeMap pinEdges, boolean potentialFixed) {
  return new TensionSolver().execute(graph, potential, lowerBound, upperBound,
                                     treeAdj, root, pinEdges, potentialFixed);
 }

 private int execute(Graph graph, NodeMap potential, 
                     DataProvider lowerBound, DataProvider upperBound,
		     NodeMap treeAdj, Node root, EdgeMap pinEdges, 
		     boolean potentialFixed) {
  this.g = graph;
  initialize(potential,lowerBound,upperBound, potentialFixed);
  if (root == null) 
   this.root = g.nodes().node();
  else
   this.root = root;
  // findLeavingEdge never picks an edge pinned here.
  boolean[] pinned = null;
  if (pinEdges != null) {
   pinned = new boolean[g.edgeCount()];
   for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
    Edge e = ec.edge();
    pinned[e.index()] = pinEdges.getBool(e);
   }
  }
  if (!potentialFixed) propagatePotentials();
  // Without given child lists, a tight spanning tree is grown from scratch, shifting potentials as
  // needed.
  if (treeAdj == null) { 
   this.treeAdj = new EdgeList[g.nodeCount()];
   for(int i = 0; i < this.treeAdj.length; i++)
    this.treeAdj[i] = new EdgeList();
   adjustPotentials();
  } else {
   this.treeAdj = new EdgeList[g.nodeCount()];
   for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
    Node n = nc.node();
    this.treeAdj[n.index()] = (EdgeList) treeAdj.get(n);
   }
  }
  NodeList todo = new NodeList();
  todo.add(this.root);
  while (!todo.isEmpty()) {
   Node n = todo.popNode();
   for(EdgeCursor ec = this.treeAdj[n.index()].edges(); ec.ok(); ec.next()) {
    Edge e = ec.edge();
    inTree[e.index()] = true;
    treeEdges.add(e);
    todo.add(e.opposite(n));
   }
  }
  treeCursor = treeEdges.edges();
  Edge leaving;
  sortNodesByDepth();
  // Ends when a full cyclic pass finds no unpinned tree edge with negative flow.
  while ((leaving = findLeavingEdge(pinned)) != null)
   exchangeEdges(leaving, findEnteringEdge(leaving));
  // Shifts the array to minimum 0 before it is written back to the map.
  int potentialRange = potentialRange();
  for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
   potential.setInt(nc.node(),this.potential[nc.node().index()]);
  return potentialRange;
 }

 private void initialize(NodeMap potential, 
                         DataProvider lowerBound, DataProvider upperBound, 
			 boolean potentialFixed) {
  // initialize edge based data structures
  int m = g.edgeCount();
  this.lower = new int[m];
  if (lowerBound != null)
   for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
    Edge e = ec.edge();
    this.lower[e.index()] = lowerBound.getInt(e);
   } 
  else
   for(int i = 0; i < this.lower.length; i++)
    this.lower[i] = 1;    
  this.upper = new int[m];
  if (upperBound != null)
   for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
    Edge e = ec.edge();
    this.upper[e.index()] = upperBound.getInt(e);
   } 
  else
   for(int i = 0; i < this.lower.length; i++)
    this.upper[i] = 1;
  int n = g.nodeCount();
  this.potential = new int[n];
  if (potentialFixed)
   for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
    Node cn = nc.node();
    this.potential[cn.index()] = potential.getInt(cn);
   } 
  this.order = new int[n];
  this.low = new int[n];
  this.depth = new int[n];
  this.parentEdge = new Edge[n];
  this.flow = new int[m];
  this.inTree = new boolean[m];
  this.treeEdges = new EdgeList();
 }

 /**
  * Longest-path pass in NodeOrders.topological order: each node pushes its potential plus upper to
  * its successors. Example: a->b upper 1, b->c upper 2, a->c upper 1 gives a=0, b=1, c=3.
  */
 private void propagatePotentials() {
  NodeCursor nc = NodeOrders.topological(g).nodes();
  int pot;
  Node cn;
  for(;nc.ok(); nc.next()) {
   cn = nc.node();
   pot = this.potential[cn.index()];
   EdgeCursor ec = cn.outEdges();
   for(; ec.ok(); ec.next()) {
    Edge e = ec.edge();
    if (pot + this.upper[e.index()] > 
        this.potential[e.target().index()])
     this.potential[e.target().index()] = pot + this.upper[e.index()];
   }
  }
 }

 /**
  * While the tight tree misses nodes, shifts all tree nodes by the least slack of an edge leaving
  * the tree, making that edge tight while tree edges stay tight; each round adds at least one
  * node.
  */
 private void adjustPotentials() {
  // step 1: find a maximal connected subgraph containing only tight edges
  boolean[] visited = new boolean[g.nodeCount()];
  NodeList toDo = new NodeList();
  int delta;
  while(resetTree(visited) < g.nodeCount()) {
   // step 2: determine the minimum untight edge...
   Edge minEdge = findMinSlackEdge(visited);
   // ...and its slack
   delta = slack(minEdge);
   // The tree holds the target, so the tree moves down: target 5, source 2, upper 1 gives slack 2,
   // and lowering the target to 3 leaves 3-2-1 = 0.
   if (visited[minEdge.target().index()])
    delta = -delta;
   // step 3: adjust the potentials of all nodes inside the tight subtree
   toDo.clear();
   toDo.add(root);
   while (!toDo.isEmpty()) {
    Node current = toDo.popNode();
    potential[current.index()] += delta;
    for(EdgeCursor ec = treeAdj[current.index()].edges(); ec.ok(); ec.next())
     toDo.add(ec.edge().opposite(current));
   }
  }
 }

 // clears the visited marks and the tree, then regrows the tight tree from the root

 private int resetTree(boolean[] visited) {
  for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
   int index = nc.node().index();
   visited[index] = false;
   treeAdj[index].clear();
  }  
  return growTree(root, visited);
 }


 /**
  * Each tight edge is filed under the node that reached it first; returns the number of nodes
  * reached.
  */
 private int growTree(Node v, boolean[] visited) {
  int nodes = 1;
  visited[v.index()] = true;
  for(EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
   Edge e = ec.edge();
   Node w = e.opposite(v);
   if (!visited[w.index()] && isTight(e)) {
    treeAdj[v.index()].add(e);
    nodes += growTree(w,visited);
   }
  }
  return nodes;
 }

 private Edge findMinSlackEdge(boolean[] visited) {
  Edge result = null;
  int slack;
  int minslack = Integer.MAX_VALUE;
  for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
   Edge e = ec.edge();
   Node v = e.source();
   Node w = e.target();
   if (visited[v.index()] && !visited[w.index()] ||
       !visited[v.index()] && visited[w.index()])
    if ((slack = slack(e)) < minslack) {
     minslack = slack;
     result = e;
    }
  }
  return result;
 }

 /**
  * Starting from the parent edge's weight, a child tree edge adds its flow minus weight when
  * areAdjacent holds with the parent edge and subtracts it otherwise; a non-tree edge subtracts
  * its weight when adjacent, else adds it. Children's flows must already be set.
  */
 private void computeTreeFlow(Node n) {
  if (n == root) return;
  Edge f = parentEdge[n.index()];
  Node p = f.opposite(n);
  int nodeFlow = lower[f.index()];
  for(EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
   Edge e = ec.edge();
   int index = e.index();
   if (isTreeEdge(e)) {
    if (e != f)
     if (areAdjacent(e,f)) 
      nodeFlow += flow[index]-lower[index];
     else
      nodeFlow += lower[index]-flow[index];
   } else {
    if (areAdjacent(f,e))
     nodeFlow -= lower[index];
    else
     nodeFlow += lower[index];
   }
  }
  flow[f.index()] = nodeFlow;
 }

 private void numberTreeFrom(Node n, Node parent, int num, int depth) {
  this.counter = num;
  numberTree(n, parent, depth, 0);
 }

 /**
  * low is taken on entry, order on exit. On reaching parent, its parent edge is made tight: source
  * 2, target 7, upper 1 gives change -4, moving a target-side node to 3; the change then applies
  * to every node below.
  */
 private void numberTree(Node n, Node parent, int depth, int change) {
  int index = n.index();
  this.low[index] = this.counter;
  this.depth[index] = depth;
  if (n == parent) {
   Edge e = parentEdge[parent.index()];
   change = upper[e.index()] + 
            potential[e.source().index()] - potential[e.target().index()];
   if (e.source() == parent) change *= -1;
  }
  if (change != 0)
   potential[index] += change;
  for(EdgeCursor ec = treeAdj[index].edges(); ec.ok(); ec.next()) {
   Edge e = ec.edge();
   parentEdge[e.opposite(n).index()] = e;
   numberTree(e.opposite(n),parent,depth+1, change);
  }
  order[index] = this.counter++;
 }

 private boolean isCandidate(Edge leavingEdge,Node n) {
  return !isOnCycle(leavingEdge,n,this.root);
 }

 /**
  * Uses the subtree range [low, order] of e's endpoint with the smaller order; true exactly when
  * one of n and root lies inside it and the other outside.
  */
 private boolean isOnCycle(Edge e,Node n, Node root) {
  int a = e.target().index();
  int b = e.source().index();
  int min, max;
  if (order[b] > order[a]) {
   max = order[a];
   min = low[a];
  } else { 
   max = order[b];
   min = low[b];
  }
  int nn = order[n.index()];
  int rn = order[root.index()];
  if (min <= nn && min <= rn && max >= nn && max >= rn ||
      (min > nn || max < nn) && (min > rn || max < rn))
   return false;
  else
   return true;
 }      
 
 private boolean areAdjacent(Edge e1, Edge e2) {
  return e1.source() == e2.target() || e1.target() == e2.source();
 }
 
 /**
  * Climbs from v and w to their common ancestor, which it returns, leaving in l the tree path from
  * v to w; rev marks path edges run against their direction.
  */
 private Node rerootPath(Node v, Node w,EdgeList l,boolean[] rev) {
  EdgeList third = new EdgeList();
  Edge e;
  while (depth[v.index()] != depth[w.index()])
   if (depth[v.index()] < depth[w.index()]) {
    e = parentEdge[w.index()];
    third.addFirst(e);
    if (e.target() == w) rev[e.index()] = false;
    else rev[e.index()] = true;
    w = e.opposite(w);
   } else {
    e = parentEdge[v.index()];
    l.addLast(e);
    if (e.source() == v) rev[e.index()] = false;
    else rev[e.index()] = true;
    v = e.opposite(v);
   } 
  while (v != w) {
   e = parentEdge[v.index()]; 
   l.addLast(e);
   if (e.source() == v) rev[e.index()] = false;
   else rev[e.index()] = true;
   v = e.opposite(v);
   e = parentEdge[w.index()]; 
   third.addFirst(e);
   if (e.target() == w) rev[e.index()] = false;
   else rev[e.index()] = true;
   w = e.opposite(w);
  } 
  l.splice(third);
  return v;
 }

 private boolean isTreeEdge(Edge e) {
  return inTree[e.index()];
 }

 private int potentialDiff(Edge e) {
  return potential[e.target().index()] - potential[e.source().index()];
 }

 private int slack(Edge e) {
  return potentialDiff(e) - upper[e.index()];
 }

 private boolean isTight(Edge e) {
  return slack(e) == 0;
 }

 /**
  * Keys n minus depth, within 1..n, make removeMin yield the deepest nodes first, so children's
  * flows precede their parents'.
  */
 private void sortNodesByDepth() {
  numberTreeFrom(root,null, 1, 0);
  int n = g.nodeCount();
  ArrayIntNodePQ pq = new ArrayIntNodePQ(g,n+1);
  for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
   Node cn = nc.node();
   pq.add(cn,n-depth[cn.index()]);
  }
  while (!pq.isEmpty())
   computeTreeFlow(pq.removeMin());
 }

 /**
  * Checks up to size+1 edges cyclically from the cursor's position.
  */
 private Edge findLeavingEdge(boolean[] pinned) {
  int min = 0;
  int max = treeEdges.size();
  Edge e;
  boolean isFree;
  while (treeCursor.ok()) {
   e = treeCursor.edge();
   isFree = pinned == null || !pinned[e.index()];
   if (flow[e.index()] < 0 && isFree) return e;
   if (min == max) return null; 
   min++;
   treeCursor.cyclicNext();
  }
  return null;
 }

 /**
  * Among edges crossing the cut made by removing the leaving edge, with their target on the
  * leaving edge's source side, returns the one with least slack.
  */
 private Edge findEnteringEdge(Edge leavingTreeEdge) {
  Edge next = null;
  int slack;
  int minslack = Integer.MAX_VALUE;
  for(EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
   Edge e = ec.edge();
   if (isOnCycle(leavingTreeEdge,e.source(),e.target()) &&
       isOnCycle(leavingTreeEdge,leavingTreeEdge.target(),e.target()))
    if (minslack > slack(e)) {
     next = e;
     minslack = slack(e);
    }
  }
  return next;
 }

 /**
  * The chain starts at the entering edge's endpoint that is cut off from the root.
  */
 private void exchangeEdges(Edge leavingEdge, Edge enteringEdge) {
  boolean[] reverse = new boolean[this.g.edgeCount()];
  EdgeList firstChain = new EdgeList();
  Node entering;
  Node firstChainStart;
  if (isCandidate(leavingEdge,enteringEdge.target()))
  {
   entering = enteringEdge.source();
   reverse[enteringEdge.index()] = true;
   firstChainStart = rerootPath(enteringEdge.source(), enteringEdge.target(), firstChain,reverse);
  }
  else
  {
   entering = enteringEdge.target();
   reverse[enteringEdge.index()] = false;
   firstChainStart = rerootPath(enteringEdge.target(), enteringEdge.source(), firstChain,reverse);
  }
 
  // Shifting each cycle edge by the leaving flow, signed by orientation, brings the leaving edge's
  // flow to 0.
  int limit = flow[leavingEdge.index()];
  Edge e1,e2 = enteringEdge;
  boolean firstChainPending = true;
  for(EdgeCursor firstChainCursor = firstChain.edges(); firstChainCursor.ok(); firstChainCursor.next())
  {
   e1 = firstChainCursor.edge();
   if (reverse[leavingEdge.index()] == reverse[e1.index()])
    flow[e1.index()] -= limit;
   else
    flow[e1.index()] += limit;
   // Until the leaving edge, which lies on the cut-off endpoint's upward part, each chain edge
   // moves to the list of the node that was below it, reversing parenthood.
   if (firstChainPending)
   {
    if (e1 != leavingEdge)
    {
     treeAdj[entering.index()].add(e1);
    } else
     firstChainPending = false;
    parentEdge[entering.index()] = e2; 
    entering = e1.opposite(entering);
    treeAdj[entering.index()].remove(e1);
    e2 = e1;
   }
  }

  if (reverse[leavingEdge.index()] == reverse[enteringEdge.index()])
   flow[enteringEdge.index()] = -limit;
  else
   flow[enteringEdge.index()] = +limit;

  inTree[leavingEdge.index()] = false;
  inTree[enteringEdge.index()] = true;
  treeEdges.remove(leavingEdge);
  treeEdges.add(enteringEdge);

  int index = firstChainStart.index();
  // Renumbering from the common ancestor reuses its old range and shifts the cut-off part so the
  // entering edge is tight.
  if (isCandidate(leavingEdge,enteringEdge.source()))
  {
   treeAdj[enteringEdge.source().index()].add(enteringEdge);
   numberTreeFrom(firstChainStart, enteringEdge.target(), low[index], depth[index]);
  }
  else
  {
   treeAdj[enteringEdge.target().index()].add(enteringEdge); 
   numberTreeFrom(firstChainStart, enteringEdge.source(), low[index], depth[index]);
  }
 }

 /**
  * Potentials 3, 5, 8 become 0, 2, 5 and 6 is returned.
  */
 private int potentialRange() {
  int min = Integer.MAX_VALUE;
  int max = -Integer.MAX_VALUE;
  for(int i = 0; i < potential.length; i++) {
   int val = potential[i];
   if (val < min) min = val;
   if (val > max) max = val;
  }
  if (min != 0)
   for(int i = 0; i < potential.length; i++)
    potential[i] -= min;
    max -= min;
  return max + 1;
 } 
}
