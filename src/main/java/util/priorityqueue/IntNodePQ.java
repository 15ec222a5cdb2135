/*
 * Declares a min-queue of graph nodes keyed by int priorities; unlike the double and object queues
 * it can only lower priorities and reports no size.
 */
package util.priorityqueue;

import y.base.Node;

/**
 * A priority queue of the nodes of a graph with int priorities; the node with the smallest
 * priority comes first.
 */
public interface IntNodePQ {
  /** Adds the node, which must not be in the queue, with the given priority. */
  void add(Node n, int priority);

  /** Lowers the priority of a node in the queue to the given value. */
  void decreasePriority(Node n, int priority);

  /** Removes and returns a node of smallest priority. */
  Node removeMin();

  /** A node of smallest priority, left in the queue. */
  Node getMin();

  /**
   * The priority a node currently holds in the queue.
   */
  int getPriority(Node n);

  boolean contains(Node n);

  boolean isEmpty();

  void remove(Node n);

  void clear();

  /** Frees the resources the queue holds; it is not used afterwards. */
  void dispose();
}
