/*
 * Shares the state of one hierarchic layout run between its phases: the layer lists, a
 * BorderSpacing per layer, the layer of every node, the layer bounds and the room to keep below
 * each layer. Self loops and same-layer edges are delegated to SelfLoopSupport and SameLayerEdges.
 * The flags edgeInfoBuilt and bordersPrepared record which of their setups ran, so later phases
 * and dispose touch only those. computeBendPoints assigns ports, moves nodes and returns the
 * bends, which applyBends then writes into the edge layouts, so the two must run in that order on
 * the same layers.
 */
package y.layout.hierarchic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.router.ChannelRouter;
import y.util.DataProviders;

/**
 * The parts of a hierarchic layout run around layering, sequencing and drawing, driven by
 * HierarchicLayouter in this order: prepare (self loops are hidden), updateEdges (same-layer edges
 * are hidden), computeLayer (helper nodes pull the ends of same-layer edges together during
 * sequencing), prepareLayers (the helpers go, same-layer edges are classified), finalizeLayers
 * (drawers reserve room for self loops), computeBendPoints (ports, port constraints, channels,
 * layers moved apart where the routes need room) and applyBends (paths are set, hidden edges come
 * back), then dispose.
 */
class LayoutContext {

  private final LayoutGraph graph;
  /**
   * Layer index per node; finalizeLayers rewrites it when it drops empty layers.
   */
  private final NodeMap layerMap;
  /**
   * Holds, for a dummy node, the edge it was made for, and null for a real node.
   */
  private final NodeMap dummyMap;
  /**
   * Whether an edge of the input graph was reversed, read to swap source and target port
   * constraints.
   */
  private final EdgeMap reversedMap;
  private boolean orthogonalRouting;
  private double edgeDistance = 20;

  private SelfLoopSupport selfLoopSupport;
  private SameLayerEdges sameLayerEdges;
  /**
   * True only when prepareLayers found same-layer edges; the later channel routing, port
   * placement, restoring and disposal of that edge info run only when it is set.
   */
  private boolean edgeInfoBuilt;
  /**
   * Set once finalizeLayers has prepared node borders for self loops, so dispose undoes that only
   * then.
   */
  private boolean bordersPrepared;

  private NodeList[] layers;
  private BorderSpacing[] spacings;
  /**
   * Position in the current layers array per node index, built in computeBendPoints; nodes outside
   * every layer keep 0.
   */
  private int[] layerOf;
  private double[] layerTop;
  /**
   * Lowest top and highest bottom border of the nodes of each layer, shifted together with the
   * layer.
   */
  private double[] layerBottom;
  /**
   * Room kept free under each layer for self-loop lanes and south detours.
   */
  private double[] roomBelow;

  LayoutContext(LayoutGraph graph, NodeMap layerMap, NodeMap dummyMap, EdgeMap reversedMap) {
    this.graph = graph;
    this.layerMap = layerMap;
    this.dummyMap = dummyMap;
    this.reversedMap = reversedMap;
  }

  void setOrthogonalRouting(boolean orthogonal) {
    this.orthogonalRouting = orthogonal;
  }

  /**
   * The distance kept between parallel edge segments and the depth of self-loop lanes.
   */
  void setEdgeDistance(double distance) {
    this.edgeDistance = distance;
  }

  void prepare() {
    selfLoopSupport = new SelfLoopSupport(graph);
    selfLoopSupport.setMinimalEdgeDistance(edgeDistance);
    // Self loops are out of the graph from here until applyBends brings them back.
    selfLoopSupport.hideSelfLoops();
    sameLayerEdges = new SameLayerEdges(graph, layerMap, dummyMap, reversedMap);
    sameLayerEdges.setSpacing(edgeDistance);
  }

  void updateEdges() {
    sameLayerEdges.extractFlatEdges();
  }

  /**
   * The number of layers the sequencer works on: the same-layer helpers may add one above and
   * one below. It is at least one, as the sequencer always fills layer 0.
   */
  int computeLayer(int layerCount) {
    return Math.max(1, sameLayerEdges.insertDummyNodes(layerCount));
  }

  NodeList[] prepareLayers(NodeList[] layers) {
    // The helper nodes are removed first, so the edge info is built from the layers without them.
    NodeList[] result = sameLayerEdges.buildEdgeInfo(sameLayerEdges.removeDummyNodes(layers));
    edgeInfoBuilt = sameLayerEdges.hasFlatEdges();
    return result;
  }

