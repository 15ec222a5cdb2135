/*
 * Lays out the tree parts of a graph after the force rounds: run peels fully mobile nodes of
 * degree one into the peeled array, then lays out either the whole graph or each tree hanging on
 * an unpeeled node. Each tree is copied by copyTree into a separate graph, laid out there by a
 * BalloonLayouter and written back by writeBack with a rotation and a shift. The index map is
 * created in the constructor and disposed at the end of run, so an instance runs once.
 */
package y.layout.organic;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.tree.BalloonLayouter;

/**
 * Lays out the tree parts of a graph as balloon trees. Moving nodes of degree one are peeled
 * off until none is left; each peeled part hangs on a node of the remaining graph and is laid out
 * around it, pointing away from that node's other neighbours. If the whole graph is peeled off,
 * it is one tree and laid out as a whole around its old barycenter.
 */
class TreeBeautifier {

  final LayoutGraph graph;
  final double edgeLength;
  final double[] mobility;
  final Node[] nodes;
  /** per node: peeled off, that is part of a tree that hangs on the rest */
  final boolean[] peeled;
  final NodeMap index;

  TreeBeautifier(LayoutGraph graph, double edgeLength, double[] mobility) {
    this.graph = graph;
    this.edgeLength = edgeLength;
    this.mobility = mobility;
    nodes = graph.getNodeArray();
    peeled = new boolean[nodes.length];
    index = graph.createNodeMap();
  }

