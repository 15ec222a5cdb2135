package y.view;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;

/**
 * RealizedEdge enhances an Edge with access to a EdgeRealizer instance 
 */

class RealizedEdge extends Edge {
	EdgeRealizer realizer;
	
	/**
	 * Creates a new Edge object and binds the given EdgeRealizer to it.
	 */
	protected RealizedEdge(Graph2D g, Node src, Edge pred, Node tgt, Edge succ, int d1, int d2, EdgeRealizer er) {
		super(g, src, pred, tgt, succ, d1, d2);
		// With a null realizer the edge stays unbound, and createCopy then cannot copy a realizer.
		if (er != null) {
			realizer = er;
			realizer.bindEdge(this);
		}
	}
	
	/**
	 * Returns the graph of this Edge as Graph2D
	 */
	public Graph2D getGraph2D() {
		return (Graph2D) getGraph();
	}
	
	/**
	 * Creates a copy of this Edge and the assigned EdgeRealizer
	 */
	public Edge createCopy(Graph graph, Node sn, Node tn) {
		return new RealizedEdge((Graph2D)graph, sn, null, tn, null, Graph.AFTER, Graph.AFTER, realizer.createCopy());
	}

	/**
	 * Flags the assigned EdgeRealizer as dirty on reinsert after delete
	 */
	protected void onReinsert() {
		super.onReinsert();
		// Only a bound realizer is flagged dirty.
		if (realizer != null)
			realizer.setDirty();
	}
	
}
