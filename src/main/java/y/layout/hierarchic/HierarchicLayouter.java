package y.layout.hierarchic;

import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.PortConstraintKeys;
import y.util.D;

/**
 * A layouter for graphs with a hierarchical structure.
 * The nodes are assigned to layers by a {@link Layerer}, ordered within each
 * layer by a {@link LayerSequencer} and finally placed by a {@link Drawer}.
 */
public class HierarchicLayouter extends CanonicMultiStageLayouter
        implements PortConstraintKeys {

    /**
     * Layout style that places the nodes with a {@link PendularDrawer}.
     */
    public final static byte PENDULUM = 0;
    /**
     * Layout style that places the nodes with a {@link MedianLinearSegmentDrawer}.
     */
    public final static byte LINEAR_SEGMENTS = 1;
    /**
     * Layout style that places the nodes with a {@link PolylineDrawer}.
     */
    public final static byte POLYLINE = 2;
    /**
     * Layout style that places the nodes with a {@link TreeDrawer}.
     */
    public final static byte TREE = 3;

    /**
     * Routing style for polyline edges.
     */
    public final static byte ROUTE_POLYLINE = 0;

    /**
     * Routing style for orthogonal edges.
     */
    public final static byte ROUTE_ORTHOGONAL = 1;

    private byte routingStyle = ROUTE_POLYLINE;

    private long startTime;

    /**
     * Time budget in milliseconds, counted from the start of doLayoutCore. The default leaves the
     * sequencer practically unlimited.
     */
    private long maximalDuration = Integer.MAX_VALUE;
    private boolean removeFalseCrossings = true;
    /**
     * A bend counts as collinear when its horizontal offset from the line through its neighbours
     * is below this value. The int is compared against double coordinates.
     */
    private int bendReductionThreshold = 1;
    private double minimalLayerDistance = 60;
    private double minimalNodeDistance = 20;
    private double minimalEdgeDistance = 20;
    private double minimalMultiEdgeDistance = 20;
    private boolean usePorts = true;

    private Layerer layerer;
    private LayerSequencer layerSequencer;
    private Drawer drawer;


    public HierarchicLayouter() {
        super();
        setLayoutStyle(PENDULUM);
        setParallelEdgeLayouterEnabled(false);
        setSelfLoopLayouterEnabled(false);
        layerer = new TopologicalLayerer();
        layerSequencer = new ClassicLayerSequencer();
        // This replaces the PendularDrawer chosen by setLayoutStyle(PENDULUM) above, so a new
        // instance reports LINEAR_SEGMENTS from getLayoutStyle.
        drawer = new MedianLinearSegmentDrawer();
    }

    /**
     * Sets the edge routing style, either {@link #ROUTE_POLYLINE} or
     * {@link #ROUTE_ORTHOGONAL}.
     */
    public void setRoutingStyle(byte style) {
        this.routingStyle = style;
    }

    /**
     * @see #setRoutingStyle(byte)
     */
    public byte getRoutingStyle() {
        return routingStyle;
    }

    /**
     * Sets the layout style, which selects the drawer that assigns the coordinates.
     * Unknown values select the drawer of {@link #LINEAR_SEGMENTS}.
     * @param layoutStyle One of the following values:
     * <ul>
     *   <li>{@link #TREE}</li>
     *   <li>{@link #PENDULUM}</li>
     *   <li>{@link #LINEAR_SEGMENTS}</li>
     *   <li>{@link #POLYLINE}</li>
     * </ul>
     */
    public void setLayoutStyle(byte layoutStyle) {
        D.bug(this, "Set Layout style: " + layoutStyle);
        // Each call creates a fresh drawer that carries none of the distances set earlier.
        // doLayoutCore pushes all of them again before drawing.
        switch (layoutStyle) {
        case TREE: //3
            drawer = new TreeDrawer();
            break;
        case POLYLINE: //2
            drawer = new PolylineDrawer();
            break;
        case LINEAR_SEGMENTS: //1
            drawer = new MedianLinearSegmentDrawer();
            break;
        case PENDULUM: //0
            drawer = new PendularDrawer();
            break;
        default:
            drawer = new MedianLinearSegmentDrawer();
        }
    }

    /**
     * Returns the layout style matching the current drawer, or -1 if it matches none.
     * @see #setLayoutStyle(byte)
     */
    public byte getLayoutStyle() {
        // The first matching check wins, so a drawer deriving from several of these classes
        // reports the earliest one.
        if (drawer instanceof PolylineDrawer) {
            return POLYLINE;
        } else if (drawer instanceof MedianLinearSegmentDrawer) {
            return LINEAR_SEGMENTS;
        } else if (drawer instanceof TreeDrawer) {
            return TREE;
        } else if (drawer instanceof PendularDrawer) {
            return PENDULUM;
        }
        return -1;
    }

    /**
     * Sets the implementation that assigns the nodes of a graph to layers.
     */
    public void setLayerer(Layerer layerer) {
        this.layerer = layerer;
    }

    public Layerer getLayerer() {
        return layerer;
    }

    /**
     * Sets the implementation that calculates the ordering of the nodes within
     * each layer of a layered graph.
     */
    public void setLayerSequencer(LayerSequencer seq) {
        this.layerSequencer = seq;
    }

    public LayerSequencer getLayerSequencer() {
        return layerSequencer;
    }

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
        // Only node and layer distances are copied here; the edge distances reach the drawer in
        // doLayoutCore.
        this.drawer.setMinimalNodeDistance(minimalNodeDistance);
        this.drawer.setMinimalLayerDistance(minimalLayerDistance);
    }


    public boolean getUsePorts() {
        return usePorts;
    }


    /**
     * Specifies the minimal distance between
     * two nodes on the same layer. The default value is 20.
     */
    public void setMinimalNodeDistance(double minDist) {
        minimalNodeDistance = minDist;
        drawer.setMinimalNodeDistance(minDist);
    }

    /**
     * Returns the minimal distance between
     * two nodes on the same layer. The default value is 20.
     */
    public double getMinimalNodeDistance() {
        return minimalNodeDistance;
    }

    /**
     * Sets the minimal distance between edges.
     */
    public void setMinimalEdgeDistance(double minDist) {
        minimalEdgeDistance = minDist;
        drawer.setMinimalEdgeDistance(minDist);
    }

    /**
     * Returns the minimal distance between edges.
     */
    public double getMinimalEdgeDistance() {
        return minimalEdgeDistance;
    }

    /**
     * Specifies the minimal space between
     * two layers. The default value is 60.
     */
    public void setMinimalLayerDistance(double minDist) {
        minimalLayerDistance = minDist;
        drawer.setMinimalLayerDistance(minDist);
    }

    /**
     * Returns the minimal space between
     * two layers. The default value is 60.
     */
    public double getMinimalLayerDistance() {
        return minimalLayerDistance;
    }

    /**
     * Specifies whether the layer sequencer tries to remove false edge crossings.
     */
    public void setRemoveFalseCrossings(boolean value) {
        // This is only read when the layer sequencer is a ClassicLayerSequencer.
        removeFalseCrossings = value;
    }

    public boolean getRemoveFalseCrossings() {
        return removeFalseCrossings;
    }

    /**
     * Sets an (approximate) upper bound for the time (in milliseconds) that may be
     * spent by this algorithm.
     * The default value is Integer.MAX_VALUE.
     */
    public void setMaximalDuration(long value) {
        maximalDuration = value;
    }

    public long getMaximalDuration() {
        return maximalDuration;
    }


    /**
     * This threshold controls what a nearly collinear sequence of
     * edge path points means. It is used when removing almost collinear
     * bend points after the layout.
     * @see #removeAlmostCollinearPoints(y.layout.LayoutGraph)
     */
    public void setBendReductionThreshold(int value) {
        bendReductionThreshold = value;
    }

    /**
     * @see #setBendReductionThreshold(int)
     */
    public int getBendReductionThreshold() {
        return bendReductionThreshold;
    }

    public boolean canLayoutCore(LayoutGraph graph) {
        return true;
    }

    public void doLayoutCore(LayoutGraph g) {

        // Start of the time budget; getLayerSequence subtracts the time elapsed since this point.
        startTime = System.currentTimeMillis();
        //init && mapping
        LayoutTool.resetPaths(g);

        NodeMap layermap = g.createNodeMap();
        NodeMap nodetoedgemap = g.createNodeMap();
        EdgeMap isReversedMap = g.createEdgeMap();
        EdgeList reversedEdges = new EdgeList();
        EdgeLabelPlacer labelPlacer =
                new EdgeLabelPlacer(g, layermap, nodetoedgemap, isReversedMap);

        labelPlacer.setEnabled(true);


        LayoutContext context = new LayoutContext(g, layermap, nodetoedgemap, isReversedMap);
        context.setOrthogonalRouting(ROUTE_ORTHOGONAL == getRoutingStyle());
        context.setEdgeDistance(getMinimalEdgeDistance());

        // These are reapplied on every run because setLayoutStyle may have swapped in a drawer
        // without them.
        this.drawer.setMinimalNodeDistance(minimalNodeDistance);
        this.drawer.setMinimalLayerDistance(minimalLayerDistance);
        this.drawer.setMinimalEdgeDistance(minimalEdgeDistance);
        this.drawer.setMinimalMultiEdgeDistance(minimalMultiEdgeDistance);
        this.drawer.setDummyMap(nodetoedgemap);

        context.prepare();

        //layering
        int layers = layerer.assignNodeLayer(g, layermap, reversedEdges);

        context.updateEdges();
        // mark the edges reversed by the layerer
        for (EdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
            isReversedMap.setBool(ec.edge(), true);
        }
        // split edges that span more than one layer
        createDummyNodes(g, layermap, nodetoedgemap);

        // Long edges must be split before sequencing so that every layer contains their interior
        // points. createDummyNodes reads the layer indexes the layerer has just assigned.
        NodeList[] layers2 =
                getLayerSequence(g, layermap, context.computeLayer(layers));

        layers2 = context.finalizeLayers(labelPlacer.insertLayers(
                context.prepareLayers(layers2)));

        drawer.assignCoordinates(g, layers2, layermap);

        context.applyBends(context.computeBendPoints(layers2));

        labelPlacer.placeNodeLabels(context.getEdgeList());


        // Hidden edges are restored first, while nodetoedgemap is still alive, so their new paths
        // are simplified too. Reversal comes afterwards so the finished paths are flipped back to
        // the original edge direction.
        restoreHiddenEdges(g, nodetoedgemap);
        removeAlmostCollinearPoints(g);
        reverseEdges(g, reversedEdges);
        context.dispose();
        g.disposeEdgeMap(isReversedMap);
        g.disposeNodeMap(nodetoedgemap);
        g.disposeNodeMap(layermap);
    }

    protected NodeList[] getLayerSequence(LayoutGraph g, NodeMap layermap, int layers) {
        if (layerSequencer instanceof ClassicLayerSequencer) {
            ClassicLayerSequencer cls = (ClassicLayerSequencer) layerSequencer;
            cls.setRemoveFalseCrossings(removeFalseCrossings);
            // Example: with a limit of 1000 ms and 300 ms already spent, the sequencer gets 700.
            // If the budget is already used up, a zero or negative value is passed on unchanged.
            long diff = System.currentTimeMillis() - startTime;
            cls.setMaximalDuration(this.maximalDuration - diff);
        }
        return layerSequencer.getLayers(g, layermap, layers);
    }

    /**
     * Reverses the given edges together with their paths and end points.
     */
    private void reverseEdges(LayoutGraph g, EdgeList edgesToReverse) {
        for (EdgeCursor ec = edgesToReverse.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Both end points are read before reversing. They swap roles, and the point list is
            // reversed, so the drawn geometry stays the same while the edge direction changes.
            YPoint sourcePoint = g.getSourcePointAbs(e);
            YPoint targetPoint = g.getTargetPointAbs(e);
            g.reverseEdge(e);
            g.setPoints(e, g.getPoints(e).createReverse());
            g.setTargetPointAbs(e, sourcePoint);
            g.setSourcePointAbs(e, targetPoint);
        }
    }

    /**
     * Unhides the edges that were replaced by dummy node chains, gives them the
     * path of their chain and removes the dummy nodes.
     */
    private void restoreHiddenEdges(LayoutGraph g, NodeMap edgemap) {
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            Edge hiddenEdge = (Edge) edgemap.get(node);
            // Only dummies whose edge is still hidden are handled. After unhide the check fails,
            // so each original edge is restored once, from whichever of its dummies is met first.
            if (hiddenEdge != null && !g.contains(hiddenEdge)) {
                // This walks back to the first dummy of the chain, whose predecessor is the real
                // source. It relies on each dummy having exactly one incoming edge.
                while (true) {
                    Node source = node.inEdges().edge().source();
                    if (edgemap.get(source) == null) {
                        break;
                    } else {
                        node = source;
                    }
                }
                g.unhide(hiddenEdge);

                Edge edge = node.firstInEdge();
                g.getLayout(edge);
                YList path = new YList();
                // Follows the chain forward, joining the source point, bends and target point of
                // each segment. It stops at the segment ending at the real target, which is
                // appended after the loop.
                while (edgemap.get(edge.target()) != null) {
                    // the target point is only added if it differs from the source point
                    YPoint sourcePoint = g.getSourcePointAbs(edge);
                    path.add(sourcePoint);
                    path.splice(g.getPointList(edge));
                    YPoint targetPoint = g.getTargetPointAbs(edge);
                    if (!targetPoint.equals(sourcePoint)) {
                        path.add(targetPoint);
                    }
                    edge = edge.target().firstOutEdge();
                    g.getLayout(edge);
                }
                YPoint sourcePoint = g.getSourcePointAbs(edge);
                path.add(sourcePoint);
                path.splice(g.getPointList(edge));
                YPoint targetPoint = g.getTargetPointAbs(edge);
                if (!targetPoint.equals(sourcePoint)) {
                    path.add(targetPoint);
                }
                g.setPath(hiddenEdge, path);
            }
        }
        // Removing the dummies also removes the chain edges; the restored edge keeps the joined
        // path.
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            if (edgemap.get(nc.node()) != null) {
                g.removeNode(nc.node());
            }
        }
    }

    /**
     * This method eliminates those path points that are inessential.
     * A bend point is removed if it lies almost on the line between the
     * previous kept point and the following point, measured horizontally
     * against the bend reduction threshold.
     */
    private void removeAlmostCollinearPoints(LayoutGraph g) {
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            YPointPath path = g.getPath(e);
            // The path includes both end points while v holds only the bends. The first and last
            // path points never become p_ref, so only bends are removed.
            Vector v = g.getPoints(e).toVector();
            if (path.length() > 0) {
                YCursor pc = path.cursor();
                YPoint p_ref = (YPoint) pc.current();
                pc.next();
                double rx = p_ref.getX();
                double ry = p_ref.getY();
                if (pc.ok()) {
                    p_ref = (YPoint) pc.current();
                    double nx = p_ref.getX();
                    double ny = p_ref.getY();
                    pc.next();
                    while (pc.ok()) {
                        YPoint n = (YPoint) pc.current();
                        double gx = n.getX();
                        double gy = n.getY();
                        // This is the x of the line from (rx,ry) to (gx,gy) at height ny. Example:
                        // ref (0,0), next (10,100), bend at y=50 gives 5; a bend at x=5.4 is
                        // removed with threshold 1. When ry equals gy the result is infinite or
                        // NaN, the test is false, and the bend is kept.
                        double projx = (rx - gx) * (ny - gy) / (ry - gy) + gx;
                        if (Math.abs(projx - nx) < bendReductionThreshold) {
                            v.remove(p_ref);
                        } else {
                            // the point is kept and becomes the new reference
                            rx = nx;
                            ry = ny;
                        }
                        // The current point becomes the next candidate for removal.
                        p_ref = n;
                        nx = gx;
                        ny = gy;
                        pc.next();
                    }
                }
            }
            g.setPoints(e, new YPointPath(v));
        }
    }


    /**
     * Replaces every edge that spans more than one layer by a chain of dummy
     * nodes, one on each layer in between, and hides the original edge.
     * Each dummy node is mapped to its original edge.
     */
    private void createDummyNodes(LayoutGraph g, NodeMap layerPerNode,
                                  NodeMap nodetoedgemap) {
        EdgeCursor ec = g.getEdgeList().edges();
        for (ec.toLast(); ec.ok(); ec.prev()) {
            Node source = ec.edge().source();
            Node target = ec.edge().target();
            int delta =
                    layerPerNode.getInt(target) - layerPerNode.getInt(source);
            // Example: source on layer 2 and target on layer 5 gives delta 3, which creates
            // dummies on layers 3 and 4 joined by three edges. Edges with delta of 1 or less are
            // left untouched.
            if (delta > 1) {
                Node current = null;
                Node dummy = source;
                while (delta > 1) {
                    current = g.createNode();
                    // Dummies get a minimal size and a placeholder position; the drawer assigns
                    // their real coordinates.
                    g.setSize(current, 1.0, 1.0);
                    g.setLocation(current, YPoint.ORIGIN);
                    g.createEdge(dummy, current);
                    // compute the layer index and assign
                    layerPerNode.setInt(current,
                            layerPerNode.getInt(dummy) + 1);

                    // store the original edge information
                    // that will be needed to restore the
                    // graph later
                    nodetoedgemap.set(current, ec.edge());
                    dummy = current;
                    delta--;
                }
                // current is not null here, because delta > 1 guarantees at least one pass of the
                // loop.
                g.createEdge(current, target);
                // The edge is hidden rather than removed so that restoreHiddenEdges can unhide it
                // and give it the chain's path.
                g.hide(ec.edge());
            }
        }
    }
}
