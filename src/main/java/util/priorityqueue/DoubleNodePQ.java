/*
 * Declares a min-queue of graph nodes keyed by double priorities, with calls that move a queued
 * node's priority either way and that look up, test and remove single nodes.
 */
package util.priorityqueue;

import y.base.Node;

/**
 * A priority queue of the nodes of a graph with double priorities; the node with the smallest
 * priority comes first.
 */
public interface DoubleNodePQ {
  /** Adds the node, which must not be in the queue, with the given priority. */
  void add(Node n, double priority);

  void decreasePriority(Node n, double priority);

  void increasePriority(Node n, double priority);

  /** Sets a new priority, higher or lower than the old one. */
  void changePriority(Node n, double priority);

  /** Removes and returns a node of smallest priority. */
  Node removeMin();

  /** A node of smallest priority, left in the queue. */
  Node getMin();

  /**
   * The priority a node currently holds in the queue.
   */
  double getPriority(Node n);

  void remove(Node n);

  void clear();

  boolean contains(Node n);

  boolean isEmpty();

  int size();

  /** Frees the resources the queue holds; it is not used afterwards. */
  void dispose();
}
