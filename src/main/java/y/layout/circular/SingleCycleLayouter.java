/*
 * Places every node of a graph on one circle centered at (0,0), in the order its node sequencer
 * returns. doLayoutCore resets the edge paths and gives each node a room equal to half its
 * diagonal. It then lets layoutCycle turn the rooms into offsets and sets those offsets as node
 * centers. layoutCycle splits the full turn among neighbour pairs in proportion to their gaps.
 * With the automatic radius it takes the smallest radius at which every chord between neighbours
 * is at least as long as their gap.
 */
package y.layout.circular;

import y.algo.NodeSequencer;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * Places all nodes of a graph on one circle around (0,0), in the order given by a node
 * sequencer. Neighbours on the circle keep at least the minimal node distance. The radius is
 * either the smallest one that allows this, or a fixed one. Edges are drawn straight.
 */
public class SingleCycleLayouter extends CanonicMultiStageLayouter {

  private int minimalNodeDistance = 30;
  private boolean automaticRadius = true;
  private double fixedRadius = 200;
  /**
   * Final and never replaced: the only sequencer is a CircularNodeSequencer, reachable through the
   * getter.
   */
  private final NodeSequencer nodeSequencer = new CircularNodeSequencer();

  public SingleCycleLayouter() {
  }

  /**
   * Sets the minimal distance between the borders of two nodes that follow each other on the
   * circle. Default: 30.
   */
  public void setMinimalNodeDistance(int distance) {
    minimalNodeDistance = distance;
  }

  public int getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  /**
   * Whether the radius is chosen as small as the minimal node distance allows (default), or the
   * fixed radius is used.
   */
  public void setAutomaticRadius(boolean automatic) {
    automaticRadius = automatic;
  }

  public boolean getAutomaticRadius() {
    return automaticRadius;
  }

  /**
   * Sets the radius used when the automatic radius is off. Default: 200.
   */
  public void setFixedRadius(double radius) {
    fixedRadius = radius;
  }

  public double getFixedRadius() {
    return fixedRadius;
  }

  public NodeSequencer getNodeSequencer() {
    return nodeSequencer;
  }

  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  public void doLayoutCore(LayoutGraph graph) {
    LayoutTool.resetPaths(graph);
    // The order is copied into a list because it is walked twice, and index i must name the same
    // node in room, xs and ys.
    NodeList order = new NodeList(nodeSequencer.nodes(graph));
    double[] room = new double[order.size()];
    int i = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next(), i++) {
      room[i] = nodeRadius(graph, nc.node());
    }
    double[] xs = new double[order.size()];
    double[] ys = new double[order.size()];
    layoutCycle(room, xs, ys);
    i = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next(), i++) {
      // The circle is centered at the origin, so the offsets are the absolute centers.
      graph.setCenter(nc.node(), xs[i], ys[i]);
    }
  }

  /**
   * Computes the offsets from the circle center of nodes that follow each other on the circle and
   * need the given room (the radius of a circle around each). The first node lies at angle 0, the
   * others follow counter-clockwise. The angle between two neighbours is in proportion to the room
   * they need: their radii plus the minimal node distance.
   * @return the radius of the circle
   */
  double layoutCycle(double[] room, double[] xs, double[] ys) {
    int n = room.length;
    if (n == 0) {
      return 0;
    }
    double[] gap = new double[n];
    double total = 0;
    for (int i = 0; i < n; i++) {
      // Gap i joins node i to its successor, with the last wrapping to the first; rooms 10, 20, 30
      // with distance 30 give gaps 60, 80, 70 and a total of 210.
      gap[i] = room[i] + room[(i + 1) % n] + minimalNodeDistance;
      total += gap[i];
    }
    double radius = automaticRadius ? 0 : fixedRadius;
    // A single node would get the whole turn as its angle, making the sine in the chord formula
    // zero, so it stays at the center with radius 0.
    if (automaticRadius && n > 1) {
      // The chord between two neighbours must be as long as their gap.
      for (int i = 0; i < n; i++) {
        double angle = 2 * Math.PI * gap[i] / total;
        // Two nodes of room 10 with distance 30 give gaps 50 and 50 and an angle of pi each, so
        // the radius is 50 / (2 sin(pi/2)) = 25 and the nodes sit 50 apart.
        radius = Math.max(radius, gap[i] / (2 * Math.sin(angle / 2)));
      }
    }
    double angle = 0;
    for (int i = 0; i < n; i++) {
      xs[i] = radius * Math.cos(angle);
      ys[i] = radius * Math.sin(angle);
      angle += 2 * Math.PI * gap[i] / total;
    }
    return radius;
  }

  /**
   * Half the diagonal of the node, so nodes whose circles keep apart never overlap.
   */
  static double nodeRadius(LayoutGraph graph, Node n) {
    double w = graph.getWidth(n);
    double h = graph.getHeight(n);
    return Math.sqrt(w * w + h * h) / 2;
  }
}
