/*
 * Computes the horizontal centre of every node in a layered drawing by repeated local averaging.
 * assignCoordinates first packs each layer from left to right. It then alternates sweeps in which
 * swing pulls every node of one layer towards the weighted mean of its neighbours' current
 * centres. After each pull, placeInOrder moves those targets back onto positions that keep the
 * layer's order and separations. All sweeps share the center array, so each layer sees the values
 * its neighbour layer was just given; only at the end are the centres written into the graph.
 */
package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;

/**
 * Places the nodes like pendulums: starting from a packed placement, each layer in turn swings
 * towards the weighted barycentres of the neighbours in the layer above (downward sweep) or
 * below (upward sweep). Nodes that would collide are pooled into a block that swings as one, so
 * the in-layer order and the minimal distances are always kept. Edges between two dummy nodes
 * pull hardest, which straightens the long edges.
 */
public class PendularDrawer extends AbstractDrawer {

  /**
   * Direction of a sweep: UP averages over the sources of in-edges, DOWN over the targets of
   * out-edges, BOTH over all incident edges.
   */
  private static final int UP = 0;
  private static final int DOWN = 1;
  private static final int BOTH = 2;

  /**
   * Upper bound on the alternating rounds, so a layout that keeps oscillating still stops.
   */
  private static final int MAXIMAL_ROUNDS = 30;

  /**
   * Current centre x of each node, indexed by node index; it is only filled while
   * assignCoordinates runs.
   */
  private double[] center;

  protected void assignCoordinates(NodeList[] layers, DataProvider layerOfNode) {
    assignYCoords(graph, layers);
    center = new double[graph.nodeCount()];
    Node[][] rows = new Node[layers.length][];
    for (int i = 0; i < layers.length; i++) {
      rows[i] = new Node[layers[i].size()];
      int j = 0;
      for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        rows[i][j] = n;
        // packed start
        center[n.index()] = j == 0 ? getLeftHalf(n) : center[rows[i][j - 1].index()] + separation(this, rows[i][j - 1], n);
        j++;
      }
    }

