package y.view;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import y.anim.AnimationCommand;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLayout;
import y.layout.GraphLayout;
import y.layout.NodeLabelLayout;
import y.layout.NodeLayout;
import y.util.D;

/**
 * Performs a linear transformation of the node coordinates
 * based on a new graph layout.
 * This allows to morph between two graph representations, e.g. after
 * an automatic graph layout.
 * @see y.layout.GraphLayout
 */
public class LayoutMorpher extends AnimationCommand {
    /**
     * The graph is read from the view once, here; the morph keeps working on that graph even if
     * the view later shows another one.
     */
    Graph2D graph;
    GraphLayout layout;
    YList addedBends; //contains the surplus bends that are removed when the animation ends
    YList pendingBends;
    //offsets between current graph and future graph for every node
    double[] nodeOffsetX;
    double[] nodeOffsetY;
    //offsets between current graph and future graph for every bend
    double[][] edgeBendOffsetX;
    double[][] edgeBendOffsetY;
    //a node that should be focused by the animation
    Node focusNode;
    //amount by which the viewPort coordinates of the view will change
    Point2D centerShift;
    /**
     * Change of zoom per frame; set only when smoothViewTransform is on.
     */
    double zoomStep;
    Graph2DView view;
    boolean smoothViewTransform = false;

    /**
     * Creates a LayoutMorpher that morphs between the
     * graph currently visible in {@link Graph2DView#getGraph2D} and
     * the given graph layout.
     * This will apply the morphing through node and edge position as well as
     * label position changes.
     */
    public LayoutMorpher(final Graph2DView view, final GraphLayout layout) {
        super(view);
        this.graph = view.getGraph2D();
        this.view = view;
        this.layout = layout;
        // getAnimationLength() is the divisor of every per-frame step, so it must stay nonzero.
        setAnimationLength(25);
        setPreferredDuration(1000);
    }

    /**
      * Registers a node as focus node,
      * meaning that the animation will move the view's
      * center towards the center of the node in the
      * new layout.
      */
    public void setFocusNode(Node focusNode) {
        this.focusNode = focusNode;
    }

    /**
     * Indicates whether the animation should also move and zoom
     * the view's viewport towards the bounds of the new layout.
     */
    public void setSmoothViewTransform(boolean smoothViewTransform) {
        this.smoothViewTransform = smoothViewTransform;
    }

