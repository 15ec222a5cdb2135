package y.algo;

import y.base.Node;

/*  
  PURPOSE:  General interface for a priority queue implementation.
*/
interface ActiveSet {

 /**
  * BucketQueue pops from the highest key and returns null when empty.
  */
 public Node pop();

 public boolean isEmpty();

 public void clear();

 public void push(Node node,int key);

 public void add(Node node,int key);

}
