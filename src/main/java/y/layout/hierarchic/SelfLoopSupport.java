/*
 * Routes the self loops of a LayoutGraph as orthogonal paths around their node and reserves room
 * for them. The constructor gathers the loops once, and hideSelfLoops and unhideSelfLoops take
 * exactly those edges out of the graph and put them back. Once nodes have coordinates,
 * constructSelfLoopInfo files each loop into a per-node SelfLoopInfo by the sides of its two
 * ports, sorts that node's loops and calls routeSelfLoops, which hands out port slots and outward
 * lanes and writes each path. The lane multipliers left by a routing pass then drive
 * prepareNodeBorders and computeBorderSpacing, so those give meaningful results only after
 * routing.
 */
package y.layout.hierarchic;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.util.Maps;

public class SelfLoopSupport {

  /**
   * Shared instance with empty lane lists and zero center counts; its fields are as mutable as
   * those of any other info.
   */
  public static SelfLoopInfo EMPTY_SELFLOOP_INFO = new SelfLoopInfo();

  private LayoutGraph graph;
  private EdgeList selfLoops;
  /**
   * Per-node SelfLoopInfo, created on first request by getSelfLoopInfo; the presence of a key is
   * what hasSelfLoopInfo and every per-node loop below test.
   */
  private Map selfLoopInfos;
  /**
   * Gap between neighbouring lanes and the height of a square loop; a leg drawn at multiplier m
   * lies m times this far from the node side.
   */
  private double minimalEdgeDistance = 20;

  // A group of lanes; multiplier counts the lanes in use, position is the next slot along the node side.
  static class LaneList extends EdgeList {
    int multiplier;
       double position;

       LaneList() {
           reset();
       }

    /**
     * Runs before each routing pass so slots are handed out anew; position 0.5 centers the first
     * port in its slot, e.g. with 30-wide slots the first port sits 15 from the corner.
     */
    void reset() {
      multiplier = 1;
      position = 0.5;
    }
  }

  /**
   * Per-node routing state. Each lane list serves one stretch of a side, filled from one corner:
   * northLanes and northEastLanes take the top from left and right, southLanes and westLanes the
   * bottom from left and right, northWestLanes and southWestLanes the left side from top and
   * bottom, eastLanes and southEastLanes the right side from top and bottom. Of the lists only
   * size, position and multiplier are read.
   */
  static class SelfLoopInfo {
    /**
     * The node's loops, sorted into the order in which routeSelfLoops serves them.
     */
    EdgeList loopEdges;
    LaneList northLanes;
    LaneList northEastLanes;
    LaneList southLanes;
    LaneList westLanes;
    LaneList eastLanes;
    LaneList southEastLanes;
    LaneList northWestLanes;
    LaneList southWestLanes;
    /**
     * Extra slots from setCenterEdgeCounts, each added to one side's divisor: centerNorth to the
     * top, centerWest to the bottom, centerSouth to the left, centerEast to the right. Since both
     * lists of a side fill in from the corners, these slots stay free in the middle.
     */
    int centerNorth;
    int centerWest;
    int centerSouth;
    int centerEast;

    SelfLoopInfo() {
      loopEdges = new EdgeList();
      northLanes = new LaneList();
      northEastLanes = new LaneList();
      southLanes = new LaneList();
      westLanes = new LaneList();
      eastLanes = new LaneList();
      southEastLanes = new LaneList();
      northWestLanes = new LaneList();
      southWestLanes = new LaneList();
    }

    /**
     * Lanes needed below the node, the larger of the two bottom-side groups.
     */
    int getMaxWestSouthLanes() {
      return Math.max(westLanes.multiplier, southLanes.multiplier);
    }

    /**
     * Lanes needed above the node, the larger of the two top-side groups.
     */
    int getMaxNorthLanes() {
      return Math.max(northEastLanes.multiplier, northLanes.multiplier);
    }

