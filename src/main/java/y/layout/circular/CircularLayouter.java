/*
 * Places a graph's nodes on circles: either all on one circle through the single cycle layouter,
 * or one circle per biconnected component. For the component styles, doLayoutCore straightens the
 * edges, temporarily joins disconnected parts and runs BlockPlacement. BlockPlacement decomposes
 * the graph into a tree of node groups and sizes each circle bottom-up, so cut nodes leave room
 * for the circles hanging on them. It lets the balloon layouter spread the tree, then walks it
 * top-down, turning and moving each circle until it hits no node placed earlier. The temporary
 * edges are removed at the end.
 */
package y.layout.circular;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import y.algo.GraphConnectivity;
import y.algo.Trees;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.tree.BalloonLayouter;

/**
 * A layouter that places nodes on circles.
 * <p>
 * With {@link #SINGLE_CYCLE} all nodes go on one circle, laid out by the
 * {@link #getSingleCycleLayouter() single cycle layouter}.
 * With the two BCC styles every biconnected component is placed on a circle of its own, in an
 * order that avoids crossings, with the radius rules of the single cycle layouter. The tree of
 * the components is arranged by the {@link #getBalloonLayouter() balloon layouter}, and every
 * circle is turned so that the nodes linked to its neighbours in the tree face them. A circle
 * that would hit circles placed before it is moved to the nearest free direction.
 * <ul>
 * <li>{@link #BCC_COMPACT}: a component shares its cut node with the component it hangs on, so
 * its circle runs through that node. Its center lies beyond the cut node, at most half the
 * {@link #setMaximalDeviationAngle(int) maximal deviation angle} away from the outward direction
 * of the parent circle at the cut node, where that wedge has a free direction; else it takes the
 * nearest free direction all round, and where none is free its circle grows until one is. The
 * parent circle leaves room for it, as if the cut node were as big as the circles hanging on it.</li>
 * <li>{@link #BCC_ISOLATED}: every node lies on exactly one circle; a cut node stays on the
 * circle of its parent component and is linked by straight edges to the circle of a child.</li>
 * </ul>
 * Edges are drawn straight.
 */
public class CircularLayouter extends CanonicMultiStageLayouter {

  public static final byte BCC_COMPACT = 0;
  public static final byte BCC_ISOLATED = 1;
  public static final byte SINGLE_CYCLE = 2;

  private byte layoutStyle = BCC_COMPACT;
  /**
   * This is the full width of the wedge in degrees; placeChildren allows half of it on each side
   * of the outward direction, so 90 gives plus or minus 45 degrees.
   */
  private int maximalDeviationAngle = 90;
  private SingleCycleLayouter singleCycleLayouter = new SingleCycleLayouter();
  private BalloonLayouter balloonLayouter = new BalloonLayouter();

  public CircularLayouter() {
  }

  /**
   * Sets the layout style: {@link #BCC_COMPACT} (default), {@link #BCC_ISOLATED} or
   * {@link #SINGLE_CYCLE}.
   */
  public void setLayoutStyle(byte style) {
    layoutStyle = style;
  }

  public byte getLayoutStyle() {
    return layoutStyle;
  }

  /**
   * Sets the angle in degrees of the wedge, centered on the outward direction at a cut node,
   * in which the circles that share this cut node are placed (style BCC_COMPACT). Default: 90.
   */
  public void setMaximalDeviationAngle(int angle) {
    maximalDeviationAngle = angle;
  }

  public int getMaximalDeviationAngle() {
    return maximalDeviationAngle;
  }

  /**
   * Returns the layouter that places single circles. Its node distance and radius settings hold
   * for the circles of all styles.
   */
  public SingleCycleLayouter getSingleCycleLayouter() {
    return singleCycleLayouter;
  }

