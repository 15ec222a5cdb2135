/*
 * Adds corner marking to the quasi-orthogonal shape, storing and checking a fixed corner code
 * through the inherited per-node type value.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Graph;
import y.base.Node;
import y.layout.orthogonal.general.QuasiOrthogonalShape;

/**
 * Extended {@link QuasiOrthogonalShape QuasiOrthogonalShape} for Kandinsky Layout
 */
public class ExtendedQOS extends QuasiOrthogonalShape {
	private  static final int CORNER_TYPE = 3;
	public ExtendedQOS(Graph graph){
		super(graph);
	}
	
	/**
	 * A node whose type holds any other code counts as not a corner.
	 */
	public boolean isCorner(Node node){
		return getType(node) == CORNER_TYPE;
	}
	
	public void markAsCorner(Node node){
		setType(node, CORNER_TYPE);
	}
}
