/*
 * Priority queue of nodes keyed by small integers, with one NodeList bucket per key; pop takes a
 * node from the highest non-empty bucket. highest is only an upper bound: push and add raise it,
 * and pop and isEmpty lower it lazily past empty buckets.
 */
package y.algo;

import y.base.Node;
import y.base.NodeList;

/*
  PURPOSE:  ActiveSet implementation using NodeList buckets.
*/
class BucketQueue implements ActiveSet {
  
  private int maxKey;
  private int highest;
  private NodeList[] buckets;

  /**
   * Valid keys run from 0 to keyCount inclusive.
   */
  public BucketQueue(int keyCount) {
    maxKey = keyCount;
    highest = -1;
    buckets = new NodeList[maxKey+1];
    for(int i = 0; i < keyCount+1; i++)
      buckets[i] = new NodeList();
  }

  public Node pop() {
    while(highest >= 0 && buckets[highest].isEmpty())
      highest--;
    if (highest >= 0)   
      return buckets[highest].popNode();
    else
      return null;
  }
  
  public void push(Node n, int key) {
    buckets[key].push(n);
    if (key > highest) highest = key;
  }
 
  /**
   * Raises highest when the key lies above it.
   */
  public void add(Node n, int key) {
    buckets[key].add(n);    
    if (key > highest) highest = key;
  }

  public boolean isEmpty() {
    while(highest >= 0 && buckets[highest].isEmpty())
      highest--;
    return highest < 0;
  } 

  public void clear() {
    for(int i = 0; i <= maxKey; i++)
      buckets[i].clear();
    highest = -1;
  }
}