    /**
     * Node sizes, edge ports and label parameters are applied at once here; only node and bend
     * positions are spread over the frames.
     */
    public void initAnimation() {
        NodeCursor nc;
        Node n;
        NodeLayout lay;
        //initialize node offsets
        nodeOffsetX = new double[graph.nodeCount()];
        nodeOffsetY = new double[graph.nodeCount()];
        int nodeIndex = 0;
        for (nc = graph.nodes(), lay = null; nc.ok(); nc.next(), nodeIndex++) {
            n = nc.node();
            lay = layout.getNodeLayout(nc.node());
            if ((lay.getWidth() != graph.getWidth(n)) || (lay.getHeight() != graph.getHeight(n)))
                graph.setSize(n, lay.getWidth(), lay.getHeight());
            // Offsets are taken after the resize above, so a node moves its corner to the corner
            // in the new layout.
            nodeOffsetX[nodeIndex] = lay.getX() - graph.getX(n);
            nodeOffsetY[nodeIndex] = lay.getY() - graph.getY(n);
            NodeLabelLayout[] nodeLabelLayouts = layout.getNodeLabelLayout(n);
            // Only the first node label gets a new model parameter; the rest keep theirs.
            if ((nodeLabelLayouts != null) && (nodeLabelLayouts.length > 0))
                graph.getRealizer(n).getLabel().setModelParameter(nodeLabelLayouts[0].getModelParameter());
        }
        //initialize edge bend offsets
        edgeBendOffsetX = new double[graph.edgeCount()][];
        edgeBendOffsetY = new double[graph.edgeCount()][];
        addedBends = new YList();
        int edgeIndex = 0;
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next(), edgeIndex++) {
            Edge e = ec.edge();
            EdgeRealizer er = graph.getRealizer(e);
            EdgeLayout edgelayout = layout.getEdgeLayout(e);
            if (edgelayout == null)
                D.bug("edgelayout is null! " + e);
            //set the ports correctly
            YPoint sourceP = edgelayout.getSourcePoint();
            // Ports jump to their new offsets at once instead of being interpolated.
            er.getSourcePort().setOffsets(sourceP.getX(), sourceP.getY());
            YPoint targetP = edgelayout.getTargetPoint();
            er.getTargetPort().setOffsets(targetP.getX(), targetP.getY());

            // New bends start halfway between the source center and the first old bend, or the
            // target center if there is none. For example, source center (0,0) and first bend
            // (10,20) give (5,10).
            if (edgelayout.pointCount() > er.bendCount()) { //has to create bends
                Point2D p1, p2;
                p1 = new Point2D.Double(graph.getCenterX(e.source()), graph.getCenterY(e.source()));
                if (er.bendCount() > 0) {  //create new bends halfway between the source center and the first old bend
                    Bend firstBend = er.getBend(0);
                    p2 = new Point2D.Double(firstBend.getX(), firstBend.getY());
                } else { //create new bends in the middle between source and target
                    p2 = new Point2D.Double(graph.getCenterX(e.target()), graph.getCenterY(e.target()));
                }
                double x = (p2.getX() + p1.getX()) / 2.0;
                double y = (p2.getY() + p1.getY()) / 2.0;
                //add bends until the edge has as many bends as the new layout has points
                while (edgelayout.pointCount() > er.bendCount() && er.createBend(x, y, er.getBend(0), Graph.BEFORE) != null) {
                }
                edgeBendOffsetX[edgeIndex] = new double[er.bendCount()];
                edgeBendOffsetY[edgeIndex] = new double[er.bendCount()];
                double[] offX = edgeBendOffsetX[edgeIndex];
                double[] offY = edgeBendOffsetY[edgeIndex];
                int cnt = 0;
                BendCursor bends = er.bends();

                int index = 0;
                // Bounded by both counts, so layout points left over after a refused creation are
                // ignored.
                for (; index < edgelayout.pointCount() && bends.ok(); index++, bends.next(), cnt++) {
                    YPoint ep = edgelayout.getPoint(index);
                    offX[cnt] = ep.getX() - bends.bend().getX();
                    offY[cnt] = ep.getY() - bends.bend().getY();

                }
            } else if (edgelayout.pointCount() <= er.bendCount()) { //has to delete some bends
                double x;
                double y;
                //position in the middle between source and target point
                if (edgelayout.pointCount() == 0) {
                    NodeLayout layout = this.layout.getNodeLayout(e.source());
                    x = layout.getX() + layout.getWidth() / 2;
                    y = layout.getY() + layout.getHeight() / 2;
                } else {
                    YPoint startPoint = edgelayout.getPoint(edgelayout.pointCount() - 1);
                    x = startPoint.getX();
                    y = startPoint.getY();
                }

                NodeLayout layout = this.layout.getNodeLayout(e.target());
                double nextX = layout.getX() + layout.getWidth() / 2;
                double nextY = layout.getY() + layout.getHeight() / 2;
                double posX = (nextX + x) / 2.0;
                double posY = (nextY + y) / 2.0;

                int cnt, index;
                double[] offX, offY;
                BendCursor bends;
                // The first pointCount bends map one-to-one onto the layout points; the else
                // branch guarantees there are at least that many bends.
                for (cnt = 0,
                                 index = 0,
                                 edgeBendOffsetX[edgeIndex] = new double[er.bendCount()],
                                 edgeBendOffsetY[edgeIndex] = new double[er.bendCount()],
                                 offX = edgeBendOffsetX[edgeIndex],
                                 offY = edgeBendOffsetY[edgeIndex],
                                 bends = er.bends();
                     index < edgelayout.pointCount(); index++, bends.next(), cnt++) {

                    YPoint ep = edgelayout.getPoint(index);

                    offX[cnt] = ep.getX() - bends.bend().getX();
                    offY[cnt] = ep.getY() - bends.bend().getY();

                }

                // index continues from pointCount, so the surplus bends fill the rest of the
                // offset row.
                while (bends.ok()) {
                    offX[index] = posX - bends.bend().getX();
                    offY[index] = posY - bends.bend().getY();
                    addedBends.addFirst(bends.bend());
                    bends.next();
                    index++;
                }
            }
            //initialize edge labels and other concrete edge
            //representation-specific parameters
            EdgeLabelLayout[] oldEdgeLabelLayout = graph.getEdgeLabelLayout(e);
            EdgeLabelLayout[] newEdgeLabelLayout = layout.getEdgeLabelLayout(e);
            if ((oldEdgeLabelLayout != null) && (newEdgeLabelLayout != null)) {
                for (int j = 0; j < oldEdgeLabelLayout.length && j < newEdgeLabelLayout.length; j++) {
                    oldEdgeLabelLayout[j].setModelParameter(newEdgeLabelLayout[j].getModelParameter());
                }
            }
        }
        // A smooth view transform takes precedence over the focus node here.
        if (smoothViewTransform) {
            // centerShift first holds the current center, then the distance to the target center.
            // For example, center (100,100) and a box at (0,0) sized 400x200 give a shift of
            // (100,0).
            this.centerShift = view.getCenter();
            Rectangle end = layout.getBoundingBox();
            centerShift.setLocation(end.getX() + end.getWidth() / 2.0 - centerShift.getX(),
                    end.getY() + end.getHeight() / 2.0 - centerShift.getY());
            // fitRectangle is used only to read the zoom that fits the new box; fitting the old
            // visible rect again restores the view. For example, zoom 1.0 to 0.5 over 25 frames
            // gives a step of -0.02.
            Rectangle start = view.getVisibleRect();
            double startZoom = view.getZoom();
            view.fitRectangle(end);
            double endZoom = view.getZoom();
            view.fitRectangle(start);
            zoomStep = (endZoom - startZoom) / getAnimationLength();
        } else if (this.focusNode != null) {
            this.centerShift = view.getCenter();
            lay = layout.getNodeLayout(focusNode);
            centerShift.setLocation(lay.getX() + lay.getWidth() / 2.0 - centerShift.getX(),
                    lay.getY() + lay.getHeight() / 2.0 - centerShift.getY());
        } else if (layout.getBoundingBox() != null) {
            view.fitRectangle(layout.getBoundingBox());
        }
    }

    /**
     * Each call moves by framesSinceLastCall/len of the total offset, relative to the current
     * position. For example, an offset of 50 with len 25 and framesSinceLastCall 2 moves 4 units.
     */
    public void calcNextFrame(int frame, int framesSinceLastCall) {
        //move node and edge bend data according to the calculated changes
        int cnt = 0;
        int len = getAnimationLength();
        // From frame len on, the target layout is assigned exactly, so no rounding drift is left.
        if (frame < len) {
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next(), cnt++) {
                NodeRealizer nodeRealizer = graph.getRealizer(nc.node());
                nodeRealizer.moveBy(framesSinceLastCall * nodeOffsetX[cnt] / len, framesSinceLastCall * nodeOffsetY[cnt] / len);
            }

            //move the bends
            int edgeCount = 0;
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next(), edgeCount++) {
                int interCount = 0;
                for (BendCursor bends = graph.getRealizer(ec.edge()).bends(); bends.ok(); bends.next(), interCount++)
                    bends.bend().moveBy(framesSinceLastCall * edgeBendOffsetX[edgeCount][interCount] / len, framesSinceLastCall * edgeBendOffsetY[edgeCount][interCount] / len);
            }
        } else
            LayoutMorpher.assignLayout(graph, layout);
        if (focusNode != null) {
            Point2D p = view.getCenter();
            view.setCenter(p.getX() + framesSinceLastCall * centerShift.getX() / len, p.getY() + framesSinceLastCall * centerShift.getY() / len);
        } else if (smoothViewTransform) {
            Point2D p = view.getCenter();
            view.setCenter(p.getX() + framesSinceLastCall * centerShift.getX() / len, p.getY() + framesSinceLastCall * centerShift.getY() / len);
            view.setZoom(view.getZoom() + framesSinceLastCall * zoomStep);
        }

    }

    /**
     * Requires initAnimation to have run, since addedBends is created there.
     */
    public void disposeAnimation() {
        YCursor addedBendsC = addedBends.cursor();
        for (; addedBendsC.ok(); addedBendsC.next()) {
            Bend bend = (Bend) addedBendsC.current();
            graph.getRealizer(bend.getEdge()).removeBend(bend);
        }
    }

    /**
     * Sets node positions but not sizes, both edge end points, and bends pairwise up to the
     * shorter count; extra bends keep their place.
     */
    protected static void assignLayout(Graph2D graph, GraphLayout layout) {
        NodeCursor nodes = graph.nodes();
        NodeRealizer nodeRealizer;
        NodeLayout nodeLayout;
        while (nodes.ok()) {
            nodeRealizer = graph.getRealizer(nodes.node());
            nodeLayout = layout.getNodeLayout(nodes.node());
            nodeRealizer.setX(nodeLayout.getX());
            nodeRealizer.setY(nodeLayout.getY());
            nodes.next();
        }

        //assign edge layout, mainly bend coordinates
        EdgeLayout edgeLayout;
        EdgeRealizer edgeRealizer;
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            edgeLayout = layout.getEdgeLayout(ec.edge());
            edgeRealizer = graph.getRealizer(ec.edge());
            edgeRealizer.setSourcePoint(edgeLayout.getSourcePoint());
            edgeRealizer.setTargetPoint(edgeLayout.getTargetPoint());
            BendCursor bends = edgeRealizer.bends();

            for (int i = 0; bends.ok() && i < edgeLayout.pointCount(); i++) {
                YPoint ep = edgeLayout.getPoint(i);
                bends.bend().setLocation(ep.getX(), ep.getY());
                bends.next();
            }
        }
    }

    /**
     * This action is a one-shot action.
     */
    public void redo() {
    }

    /**
     * This action is a one-shot action.
     */
    public void undo() {
    }

}
