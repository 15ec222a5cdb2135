/*
 * Computes horizontal node positions for a layered drawing by treating it as a forest.
 * assignCoordinates fills per-node tables (layer, position, tree parent, tree children and offset
 * to the parent) in fields that the recursive place and the Contour packing read, and clears them
 * at the end. Each tree is laid out relative to its root by merging contours, and the trees are
 * packed into one forest contour. Centres are then derived down the trees, and
 * PendularDrawer.placeInOrder runs layer by layer so that interleaving nodes still keep their
 * order and separation.
 */
package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;

/**
 * Draws hierarchies that are nearly trees. Every node picks one tree parent in the layer above,
 * the median of its predecessors. Bottom up, each node is centred above its tree children and
 * sibling subtrees are packed side by side as closely as their contours allow. Then, top down,
 * each layer keeps its order and minimal distances wherever subtrees interleave, and the children
 * follow where their parents went.
 */
public class TreeDrawer extends AbstractDrawer {

  /**
   * Per-node tables indexed by node index, only valid while assignCoordinates runs.
   */
  private int[] layerOf;
  private int[] position;
  private Node[] parent;
  private NodeList[] children;
  /**
   * Centre of a node minus the centre of its tree parent, set by place.
   */
  private double[] relative;

  protected void assignCoordinates(NodeList[] layers, DataProvider layerOfNode) {
    assignYCoords(graph, layers);
    int n = graph.nodeCount();
    layerOf = new int[n];
    position = new int[n];
    parent = new Node[n];
    children = new NodeList[n];
    relative = new double[n];
    Node[][] rows = new Node[layers.length][];
    for (int i = 0; i < layers.length; i++) {
      rows[i] = new Node[layers[i].size()];
      int j = 0;
      for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next(), j++) {
        Node v = nc.node();
        rows[i][j] = v;
        layerOf[v.index()] = i;
        position[v.index()] = j;
        children[v.index()] = new NodeList();
      }
    }
    // choose the tree parents; children come in layer order because the rows are visited in order
    NodeList roots = new NodeList();
    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < rows[i].length; j++) {
        Node v = rows[i][j];
        // Parents come only from the layer right above, so nodes of layer 0 are always roots and
        // an edge skipping layers is never a tree edge.
        Node p = medianPredecessor(v, i);
        parent[v.index()] = p;
        if (p == null) {
          roots.add(v);
        } else {
          children[p.index()].add(v);
        }
      }
    }

    // pack the trees side by side. A root further down goes to that side of the trees packed so
    // far where most of the packed nodes of its layer lie, seen from the root. A root without tree
    // children but with successors is not packed: it goes above its successors later.
    Contour forest = null;
    double[] center = new double[n];
    boolean[] packed = new boolean[n];
    for (NodeCursor nc = roots.nodes(); nc.ok(); nc.next()) {
      Node root = nc.node();
      if (children[root.index()].isEmpty() && root.outDegree() > 0) {
        continue;
      }
      // place returns a contour relative to the root, so the root's centre is the offset at which
      // it joins the forest; the first tree stays at 0.
      Contour c = place(root);
      if (forest == null) {
        forest = c;
      } else {
        Node[] row = rows[layerOf[root.index()]];
        int before = 0;
        int after = 0;
        for (int j = 0; j < row.length; j++) {
          if (packed[row[j].index()]) {
            if (j < position[root.index()]) {
              before++;
            } else {
              after++;
            }
          }
        }
        // With more packed nodes after the root in its layer, the tree goes left of the forest, at
        // minus the gap the forest needs on the tree's right; otherwise it goes right of the
        // forest.
        center[root.index()] = after > before ? -c.distance(forest) : forest.distance(c);
        forest.merge(c, center[root.index()]);
      }
      NodeList subtree = new NodeList();
      subtree.add(root);
      // Marks the whole tree as packed, so later roots count its nodes when they choose a side.
      while (!subtree.isEmpty()) {
        Node v = subtree.popNode();
        packed[v.index()] = true;
        subtree.addAll(children[v.index()].nodes());
      }
    }

    // provisional centres down the trees, and the unpacked roots above their successors
    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < rows[i].length; j++) {
        Node v = rows[i][j];
        if (parent[v.index()] != null) {
          center[v.index()] = center[parent[v.index()].index()] + relative[v.index()];
        }
      }
    }
    for (NodeCursor nc = roots.nodes(); nc.ok(); nc.next()) {
      Node root = nc.node();
      if (!packed[root.index()]) {
        double sum = 0;
        for (NodeCursor sc = root.successors(); sc.ok(); sc.next()) {
          sum += center[sc.node().index()];
        }
        // outDegree is positive here because only roots with successors were left unpacked.
        center[root.index()] = sum / root.outDegree();
      }
    }

    // top down, restore the order and distances in each layer; the trees follow their roots
    for (int i = 0; i < rows.length; i++) {
      Node[] row = rows[i];
      double[] pos = new double[row.length];
      double[] weight = new double[row.length];
      double[] sep = new double[row.length];
      for (int j = 0; j < row.length; j++) {
        Node v = row[j];
        Node p = parent[v.index()];
        // A child follows the centre its parent was actually given in the previous row, so shifts
        // made by placeInOrder carry down the tree.
        pos[j] = p != null ? graph.getCenterX(p) + relative[v.index()] : center[v.index()];
        // Nodes outside any packed tree weigh little, so in a collision the trees keep their shape
        // and these nodes give way.
        weight[j] = packed[v.index()] ? 1 : 0.1;
        if (j > 0) {
          sep[j] = PendularDrawer.separation(this, row[j - 1], v);
        }
      }
      PendularDrawer.placeInOrder(pos, weight, sep);
      for (int j = 0; j < row.length; j++) {
        Node v = row[j];
        graph.setLocation(v, new YPoint(pos[j] - graph.getWidth(v) / 2, graph.getY(v)));
      }
    }
    layerOf = null;
    position = null;
    parent = null;
    children = null;
    relative = null;
  }

  /**
   * The median of the predecessors of v that lie in the layer right above, by layer position, or
   * null if there is none.
   */
  private Node medianPredecessor(Node v, int layer) {
    // inDegree is only an upper bound; only the first k slots get filled.
    Node[] preds = new Node[v.inDegree()];
    int k = 0;
    for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
      Node u = ec.edge().source();
      if (u != v && layerOf[u.index()] == layer - 1) {
        preds[k++] = u;
      }
    }
    if (k == 0) {
      return null;
    }
    // insertion sort by layer position
    for (int a = 1; a < k; a++) {
      Node u = preds[a];
      int b = a - 1;
      while (b >= 0 && position[preds[b].index()] > position[u.index()]) {
        preds[b + 1] = preds[b];
        b--;
      }
      preds[b + 1] = u;
    }
    // Lower median: of four predecessors the second is chosen, and of three the middle one.
    return preds[(k - 1) / 2];
  }

  /**
   * Lays out the subtree of v relative to v and returns its contour. The offsets of the children
   * from v are stored in relative.
   */
  private Contour place(Node v) {
    Contour group = null;
    NodeList kids = children[v.index()];
    double[] offsets = new double[kids.size()];
    int k = 0;
    for (NodeCursor nc = kids.nodes(); nc.ok(); nc.next(), k++) {
      Contour c = place(nc.node());
      if (group == null) {
        group = c;
        offsets[k] = 0;
      } else {
        // Each further child subtree goes right of the children placed so far, at the least offset
        // the contours allow; the first child sits at 0.
        offsets[k] = group.distance(c);
        group.merge(c, offsets[k]);
      }
    }
    Contour own = new Contour(layerOf[v.index()], -getLeftHalf(v), getRightHalf(v));
    if (group != null) {
      // Centres v over its outermost children; for example, child offsets 0, 40 and 100 give mid
      // 50 and relative offsets -50, -10 and 50.
      double mid = (offsets[0] + offsets[offsets.length - 1]) / 2;
      k = 0;
      for (NodeCursor nc = kids.nodes(); nc.ok(); nc.next(), k++) {
        relative[nc.node().index()] = offsets[k] - mid;
      }
      // The children lie in the layer below v, so this merge extends v's one-layer contour
      // downwards.
      own.merge(group, -mid);
    }
    return own;
  }

  /**
   * The left and right extents of a subtree on each layer from its first layer on, relative to
   * the subtree's root.
   */
  private class Contour {
    /**
     * first is the layer of index 0. left and right always have the same length, and NaN marks a
     * layer that the contour does not cover.
     */
    int first;
    double[] left;
    double[] right;

    Contour(int layer, double l, double r) {
      first = layer;
      left = new double[] {l};
      right = new double[] {r};
    }

    /**
     * The smallest offset at which other can be put right of this contour without coming closer
     * than the minimal node distance on any common layer. Contours without a common layer are put
     * side by side as a whole.
     */
    double distance(Contour other) {
      double d = Double.NaN;
      double maxRight = -Double.MAX_VALUE;
      double minLeft = Double.MAX_VALUE;
      for (int i = 0; i < left.length; i++) {
        if (!Double.isNaN(right[i])) {
          maxRight = Math.max(maxRight, right[i]);
        }
        // j is the index in other for the same layer as index i here.
        int j = i + first - other.first;
        if (j >= 0 && j < other.left.length && !Double.isNaN(right[i]) && !Double.isNaN(other.left[j])) {
          // Offset needed on this layer; for example, right 10, other left -15 and a minimal
          // distance of 5 give 30.
          double di = right[i] - other.left[j] + minimalNodeDistance;
          d = Double.isNaN(d) ? di : Math.max(d, di);
        }
      }
      // With no shared layer, other goes right of the widest right extent of this contour as a
      // whole.
      if (Double.isNaN(d)) {
        for (int j = 0; j < other.left.length; j++) {
          if (!Double.isNaN(other.left[j])) {
            minLeft = Math.min(minLeft, other.left[j]);
          }
        }
        d = maxRight - minLeft + minimalNodeDistance;
      }
      return d;
    }

    /**
     * Adds other, moved by offset, to this contour. Layers that neither covers hold NaN.
     */
    void merge(Contour other, double offset) {
      // The merged range covers both layer ranges; a layer between them that neither side covers
      // gets NaN from both.
      int from = Math.min(first, other.first);
      int to = Math.max(first + left.length, other.first + other.left.length);
      double[] l = new double[to - from];
      double[] r = new double[to - from];
      for (int i = from; i < to; i++) {
        double ml = i >= first && i < first + left.length ? left[i - first] : Double.NaN;
        double mr = i >= first && i < first + left.length ? right[i - first] : Double.NaN;
        boolean theirs = i >= other.first && i < other.first + other.left.length;
        double ol = theirs ? other.left[i - other.first] + offset : Double.NaN;
        double or = theirs ? other.right[i - other.first] + offset : Double.NaN;
        // Where both sides cover a layer, the outer extents win: the smaller left and the larger
        // right.
        l[i - from] = Double.isNaN(ml) ? ol : Double.isNaN(ol) ? ml : Math.min(ml, ol);
        r[i - from] = Double.isNaN(mr) ? or : Double.isNaN(or) ? mr : Math.max(mr, or);
      }
      first = from;
      left = l;
      right = r;
    }
  }
}
