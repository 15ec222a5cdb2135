/*
 * Exercises union-find over arbitrary objects and over graph nodes, the node bucket queue, and a
 * max-flow run that uses a node-based active set. The graph comes from TraversalTest.graph and the
 * flow check from FlowsTest.outflow, so all three classes must stay in the same package.
 */
package y.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.util.DataProviders;

public class SetsTest {
  /** Job 6: union-find over objects and nodes; the active sets of MaxFlow. */
  @Test
  public void unionFindAndActiveSets() {
    DisjointSet ds = new DisjointSet();
    DisjointSet.SetElement[] e = new DisjointSet.SetElement[6];
    for (int i = 0; i < 6; i++) {
      e[i] = ds.makeSet(new Integer(i));
    }
    // The three unions leave {0, 1, 2, 3} as one set, and elements 4 and 5 as singletons.
    ds.union(e[0], e[1]);
    ds.union(e[2], e[3]);
    ds.union(e[3], e[1]);
    assertTrue(ds.sameSet(e[0], e[2]));
    assertFalse(ds.sameSet(e[0], e[4]));
    assertSame(ds.find(e[0]), ds.find(e[3]));
    // A singleton is its own representative, so getObject on find(e[4]) returns the Integer it was
    // made with.
    assertEquals(new Integer(4), ds.getObject(ds.find(e[4])));

    // Edge indices follow the pairs: 0->1, 0->2, 1->2, 1->3, 2->3.
    Graph g = TraversalTest.graph(4, new int[] {0, 1, 0, 2, 1, 2, 1, 3, 2, 3});
    Node[] v = g.getNodeArray();
    NodeSets sets = new NodeSets(g);
    sets.union(v[0], v[3]);
    assertTrue(sets.sameSet(v[3], v[0]) && !sets.sameSet(v[0], v[1]));
    // Either joined node may become the representative, so both are accepted.
    assertTrue(sets.find(v[0]) == v[0] || sets.find(v[0]) == v[3]);

    // highest key first; pushed nodes come out last in, first out, added ones first in, first out
    BucketQueue bq = new BucketQueue(3);
    // Trace for key 3: v1 is pushed, v2 is added behind it and v3 is pushed in front, giving v3,
    // v1, v2; v0 waits at key 1, so the queue is not empty after three pops.
    bq.push(v[0], 1);
    bq.push(v[1], 3);
    bq.add(v[2], 3);
    bq.push(v[3], 3);
    assertSame(v[3], bq.pop());
    assertSame(v[1], bq.pop());
    assertSame(v[2], bq.pop());
    assertFalse(bq.isEmpty());
    bq.clear();
    assertTrue(bq.isEmpty());
    // pop on an empty queue returns null instead of throwing.
    assertNull(bq.pop());

    // MaxFlow runs through either active set
    MaxFlow mf = new MaxFlow();
    mf.setQueue(new NodeActiveSet());
    EdgeMap flow = g.createEdgeMap();
    // Capacities go by edge index, so the edges leaving v0 (3 + 2) and the edges entering v3 (2 +
    // 3) both cap the flow at 5, and the flow reaches that cap.
    assertEquals(5, mf.maxFlow(g, v[0], v[3],
        DataProviders.createEdgeDataProvider(new int[] {3, 2, 1, 2, 3}), flow));
    // v2 passes at least the 2 units from v0 on to v3, so the expected 0 there only fits a net
    // value.
    assertEquals(0, FlowsTest.outflow(v[2], flow));
    assertEquals(5, FlowsTest.outflow(v[0], flow));
  }
}