    /**
     * Lanes needed right of the node, over both right-side groups.
     */
    int getMaxEastSouthLanes() {
      return Math.max(southEastLanes.multiplier, eastLanes.multiplier);
    }

    /**
     * Lanes needed left of the node, over both left-side groups.
     */
    int getMaxWestNorthLanes() {
      return Math.max(southWestLanes.multiplier, northWestLanes.multiplier);
    }

    void resetLanes() {
      northLanes.reset();
      northEastLanes.reset();
      southLanes.reset();
      westLanes.reset();
      eastLanes.reset();
      southEastLanes.reset();
      northWestLanes.reset();
      southWestLanes.reset();
    }
  }

  /**
   * Takes the self loops present now; loops added to the graph later are not tracked.
   */
  public SelfLoopSupport(LayoutGraph graph) {
    this.graph = graph;
    selfLoops = new EdgeList();
    selfLoopInfos = new HashMap();

    // Collect the self loops.
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      if (ec.edge().isSelfLoop()) {
        selfLoops.push(ec.edge());
      }
      ec.next();
    }
  }

  /**
   * Takes effect on the next routing or border computation; paths already written keep their
   * spacing.
   */
  public void setMinimalEdgeDistance(double distance) {
    minimalEdgeDistance = distance;
  }

  /** Indicates whether there are self loops in this graph.
    * @return <code>true</code> if there are self loops in this graph.
    */
  public boolean isActive() {
    return selfLoops.size() > 0;
  }

  /**
   * Hides all self loops.
   */
  public void hideSelfLoops() {
    // Works on the list captured at construction, so unhideSelfLoops restores exactly these edges.
    EdgeCursor ec = selfLoops.edges();
    while (ec.ok()) {
      graph.hide(ec.edge());
      ec.next();
    }
  }

  /**
   * Has effect only for nodes that already have an info, so call it after constructSelfLoopInfo
   * and route again for the counts to shape the paths.
   */
  public void setCenterEdgeCounts(Node node, int centerNorth, int centerWest,
                                  int centerSouth, int centerEast) {
    if (hasSelfLoopInfo(node)) {
      SelfLoopInfo slInfo = getSelfLoopInfo(node);
      slInfo.centerNorth = centerNorth;
      slInfo.centerEast = centerEast;
      slInfo.centerSouth = centerSouth;
      slInfo.centerWest = centerWest;
    }
  }

  /**
   * Unhides all self loops.
   */
  public void unhideSelfLoops() {
    EdgeCursor ec = selfLoops.edges();
    while (ec.ok()) {
      graph.unhide(ec.edge());
      ec.next();
    }
  }

  /**
   * Disposes this self loop support.
   */
  public void dispose() {
    // Only the graph and the loop list are dropped; the per-node infos stay in selfLoopInfos.
    graph = null;
    selfLoops = null;
  }

  /**
   * Creates and stores an empty info when none exists, so after any call for a node
   * hasSelfLoopInfo is true for it.
   */
  public SelfLoopInfo getSelfLoopInfo(Node n) {
    SelfLoopInfo info = (SelfLoopInfo) selfLoopInfos.get(n);
    if (info == null) {
      info = new SelfLoopInfo();
      selfLoopInfos.put(n, info);
    }
    return info;
  }

  public boolean hasSelfLoopInfo(Node n) {
    return selfLoopInfos.containsKey(n);
  }

  /**
   * All nodes should have valid coordinates before this method is called.
   */
  public void constructSelfLoopInfo() {
    EdgeCursor ec = selfLoops.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      // A self loop's source is also its target, so the loop is filed under that one node.
      SelfLoopInfo slInfo = getSelfLoopInfo(e.source());
      slInfo.loopEdges.add(e);
      // The helpers fill a side missing at one end from the constraint at the other end.
      PortConstraint spc = getSourcePortConstraint(e);
      PortConstraint tpc = getTargetPortConstraint(e);
      // Each loop goes into the lists of the two side stretches its route passes; a same-side loop
      // goes into one list twice because it uses two ports on that side. Only sizes are read
      // later, so add versus addFirst does not change slot counts.
      switch (spc.getSide()) {
        case PortConstraint.NORTH:
          switch (tpc.getSide()) {
            case PortConstraint.NORTH:
              slInfo.northLanes.addFirst(e);
              slInfo.northLanes.addFirst(e);
              break;
            // North to south runs around the east side, so it takes a top-right slot and a
            // bottom-right slot.
            case PortConstraint.SOUTH:
              slInfo.northEastLanes.addFirst(e);
              slInfo.westLanes.addFirst(e);
              break;
            case PortConstraint.EAST:
              slInfo.northEastLanes.add(e);
              slInfo.eastLanes.add(e);
              break;
            case PortConstraint.WEST:
              slInfo.northLanes.add(e);
              slInfo.northWestLanes.add(e);
              break;
          }
          break;
        case PortConstraint.SOUTH:
          switch (tpc.getSide()) {
            case PortConstraint.NORTH:
              slInfo.northEastLanes.addFirst(e);
              slInfo.westLanes.addFirst(e);
              break;
            case PortConstraint.SOUTH:
              slInfo.southLanes.addFirst(e);
              slInfo.southLanes.addFirst(e);
              break;
            case PortConstraint.EAST:
              slInfo.westLanes.add(e);
              slInfo.southEastLanes.add(e);
              break;
            case PortConstraint.WEST:
              slInfo.southLanes.add(e);
              slInfo.southWestLanes.addFirst(e);
              break;
          }
          break;
        case PortConstraint.EAST:
          switch (tpc.getSide()) {
            case PortConstraint.NORTH:
              slInfo.northEastLanes.add(e);
              slInfo.eastLanes.add(e);
              break;
            case PortConstraint.SOUTH:
              slInfo.westLanes.add(e);
              slInfo.southEastLanes.add(e);
              break;
            case PortConstraint.EAST:
              slInfo.eastLanes.addFirst(e);
              slInfo.eastLanes.addFirst(e);
              break;
            // East to west runs under the node, taking the lower stretch of both the left and
            // right sides.
            case PortConstraint.WEST:
              slInfo.southWestLanes.addFirst(e);
              slInfo.southEastLanes.addFirst(e);
              break;
          }
          break;
        case PortConstraint.WEST:
          switch (tpc.getSide()) {
            case PortConstraint.NORTH:
              slInfo.northWestLanes.add(e);
              slInfo.northLanes.add(e);
              break;
            case PortConstraint.SOUTH:
              slInfo.southLanes.add(e);
              slInfo.southWestLanes.addFirst(e);
              break;
            case PortConstraint.EAST:
              slInfo.southWestLanes.addFirst(e);
              slInfo.southEastLanes.addFirst(e);
              break;
            case PortConstraint.WEST:
              slInfo.northWestLanes.addFirst(e);
              slInfo.northWestLanes.addFirst(e);
              break;
          }
          break;
      }
      // Orders loops for routing, where later loops get outer lanes: loops between neighbouring
      // sides first, then same-side loops, then east-west loops, north-south loops last. For
      // example N-E, N-N, E-W and N-S loops end in that order. The list is re-sorted after every
      // addition; only the final order is used.
      slInfo.loopEdges.sort(new Comparator() {
          public int compare(Object a, Object b) {
            byte sourceP1 = getSourcePortConstraint((Edge)a).getSide();
            byte targetP1 = getTargetPortConstraint((Edge)a).getSide();

            byte sourceP2 = getSourcePortConstraint((Edge)b).getSide();
            byte targetP2 = getTargetPortConstraint((Edge)b).getSide();

            if ((sourceP1 == PortConstraint.SOUTH && targetP1 == PortConstraint.NORTH) ||
               (targetP1 == PortConstraint.SOUTH && sourceP1 == PortConstraint.NORTH)) return 1;
            if ((sourceP2 == PortConstraint.SOUTH && targetP2 == PortConstraint.NORTH) ||
               (targetP2 == PortConstraint.SOUTH && sourceP2 == PortConstraint.NORTH)) return -1;
            if ((sourceP1 == PortConstraint.EAST && targetP1 == PortConstraint.WEST) ||
               (targetP1 == PortConstraint.EAST && sourceP1 == PortConstraint.WEST)) return 1;
            if ((sourceP2 == PortConstraint.EAST && targetP2 == PortConstraint.WEST) ||
               (targetP2 == PortConstraint.EAST && sourceP2 == PortConstraint.WEST)) return -1;
            if (sourceP1 == targetP1) return 1;
            if (sourceP2 == targetP2) return -1;
            return 0;
          }
        });
      ec.next();
    }
    // Routes at once with the stored center counts, which are zero for infos created above.
    routeSelfLoops();
  }

  /**
   * Publishes extra left and right border widths for the Drawer from the last routing pass; one
   * lane needs no extra. Example with distance 20: a node whose left-side multiplier reached 3
   * gets 20 * (3 - 1) = 40 on the left. Nodes without info keep 0.
   */
  public void prepareNodeBorders() {
    NodeMap leftExtra = Maps.createIndexNodeMap(new double[graph.N()]);
    NodeMap rightExtra = Maps.createIndexNodeMap(new double[graph.N()]);
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node n = nc.node();
      if (hasSelfLoopInfo(n)) {
        SelfLoopInfo slInfo = getSelfLoopInfo(n);
        leftExtra.setDouble(n, minimalEdgeDistance * (slInfo.getMaxWestNorthLanes() - 1));
        rightExtra.setDouble(n, minimalEdgeDistance * (slInfo.getMaxEastSouthLanes() - 1));
      }
      nc.next();
    }
    graph.addDataProvider(Drawer.NODE_BORDER_LEFT, leftExtra);
    graph.addDataProvider(Drawer.NODE_BORDER_RIGHT, rightExtra);
  }

  /**
   * Pairs with prepareNodeBorders, removing the two providers it registered.
   */
  public void unprepareNodeBorders() {
    graph.removeDataProvider(Drawer.NODE_BORDER_LEFT);
    graph.removeDataProvider(Drawer.NODE_BORDER_RIGHT);
  }

  /**
   * Lays out the loops of each node with an info in loopEdges order. Each loop takes the next slot
   * on each side it touches and runs at the current lane depth of its groups, then raises those
   * positions and multipliers, so later loops start further along the side and run further out.
   */
  public void routeSelfLoops() {
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node n = nc.node();
      if (hasSelfLoopInfo(n)) {
        double x = graph.getX(n);
        double y = graph.getY(n);
        double w = graph.getWidth(n);
        double h = graph.getHeight(n);

        double distWest, distNorth, distSouth, distEast;
        SelfLoopInfo slInfo = getSelfLoopInfo(n);
        // Each dist first counts slots on one side, then becomes the slot width: the bottom
        // (southLanes, westLanes, centerWest) and the top divide w, the left (northWestLanes,
        // southWestLanes, centerSouth) and the right divide h.
        distWest = slInfo.westLanes.size() + slInfo.southLanes.size() + slInfo.centerWest;
        distNorth = slInfo.northEastLanes.size() + slInfo.northLanes.size() + slInfo.centerNorth;
        distSouth = slInfo.northWestLanes.size() + slInfo.southWestLanes.size() + slInfo.centerSouth;
        distEast = slInfo.eastLanes.size() + slInfo.southEastLanes.size() + slInfo.centerEast;
        // A zero count means no loop uses that side, so the zero width is never read.
        if (distWest > 0) {
          distWest = w / distWest;
        }
        if (distNorth > 0) {
          distNorth = w / distNorth;
        }
        if (distEast > 0) {
          distEast = h / distEast;
        }
        if (distSouth > 0) {
          distSouth = h / distSouth;
        }
        // Restarting at position 0.5 and multiplier 1 lets this method run again after center
        // counts change.
        slInfo.resetLanes();
        EdgeCursor ec = slInfo.loopEdges.edges();
        while (ec.ok()) {
          Edge e = ec.edge();
          PortConstraint spc = getSourcePortConstraint(e);
          PortConstraint tpc = getTargetPortConstraint(e);
          YList path = new YList();
          // Same-side loop: a square d high over two neighbouring slots. Example: a node 60 wide
          // with one north-north loop has two top slots of 30, so the loop leaves at x+15, rises
          // 20 and returns at x+45; position ends at 2.5.
          if (spc.getSide() == tpc.getSide()) {
            // Draw as square.
            if (spc.isAtNorth()) {
              path.add(new YPoint(x + slInfo.northLanes.position * distNorth, y));
              path.add(new YPoint(x + slInfo.northLanes.position * distNorth, y - minimalEdgeDistance));
              slInfo.northLanes.position += 1;
              path.add(new YPoint(x + slInfo.northLanes.position * distNorth, y - minimalEdgeDistance));
              path.add(new YPoint(x + slInfo.northLanes.position * distNorth, y));
              slInfo.northLanes.position += 1;
              // A multiplier of at least 2 sends later loops through this group, such as
              // north-to-west ones, out to 2 * d, clear of the square.
              slInfo.northLanes.multiplier = Math.max(slInfo.northLanes.multiplier, 2);
            } else if (spc.isAtSouth()) {
              path.add(new YPoint(x + slInfo.southLanes.position * distWest, y + h));
              path.add(new YPoint(x + slInfo.southLanes.position * distWest, y + h + minimalEdgeDistance));
              slInfo.southLanes.position += 1;
              path.add(new YPoint(x + slInfo.southLanes.position * distWest, y + h + minimalEdgeDistance));
              path.add(new YPoint(x + slInfo.southLanes.position * distWest, y + h));
              slInfo.southLanes.position += 1;
              slInfo.southLanes.multiplier = Math.max(slInfo.southLanes.multiplier, 2);
            } else if (spc.isAtWest()) {
              path.add(new YPoint(x, y + slInfo.northWestLanes.position * distSouth));
              path.add(new YPoint(x - minimalEdgeDistance, y + slInfo.northWestLanes.position * distSouth));
              slInfo.northWestLanes.position += 1;
              path.add(new YPoint(x - minimalEdgeDistance, y + slInfo.northWestLanes.position * distSouth));
              path.add(new YPoint(x, y + slInfo.northWestLanes.position * distSouth));
              slInfo.northWestLanes.position += 1;
              slInfo.northWestLanes.multiplier = Math.max(slInfo.northWestLanes.multiplier, 2);
            } else if (spc.isAtEast()) {
              path.add(new YPoint(x + w, y + slInfo.eastLanes.position * distEast));
              path.add(new YPoint(x + w + minimalEdgeDistance, y + slInfo.eastLanes.position * distEast));
              slInfo.eastLanes.position += 1;
              path.add(new YPoint(x + w + minimalEdgeDistance, y + slInfo.eastLanes.position * distEast));
              path.add(new YPoint(x + w, y + slInfo.eastLanes.position * distEast));
              slInfo.eastLanes.position += 1;
              slInfo.eastLanes.multiplier = Math.max(slInfo.eastLanes.multiplier, 2);
            }
            graph.setPath(e, path);
          } else if (!spc.isAtNorth() && !tpc.isAtNorth()) {
            // Both ends on left and right: leaves the left side at its next lower slot, drops
            // below every bottom lane, crosses and climbs back into the right side. It also raises
            // both bottom groups, so later bottom-side loops pass outside it.
            if (!spc.isAtSouth() && !tpc.isAtSouth()) {
              // West to east, around the south side.
              path.add(new YPoint(x, y + h - slInfo.southWestLanes.position * distSouth));
              path.add(new YPoint(x - minimalEdgeDistance * slInfo.southWestLanes.multiplier, y + h - slInfo.southWestLanes.position * distSouth));
              path.add(new YPoint(x - minimalEdgeDistance * slInfo.southWestLanes.multiplier, y + h + minimalEdgeDistance * slInfo.getMaxWestSouthLanes()));
              path.add(new YPoint(x + w + minimalEdgeDistance * slInfo.southEastLanes.multiplier, y + h + minimalEdgeDistance * slInfo.getMaxWestSouthLanes()));
              path.add(new YPoint(x + w + minimalEdgeDistance * slInfo.southEastLanes.multiplier, y + h - slInfo.southEastLanes.position * distEast));
              path.add(new YPoint(x + w, y + h - slInfo.southEastLanes.position * distEast));
              slInfo.southWestLanes.position += 1;
              slInfo.southWestLanes.multiplier++;
              slInfo.southLanes.multiplier++;
              slInfo.westLanes.multiplier++;
              slInfo.southEastLanes.multiplier++;
              slInfo.southEastLanes.position += 1;
              // Paths are built left to right; reversing keeps the first point at the source port
              // when the target is on the west.
              if (tpc.isAtWest()) {
                path.reverse();
              }
              graph.setPath(e, path);
            } else if (!spc.isAtEast() && !tpc.isAtEast()) {
              // South to west: bottom leg at southLanes depth, left leg at southWestLanes depth;
              // built from the bottom port and reversed when that is the target.
              if (spc.isAtWest() || tpc.isAtWest()) {
                // South to west.
                path.add(new YPoint(x + slInfo.southLanes.position * distWest, y + h));
                path.add(new YPoint(x + slInfo.southLanes.position * distWest, y + h + minimalEdgeDistance * slInfo.southLanes.multiplier));
                path.add(new YPoint(x - minimalEdgeDistance * slInfo.southWestLanes.multiplier, y + h + minimalEdgeDistance * slInfo.southLanes.multiplier));
                path.add(new YPoint(x - minimalEdgeDistance * slInfo.southWestLanes.multiplier, y + h - slInfo.southWestLanes.position * distSouth));
                path.add(new YPoint(x, y + h - slInfo.southWestLanes.position * distSouth));
                slInfo.southLanes.position += 1;
                slInfo.southLanes.multiplier++;
                slInfo.southWestLanes.position += 1;
                slInfo.southWestLanes.multiplier++;
                if (tpc.isAtSouth()) {
                  path.reverse();
                }
                graph.setPath(e, path);
              }
            } else {
              // South to east.
              path.add(new YPoint(x + w - slInfo.westLanes.position * distWest, y + h));
              // South to east: the bottom port is counted from the right corner via westLanes;
              // bottom leg at westLanes depth, right leg at southEastLanes depth; reversed when
              // the target is south.
              path.add(new YPoint(x + w - slInfo.westLanes.position * distWest, y + h + minimalEdgeDistance * slInfo.westLanes.multiplier));
              path.add(new YPoint(x + w + minimalEdgeDistance * slInfo.southEastLanes.multiplier, y + h + minimalEdgeDistance * slInfo.westLanes.multiplier));
              path.add(new YPoint(x + w + minimalEdgeDistance * slInfo.southEastLanes.multiplier, y + h - slInfo.southEastLanes.position * distEast));
              path.add(new YPoint(x + w, y + h - slInfo.southEastLanes.position * distEast));
              slInfo.westLanes.position += 1;
              slInfo.westLanes.multiplier++;
              slInfo.southEastLanes.position += 1;
              slInfo.southEastLanes.multiplier++;
              if (tpc.isAtSouth()) {
                path.reverse();
              }
              graph.setPath(e, path);
            }
          } else if (!spc.isAtEast() && !tpc.isAtEast()) {
            if (!spc.isAtWest() && !tpc.isAtWest()) {
              // Here one end is north and the other south. The path leaves the top at the
              // right-hand slot, passes outside every right-side lane, and comes back into the
              // bottom-right slot at westLanes depth; it raises all four groups it passes.
              if (spc.isAtSouth() || tpc.isAtSouth()) {
                // North to south, around the east side.
                path.add(new YPoint(x + w - slInfo.northEastLanes.position * distNorth, y));
                path.add(new YPoint(x + w - slInfo.northEastLanes.position * distNorth, y - minimalEdgeDistance * slInfo.northEastLanes.multiplier));
                path.add(new YPoint(x + w + minimalEdgeDistance * slInfo.getMaxEastSouthLanes(), y - minimalEdgeDistance * slInfo.northEastLanes.multiplier));
                path.add(new YPoint(x + w + minimalEdgeDistance * slInfo.getMaxEastSouthLanes(), y + h + minimalEdgeDistance * slInfo.westLanes.multiplier));
                path.add(new YPoint(x + w - slInfo.westLanes.position * distWest, y + h + minimalEdgeDistance * slInfo.westLanes.multiplier));
                path.add(new YPoint(x + w - slInfo.westLanes.position * distWest, y + h));
                slInfo.northEastLanes.position += 1;
                slInfo.northEastLanes.multiplier++;
                slInfo.southEastLanes.multiplier++;
                slInfo.eastLanes.multiplier++;
                slInfo.westLanes.multiplier++;
                slInfo.westLanes.position += 1;
                if (tpc.isAtNorth()) {
                  path.reverse();
                }
                graph.setPath(e, path);
              }
            } else {
              // North to west.
              path.add(new YPoint(x + slInfo.northLanes.position * distNorth, y));
              // North to west: top leg at northLanes depth, left leg at northWestLanes depth;
              // reversed when the target is north so the source comes first.
              path.add(new YPoint(x + slInfo.northLanes.position * distNorth, y - minimalEdgeDistance * slInfo.northLanes.multiplier));
              path.add(new YPoint(x - minimalEdgeDistance * slInfo.northWestLanes.multiplier, y - minimalEdgeDistance * slInfo.northLanes.multiplier));
              path.add(new YPoint(x - minimalEdgeDistance * slInfo.northWestLanes.multiplier, y + slInfo.northWestLanes.position * distSouth));
              path.add(new YPoint(x, y + slInfo.northWestLanes.position * distSouth));
              slInfo.northLanes.position += 1;
              slInfo.northLanes.multiplier++;
              slInfo.northWestLanes.position += 1;
              slInfo.northWestLanes.multiplier++;
              if (tpc.isAtNorth()) {
                path.reverse();
              }
              graph.setPath(e, path);
            }
          } else {
            // North to east.
            path.add(new YPoint(x + w - slInfo.northEastLanes.position * distNorth, y));
            // North to east: the top port is counted from the right corner via northEastLanes, the
            // right port from the top via eastLanes, each leg at its own group's depth.
            path.add(new YPoint(x + w - slInfo.northEastLanes.position * distNorth, y - minimalEdgeDistance * slInfo.northEastLanes.multiplier));
            path.add(new YPoint(x + w + minimalEdgeDistance * slInfo.eastLanes.multiplier, y - minimalEdgeDistance * slInfo.northEastLanes.multiplier));
            path.add(new YPoint(x + w + minimalEdgeDistance * slInfo.eastLanes.multiplier, y + slInfo.eastLanes.position * distEast));
            path.add(new YPoint(x + w, y + slInfo.eastLanes.position * distEast));
            slInfo.northEastLanes.position += 1;
            slInfo.northEastLanes.multiplier++;
            slInfo.eastLanes.position += 1;
            slInfo.eastLanes.multiplier++;
            if (tpc.isAtNorth()) {
              path.reverse();
            }
            graph.setPath(e, path);
          }
          ec.next();
        }
      }
      nc.next();
    }
  }

  /**
   * For each node list and the spacing at the same index, raises selfLoopSpaceAbove and
   * selfLoopSpaceBelow to the largest need among its nodes, d times lanes minus one; values only
   * grow. Example: d 20 and a top multiplier of 2 give 20 above. spacings must be at least as long
   * as sides.
   */
  void computeBorderSpacing(NodeList[] sides, BorderSpacing[] spacings) {
    for (int i = 0; i < sides.length; ++i) {
      NodeList lst = sides[i];
      BorderSpacing spacing = spacings[i];
      NodeCursor nc = lst.nodes();
      while (nc.ok()) {
        Node n = nc.node();
        if (hasSelfLoopInfo(n)) {
          SelfLoopInfo slInfo = getSelfLoopInfo(n);
          spacing.selfLoopSpaceAbove = Math.max(spacing.selfLoopSpaceAbove, minimalEdgeDistance * (slInfo.getMaxNorthLanes() - 1));
          spacing.selfLoopSpaceBelow = Math.max(spacing.selfLoopSpaceBelow, minimalEdgeDistance * (slInfo.getMaxWestSouthLanes() - 1));
        }
        nc.next();
      }
    }
  }

  /**
   * Uses the source constraint when it names a side. Otherwise it turns the target side to a
   * neighbouring one, making a corner loop: north gives west, west north, south east, east south;
   * with no usable target it gives north. Example: only a target constraint south yields source
   * east, routed bottom to right.
   */
  PortConstraint getSourcePortConstraint(Edge edge) {
    DataProvider pcdp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    PortConstraint pc = null;
    if (pcdp != null) {
      pc = (PortConstraint) pcdp.get(edge);
    }
    // Try target port constraint.
    if (pc == null || pc.isAtAnySide()) {
      pcdp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      if (pcdp == null) {
        return PortConstraint.create(PortConstraint.NORTH);
      } else {
        PortConstraint otherPc = (PortConstraint) pcdp.get(edge);
        if (otherPc == null || otherPc.isAtAnySide()) {
          return PortConstraint.create(PortConstraint.NORTH);
        } else {
          if (otherPc.isAtNorth()) {
            return PortConstraint.create(PortConstraint.WEST);
          }
          if (otherPc.isAtWest()) {
            return PortConstraint.create(PortConstraint.NORTH);
          }
          if (otherPc.isAtSouth()) {
            return PortConstraint.create(PortConstraint.EAST);
          }
          if (otherPc.isAtEast()) {
            return PortConstraint.create(PortConstraint.SOUTH);
          }
        }
      }
    }
    return pc;
  }

  /**
   * Mirrors getSourcePortConstraint with the same side mapping but defaults to west, so a loop
   * with no constraints gets north and west ends and runs around the top-left corner.
   */
  PortConstraint getTargetPortConstraint(Edge edge) {
    DataProvider pcdp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    PortConstraint pc = null;
    if (pcdp != null) {
      pc = (PortConstraint) pcdp.get(edge);
    }
    // Try source port constraint.
    if (pc == null || pc.isAtAnySide()) {
      pcdp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      if (pcdp == null) {
        return PortConstraint.create(PortConstraint.WEST);
      } else {
        PortConstraint otherPc = (PortConstraint) pcdp.get(edge);
        if (otherPc == null || otherPc.isAtAnySide()) {
          return PortConstraint.create(PortConstraint.WEST);
        } else {
          if (otherPc.isAtNorth()) {
            return PortConstraint.create(PortConstraint.WEST);
          }
          if (otherPc.isAtWest()) {
            return PortConstraint.create(PortConstraint.NORTH);
          }
          if (otherPc.isAtSouth()) {
            return PortConstraint.create(PortConstraint.EAST);
          }
          if (otherPc.isAtEast()) {
            return PortConstraint.create(PortConstraint.SOUTH);
          }
        }
      }
    }
    return pc;
  }

}
