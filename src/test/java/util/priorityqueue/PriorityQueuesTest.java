/*
 * Checks six node priority queues against a plain model kept in arrays. Each queue is wrapped in a
 * common Queue adapter and driven through the same seeded sequence of adds, priority changes,
 * removals and pops. After every step, membership and priority must match the model, and every pop
 * must return a node of smallest priority. A final drain must yield nondecreasing priorities. The
 * ListIntNodePQ test checks that clear forgets nodes.
 */
package util.priorityqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;
import java.util.Random;

import org.junit.Test;

import y.base.Graph;
import y.base.Node;

public class PriorityQueuesTest {
  /**
   * Priorities range over 0..MAX, which is also the bound ArrayIntNodePQ is built with.
   */
  static final int N = 40;
  static final int MAX = 50;

  /** Adapts the int, object and double node queues to one set of calls. */
  interface Queue {
    void add(Node v, int p);

    /** Sets a new priority; only lower ones unless the queue can raise them. */
    void change(Node v, int p);

    Node removeMin();

    int priority(Node v);

    boolean contains(Node v);

    void remove(Node v);

    boolean isEmpty();
  }

  /**
   * Random adds, priority changes, removals and pops against plain arrays: each pop must return a
   * node of smallest priority.
   */
  static void check(Graph g, Queue q, boolean raise) {
    // The model is indexed by node index, which relies on getNodeArray()[i].index() == i, as the
    // m.index() lookups below require.
    Node[] v = g.getNodeArray();
    int[] prio = new int[N];
    boolean[] in = new boolean[N];
    // The fixed seed gives every queue the same sequence of operations.
    Random r = new Random(7);
    for (int step = 0; step < 3000; step++) {
      int i = r.nextInt(N);
      int op = r.nextInt(4);
      // A node that is not queued is always added, whatever op was drawn. For queued nodes, op 0
      // changes the priority, op 1 removes the node and ops 2 and 3 pop.
      if (!in[i]) {
        prio[i] = r.nextInt(MAX + 1);
        q.add(v[i], prio[i]);
        in[i] = true;
      } else if (op == 0) {
        // Without raise, the new priority lies in [0, prio[i]], so it never rises; an equal
        // priority is allowed.
        int p = raise ? r.nextInt(MAX + 1) : r.nextInt(prio[i] + 1);
        q.change(v[i], p);
        prio[i] = p;
      } else if (op == 1) {
        q.remove(v[i]);
        in[i] = false;
      } else {
        // Node i is queued, so min always ends up finite.
        int min = Integer.MAX_VALUE;
        for (int k = 0; k < N; k++) {
          if (in[k]) {
            min = Math.min(min, prio[k]);
          }
        }
        Node m = q.removeMin();
        // Ties are allowed: any queued node whose priority equals min passes.
        assertTrue(in[m.index()]);
        assertEquals(min, prio[m.index()]);
        in[m.index()] = false;
      }
      // A pop may have removed a node other than i, so only node i is compared here.
      assertEquals(in[i], q.contains(v[i]));
      if (in[i]) {
        assertEquals(prio[i], q.priority(v[i]));
      }
    }
    // The draining pops must come in nondecreasing order and must empty the model too.
    int last = -1;
    while (!q.isEmpty()) {
      Node m = q.removeMin();
      assertTrue(in[m.index()] && prio[m.index()] >= last);
      last = prio[m.index()];
      in[m.index()] = false;
    }
    for (int k = 0; k < N; k++) {
      assertFalse(in[k]);
    }
  }

  /**
   * change maps to decreasePriority, so this adapter is only used with raise set to false.
   */
  static Queue of(final IntNodePQ pq) {
    return new Queue() {
      public void add(Node v, int p) {
        pq.add(v, p);
      }
      public void change(Node v, int p) {
        pq.decreasePriority(v, p);
      }
      public Node removeMin() {
        return pq.removeMin();
      }
      public int priority(Node v) {
        return pq.getPriority(v);
      }
      public boolean contains(Node v) {
        return pq.contains(v);
      }
      public void remove(Node v) {
        pq.remove(v);
      }
      public boolean isEmpty() {
        return pq.isEmpty();
      }
    };
  }

  /**
   * One graph serves every run, and each queue is built fresh on it.
   */
  static Graph graph() {
    Graph g = new Graph();
    for (int i = 0; i < N; i++) {
      g.createNode();
    }
    return g;
  }

  /** Job 6: every queue pops in priority order while priorities change. */
  @Test
  public void queuesPopInPriorityOrder() {
    Graph g = graph();
    check(g, of(new ArrayIntNodePQ(g, MAX)), false);
    check(g, of(new BHeapIntNodePQ(g)), false);
    check(g, of(new ListIntNodePQ(g)), false);
    check(g, of(new TreeIntNodePQ(g)), false);

    // Priorities are Integer objects ordered by this comparator. changePriority may raise them, so
    // this queue is run with raise set to true.
    final BHeapNodePQ objects = new BHeapNodePQ(g, new Comparator() {
      public int compare(Object a, Object b) {
        return ((Integer) a).compareTo((Integer) b);
      }
    });
    check(g, new Queue() {
      public void add(Node v, int p) {
        objects.add(v, new Integer(p));
      }
      public void change(Node v, int p) {
        objects.changePriority(v, new Integer(p));
      }
      public Node removeMin() {
        return objects.removeMin();
      }
      public int priority(Node v) {
        return ((Integer) objects.getPriority(v)).intValue();
      }
      public boolean contains(Node v) {
        return objects.contains(v);
      }
      public void remove(Node v) {
        objects.remove(v);
      }
      public boolean isEmpty() {
        return objects.isEmpty();
      }
    }, true);

    final BHeapDoubleNodePQ doubles = new BHeapDoubleNodePQ(g);
    check(g, new Queue() {
      public void add(Node v, int p) {
        // Halves are exact in a double, so doubling and casting gives p back, for example 7 to 3.5
        // and back to 7.
        doubles.add(v, p / 2.0);
      }
      public void change(Node v, int p) {
        doubles.changePriority(v, p / 2.0);
      }
      public Node removeMin() {
        return doubles.removeMin();
      }
      public int priority(Node v) {
        return (int) (doubles.getPriority(v) * 2);
      }
      public boolean contains(Node v) {
        return doubles.contains(v);
      }
      public void remove(Node v) {
        doubles.remove(v);
      }
      public boolean isEmpty() {
        return doubles.isEmpty();
      }
    }, true);
  }

  /** After clear() a node is no longer contained and can be added again. */
  @Test
  public void listQueueClearForgetsNodes() {
    // After clear, v is no longer contained, and adding it again makes it the only node that
    // removeMin can return.
    Graph g = graph();
    Node v = g.firstNode();
    ListIntNodePQ q = new ListIntNodePQ(g);
    q.add(v, 4);
    q.clear();
    assertFalse(q.contains(v));
    q.add(v, 2);
    assertSame(v, q.removeMin());
  }
}