  /**
   * Returns the layouter that arranges the tree of biconnected components.
   */
  public BalloonLayouter getBalloonLayouter() {
    return balloonLayouter;
  }

  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  public void doLayoutCore(LayoutGraph graph) {
    if (layoutStyle == SINGLE_CYCLE) {
      // This style hands the whole graph to the single cycle layouter, without resetting paths or
      // joining parts here.
      singleCycleLayouter.doLayoutCore(graph);
      return;
    }
    // Bends are cleared and ports centered before placement, since nodes move and edges end up
    // straight.
    LayoutTool.resetPaths(graph);
    // Separate parts are joined by temporary edges, so they hang in the component tree as well.
    EdgeList added = GraphConnectivity.makeConnected(graph);
    // With no edge even after joining, there is no component tree to arrange, so every node is
    // centered on the origin.
    if (graph.edgeCount() == 0) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        graph.setCenter(nc.node(), 0, 0);
      }
    } else {
      new BlockPlacement(graph).run();
    }
    // Only the temporary edges are removed; the original edges keep their straight
    // center-to-center paths.
    while (!added.isEmpty()) {
      graph.removeEdge(added.popEdge());
    }
  }

  /**
   * The placement of the biconnected components of one connected graph.
   */
  class BlockPlacement {
    final LayoutGraph graph;
    final BiconnectedBlockGraph blocks;
    /** the block tree node whose group holds a node of the graph */
    final NodeMap owner;
    /** per block tree node: the nodes on its circle, in circle order */
    Node[][] order;
    /**
     * These are the offsets of each circle's nodes from its center, in the order of order, before
     * the circle's rotation is applied.
     */
    double[][] xs;
    double[][] ys;
    /**
     * Circle radius per tree node, as returned by layoutCycle and possibly grown by placeChildren.
     */
    double[] radius;
    /** per block tree node: the parent's cut node that also lies on its circle, or null */
    Node[] shared;
    double[] centerX;
    double[] centerY;
    /**
     * Rotation in radians applied to the offsets around the circle's center.
     */
    double[] rotation;
    /**
     * Serves twice: first as the visited mark of the breadth-first search in run, then, after a
     * reset, as the mark of circles already set on the graph, which turnToNeighbours reads.
     */
    boolean[] placed;
    /** the nodes placed so far */
    NodeList placedNodes = new NodeList();

    BlockPlacement(LayoutGraph graph) {
      this.graph = graph;
      blocks = new BiconnectedBlockGraph(graph);
      blocks.decompose(BiconnectedBlockGraph.MODE_NODE_GROUPS);
      // owner is a node map on the graph and must be disposed; run does that at its end.
      owner = graph.createNodeMap();
    }

    void run() {
      // Every per-circle array has one slot per tree node and is indexed by Node.index().
      int n = blocks.nodeCount();
      order = new Node[n][];
      xs = new double[n][];
      ys = new double[n][];
      radius = new double[n];
      shared = new Node[n];
      centerX = new double[n];
      centerY = new double[n];
      rotation = new double[n];
      placed = new boolean[n];
      for (NodeCursor nc = blocks.nodes(); nc.ok(); nc.next()) {
        for (NodeCursor ic = blocks.getNodeGroup(nc.node()).nodes(); ic.ok(); ic.next()) {
          owner.set(ic.node(), nc.node());
        }
      }

      // The root is chosen by the same policy setting the balloon layouter carries.
      Node root = balloonLayouter.getRootNodePolicy() == BalloonLayouter.CENTER_ROOT
          ? Trees.getCenterRoot(blocks) : Trees.getRoot(blocks);
      NodeList bfs = new NodeList();
      Node[] parent = new Node[n];
      bfs.add(root);
      placed[root.index()] = true;
      // bfs doubles as the queue: the loop reads it by index while appending, and afterwards it
      // lists every tree node with its parent before its children.
      for (int i = 0; i < bfs.size(); i++) {
        Node t = (Node) bfs.elementAt(i);
        for (NodeCursor nc = t.neighbors(); nc.ok(); nc.next()) {
          Node c = nc.node();
          if (!placed[c.index()]) {
            placed[c.index()] = true;
            parent[c.index()] = t;
            bfs.add(c);
          }
        }
      }
      // Bottom up, so a circle can leave room for the circles that share its cut nodes.
      for (int i = bfs.size() - 1; i >= 0; i--) {
        Node t = (Node) bfs.elementAt(i);
        // computeCircle reads the children's shared, radius and order entries, which are filled
        // only once their own calls have run.
        computeCircle(t, parent);
      }

      // The balloon layouter arranges the component tree, every tree node as big as its circle.
      for (NodeCursor nc = blocks.nodes(); nc.ok(); nc.next()) {
        Node t = nc.node();
        // A tree node's size grows with its circle plus its largest node: radius 100 and node
        // radius 20 give 2 * 120 / 1.41, about 170.
        double size = 2 * (radius[t.index()] + maxNodeRadius(order[t.index()])) / 1.41;
        blocks.setSize(t, size, size);
      }
      // The centers the tree nodes get here serve below as the root's place and as the directions
      // towards children.
      balloonLayouter.doLayoutCore(blocks);

      // Clears the visited marks, so from here on placed means a circle already set on the graph.
      for (int i = 0; i < n; i++) {
        placed[i] = false;
      }
      centerX[root.index()] = blocks.getCenterX(root);
      centerY[root.index()] = blocks.getCenterY(root);
      // With nothing placed yet, the root turns only towards its children's directions in the
      // balloon layout.
      turnToNeighbours(root);
      setNodes(root);
      // Top down, so every circle is turned towards its parent's final place.
      for (NodeCursor nc = bfs.nodes(); nc.ok(); nc.next()) {
        placeChildren(nc.node(), parent);
      }
      graph.disposeNodeMap(owner);
    }

    /**
     * Orders the nodes of the circle of t and computes their offsets from its center.
     */
    void computeCircle(Node t, Node[] parents) {
      Node parent = parents[t.index()];
      NodeList members = new NodeList(blocks.getNodeGroup(t).nodes());
      if (layoutStyle == BCC_COMPACT && parent != null) {
        // A component that hangs on a cut node by two or more edges contains that node.
        Edge link = t.getEdge(parent);
        HashSet edges = new HashSet();
        Node cut = null;
        // common stays true only while every edge of the link reaches the same outside node: edges
        // (a, k) and (b, k) give cut k, while (a, k) and (b, m) make it false.
        boolean common = true;
        for (EdgeCursor ec = blocks.getEdgeGroup(link).edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          edges.add(e);
          // owner tells which end belongs to t; the other end lies outside it.
          Node k = owner.get(e.source()) == t ? e.target() : e.source();
          common &= (cut == null || cut == k);
          cut = k;
        }
        // A single linking edge does not count; such a component keeps shared null and is placed
        // through its balloon offset.
        if (common && edges.size() > 1) {
          shared[t.index()] = cut;
          members.add(cut);
        }
      }
      Node[] nodes = sequence(members);
      // A cut node counts as big as the circles that share it, which hang outwards from it.
      double[] room = new double[nodes.length];
      // room is the radius each position on the circle needs: a cut node of radius 10 shared by a
      // child circle of radius 50, whose largest node has radius 15, gets 65.
      for (int i = 0; i < nodes.length; i++) {
        room[i] = SingleCycleLayouter.nodeRadius(graph, nodes[i]);
        for (NodeCursor nc = t.neighbors(); nc.ok(); nc.next()) {
          Node c = nc.node();
          // A child's shared entry was set in the child's own earlier call, so this finds every
          // child circle that runs through this node.
          if (parents[c.index()] == t && shared[c.index()] == nodes[i]) {
            room[i] = Math.max(room[i], radius[c.index()] + maxNodeRadius(order[c.index()]));
          }
        }
      }
      order[t.index()] = nodes;
      xs[t.index()] = new double[nodes.length];
      ys[t.index()] = new double[nodes.length];
      // layoutCycle fills the offsets in sequence order and returns the circle's radius.
      radius[t.index()] = singleCycleLayouter.layoutCycle(room, xs[t.index()], ys[t.index()]);
    }

    /**
     * Orders the nodes by the node sequencer, applied to the graph they induce.
     */
    Node[] sequence(NodeList members) {
      // Builds the subgraph the members induce in a fresh Graph, since the node sequencer works on
      // a whole graph.
      Graph sub = new Graph();
      NodeMap copy = graph.createNodeMap();
      // The sequencer may hide and restore nodes, which renumbers them, so a map leads back.
      NodeMap original = sub.createNodeMap();
      for (NodeCursor nc = members.nodes(); nc.ok(); nc.next()) {
        Node c = sub.createNode();
        copy.set(nc.node(), c);
        original.set(c, nc.node());
      }
      // Only edges whose target is also a member are copied; copy gives null for every other node.
      for (NodeCursor nc = members.nodes(); nc.ok(); nc.next()) {
        for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
          Node target = (Node) copy.get(ec.edge().target());
          if (target != null) {
            sub.createEdge((Node) copy.get(nc.node()), target);
          }
        }
      }
      graph.disposeNodeMap(copy);
      Node[] result = new Node[members.size()];
      int i = 0;
      // The sequencer's order of the copies, mapped back to the original nodes, becomes the circle
      // order.
      for (NodeCursor nc = singleCycleLayouter.getNodeSequencer().nodes(sub); nc.ok(); nc.next()) {
        result[i++] = (Node) original.get(nc.node());
      }
      return result;
    }

    /**
     * Places the children of t in the component tree; t is already placed.
     */
    void placeChildren(Node t, Node[] parent) {
      double px = centerX[t.index()];
      double py = centerY[t.index()];
      // the children that share a cut node of t, per cut node, in a fixed order
      LinkedHashMap byCut = new LinkedHashMap();
      for (NodeCursor nc = t.neighbors(); nc.ok(); nc.next()) {
        Node c = nc.node();
        if (parent[c.index()] != t) {
          continue;
        }
        Node k = shared[c.index()];
        if (k == null) {
          // The offset from the parent is kept as the balloon layouter found it; where the
          // circle would hit placed nodes, the offset is turned around the parent, least first.
          double ox = blocks.getCenterX(c) - blocks.getCenterX(t);
          double oy = blocks.getCenterY(c) - blocks.getCenterY(t);
          // Trial angles alternate around the balloon offset in 5 degree steps: step 0 gives 0,
          // step 1 gives -5, step 2 gives +5, and so on up to step 72 at +180 degrees.
          for (int step = 0; step <= 72; step++) {
            double a = ((step + 1) / 2) * (step % 2 == 0 ? 1 : -1) * Math.toRadians(5);
            centerX[c.index()] = px + ox * Math.cos(a) - oy * Math.sin(a);
            centerY[c.index()] = py + ox * Math.sin(a) + oy * Math.cos(a);
            // The turn depends on the center, so it is redone for each trial before testing for
            // overlap.
            turnToNeighbours(c);
            if (!collides(c)) {
              break;
            }
            // If every trial collides, the unrotated balloon offset is used and the overlap is
            // accepted.
            if (step == 72) {
              centerX[c.index()] = px + ox;
              centerY[c.index()] = py + oy;
              turnToNeighbours(c);
            }
          }
          setNodes(c);
        } else {
          NodeList l = (NodeList) byCut.get(k);
          if (l == null) {
            byCut.put(k, l = new NodeList());
          }
          l.add(c);
        }
      }
      double maxDev = Math.toRadians(maximalDeviationAngle) / 2;
      for (Iterator it = byCut.keySet().iterator(); it.hasNext();) {
        Node k = (Node) it.next();
        NodeList children = (NodeList) byCut.get(k);
        double kx = graph.getCenterX(k);
        double ky = graph.getCenterY(k);
        // the outward direction at the cut node
        double out = (kx == px && ky == py) ? 0 : Math.atan2(ky - py, kx - px);
        // deviation of each child's balloon direction from the outward direction
        Node[] cs = (Node[]) children.toArray(new Node[children.size()]);
        final double[] dev = new double[cs.length];
        for (int i = 0; i < cs.length; i++) {
          double d = Math.atan2(blocks.getCenterY(cs[i]) - blocks.getCenterY(t),
              blocks.getCenterX(cs[i]) - blocks.getCenterX(t));
          // Normalizing keeps deviations in (-PI, PI], so a child just below the outward direction
          // sorts before one just above it.
          dev[i] = normalize(d - out);
        }
        // Sorted by deviation, the children keep around the cut node the order the balloon
        // layouter gave them.
        sortBy(cs, dev);
        for (int i = 0; i < cs.length; i++) {
          Node c = cs[i];
          // A single child keeps its own deviation, clamped to the wedge; several are spread
          // evenly across it. With 90 degrees and three children they get out - 30, out and out +
          // 30 degrees.
          double angle = cs.length == 1
              ? out + Math.max(-maxDev, Math.min(maxDev, dev[i]))
              : out - maxDev + 2 * maxDev * (i + 0.5) / cs.length;
          // Where the circle would hit placed nodes, other directions are tried, nearest first:
          // in the wedge, then all round. Where none is free, the circle grows and all round is
          // tried again.
          int ci = c.index();
          double chosen = angle;
          boolean free = false;
          // Pass 0 tries only angles inside the wedge and pass 1 all angles round; each later pass
          // first scales the circle by 1.5. A circle of radius 0 cannot grow, so for it the loop
          // ends after pass 1.
          for (int pass = 0; !free && (pass < 2 || radius[ci] > 0); pass++) {
            for (int j = 0; pass > 1 && j < xs[ci].length; j++) {
              xs[ci][j] *= 1.5;
              ys[ci][j] *= 1.5;
            }
            // Offsets and radius are scaled by the same factor, so the circle keeps its shape.
            radius[ci] *= pass > 1 ? 1.5 : 1;
            for (int step = 0; step <= 72 && !free; step++) {
              double a = angle + ((step + 1) / 2) * (step % 2 == 0 ? 1 : -1) * Math.toRadians(5);
              // The small tolerance admits angles exactly on the wedge's edges despite rounding.
              if (pass > 0 || Math.abs(normalize(a - out)) <= maxDev + 1e-9) {
                turnAround(c, k, a);
                free = !collides(c);
                // chosen records the last angle tried; when the inner loop stops on a free one, it
                // holds that angle.
                chosen = a;
              }
            }
          }
          // If no direction was free, the first wanted angle is used and the overlap accepted; the
          // circle keeps any growth it got.
          chosen = free ? chosen : angle;
          turnAround(c, k, chosen);
          setNodes(c);
        }
      }
    }

    /**
     * Turns the circle of t so that the nodes linked to each neighbour in the component tree face
     * it as well as possible: towards the parent's ends of the links, and towards the places the
     * balloon layouter gave the children.
     */
    void turnToNeighbours(Node t) {
      int ti = t.index();
      double sx = 0, sy = 0;
      // Each tree edge of t stands for the group of graph edges that link t's circle to one
      // neighbour.
      for (EdgeCursor ec = t.edges(); ec.ok(); ec.next()) {
        Node other = ec.edge().opposite(t);
        double mx = 0, my = 0, ax = 0, ay = 0;
        int count = 0;
        for (EdgeCursor gc = blocks.getEdgeGroup(ec.edge()).edges(); gc.ok(); gc.next()) {
          Edge e = gc.edge();
          Node inner = owner.get(e.source()) == t ? e.source() : e.target();
          // mx and my sum the offsets of t's end nodes; only their direction matters, so no
          // division is needed.
          int i = indexOf(order[ti], inner);
          mx += xs[ti][i];
          my += ys[ti][i];
          ax += graph.getCenterX(e.opposite(inner));
          ay += graph.getCenterY(e.opposite(inner));
          count++;
        }
        double tx, ty;
        // A placed neighbour is aimed at through the mean of the current centers of the far ends,
        // an unplaced one through its direction in the balloon layout.
        if (placed[other.index()]) {
          tx = ax / count - centerX[ti];
          ty = ay / count - centerY[ti];
        } else {
          tx = blocks.getCenterX(other) - blocks.getCenterX(t);
          ty = blocks.getCenterY(other) - blocks.getCenterY(t);
        }
        // Links whose vectors are nearly zero give no direction and are skipped.
        if (mx * mx + my * my > 1e-6 && tx * tx + ty * ty > 1e-6) {
          // The turn this link asks for, as a unit vector; all are averaged.
          double turn = Math.atan2(ty, tx) - Math.atan2(my, mx);
          // Adding unit vectors averages the angles without wrap-around: turns of 179 and -179
          // degrees sum to a vector pointing at 180, not 0.
          sx += Math.cos(turn);
          sy += Math.sin(turn);
        }
      }
      // If no link gave a direction, the previous rotation is kept.
      if (sx * sx + sy * sy > 1e-12) {
        rotation[ti] = Math.atan2(sy, sx);
      }
    }

    /**
     * Puts the center of c's circle in the direction angle from its shared cut node k, and turns
     * the circle so that its place for k comes to lie on k.
     */
    void turnAround(Node c, Node k, double angle) {
      int ci = c.index();
      centerX[ci] = graph.getCenterX(k) + radius[ci] * Math.cos(angle);
      centerY[ci] = graph.getCenterY(k) + radius[ci] * Math.sin(angle);
      int ki = indexOf(order[ci], k);
      // The rotation makes k's offset point at angle + PI, from the center back towards k: for
      // angle 0 and k's offset (0, -r), the rotation is PI + PI / 2, and the offset turns to point
      // towards negative x.
      rotation[ci] = angle + Math.PI - Math.atan2(ys[ci][ki], xs[ci][ki]);
    }

    /**
     * Whether a node of t's circle, at its center and rotation, would overlap a placed node.
     */
    boolean collides(Node t) {
      int ti = t.index();
      double cos = Math.cos(rotation[ti]);
      double sin = Math.sin(rotation[ti]);
      Node[] nodes = order[ti];
      for (int i = 0; i < nodes.length; i++) {
        // The shared cut node is already placed on the parent circle and would always meet itself.
        if (nodes[i] == shared[ti]) {
          continue;
        }
        double x = centerX[ti] + xs[ti][i] * cos - ys[ti][i] * sin;
        double y = centerY[ti] + xs[ti][i] * sin + ys[ti][i] * cos;
        // Each node is tested against every node placed so far, so the cost grows with the number
        // of placed nodes.
        for (NodeCursor nc = placedNodes.nodes(); nc.ok(); nc.next()) {
          Node p = nc.node();
          // Two boxes overlap when the center distances are below half the summed sizes on both
          // axes; boxes that only touch do not count.
          if (Math.abs(x - graph.getCenterX(p)) < (graph.getWidth(p) + graph.getWidth(nodes[i])) / 2
              && Math.abs(y - graph.getCenterY(p)) < (graph.getHeight(p) + graph.getHeight(nodes[i])) / 2) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Sets the centers of the nodes of t's circle from its center and rotation. A shared cut
     * node keeps the place it has on the parent circle.
     */
    void setNodes(Node t) {
      int ti = t.index();
      double cos = Math.cos(rotation[ti]);
      double sin = Math.sin(rotation[ti]);
      Node[] nodes = order[ti];
      for (int i = 0; i < nodes.length; i++) {
        if (nodes[i] != shared[ti]) {
          graph.setCenter(nodes[i], centerX[ti] + xs[ti][i] * cos - ys[ti][i] * sin,
              centerY[ti] + xs[ti][i] * sin + ys[ti][i] * cos);
          // Each node set here joins placedNodes, which later circles test against in collides.
          placedNodes.add(nodes[i]);
        }
      }
      // Marks the circle placed, so turnToNeighbours of its children aims at its real nodes.
      placed[ti] = true;
    }

    /**
     * Returns the largest node radius on a circle, or 0 for no nodes; it is added to a circle's
     * radius to get its outer reach.
     */
    double maxNodeRadius(Node[] nodes) {
      double max = 0;
      for (int i = 0; i < nodes.length; i++) {
        max = Math.max(max, SingleCycleLayouter.nodeRadius(graph, nodes[i]));
      }
      return max;
    }
  }

  /**
   * Compares by identity and returns -1 when the node is absent.
   */
  static int indexOf(Node[] nodes, Node n) {
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i] == n) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the angle in (-PI, PI].
   */
  static double normalize(double angle) {
    // Steps by full turns: 3 PI / 2 becomes -PI / 2, and -PI becomes PI.
    while (angle > Math.PI) {
      angle -= 2 * Math.PI;
    }
    while (angle <= -Math.PI) {
      angle += 2 * Math.PI;
    }
    return angle;
  }

  /**
   * Sorts nodes and keys together, ascending by key.
   */
  static void sortBy(Node[] nodes, double[] keys) {
    // Insertion sort on both arrays in step; the strict comparison makes it stable, so equal keys
    // keep their order.
    for (int i = 1; i < nodes.length; i++) {
      for (int j = i; j > 0 && keys[j - 1] > keys[j]; j--) {
        double k = keys[j];
        keys[j] = keys[j - 1];
        keys[j - 1] = k;
        Node n = nodes[j];
        nodes[j] = nodes[j - 1];
        nodes[j - 1] = n;
      }
    }
  }
}