  void run() {
    int n = nodes.length;
    int[] degree = new int[n];
    NodeList queue = new NodeList();
    for (int i = 0; i < n; i++) {
      index.setInt(nodes[i], i);
    }
    // Self-loops are not counted; parallel edges count once each, matching the decrements below.
    for (int i = 0; i < n; i++) {
      for (EdgeCursor ec = nodes[i].edges(); ec.ok(); ec.next()) {
        if (!ec.edge().isSelfLoop()) {
          degree[i]++;
        }
      }
      // Only fully mobile nodes are peeled, so nodes with lower mobility stay in the rest and the
      // trees hang on them.
      if (degree[i] == 1 && mobility[i] == 1) {
        queue.add(nodes[i]);
      }
    }
    int count = 0;
    while (!queue.isEmpty()) {
      Node v = queue.popNode();
      int i = index.getInt(v);
      // A node can be queued more than once or gain neighbours back, so stale entries are skipped;
      // degree 0 still peels, which is how the last node of a tree goes.
      if (peeled[i] || degree[i] > 1) {
        continue;
      }
      peeled[i] = true;
      count++;
      for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
        int j = index.getInt(nc.node());
        // Peeled neighbours and self-loops are skipped, so degree counts only the unpeeled
        // neighbours.
        if (!peeled[j] && j != i) {
          degree[j]--;
          if (degree[j] <= 1 && mobility[j] == 1) {
            queue.add(nc.node());
          }
        }
      }
    }
    // count equal to n means every node was peeled.
    if (count == n) {
      layoutWholeTree();
    } else {
      for (int i = 0; i < n; i++) {
        // Each unpeeled node with a peeled neighbour is a root that the peeled trees hang on.
        if (!peeled[i] && hasPeeledNeighbor(nodes[i])) {
          layoutHangingTree(nodes[i]);
        }
      }
    }
    graph.disposeNodeMap(index);
  }

  boolean hasPeeledNeighbor(Node v) {
    for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
      if (peeled[index.getInt(nc.node())]) {
        return true;
      }
    }
    return false;
  }

  void layoutWholeTree() {
    double cx = 0, cy = 0;
    for (int i = 0; i < nodes.length; i++) {
      cx += graph.getCenterX(nodes[i]) / nodes.length;
      cy += graph.getCenterY(nodes[i]) / nodes.length;
    }
    DefaultLayoutGraph tree = new DefaultLayoutGraph();
    Node[] copy = copyTree(tree, nodes[0]);
    BalloonLayouter balloon = createBalloonLayouter();
    balloon.setRootNodePolicy(BalloonLayouter.CENTER_ROOT);
    balloon.doLayoutCore(tree);
    double bx = 0, by = 0;
    for (int i = 0; i < nodes.length; i++) {
      bx += tree.getCenterX(copy[i]) / nodes.length;
      by += tree.getCenterY(copy[i]) / nodes.length;
    }
    // The shift moves the new barycenter onto the old one; an old barycenter (100,50) and new
    // (10,0) give a shift of (90,50).
    writeBack(tree, copy, 0, cx - bx, cy - by);
  }

  /**
   * Lays out the peeled nodes that hang on root, with root in its place and the tree turned away
   * from the other neighbours of root.
   */
  void layoutHangingTree(Node root) {
    double ax = 0, ay = 0;
    int count = 0;
    for (NodeCursor nc = root.neighbors(); nc.ok(); nc.next()) {
      if (!peeled[index.getInt(nc.node())]) {
        ax += graph.getCenterX(nc.node());
        ay += graph.getCenterY(nc.node());
        count++;
      }
    }
    double rx = graph.getCenterX(root), ry = graph.getCenterY(root);
    // angle points from the mean of the unpeeled neighbours to the root; root (100,0) and mean
    // (0,0) give angle 0, and a root with no such neighbours also gets 0.
    double angle = count == 0 ? 0 : Math.atan2(ry - ay / count, rx - ax / count);
    DefaultLayoutGraph tree = new DefaultLayoutGraph();
    Node[] copy = copyTree(tree, root);
    BalloonLayouter balloon = createBalloonLayouter();
    // The children of the root fan out in a half circle around the direction away from the rest.
    balloon.setPreferredRootWedge(180);
    // The balloon layouter puts the root at the origin.
    balloon.doLayoutCore(tree);
    // The copied layout is turned by angle and moved so its root lands on the root's place.
    writeBack(tree, copy, angle, rx, ry);
  }

  BalloonLayouter createBalloonLayouter() {
    BalloonLayouter balloon = new BalloonLayouter();
    // The edge length is cut to an int here.
    balloon.setMinimalEdgeLength((int) edgeLength);
    return balloon;
  }

  /**
   * Copies the tree of peeled nodes at root (and root) into tree, with edges directed away from
   * root, which becomes its only node without in-edges. Returns the copies by node index.
   */
  Node[] copyTree(DefaultLayoutGraph tree, Node root) {
    Node[] copy = new Node[nodes.length];
    NodeList todo = new NodeList();
    todo.add(root);
    copy[index.getInt(root)] = createCopy(tree, root);
    while (!todo.isEmpty()) {
      Node v = todo.popNode();
      for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
        int j = index.getInt(nc.node());
        // Only peeled nodes are followed, so the copy ends at the unpeeled nodes, and a null copy
        // marks a node not yet visited.
        if (peeled[j] && copy[j] == null) {
          copy[j] = createCopy(tree, nc.node());
          // The edge runs from the node reached earlier to the new one, so edges point away from
          // root.
          tree.createEdge(copy[index.getInt(v)], copy[j]);
          todo.add(nc.node());
        }
      }
    }
    return copy;
  }

  Node createCopy(DefaultLayoutGraph tree, Node v) {
    Node c = tree.createNode();
    // Only the size is copied; the places come from the balloon layout.
    tree.setSize(c, graph.getWidth(v), graph.getHeight(v));
    return c;
  }

  /**
   * Gives every copied node the place of its copy, turned around the origin by angle and then
   * moved by (tx, ty).
   */
  void writeBack(LayoutGraph tree, Node[] copy, double angle, double tx, double ty) {
    double cos = Math.cos(angle), sin = Math.sin(angle);
    for (int i = 0; i < nodes.length; i++) {
      if (copy[i] != null) {
        double x = tree.getCenterX(copy[i]), y = tree.getCenterY(copy[i]);
        // A standard rotation: at angle π/2 a copy at (10,0) lands at (0,10) before the shift.
        graph.setCenter(nodes[i], x * cos - y * sin + tx, x * sin + y * cos + ty);
      }
    }
  }
}
