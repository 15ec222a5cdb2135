/*
 * Declares a min-queue of graph nodes whose priorities are arbitrary objects, ordered by the
 * implementation; unlike the other two queues it has no dispose.
 */
package util.priorityqueue;

import y.base.Node;

/**
 * A priority queue of the nodes of a graph whose priorities are objects ordered by a comparator;
 * the node with the smallest priority comes first.
 */
public interface NodePQ {
  /** Adds the node, which must not be in the queue, with the given priority. */
  void add(Node n, Object priority);

  void decreasePriority(Node n, Object priority);

  void increasePriority(Node n, Object priority);

  /** Sets a new priority, higher or lower than the old one. */
  void changePriority(Node n, Object priority);

  /** Removes and returns a node of smallest priority. */
  Node removeMin();

  /** A node of smallest priority, left in the queue. */
  Node getMin();

  /**
   * The priority object currently stored for a node in the queue.
   */
  Object getPriority(Node n);

  void remove(Node n);

  void clear();

  boolean contains(Node n);

  boolean isEmpty();

  int size();
}
