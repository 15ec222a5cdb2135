/*
 * Tests traversal, connectivity, bipartition, cycle and tree routines on small graphs built by
 * graph(n, edges). That helper makes n nodes, then one directed edge for each pair of indices, so
 * edge indices follow the order of the pairs. The first test runs one graph through a chain of
 * checks, some of which change it: makeConnected and makeBiconnected add edges, so later
 * assertions depend on those earlier calls. The smaller tests cover directed leaves and the
 * centre, self-loops in cycle marking, and biconnection when there is no cut node.
 */
package y.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;

public class TraversalTest {
  /** A graph of n nodes with the given edges, as pairs of node indices. */
  static Graph graph(int n, int[] edges) {
    Graph g = new Graph();
    for (int i = 0; i < n; i++) {
      g.createNode();
    }
    // The array is taken only after all n nodes exist, and every index in edges must be below n.
    Node[] v = g.getNodeArray();
    for (int i = 0; i < edges.length; i += 2) {
      g.createEdge(v[edges[i]], v[edges[i + 1]]);
    }
    return g;
  }

  static Node node(Graph g, int i) {
    return g.getNodeArray()[i];
  }

  /** Job 2: Bfs, Dfs hooks, cycles, connectivity, bipartitions, trees and checks. */
  @Test
  public void traversalsAndChecks() {
    // path 0-1-2 plus 1-3, and an isolated node 4
    Graph tree = graph(5, new int[] {0, 1, 1, 2, 1, 3});
    NodeList start = new NodeList();
    start.add(node(tree, 0));
    // From node 0 the layers are {0}, {1} and {2, 3}; node 4 is unreachable and appears in no
    // layer.
    NodeList[] layers = Bfs.getLayers(tree, start);
    assertEquals(3, layers.length);
    assertEquals("[1]", layers[1].toString());
    assertEquals(2, layers[2].size());

    final StringBuffer log = new StringBuffer();
    // The hooks write a trace. On entry a node writes "(", itself and its preorder number; on exit
    // it writes its postorder number and ")". Each edge writes "+" or "-" before it is traversed,
    // and "|" marks where the search starts again from a new node.
    Dfs dfs = new Dfs() {
      protected void preVisit(Node v, int pre) {
        log.append("(").append(v).append(pre);
      }
      protected void postVisit(Node v, int pre, int post) {
        log.append(post).append(")");
      }
      protected void preTraverse(Edge e, Node v, boolean tv) {
        log.append(tv ? "+" : "-");
      }
      protected void lookFurther(Node v) {
        log.append("|");
      }
    };
    dfs.start(tree);
    // Read as a trace: nodes 0, 1, 2 and 3 get preorder numbers 1 to 4, and node 2 finishes first
    // with postorder 1. Node 4 has no edge to the others, so it is entered only after the "|",
    // with 5 for both numbers.
    assertEquals("(01+(12+(231)+(342)3)4)|(455)", log.toString());

    // Two components, the path and the lone node 4, make a forest but not a tree.
    assertTrue(GraphChecker.isForest(tree) && !GraphChecker.isTree(tree));
    assertTrue(GraphChecker.isAcyclic(tree) && GraphChecker.isBipartite(tree));
    assertEquals(2, GraphConnectivity.connectedComponents(tree).length);
    // One added edge joins node 4, and the graph becomes a tree. It is still not biconnected,
    // because removing an inner node splits it.
    assertEquals(1, GraphConnectivity.makeConnected(tree).size());
    assertTrue(GraphChecker.isConnected(tree) && GraphChecker.isTree(tree));
    assertFalse(GraphChecker.isBiconnected(tree));
    assertSame(node(tree, 0), Trees.getRoot(tree));
    assertEquals(3, Trees.getLeafNodes(tree, false).size());
    GraphConnectivity.makeBiconnected(tree);
    assertTrue(GraphChecker.isBiconnected(tree));

    // triangle 0-1-2 with a tail 2->3 and a second triangle 3-4-5: two blocks and a bridge
    Graph g = graph(6, new int[] {0, 1, 1, 2, 2, 0, 2, 3, 3, 4, 4, 5, 5, 3});
    EdgeMap bcc = g.createEdgeMap();
    NodeMap cut = g.createNodeMap();
    assertEquals(3, GraphConnectivity.biconnectedComponents(g, bcc, cut));
    assertTrue(cut.getBool(node(g, 2)) && cut.getBool(node(g, 3)) && !cut.getBool(node(g, 0)));
    // e is indexed by edge index, so e[i] is the edge of the i-th pair.
    Edge[] e = new Edge[g.edgeCount()];
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      e[ec.edge().index()] = ec.edge();
    }
    assertEquals(bcc.getInt(e[0]), bcc.getInt(e[2]));
    assertNotSame(new Integer(bcc.getInt(e[0])), new Integer(bcc.getInt(e[3])));
    // A triangle is an odd cycle, and its edges run in one direction, so the graph is neither
    // bipartite nor acyclic.
    assertFalse(GraphChecker.isBipartite(g) || GraphChecker.isAcyclic(g));

