package y.layout.hierarchic;

import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * A layouter that arranges the graph by placing the nodes in a hierarchy.
 * The work is delegated to a {@link HierarchicLayouter}.
 */
public class HierarchicModule implements Layouter {
    /**
     * The field initializer runs before the constructor body, so the layouter exists when the
     * constructor calls setLayoutStyle.
     */
    private HierarchicLayouter layouter = new HierarchicLayouter();

    /**
     * Layout style that places the nodes with a {@link PolylineDrawer}.
     */
    public final static byte POLYLINE = 0;
    /**
     * Layout style that places the nodes with a {@link LinearSegmentsDrawer}.
     */
    public final static byte LINEAR_SEGMENTS = 1;
    /**
     * Layout style that places the nodes with a {@link TreeDrawer}.
     */
    public final static byte TREE = 2;

    private byte layoutStyle;

    /**
     * Creates an instance of this class.
     */
    public HierarchicModule() {
        setLayoutStyle(HierarchicModule.POLYLINE);
    }

    /**
     * Specifies the layout style for edges between nodes from succeeding layers.
     *
     * @param layoutStyle one of the following:
     * <ul>
     *   <li>{@link #POLYLINE}</li>
     *   <li>{@link #LINEAR_SEGMENTS}</li>
     *   <li>{@link #TREE}</li>
     * </ul>
     */
    public void setLayoutStyle(byte layoutStyle) {
        AbstractDrawer drawer = null;
        // The value is stored as given, so after an unknown value getLayoutStyle returns it even
        // though a PolylineDrawer is used.
        this.layoutStyle = layoutStyle;
        switch (this.layoutStyle) {
        case LINEAR_SEGMENTS: //1
            drawer = new LinearSegmentsDrawer();
            break;
        case TREE: //2
            drawer = new TreeDrawer();
            break;
        case POLYLINE: //0
            drawer = new PolylineDrawer();
            break;
        default:
            drawer = new PolylineDrawer();
        }

        // setDrawer copies the node and layer distances into the new drawer.
        layouter.setDrawer(drawer);
    }

    /**
     * Returns the layout style for edges between nodes from succeeding layers.
     * @see #setLayoutStyle(byte)
     */
    public byte getLayoutStyle() {
        return layoutStyle;
    }

    /**
     * Sets the minimal distance between two subsequent nodes on the same layer.
     */
    public void setMinimalNodeDistance(double minDist) {
        layouter.setMinimalNodeDistance(minDist);
    }

    /**
     * Sets the minimal distance between two subsequent layers.
     */
    public void setMinimalLayerDistance(double minDist) {
        layouter.setMinimalLayerDistance(minDist);
    }

    /**
     * Specifies whether false edge crossings should be removed.
     */
    public void setRemoveFalseCrossings(boolean value) {
        layouter.setRemoveFalseCrossings(value);
    }


    /**
     * Sets the maximum time span (in milliseconds) until the
     * algorithm terminates.
     */
    public void setMaximalDuration(long value) {
        layouter.setMaximalDuration(value);
    }


    /**
     * This threshold controls what a nearly collinear sequence of edge path
     * points means.
     * @see HierarchicLayouter#setBendReductionThreshold(int)
     */
    public void setBendReductionThreshold(int value) {
        layouter.setBendReductionThreshold(value);
    }

    /**
     * @see #setBendReductionThreshold(int)
     */
    public int getBendReductionThreshold() {
        return layouter.getBendReductionThreshold();
    }

    public boolean canLayout(LayoutGraph graph) {
        return layouter.canLayout(graph);
    }

    public void doLayout(LayoutGraph graph) {
        layouter.doLayout(graph);
    }

}