    // One round sweeps layers 1 to last over in-edges, then back from the second-last layer to 0
    // over out-edges; moved becomes the largest move of any node in the round.
    for (int round = 0; round < MAXIMAL_ROUNDS; round++) {
      double moved = 0;
      for (int i = 1; i < rows.length; i++) {
        moved = Math.max(moved, swing(rows[i], UP));
      }
      for (int i = rows.length - 2; i >= 0; i--) {
        moved = Math.max(moved, swing(rows[i], DOWN));
      }
      // Converged once no node moved half a unit in a whole round; for example, a largest move of
      // 0.3 ends the loop.
      if (moved < 0.5) {
        break;
      }
    }
    // Two final top-down passes weigh both neighbour layers, so each node balances its
    // predecessors against its successors instead of favouring one side.
    for (int round = 0; round < 2; round++) {
      for (int i = 0; i < rows.length; i++) {
        swing(rows[i], BOTH);
      }
    }

    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < rows[i].length; j++) {
        Node n = rows[i][j];
        // Turns the centre back into a left x coordinate; y stays as assignYCoords set it.
        graph.setLocation(n, new YPoint(center[n.index()] - graph.getWidth(n) / 2, graph.getY(n)));
      }
    }
    // Drops the array so the drawer keeps no per-graph state between runs.
    center = null;
  }

  /**
   * Moves the nodes of one layer towards the barycentres of their neighbours in the given
   * direction and returns the largest distance a node moved.
   */
  private double swing(Node[] row, int direction) {
    int n = row.length;
    if (n == 0) {
      return 0;
    }
    double[] target = new double[n];
    double[] weight = new double[n];
    double[] sep = new double[n];
    for (int j = 0; j < n; j++) {
      Node v = row[j];
      double sum = 0;
      double w = 0;
      EdgeCursor ec = direction == UP ? v.inEdges() : direction == DOWN ? v.outEdges() : v.edges();
      for (; ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node u = e.opposite(v);
        double ew = pull(v, u);
        // Weighted mean: for example, neighbours at 0 (pull 1) and 90 (pull 2) give a target of (0
        // + 180) / 3 = 60.
        sum += ew * center[u.index()];
        w += ew;
      }
      if (w > 0) {
        target[j] = sum / w;
        weight[j] = w;
      } else {
        // a node without neighbours stays unless its neighbours in the layer push it
        target[j] = center[v.index()];
        // With this tiny weight, such a node barely shifts the mean of a pooled block, so its
        // heavier neighbours keep their targets.
        weight[j] = 0.01;
      }
      if (j > 0) {
        // sep[0] stays 0; placeInOrder only reads sep from index 1 on.
        sep[j] = separation(this, row[j - 1], v);
      }
    }
    placeInOrder(target, weight, sep);
    double moved = 0;
    for (int j = 0; j < n; j++) {
      // The move is measured against the centre the node had before this call, so it is computed
      // before the overwrite.
      moved = Math.max(moved, Math.abs(target[j] - center[row[j].index()]));
      center[row[j].index()] = target[j];
    }
    return moved;
  }

  /**
   * The weight of the pull along an edge: 8 between two dummy nodes, 2 between a dummy and a node,
   * 1 between two nodes.
   */
  private double pull(Node v, Node u) {
    boolean dv = dummyMap.get(v) != null;
    boolean du = dummyMap.get(u) != null;
    // Dummy status is read as a non-null entry in dummyMap.
    return dv && du ? 8 : dv || du ? 2 : 1;
  }

  /**
   * The smallest distance between the centres of two neighbours in a layer, a on the left: their
   * half widths with borders plus the minimal edge distance between two dummy nodes, or the
   * minimal node distance otherwise.
   */
  static double separation(AbstractDrawer drawer, Node a, Node b) {
    boolean dummies = drawer.dummyMap.get(a) != null && drawer.dummyMap.get(b) != null;
    return drawer.getRightHalf(a) + drawer.getLeftHalf(b)
        + (dummies ? drawer.getMinimalEdgeDistance() : drawer.getMinimalNodeDistance());
  }

  /**
   * Moves the positions in pos (centres of one layer, left to right) as little as possible, in the
   * weighted least squares sense, so that pos[j] - pos[j-1] &gt;= sep[j] for all j. Runs of nodes
   * that would violate the order are pooled into blocks placed at their weighted mean
   * (pool adjacent violators).
   */
  static void placeInOrder(double[] pos, double[] weight, double[] sep) {
    int n = pos.length;
    // offset[j] is the least distance from node 0 to node j; subtracting it turns the spacing
    // constraints into a plain order. For example, sep 0, 10, 20 gives offsets 0, 10, 30.
    double[] offset = new double[n];
    for (int j = 1; j < n; j++) {
      offset[j] = offset[j - 1] + sep[j];
    }
    int[] start = new int[n];
    double[] blockWeight = new double[n];
    double[] blockSum = new double[n];
    int blocks = 0;
    for (int j = 0; j < n; j++) {
      start[blocks] = j;
      blockWeight[blocks] = weight[j];
      // Each node starts as its own block; blockSum / blockWeight is the block's weighted mean in
      // shifted coordinates.
      blockSum[blocks] = weight[j] * (pos[j] - offset[j]);
      blocks++;
      // Merge while a left block's mean exceeds its right neighbour's; a merge can expose a new
      // violation with the block before, hence the loop. For example, shifted wishes 5 and 3 with
      // weight 1 each pool into one block with mean 4.
      while (blocks > 1 && blockSum[blocks - 2] / blockWeight[blocks - 2] > blockSum[blocks - 1] / blockWeight[blocks - 1]) {
        blockWeight[blocks - 2] += blockWeight[blocks - 1];
        blockSum[blocks - 2] += blockSum[blocks - 1];
        blocks--;
      }
    }
    for (int b = 0; b < blocks; b++) {
      int end = b + 1 < blocks ? start[b + 1] : n;
      double mean = blockSum[b] / blockWeight[b];
      for (int j = start[b]; j < end; j++) {
        // Adding the offset back places the nodes of a block exactly their separations apart, at 4
        // and 14 in that example with sep 10.
        pos[j] = mean + offset[j];
      }
    }
  }
}