    EdgeList cycle = Cycles.findCycle(g, true);
    assertEquals(3, cycle.size());
    for (EdgeCursor ec = cycle.edges(); ec.ok(); ec.next()) {
      // Each edge's target is the source of the edge in the next cell, wrapping round, so the list
      // is a closed directed walk.
      assertSame(ec.edge().target(), ((Edge) cycle.cyclicSucc(cycle.findCell(ec.edge())).getInfo()).source());
    }
    EdgeMap cyclic = g.createEdgeMap();
    Cycles.findCycleEdges(g, cyclic);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      if (cyclic.getBool(ec.edge())) {
        // Reversing every marked edge must leave no directed cycle.
        g.reverseEdge(ec.edge());
      }
    }
    assertTrue(GraphChecker.isAcyclic(g));

    // even cycle: bipartite with alternating colors
    Graph square = graph(4, new int[] {0, 1, 1, 2, 2, 3, 3, 0});
    NodeMap color = square.createNodeMap();
    assertTrue(Bipartitions.getBipartition(square, color));
    // Colors are compared by identity: nodes two steps apart share a color, and neighbours differ.
    assertSame(color.get(node(square, 0)), color.get(node(square, 2)));
    assertNotSame(color.get(node(square, 0)), color.get(node(square, 1)));

    // rooted tree 0->1, 0->2, 2->3
    Graph rooted = graph(4, new int[] {0, 1, 0, 2, 2, 3});
    // Node 0 has two children, so the tree is binary but not unary.
    assertTrue(Trees.isRootedTree(rooted) && Trees.isNaryTree(rooted, 2) && !Trees.isNaryTree(rooted, 1));
    NodeList[] trees = Trees.getTreeNodes(rooted);
    assertEquals(1, trees.length);
    assertSame(node(rooted, 0), trees[0].firstNode());
    assertEquals(3, Trees.getTreeEdges(rooted)[0].size());
    // Edges 1->0 and 1->2; rooted at node 0, only 1->0 points toward the root, which matches the
    // one-element result.
    Graph undirected = graph(3, new int[] {1, 0, 1, 2});
    assertEquals(1, Trees.directTree(undirected, node(undirected, 0)).size());
    assertTrue(Trees.isRootedTree(undirected));
  }

  /** Directed leaves have no out-edges; a lone node is its own centre. */
  @Test
  public void treeLeavesAndCenter() {
    Graph rooted = graph(4, new int[] {0, 1, 0, 2, 1, 3});
    // Only nodes 2 and 3 have no out-edges.
    assertEquals("[2,3]", Trees.getLeafNodes(rooted, true).toString());
    Graph one = graph(1, new int[0]);
    assertSame(node(one, 0), Trees.getCenterRoot(one));
    // An empty graph has no centre, and the result is null.
    assertNull(Trees.getCenterRoot(new Graph()));
  }

  /** A self-loop is a cycle of its own; the greedy pass marks it and goes on. */
  @Test
  public void cycleEdgesWithSelfLoop() {
    // 0 has the loop and two out-edges; 1 and 2 form two 2-cycles, so 0 goes first
    Graph g = graph(3, new int[] {0, 0, 0, 1, 0, 2, 1, 2, 2, 1, 1, 2, 2, 1});
    EdgeMap cyclic = g.createEdgeMap();
    Cycles.findCycleEdges(g, cyclic);
    assertTrue(cyclic.getBool(g.getEdgeList().firstEdge()));
  }

  /** Two triangles have no cut node, so no block gives an attach node and no edge is added. */
  @Test
  public void makeBiconnectedWithoutCutNodes() {
    Graph g = graph(6, new int[] {0, 1, 1, 2, 2, 0, 3, 4, 4, 5, 5, 3});
    // With no cut node, no edge is added.
    assertEquals(0, GraphConnectivity.makeBiconnected(g).size());
  }
}
