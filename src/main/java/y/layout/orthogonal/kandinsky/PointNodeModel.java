/*
 * Describes a node model where every node is a point: no per-node type, offset, weight or rank
 * (all zero), one corner, bends allowed, and spacing 1.0. Vertex queries are answered by the shape
 * given to setShape, so setShape must be called first.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Node;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.util.D;

class PointNodeModel implements NodeModel {

	/**
	 * Set only by setShape; isVertexNode and isVertexPoint read it, so they fail if setShape has
	 * not run.
	 */
	private QuasiOrthogonalShape shape;


	// ************
	// Methods specific to NodeModel
	// ************

	public boolean hasPointNodes() {
		return true;
	}

	public void setShape(QuasiOrthogonalShape s){
	D.bug(this, "Point Node Model !");
		shape = s;
	}

	public boolean isVertexNode(Node n){
		return shape.isVertex(n);
	}

	public int getNodeType(Node n){
		return 0;
	}

	public int getNodeOffset(Node n){
		return 0;
	}

	public boolean isVertexPoint(Node n){
		return shape.isVertex(n);
	}

	public double getSpacing(){
		// here: spacing is only a scale factor
		return 1.0;
	}

	public int getCornerCount(){
		return 1;
	}

	public boolean allowsBends(){
		// always allow bends
		return true;
	}

	public int getNodeWeight(Node n){
		return 0;
	}

	public int getNodeRank(Node n){
		return 0;
	}

	public void initialize(){
	}

}
