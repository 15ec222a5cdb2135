/*
 * Holds a weighted pair of nodes with two separate boolean markers, active and filled, which
 * callers read, set or flip; opposite() steps from either endpoint to the other.
 */
package y.layout.orthogonal.kandinsky;

import y.base.Node;

public class NegativeCycle{
	
	private Node firstNode,secondNode;
	private int weight;
	private boolean active;
	private boolean filled;
	
	public NegativeCycle(Node firstNode,Node secondNode,int weight){
		this.firstNode = firstNode;
		this.secondNode = secondNode;
		this.weight = weight;
		this.filled = false;
	}
	
	public int getWeight() {
		return weight;
	}
	
	public Node getFirstNode(){
		return firstNode;
	}
	
	public Node getSecondNode(){
		return secondNode;
	}
	
	/**
	 * Returns the other endpoint, or null when the node is neither endpoint; if both endpoints are
	 * the same node, that node comes back.
	 */
	public Node opposite(Node node){
		if (node == secondNode)
			return firstNode;
		if (node == firstNode)
			return secondNode;
		return null;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}
	
	public void toggleFilled(){
		filled = !filled;
	}
}
