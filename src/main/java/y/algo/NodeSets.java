/*
 * Union-find over a graph's nodes: each node's set element is stored at the node's index during
 * construction, find maps the representative element back to its node, and sameSet compares those
 * nodes.
 */
package y.algo;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

class NodeSets {
 DisjointSet.SetElement sets[];
 DisjointSet unionFind;

 public NodeSets(Graph g) {
  sets = new DisjointSet.SetElement[g.N()]; 
  unionFind = new DisjointSet();
  for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
   sets[nc.node().index()] = unionFind.makeSet(nc.node());
 }

 public void union(Node a, Node b) {
  unionFind.union(setOf(a),setOf(b));
 }  

 public Node find(Node n) {
  return nodeOf(unionFind.find(setOf(n)));
 }
 
 public boolean sameSet(Node a, Node b) {
  return find(a) == find(b);
 }
 
 private DisjointSet.SetElement setOf(Node n) {
  return sets[n.index()];
 }
 
 private Node nodeOf(DisjointSet.SetElement e) {
  if (e != null)
   return (Node) unionFind.getObject(e);
  else
   return null;
 }
}
