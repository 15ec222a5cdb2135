package y.layout.random;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * This class assigns a random location to all nodes of a graph.
 */
public class RandomLayouter extends CanonicMultiStageLayouter {
    //~ Instance fields ------------------------------------------------------

    private Rectangle layoutBounds = new Rectangle(0, 0, 500, 500);

    //~ Constructors ---------------------------------------------------------

    /**
     * Creates a new RandomLayouter instance.
    */
    public RandomLayouter() {
        // we don't need this stage
        setComponentLayouterEnabled(false);
    }

    //~ Methods --------------------------------------------------------------

    /**
     * Sets the rectangle within which all the random locations are placed.
     * @param layoutBounds the new rectangle
     */
    public void setLayoutBounds(Rectangle layoutBounds) {
        this.layoutBounds = layoutBounds;
    }

    /**
     * Returns the rectangle within which all the random locations are placed.
     * @return the rectangle
     */
    public Rectangle getLayoutBounds() {
        return layoutBounds;
    }

    /**
     * Overwritten to return <code>true</code> for all possible graphs.
     */
    public boolean canLayoutCore(LayoutGraph graph) {
        return true;
    }

    /**
     * Performs the random layout.
     */
    public void doLayoutCore(LayoutGraph graph) {
        // we don't need path info
        LayoutTool.resetPaths(graph);

        // find the max node dimensions
        double mw = 0, mh = 0;

        // The maxima start at 0, so an empty graph leaves the box unshrunk.
        NodeCursor nc = graph.nodes();

        while (nc.ok()) {
            mw = Math.max(mw, graph.getWidth(nc.node()));
            mh = Math.max(mh, graph.getHeight(nc.node()));
            nc.next();
        }

        // calculate the reduced bounds in which we want to place the nodes
        final Rectangle2D reducedBounds = new Rectangle2D.Double();
        // Shrinks the box by half the largest node size on every side, so any center drawn inside
        // it keeps its node within layoutBounds. Example: 500x500 bounds and a largest node of
        // 40x20 give centers with x in [20, 480] and y in [10, 490].
        reducedBounds.setFrame(layoutBounds.getX() + (mw / 2),
                               layoutBounds.getY() + (mh / 2),
                               layoutBounds.getWidth() - mw,
                               layoutBounds.getHeight() - mh);

        // assign random nodes locations
        Random random = new Random();
        nc = graph.nodes();

        while (nc.ok()) {
            // Each coordinate is uniform over the reduced box; the unseeded generator gives a
            // different layout on every call.
            YPoint v = new YPoint((random.nextDouble() * reducedBounds.getWidth()) +
                                  reducedBounds.getX(),
                                  (random.nextDouble() * reducedBounds.getHeight()) +
                                  reducedBounds.getY());
            graph.setCenter(nc.node(), v);
            nc.next();
        }
    }
}
