package y.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import y.base.Edge;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLabelModel;
import y.layout.LabelCandidate;
import y.layout.NodeLabelModel;
import y.util.D;

/**
 * A view mode used to move labels within the two-dimensional plane.
 * The mode tries to show possible discrete node and edge label
 * positions by visualizing the candidates.
 */
public class MoveLabelMode extends ViewMode {
    /**
     * pressX/pressY hold where the drag began; lastX/lastY hold the previous drag position, so
     * each drag event applies only its own delta.
     */
    double pressX,
            pressY,
            lastX,
            lastY;

    YLabel label;
    boolean dragging;

    private YList candidates;
    private YList candidateDrawables; //for label candidate visualisation
    /**
     * Restored on release only when a candidate is chosen.
     */
    private byte originalModel; //remember the model type of the original model

    private boolean snapToCandidates = true;

    private NodeLabelModel nodeLabelModel;
    private EdgeLabelModel edgeLabelModel;

    /**
     * Constructs a new MoveLabelMode instance for the given view container
     * @param viewContainer the container whose view this mode works on
     */
    public MoveLabelMode(ViewContainer viewContainer) {
        super(viewContainer);
    }

    /**
     * Constructs a new MoveLabelMode instance.
     */
    public MoveLabelMode() {
    }

    /**
     * Resets the dragging state.
     */
    public void init() {
        dragging = false;
    }