  /**
   * Drops the empty layers (a layer of split points stays empty where no edge leaves the layer
   * above it), renumbering the rest, and lets the drawers reserve room for self loops.
   */
  NodeList[] finalizeLayers(NodeList[] layers) {
    // Compacts the array in place: layers A, empty, B become A, B, and the nodes of B are written
    // to layer 1 in layerMap.
    int count = 0;
    for (int i = 0; i < layers.length; i++) {
      if (!layers[i].isEmpty()) {
        layers[count] = layers[i];
        for (NodeCursor nc = layers[count].nodes(); nc.ok(); nc.next()) {
          layerMap.setInt(nc.node(), count);
        }
        count++;
      }
    }
    if (count < layers.length) {
      NodeList[] kept = new NodeList[count];
      System.arraycopy(layers, 0, kept, 0, count);
      layers = kept;
    }
    this.layers = layers;
    if (selfLoopSupport.isActive()) {
      // the lanes are counted on the current boxes; the loops are routed again in applyBends
      selfLoopSupport.constructSelfLoopInfo();
      selfLoopSupport.prepareNodeBorders();
      bordersPrepared = true;
    }
    return layers;
  }

  /**
   * The same-layer edges, whose labels go along their horizontal segments.
   */
  EdgeList getEdgeList() {
    // A missing list becomes an empty one, so callers never get null from here.
    EdgeList flat = sameLayerEdges.getSameLayerEdges();
    return flat != null ? flat : new EdgeList();
  }

  /**
   * Assigns the ports, moves the layers apart where self loops, port detours and channels need
   * room, and returns the bends of every edge between two layers as a map from edge to a YList of
   * YPoints.
   */
  Object computeBendPoints(NodeList[] layers) {
    this.layers = layers;
    int n = layers.length;
    layerOf = new int[graph.nodeCount()];
    for (int i = 0; i < n; i++) {
      for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
        layerOf[nc.node().index()] = i;
      }
    }

