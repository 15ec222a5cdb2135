/*
 * Runs KandinskyMinCostFlow on a four-node network with capacities and costs kept in edge maps,
 * and checks the flow per arc, the total cost and the refusal of a demand the network cannot
 * carry.
 */
package y.layout.orthogonal.kandinsky;

import static org.junit.Assert.*;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;

public class KandinskyMinCostFlowTest {

  private Graph net = new Graph();
  private EdgeMap capacity = net.createEdgeMap();
  private EdgeMap cost = net.createEdgeMap();

  private Edge arc(Node s, Node t, int cap, int c) {
    Edge e = net.createEdge(s, t);
    capacity.setInt(e, cap);
    cost.setInt(e, c);
    return e;
  }

  @Test
  public void cheapRoutesFillFirst() {
    Node s = net.createNode();
    Node a = net.createNode();
    Node b = net.createNode();
    Node t = net.createNode();
    arc(s, a, 3, 0);
    Edge cheap = arc(a, b, 1, 1);
    Edge dear = arc(a, t, 5, 3);
    arc(b, t, 5, 0);
    EdgeMap flow = net.createEdgeMap();
    // Three units leave s over its arc of capacity 3. One unit takes a-b-t at cost 1 and two take
    // a-t at cost 3, so the total is 1 + 2 x 3 = 7.
    int total = new KandinskyMinCostFlow().calcMinCostFlow(net, s, t, capacity, cost, 3, null, flow, 10);
    assertEquals(1, flow.getInt(cheap));
    assertEquals(2, flow.getInt(dear));
    assertEquals(7, total);
    try {
      // A demand of 4 exceeds that capacity of 3 and must throw.
      new KandinskyMinCostFlow().calcMinCostFlow(net, s, t, capacity, cost, 4, null, flow, 10);
      fail();
    } catch (RuntimeException expected) {
    }
  }
}
