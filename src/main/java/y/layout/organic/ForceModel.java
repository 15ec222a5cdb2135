/*
 * Holds the positions of the organic layout's nodes in arrays indexed by the node's position in
 * nodes, and moves them by spring, repulsion, overlap and gravity forces. The fields
 * preferredEdgeLength, obeyNodeSize and gravityFactor are set first; then init reads the graph,
 * round is called once per iteration, removeOverlaps separates the final places and write stores
 * them. mobility scales every move, so a node with mobility 0 never moves and is never written
 * back.
 */
package y.layout.organic;

import java.util.Random;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * The forces of the organic layout on the nodes of one graph, with the node places in arrays.
 * Springs pull or push the ends of each edge towards the preferred length, every pair of nodes
 * repels with a force falling with the square of their distance, overlapping nodes are pushed
 * apart and gravity pulls towards the barycenter.
 */
class ForceModel {

  /** strength of the springs */
  static final double SPRING = 1.0;
  /** strength of the repulsion, relative to the edge length */
  static final double REPULSION = 0.2;
  /** the distance, in edge lengths, beyond which nodes do not repel each other */
  static final double RANGE = 2;
  /** strength of the gravity at gravity factor 1 */
  static final double GRAVITY = 0.05;

  final LayoutGraph graph;
  final Node[] nodes;
  final double[] mobility;
  final Random random;
  double preferredEdgeLength;
  boolean obeyNodeSize;
  double gravityFactor;

  /**
   * Node centers, updated in place by round and removeOverlaps.
   */
  double[] x, y;
  /** the part of an edge inside its node, and the radius of the circle around the node */
  double[] inner, radius;
  /**
   * The end nodes of each edge as indices into the arrays, in the graph's edge order.
   */
  int[] source, target;
  /**
   * The force sums of the current round.
   */
  double[] dx, dy;

  ForceModel(LayoutGraph graph, Node[] nodes, double[] mobility, Random random) {
    this.graph = graph;
    this.nodes = nodes;
    this.mobility = mobility;
    this.random = random;
  }