    /** This method is called every time the left mouse button is pressed
     * and determines if a label is selected.
     * @param x x coordinate of the mouse pointer position (world coordinates)
     * @param y y coordinate of the mouse pointer position (world coordinates)
     */
    public void mousePressedLeft(double x, double y) {
        lastX = x;
        pressX = x;
        lastY = y;
        pressY = y;

        Graph2D graph = getGraph2D();
        candidates = null;
        candidateDrawables = null;

        HitInfo hitInfo = this.getHitInfo(x, y);
        if (hitInfo.getHitNodeLabel() != null) {
            NodeLabel nodeLabel = hitInfo.getHitNodeLabel();
            Node n = nodeLabel.getNode();
            originalModel = nodeLabel.getModel();
            nodeLabelModel = nodeLabel.getLabelModel();
            candidates = nodeLabelModel.getLabelCandidates(nodeLabel, graph.getRealizer(n));
            graph.setSelected(n, true);
            // The model is switched for the drag; the previous one was saved in originalModel just
            // above.
            nodeLabel.setModel(NodeLabel.FREE);
            dragging = true;
            label = nodeLabel;
        } else if (hitInfo.getHitEdgeLabel() != null) {
            EdgeLabel edgeLabel = hitInfo.getHitEdgeLabel();
            if (edgeLabel.getOwner() != null) {
                originalModel = edgeLabel.getModel();
                Edge e = edgeLabel.getEdge();
                edgeLabelModel = edgeLabel.getLabelModel();
                candidates = edgeLabelModel.getLabelCandidates(
                        edgeLabel, graph.getRealizer(e), graph.getRealizer(e.source()), graph.getRealizer(e.target()));
                edgeLabel.getOwner().setSelected(true);
            } else
                D.bug("elabel.getOwner == null");
            edgeLabel.setModel(EdgeLabel.FREE);
            label = edgeLabel;
            dragging = true;
        }
        if ((originalModel == NodeLabel.FREE) || (originalModel == EdgeLabel.FREE))
            candidates = null;

        if (candidates != null && snapToCandidates) {
            //create labelCandidateDrawables;
            candidateDrawables = new YList();
            LabelCandidateDrawable drawable;
            for (YCursor candidateC = candidates.cursor(); candidateC.ok(); candidateC.next()) {
                drawable = new LabelCandidateDrawable((LabelCandidate) candidateC.current());
                candidateDrawables.add(drawable);
                getGraph2D().addDrawable(drawable);
            }
        }
        // The drawing mode set here is reset to 0 on release.
        view.updateView();
        view.setDrawingMode(1);
        view.setViewCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    /** This method is called every time the mouse button is released
     * and terminates the label moving process.
     * @param x x coordinate of the mouse pointer position (world coordinates)
     * @param y y coordinate of the mouse pointer position (world coordinates)
     */
    public void mouseReleasedLeft(double x, double y) {
        // If no label was hit, release only hands control back to the parent mode.
        if (dragging) {
            if (candidateDrawables != null) {
                for (YCursor candidateDrawableC = candidateDrawables.cursor(); candidateDrawableC.ok(); candidateDrawableC.next()) {
                    getGraph2D().removeDrawable((Drawable) candidateDrawableC.current());
                }
            }
            // Snaps to the candidate whose center is nearest the label's center; on ties the
            // earlier one stays. For example, label center (10,10) with candidate centers (12,10)
            // and (10,15) picks the first, at distance 2.
            if (candidates != null) {
                YPoint pos = label.getLocation();
                YPoint finalLabelPos = new YPoint(pos.getX() + label.getWidth() / 2.0, pos.getY() + label.getHeight() / 2.0);
                double minDist = Double.MAX_VALUE;
                LabelCandidate bestPosition = null;

                for (YCursor candidateC = candidates.cursor(); candidateC.ok(); candidateC.next()) {
                    LabelCandidate candidate = (LabelCandidate) candidateC.current();
                    YPoint candidatePos = new YPoint(candidate.getX() + candidate.getWidth() / 2.0, candidate.getY() + candidate.getHeight() / 2.0);

                    double dist = YPoint.distance(
                            finalLabelPos,
                            candidatePos);
                    if (dist < minDist) {
                        minDist = dist;
                        bestPosition = candidate;
                    }
                }

                // With an empty candidate list the label keeps the drag model and its dragged
                // offset.
                if (bestPosition != null) {

                    label.setModel(originalModel);
                    if (label instanceof NodeLabel)
                        ((NodeLabel) label).setLabelModel(nodeLabelModel);
                    else
                        ((EdgeLabel) label).setLabelModel(edgeLabelModel);
                    label.setModelParameter(bestPosition.getModelParameter());
                }
            }

            view.updateWorldRect();
            view.setDrawingMode(0);

            // Receives the total drag displacement, then the release point.
            selectionMovedAction(x - pressX, y - pressY, x, y);
            getGraph2D().updateViews();
        }
        // Runs on every release, with or without a drag.
        reactivateParent();
    }

    /** This method is called every time the mouse is dragged with the left
     * mouse button pressed and moves a label.
     * @param x x coordinate of the mouse pointer position (world coordinates)
     * @param y y coordinate of the mouse pointer position (world coordinates)
     */
    public void mouseDraggedLeft(double x, double y) {
        if (dragging) {
            final double dx = x - lastX;
            final double dy = y - lastY;
            lastX = x;
            lastY = y;

            final double ox = label.getOffsetX();
            final double oy = label.getOffsetY();
            label.setOffset(ox + dx, oy + dy);
            view.updateView();
        }
    }

    protected void selectionMovedAction(double dx, double dy, double x, double y) {
    }

    //this class serves the visualization of label candidate positions
    class LabelCandidateDrawable implements Drawable {
        private Rectangle bounds = new Rectangle();
        private LabelCandidate candidate;

        LabelCandidateDrawable(LabelCandidate candidate) {
            this.candidate = candidate;
        }

        public void paint(Graphics2D gfx) {
            // Rectangle.setRect rounds outward to the smallest integer rectangle that holds the
            // candidate.
            bounds.setRect(candidate.getX(), candidate.getY(), candidate.getWidth(), candidate.getHeight());
            gfx.setColor(Color.black);
            gfx.draw(bounds);
        }

        /**
         * Candidate positions come from the label model, so moving the drawable has no effect.
         */
        public void moveBy(double x, double y) {
        }

        public Rectangle getBounds() {
            return bounds;
        }
    }
}
