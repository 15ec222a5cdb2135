/*
 * Answers tree queries over a layout graph whose edges run from parent to child. The root is
 * searched for at construction as the first node with no incoming edges. Parent, leaf and depth
 * queries then follow edge direction downward from that root.
 */
package y.layout.tree;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;

class TreeContext {

	LayoutGraph graph;
    
	Node root;

	public TreeContext(LayoutGraph graph) {
		this.graph = graph;
		findRoot();
	}

	public Node parentOf(Node n) {
		Edge e = incomingEdge(n);
		return e == null ? null : e.source();
	}


	public Edge incomingEdge(Node n) {
		return n.inEdges().edge();
	}

	public boolean isRoot(Node n) {
		return root == n;
	}

	public Node getRoot() {
		// A construction that found no node without in-edges is retried here, so a later call sees
		// the graph as it is now.
		if (root == null) {
			findRoot();
		}
		return root;
	}

	public int getLayerCount() {
		if (root == null) {
			return -1;
		}
		return computeDepth(root);
	}

	/**
	 * Counts the nodes on the longest downward path: a lone leaf gives 1, and a root whose one
	 * child is a leaf gives 2.
	 */
	private int computeDepth(Node n) {
		int subDepth = 0;

		for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
			subDepth = Math.max(subDepth, computeDepth(nc.node()));
		}

		return subDepth + 1;
	}

	public boolean isLeaf(Node n) {
		return n.outDegree() == 0;
	}

	// the root is the first node without incoming edges
	private void findRoot() {
		for (NodeCursor np = graph.nodes(); np.ok(); np.next()) {
			if (np.node().inDegree() == 0) {
				root = np.node();
				return;
			}
		}
	}

}