  /**
   * Reads the graph and places the moving nodes as the initial placement says.
   */
  void init(byte placement) {
    int n = nodes.length;
    x = new double[n];
    y = new double[n];
    inner = new double[n];
    radius = new double[n];
    dx = new double[n];
    dy = new double[n];
    NodeMap index = graph.createNodeMap();
    // Random places fill a square of side sqrt(n) times the edge length; 16 nodes at length 80
    // give a square of side 320.
    double side = Math.sqrt(n) * preferredEdgeLength;
    for (int i = 0; i < n; i++) {
      Node v = nodes[i];
      index.setInt(v, i);
      x[i] = graph.getCenterX(v);
      y[i] = graph.getCenterY(v);
      if (obeyNodeSize) {
        double w = graph.getWidth(v), h = graph.getHeight(v);
        // inner is the average half side, so a 40 by 20 node gives 15; radius is the half
        // diagonal, about 22.4 for the same node.
        inner[i] = (w + h) / 4;
        radius[i] = Math.sqrt(w * w + h * h) / 2;
      }
      // Only fully mobile nodes are placed fresh; any other placement value, and any partly mobile
      // node, keeps the node where it is, and nodes with mobility 0 are not touched.
      if (mobility[i] == 1 && placement == OrganicLayouter.AT_ORIGIN) {
        x[i] = y[i] = 0;
      } else if (mobility[i] == 1 && placement == OrganicLayouter.RANDOM) {
        x[i] = (random.nextDouble() - 0.5) * side;
        y[i] = (random.nextDouble() - 0.5) * side;
      } else if (mobility[i] > 0) {
        // A slight shake, so that nodes standing in a line can leave it.
        x[i] += (random.nextDouble() - 0.5) * 0.01 * preferredEdgeLength;
        y[i] += (random.nextDouble() - 0.5) * 0.01 * preferredEdgeLength;
      }
    }
    source = new int[graph.edgeCount()];
    target = new int[graph.edgeCount()];
    int k = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next(), k++) {
      Edge e = ec.edge();
      source[k] = index.getInt(e.source());
      target[k] = index.getInt(e.target());
    }
    graph.disposeNodeMap(index);
  }

  /**
   * Moves every node by the sum of the forces on it, at most by the temperature. The nodes count
   * with their sizes times growth, so small nodes can pass each other while the graph unfolds.
   */
  void round(double temperature, double range, double growth) {
    int n = nodes.length;
    double l = preferredEdgeLength;
    // The barycenter that gravity pulls towards, averaged over all nodes including unmoving ones.
    double cx = 0, cy = 0;
    for (int i = 0; i < n; i++) {
      dx[i] = dy[i] = 0;
      cx += x[i] / n;
      cy += y[i] / n;
    }
    for (int i = 0; i < n; i++) {
      for (int j = i + 1; j < n; j++) {
        double vx = x[i] - x[j], vy = y[i] - y[j];
        double d = Math.sqrt(vx * vx + vy * vy);
        if (d < 0.01) {
          // Nodes on one spot part in a random direction.
          double a = random.nextDouble() * 2 * Math.PI;
          vx = Math.cos(a) * 0.01;
          vy = Math.sin(a) * 0.01;
          d = 0.01;
        }
        // The gap between the node bodies, scaled by growth, with a floor of a tenth of the edge
        // length so the repulsion stays finite.
        double s = Math.max(d - growth * (inner[i] + inner[j]), 0.1 * l);
        // The repulsion falls off with the gap and fades to 0 at range, capped at one edge length;
        // at length 80, gap 40 and infinite range it is 0.2 · 6400 / 40 = 32.
        double f = s < range ? Math.min(REPULSION * l * l / s * (1 - s / range), l) : 0;
        double overlap = growth * (radius[i] + radius[j]) + 0.1 * l - d;
        if (overlap > 0) {
          f += overlap / 2;
        }
        // Scaling the vector to length f pushes i away from j and j equally the other way.
        vx *= f / d;
        vy *= f / d;
        dx[i] += vx;
        dy[i] += vy;
        dx[j] -= vx;
        dy[j] -= vy;
      }
    }
    for (int k = 0; k < source.length; k++) {
      int i = source[k], j = target[k];
      // Self-loops have the same node at both ends and exert no spring force.
      if (i == j) {
        continue;
      }
      double vx = x[j] - x[i], vy = y[j] - y[i];
      double d = Math.sqrt(vx * vx + vy * vy);
      if (d < 0.01) {
        continue;
      }
      double s = d - growth * (inner[i] + inner[j]);
      // The spring force has magnitude (s - l) · |s| / l; dividing by d turns v into a unit
      // direction. At length 80 a gap of 160 pulls with 160, a gap of 40 pushes with 20.
      double f = SPRING * (s - l) * Math.abs(s) / l / d;
      dx[i] += vx * f;
      dy[i] += vy * f;
      dx[j] -= vx * f;
      dy[j] -= vy * f;
    }
    for (int i = 0; i < n; i++) {
      double fx = dx[i] + gravityFactor * GRAVITY * (cx - x[i]);
      double fy = dy[i] + gravityFactor * GRAVITY * (cy - y[i]);
      double len = Math.sqrt(fx * fx + fy * fy);
      // The move is capped at the temperature, and the direction is kept.
      double scale = len > temperature ? temperature / len : 1;
      // A node with mobility 0.2 makes a fifth of the capped move.
      x[i] += mobility[i] * scale * fx;
      y[i] += mobility[i] * scale * fy;
    }
  }

  /**
   * Pushes overlapping nodes apart until none overlap (or a round limit is reached). A node that
   * cannot move leaves the whole way to the other.
   */
  void removeOverlaps() {
    int n = nodes.length;
    // Without node sizes the radii are 0, so only a small gap separates points in one spot.
    double gap = obeyNodeSize ? 1 : 0.01;
    for (int r = 0; r < 100; r++) {
      boolean moved = false;
      for (int i = 0; i < n; i++) {
        for (int j = i + 1; j < n; j++) {
          double vx = x[i] - x[j], vy = y[i] - y[j];
          double d = Math.sqrt(vx * vx + vy * vy);
          double need = radius[i] + radius[j] + gap - d;
          double mi = mobility[i], mj = mobility[j];
          // Two nodes that cannot move are left overlapping.
          if (need <= 0 || mi + mj == 0) {
            continue;
          }
          // Nodes in one spot get a random unit direction, with d set to 1 to match it.
          if (d < 0.001) {
            double a = random.nextDouble() * 2 * Math.PI;
            vx = Math.cos(a);
            vy = Math.sin(a);
            d = 1;
          }
          // The needed distance is shared by mobility; with mobilities 1 and 0.2 and 12 units
          // needed, i moves 10 and j moves 2.
          double si = need * mi / (mi + mj) / d, sj = need * mj / (mi + mj) / d;
          x[i] += vx * si;
          y[i] += vy * si;
          x[j] -= vx * sj;
          y[j] -= vy * sj;
          moved = true;
        }
      }
      // A sweep without any move means no pair overlaps any more.
      if (!moved) {
        return;
      }
    }
  }

  /**
   * Writes the places of the nodes that may move back to the graph.
   */
  void write() {
    for (int i = 0; i < nodes.length; i++) {
      if (mobility[i] > 0) {
        graph.setCenter(nodes[i], x[i], y[i]);
      }
    }
  }
}