    // Ports are assigned first. The next steps override the top and bottom ports of nodes with
    // self loops or channel edges, then the side ports of neighbouring same-layer edges.
    // alignDummies then reads the final source ports.
    PortAssignment.assignPorts(graph, layers, DataProviders.createConstantDataProvider(null));
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      arrangeTopAndBottomPorts(nc.node());
    }
    placeNeighbourFlatPorts();
    if (orthogonalRouting) {
      alignDummies();
    }

    // the sides that port constraints ask for where they differ from the natural ones
    byte[] upperSide = new byte[graph.edgeCount()];
    byte[] lowerSide = new byte[graph.edgeCount()];
    boolean[] detourAbove = new boolean[n];
    boolean[] detourBelow = new boolean[n];
    DataProvider spc = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    DataProvider tpc = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge orig = originalEdge(e);
      boolean reversed = reversedMap.getBool(orig);
      // Only ends at real nodes carry constraints, looked up on the input edge; if that edge was
      // reversed, its target constraint belongs to the source end of e. South is the natural side
      // of an upper end and needs no record.
      if (dummyMap.get(e.source()) == null) {
        PortConstraint pc = constraint(reversed ? tpc : spc, orig);
        if (pc != null && (pc.isAtNorth() || pc.isAtEast() || pc.isAtWest())) {
          upperSide[e.index()] = pc.getSide();
          // A north port on any node of a layer makes the whole layer reserve detour room above
          // it.
          detourAbove[layerOf[e.source().index()]] |= pc.isAtNorth();
        }
      }
      if (dummyMap.get(e.target()) == null) {
        PortConstraint pc = constraint(reversed ? spc : tpc, orig);
        if (pc != null && (pc.isAtSouth() || pc.isAtEast() || pc.isAtWest())) {
          lowerSide[e.index()] = pc.getSide();
          detourBelow[layerOf[e.target().index()]] |= pc.isAtSouth();
        }
      }
    }

    // An edge distance of 20 gives a detour of 10 around a node.
    double detour = edgeDistance / 2;
    spacings = new BorderSpacing[n];
    for (int i = 0; i < n; i++) {
      spacings[i] = new BorderSpacing();
      spacings[i].gap = edgeDistance;
    }
    if (selfLoopSupport.isActive()) {
      selfLoopSupport.computeBorderSpacing(layers, spacings);
    }
    roomBelow = new double[n];
    double[] roomAbove = new double[n];
    for (int i = 0; i < n; i++) {
      // Self loops and detours share the same room, so the larger is taken: loops needing 15 and a
      // detour of 10 give 15.
      spacings[i].bottom = Math.max(spacings[i].selfLoopSpaceAbove, detourAbove[i] ? detour : 0);
      roomBelow[i] = Math.max(spacings[i].selfLoopSpaceBelow, detourBelow[i] ? detour : 0);
    }
    // Runs after the spacings exist, since it also writes their top.
    computeLayerBounds();
    if (edgeInfoBuilt) {
      sameLayerEdges.routeChannels(layers, spacings);
    }
    // A channel adds its clearance and height: bottom 10, gap 20 and channel 30 give 60 above the
    // layer.
    for (int i = 0; i < n; i++) {
      roomAbove[i] = spacings[i].bottom;
      if (spacings[i].channelSpacing > 0) {
        roomAbove[i] += spacings[i].gap + spacings[i].channelSpacing;
      }
    }

    // orthogonal routing: the horizontal segments between two layers get sub-channels
    int[] rank = new int[graph.edgeCount()];
    int[] subChannels = new int[n];
    if (orthogonalRouting) {
      // The router works on an abstract channel from y 0 to 100; only the sub-channel count and
      // each edge's rank are read back, and the real heights come later.
      ChannelRouter router = new ChannelRouter(0, 100);
      for (int i = 0; i + 1 < n; i++) {
        router.setChannel(0, 100, ChannelRouter.ROUTE_HORIZONTAL);
        for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
          for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            double from = exitX(e, upperSide[e.index()], detour);
            double to = entryX(e, lowerSide[e.index()], from, detour);
            // Only edges into the very next layer that change x need a horizontal segment;
            // vertical ones take no sub-channel.
            if (layerOf[e.target().index()] == i + 1 && from != to) {
              router.addSegment(e, new YPoint(from, 0), new YPoint(to, 100));
            }
          }
        }
        router.route();
        subChannels[i] = router.getSubChannelCount();
        for (Iterator it = router.segmentKeys(); it.hasNext();) {
          Edge e = (Edge) it.next();
          rank[e.index()] = router.getSubChannelRank(e);
        }
      }
    }

    // move the layers apart where the room between them is too small
    double shift = 0;
    int prev = -1;
    // The shift grows and never shrinks, so every layer below a moved one moves at least as far.
    for (int i = 0; i < n; i++) {
      // Empty layers have no real bounds (see computeLayerBounds) and are passed over.
      if (layers[i].isEmpty()) {
        continue;
      }
      if (prev >= 0) {
        double need = roomBelow[prev] + roomAbove[i];
        // Sub-channels lie only between layer i and i + 1, so they count just when the previous
        // non-empty layer is directly above. Example: room below 10, room above 60 and two
        // sub-channels at edge distance 20 need 130; with 100 available the shift grows by 30.
        if (prev == i - 1 && subChannels[prev] > 0) {
          need += (subChannels[prev] + 1) * edgeDistance;
        }
        double have = layerTop[i] + shift - layerBottom[prev];
        if (have < need) {
          shift += need - have;
        }
      }
      if (shift > 0) {
        for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
          Node v = nc.node();
          graph.setLocation(v, new YPoint(graph.getX(v), graph.getY(v) + shift));
        }
        layerTop[i] += shift;
        layerBottom[i] += shift;
      }
      // The top is refreshed here so the channel routes added in applyBends use the moved layer.
      spacings[i].top = layerTop[i];
      prev = i;
    }

    Map bends = new HashMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      YList points = new YList();
      int upper = layerOf[e.source().index()];
      int lower = layerOf[e.target().index()];
      // Both ends are routed for every edge, and constrained ends also move their port here, not
      // in applyBends.
      double from = routeUpperEnd(e, upperSide[e.index()], detour, points);
      YList tail = new YList();
      double to = routeLowerEnd(e, lowerSide[e.index()], from, detour, tail);
      if (orthogonalRouting && lower == upper + 1 && from != to) {
        // the sub-channels share the free room between the layers evenly
        double start = layerBottom[upper] + roomBelow[upper];
        double room = layerTop[lower] - roomAbove[lower] - start;
        // Example: start 100, room 60 and two sub-channels put rank 0 at 120 and rank 1 at 140.
        double y = start + room * (rank[e.index()] + 1) / (subChannels[upper] + 1);
        points.add(new YPoint(from, y));
        points.add(new YPoint(to, y));
      }
      points.splice(tail);
      // Edges without bends stay out of the map, and applyBends leaves their points as they are.
      if (!points.isEmpty()) {
        bends.put(e, points);
      }
    }
    return bends;
  }

  /**
   * Sets the computed bends, routes the same-layer edges through their channels, removes the
   * label helper nodes and brings back the self loops, routed around their nodes.
   */
  void applyBends(Object bendMap) {
    Map bends = (Map) bendMap;
    for (Iterator it = bends.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      EdgeLayout el = graph.getLayout((Edge) entry.getKey());
      el.clearPoints();
      for (YCursor c = ((YList) entry.getValue()).cursor(); c.ok(); c.next()) {
        YPoint p = (YPoint) c.current();
        el.addPoint(p.getX(), p.getY());
      }
    }
    if (edgeInfoBuilt) {
      sameLayerEdges.restoreFlatEdges();
      sameLayerEdges.addFlatEdgePoints(layers, spacings);
      for (int i = 0; i < layers.length; i++) {
        // The successor is saved first because removeCell unlinks c.
        for (ListCell c = layers[i].firstCell(); c != null;) {
          ListCell next = c.succ();
          Node v = (Node) c.getInfo();
          // Label nodes go only after the same-layer edges got their points.
          if (sameLayerEdges.isLabelNode(v)) {
            layers[i].removeCell(c);
            graph.removeNode(v);
          }
          c = next;
        }
      }
    }
    if (selfLoopSupport.isActive()) {
      // Self loops return last and are routed around the nodes in their final places.
      selfLoopSupport.unhideSelfLoops();
      selfLoopSupport.routeSelfLoops();
    }
  }

  void dispose() {
    // Each teardown runs only if its setup ran; SelfLoopSupport itself is always disposed.
    if (edgeInfoBuilt) {
      sameLayerEdges.disposeMaps();
    }
    if (bordersPrepared) {
      selfLoopSupport.unprepareNodeBorders();
    }
    selfLoopSupport.dispose();
    layerOf = null;
    spacings = null;
  }

  /**
   * The edge of the input graph that e stands for: the edge a dummy end was made for, or e.
   */
  private Edge originalEdge(Edge e) {
    Object orig = dummyMap.get(e.source());
    // A dummy at the source wins over one at the target.
    if (orig == null) {
      orig = dummyMap.get(e.target());
    }
    return orig != null ? (Edge) orig : e;
  }

  private static PortConstraint constraint(DataProvider dp, Edge e) {
    // No provider means no constraint for any edge.
    return dp != null ? (PortConstraint) dp.get(e) : null;
  }

  private void computeLayerBounds() {
    int n = layers.length;
    layerTop = new double[n];
    layerBottom = new double[n];
    for (int i = 0; i < n; i++) {
      // An empty layer keeps top MAX_VALUE and bottom -MAX_VALUE.
      double top = Double.MAX_VALUE;
      double bottom = -Double.MAX_VALUE;
      for (NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        top = Math.min(top, graph.getY(v));
        bottom = Math.max(bottom, graph.getY(v) + graph.getHeight(v));
      }
      layerTop[i] = top;
      layerBottom[i] = bottom;
      spacings[i].top = top;
    }
  }

  /**
   * Spreads the ends on the top and bottom side of a node that has self loops or same-layer edges
   * routed in the channel: self-loop lanes keep the corners, the other edges share the middle.
   * Channel edges take the top side next to the incoming edges, the ones to the left on the left,
   * nested so that they do not cross.
   */
  private void arrangeTopAndBottomPorts(Node v) {
    SelfLoopSupport.SelfLoopInfo loops = selfLoopSupport.hasSelfLoopInfo(v) ? selfLoopSupport.getSelfLoopInfo(v) : null;
    SameLayerEdges.NodeEdgeInfo flat = edgeInfoBuilt ? sameLayerEdges.getNodeInfo(v) : null;
    // Nodes with no self loops and no channel edges keep the ports from PortAssignment.
    if (loops == null && (flat == null || flat.upperEdges.size() + flat.lowerEdges.size() == 0)) {
      return;
    }
    YList top = new YList();
    // Order on the top side is the lower channel edges reversed, then the incoming edges, then the
    // upper channel edges reversed; lower e1, e2, in a, b and upper f1, f2 give e2, e1, a, b, f2,
    // f1.
    if (flat != null) {
      for (EdgeCursor ec = flat.lowerEdges.edges(); ec.ok(); ec.next()) {
        top.addFirst(ec.edge());
      }
    }
    for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
      top.add(ec.edge());
    }
    if (flat != null) {
      YList right = new YList();
      for (EdgeCursor ec = flat.upperEdges.edges(); ec.ok(); ec.next()) {
        right.addFirst(ec.edge());
      }
      top.splice(right);
    }
    YList bottom = new YList();
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      bottom.add(ec.edge());
    }
    // Lane counts reserve slots at the ends of the top and bottom side; the edges take the slots
    // between them.
    int topLeft = loops != null ? loops.northLanes.size() : 0;
    int topRight = loops != null ? loops.northEastLanes.size() : 0;
    int bottomLeft = loops != null ? loops.southLanes.size() : 0;
    int bottomRight = loops != null ? loops.westLanes.size() : 0;
    int west = flat != null ? flat.backwardEdges.size() : 0;
    int east = flat != null ? flat.forwardEdges.size() : 0;
    selfLoopSupport.setCenterEdgeCounts(v, top.size(), bottom.size(), west, east);

    double x = graph.getX(v);
    double w = graph.getWidth(v);
    // Each slot is step wide and an edge sits at its middle: width 60 with 1 + 3 + 2 slots gives
    // step 10, so the first edge lies at x + 15.
    double step = w / (topLeft + top.size() + topRight);
    int k = topLeft;
    for (YCursor c = top.cursor(); c.ok(); c.next(), k++) {
      Edge e = (Edge) c.current();
      YPoint p = new YPoint(x + (k + 0.5) * step, graph.getY(v));
      // The top list holds both in-edges and channel edges, so v may be either end.
      if (e.source() == v) {
        graph.setSourcePointAbs(e, p);
      } else {
        graph.setTargetPointAbs(e, p);
      }
    }
    step = w / (bottomLeft + bottom.size() + bottomRight);
    k = bottomLeft;
    for (YCursor c = bottom.cursor(); c.ok(); c.next(), k++) {
      graph.setSourcePointAbs((Edge) c.current(), new YPoint(x + (k + 0.5) * step, graph.getY(v) + graph.getHeight(v)));
    }
  }

  /**
   * Moves each dummy node, top down, right below the port it hangs from where its neighbours in
   * the layer leave room, so that long edges run straight instead of jogging a little per layer.
   */
  private void alignDummies() {
    // Starts at layer 1; going top down, a dummy is placed after the one above it.
    for (int i = 1; i < layers.length; i++) {
      Node[] row = (Node[]) layers[i].toArray(new Node[layers[i].size()]);
      for (int j = 0; j < row.length; j++) {
        Node d = row[j];
        if (dummyMap.get(d) == null || d.inDegree() != 1) {
          continue;
        }
        Edge in = d.firstInEdge();
        // Shifts the dummy by the gap between the two ends of its in-edge: a dummy at 100 with its
        // target point at 105 and source point at 120 gets x = 115.
        double x = graph.getX(d) + graph.getSourcePointAbs(in).getX() - graph.getTargetPointAbs(in).getX();
        double low = j > 0 ? graph.getX(row[j - 1]) + graph.getWidth(row[j - 1]) + edgeDistance : x;
        double high = j + 1 < row.length ? graph.getX(row[j + 1]) - edgeDistance - graph.getWidth(d) : x;
        // The dummy moves only if it keeps the edge distance to both neighbours, measured at their
        // current places; otherwise it stays.
        if (x >= low && x <= high) {
          graph.setLocation(d, new YPoint(x, graph.getY(d)));
        }
      }
    }
  }

  /**
   * Same-layer edges between neighbours in a layer run straight from the side of one node to the
   * facing side of the other, spread over the height both nodes share.
   */
  private void placeNeighbourFlatPorts() {
    if (!edgeInfoBuilt) {
      return;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      SameLayerEdges.NodeEdgeInfo info = sameLayerEdges.getNodeInfo(v);
      if (info == null) {
        continue;
      }
      int m = info.forwardEdges.size();
      int k = 0;
      for (EdgeCursor ec = info.forwardEdges.edges(); ec.ok(); ec.next(), k++) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        double low = Math.max(graph.getY(v), graph.getY(w));
        double high = Math.min(graph.getY(v) + graph.getHeight(v), graph.getY(w) + graph.getHeight(w));
        // The edges share the height both nodes overlap: spans 0..40 and 10..60 give 10..40, and
        // two edges run at 20 and 30.
        double y = low + (k + 1) * (high - low) / (m + 1);
        YPoint left = new YPoint(graph.getX(v) + graph.getWidth(v), y);
        YPoint right = new YPoint(graph.getX(w), y);
        // The end at v is on v's right side and the end at w on w's left, whichever node is the
        // source.
        if (e.source() == v) {
          graph.setSourcePointAbs(e, left);
          graph.setTargetPointAbs(e, right);
        } else {
          graph.setSourcePointAbs(e, right);
          graph.setTargetPointAbs(e, left);
        }
      }
    }
  }

  /**
   * The x where the edge leaves the room of its upper node downwards.
   */
  private double exitX(Edge e, byte side, double detour) {
    Node u = e.source();
    if (side == PortConstraint.EAST) {
      return graph.getX(u) + graph.getWidth(u) + detour;
    } else if (side == PortConstraint.WEST) {
      return graph.getX(u) - detour;
    } else if (side == PortConstraint.NORTH) {
      // A north end turns to the side its target point lies on, taking the right side when that
      // point is at or past the center.
      return graph.getTargetPointAbs(e).getX() >= graph.getCenterX(u)
          ? graph.getX(u) + graph.getWidth(u) + detour : graph.getX(u) - detour;
    }
    // Without a side constraint the edge drops straight from its current source point.
    return graph.getSourcePointAbs(e).getX();
  }

  /**
   * The x where the edge enters the room of its lower node from above.
   */
  private double entryX(Edge e, byte side, double from, double detour) {
    Node v = e.target();
    if (side == PortConstraint.EAST) {
      return graph.getX(v) + graph.getWidth(v) + detour;
    } else if (side == PortConstraint.WEST) {
      return graph.getX(v) - detour;
    } else if (side == PortConstraint.SOUTH) {
      // A south end turns to the side the edge comes down on, compared with the node's center.
      return from >= graph.getCenterX(v) ? graph.getX(v) + graph.getWidth(v) + detour : graph.getX(v) - detour;
    }
    return graph.getTargetPointAbs(e).getX();
  }

  /**
   * Moves the source port to the constrained side and adds the bends that lead from there around
   * the node; returns the x where the edge continues downwards.
   */
  private double routeUpperEnd(Edge e, byte side, double detour, YList points) {
    double exit = exitX(e, side, detour);
    if (side == PortConstraint.ANY_SIDE) {
      return exit;
    }
    Node u = e.source();
    if (side == PortConstraint.NORTH) {
      double x = graph.getSourcePointAbs(e).getX();
      double y = graph.getY(u) - detour;
      // A north port sits on the top border; the edge climbs by detour, then runs sideways to the
      // exit column.
      graph.setSourcePointAbs(e, new YPoint(x, graph.getY(u)));
      points.add(new YPoint(x, y));
      points.add(new YPoint(exit, y));
    } else {
      // East and west ports sit at the middle of their side and lead straight out to the exit
      // column.
      double y = graph.getCenterY(u);
      graph.setSourcePointAbs(e, new YPoint(side == PortConstraint.EAST ? graph.getX(u) + graph.getWidth(u) : graph.getX(u), y));
      points.add(new YPoint(exit, y));
    }
    if (!orthogonalRouting) {
      // Without orthogonal routing, one more bend just below the layer keeps the slanted part out
      // of the layer's room.
      points.add(new YPoint(exit, layerBottom[layerOf[u.index()]] + detour));
    }
    return exit;
  }

  /**
   * Moves the target port to the constrained side and collects the bends that lead there from
   * above; returns the x where the edge comes down.
   */
  private double routeLowerEnd(Edge e, byte side, double from, double detour, YList points) {
    double entry = entryX(e, side, from, detour);
    if (side == PortConstraint.ANY_SIDE) {
      return entry;
    }
    Node v = e.target();
    if (!orthogonalRouting) {
      // This bend comes first so the points run from top to bottom along the edge.
      points.add(new YPoint(entry, layerTop[layerOf[v.index()]] - detour));
    }
    if (side == PortConstraint.SOUTH) {
      double x = graph.getTargetPointAbs(e).getX();
      double y = graph.getY(v) + graph.getHeight(v) + detour;
      graph.setTargetPointAbs(e, new YPoint(x, graph.getY(v) + graph.getHeight(v)));
      points.add(new YPoint(entry, y));
      points.add(new YPoint(x, y));
    } else {
      double y = graph.getCenterY(v);
      graph.setTargetPointAbs(e, new YPoint(side == PortConstraint.EAST ? graph.getX(v) + graph.getWidth(v) : graph.getX(v), y));
      points.add(new YPoint(entry, y));
    }
    return entry;
  }
}
