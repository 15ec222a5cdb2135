package y.algo;

import java.util.Collection;
import java.util.Iterator;

/**
 * Union-find over SetElement objects. An element with no parent is the root of its set.
 */
class DisjointSet {
	
  static class SetElement {
	  
	SetElement parent;
	int rank;
	Object object;
	  
	/**
	 * rank starts at 1 and is summed on union, so in a root it is the size of the set.
	 */
	protected SetElement(Object object){
	  this.rank = 1;
		this.parent = null;
		this.object = object;
	}
  }
  
  public DisjointSet(){
  }
  
  
  /**
		Create a SetElement and put it in its own set 
   */
  
  public SetElement makeSet(Object object){
    return new SetElement(object);
  }
  
  /**
		Get the set containing the SetElement x
   */
  public SetElement find(SetElement x){
		SetElement rootNode, currentNode, nextNode;

		nextNode = x.parent;

		if (nextNode == null)
		  return x; 

		currentNode = x;

		// The first pass finds the root. The second pass points every element on the path directly
		// at it.
		while (currentNode.parent != null) {
			rootNode = currentNode;
			currentNode = rootNode.parent;
		}
		
		while (nextNode != currentNode) {
			x.parent = currentNode;
			x = nextNode;
			nextNode = x.parent;
		}
		return currentNode;
  }
  
  /**
		@return true if two SetElements belong to the same set 
   */
  
  public boolean sameSet(SetElement x, SetElement y){
    return find(x) == find(y);
  }
  
  /**
		Put the sets containing x and y into a new set equal to their union 
   */
  
  public void union(SetElement x, SetElement y){
    x = find(x);
    y = find(y);
    
    if (x == y)
      return;

		// The smaller set goes under the larger one. On a tie, x goes under y.
		if (x.rank > y.rank) {
      y.parent = x;
      x.rank += y.rank;
		} else {
      x.parent = y;
      y.rank += x.rank;
		}
  }


  /**
   *	Detach this SetElement from its parent.
   */
  void detach(SetElement x){
  	// Only x and its former parent change. Elements linked through x keep pointing to x.
  	SetElement parent = x.parent;
  	if (parent != null){
  		parent.rank = 1;
			x.parent = null;
		}
	}
  
  public void detachAll(Collection elements){
    for(Iterator itr = elements.iterator(); itr.hasNext(); ){
      detach((SetElement)itr.next());
    }
  }
  
  public Object getObject(SetElement elem){
  	return elem.object;
  }
}
