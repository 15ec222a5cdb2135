/*
 * Walks through the util helpers on a three-node graph with edges ab, cb and ca. It covers
 * index-backed and hashed maps, data providers read by comparators in Arrays.sort, the bounded
 * queue and stack, command-line parsing and GlobalProperties listeners. Timer is checked against a
 * real sleep.
 */
package y.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

public class UtilTest {
  /** Job 7: maps, data providers, comparators, bounded containers, arguments and properties. */
  @Test
  public void utilities() {
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge(a, b), cb = g.createEdge(c, b), ca = g.createEdge(c, a);

    // Backed by an int array indexed by node index; b is never set and keeps 0.
    NodeMap layer = Maps.createIndexNodeMap(new int[3]);
    layer.setInt(a, 2);
    layer.setInt(c, 1);
    Node[] nodes = g.getNodeArray();
    // Ascending by layer: b 0, c 1, a 2.
    Arrays.sort(nodes, Comparators.createIntDataComparator(layer));
    assertSame(b, nodes[0]);
    assertSame(a, nodes[2]);
    // Indexed by node index: a 2, b 0, c 1.
    int[] layerOf = {2, 0, 1};
    Edge[] edges = {ab, cb, ca};
    // By target: ab and cb end at b (0) and ca at a (2), so ca sorts last.
    Arrays.sort(edges, Comparators.createIntDataTargetComparator(DataProviders.createNodeDataProvider(layerOf)));
    assertSame(ca, edges[2]);
    // By source: ab starts at a (2) and cb and ca at c (1), so ab sorts last.
    Arrays.sort(edges, Comparators.createIntDataSourceComparator(DataProviders.createNodeDataProvider(layerOf)));
    assertSame(ab, edges[2]);
    double[] len = {0.5, 0.25, 0.75};
    // Indexed by edge index: ab 0.5, cb 0.25, ca 0.75, so cb comes first.
    Arrays.sort(edges, Comparators.createDoubleDataComparator(DataProviders.createEdgeDataProvider(len)));
    assertSame(cb, edges[0]);
    assertEquals(0.75, DataProviders.createEdgeDataProvider(len).getDouble(ca), 0);
    assertEquals("x", DataProviders.createConstantDataProvider("x").get(a));

    NodeMap hashed = Maps.createHashedNodeMap();
    hashed.setInt(a, 3);
    hashed.set(b, null);
    assertEquals(3, hashed.getInt(a));
    assertNull(hashed.get(b));
    // c was never set and reads as false.
    assertFalse(hashed.getBool(c));
    EdgeMap flags = Maps.createIndexEdgeMap(new boolean[3]);
    flags.setBool(cb, true);
    assertTrue(flags.getBool(cb) && !flags.getBool(ab));

    // a queue that wraps around its array
    BoundedQueue q = new BoundedQueue(3);
    q.append("1");
    q.append("2");
    // pop takes from the front as dequeue does, leaving "2"; then "3" and "4" fill the queue to
    // its capacity of three.
    assertEquals("1", q.pop());
    q.enqueue("3");
    q.append("4");
    assertEquals(3, q.size());
    assertEquals("2", q.dequeue());
    assertEquals("3", q.top());
    BoundedStack s = new BoundedStack(2);
    s.push("x");
    s.push("y");
    assertEquals("y", s.pop());
    assertEquals(1, s.size());

    CommandLineArguments args = new CommandLineArguments();
    args.addOption("v");
    args.addOption("q");
    args.addArgument("o", "default");
    args.addArgument("p", "default");
    // -p is followed by another flag, so it gets an empty value, and -x counts as set though never
    // declared; the bare in.gml becomes the main argument.
    args.initFromArguments(new String[] {"-v", "-o", "out.gml", "in.gml", "-p", "-x"});
    assertTrue(args.isOptionSet("v") && !args.isOptionSet("q") && args.isOptionSet("x"));
    assertEquals("out.gml", args.getArgument("o"));
    assertEquals("", args.getArgument("p"));
    assertEquals("in.gml", args.getMainArgument());

    final List changes = new ArrayList();
    PropertyChangeListener l = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        changes.add(e.getPropertyName() + ":" + e.getOldValue() + "->" + e.getNewValue());
      }
    };
    GlobalProperties props = GlobalProperties.getInstance();
    props.addPropertyChangeListener(l);
    props.setProperty("util.test", "1");
    // Setting the same value again fires no event.
    props.setProperty("util.test", "1");
    props.setProperty("util.test", "2");
    props.removePropertyChangeListener(l);
    // Made after the listener's removal, so not heard.
    props.setProperty("util.test", "3");
    assertEquals("[util.test:null->1, util.test:1->2]", changes.toString());
    assertSame(props, GlobalProperties.getInstance());
  }

  /** A Timer reads the clock. */
  @Test
  public void timerMeasuresSleep() throws InterruptedException {
    Timer t = new Timer();
    Thread.sleep(60);
    t.stop();
    // Asks for at least 50 ms against a 60 ms sleep.
    assertTrue(t.getElapsedTime() >= 50);
  }
}
