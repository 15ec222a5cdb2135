package y.layout.planar;

import y.base.EdgeCursor;
import y.base.EdgeList;

/**
 * There are different strategies to make a graph a planar graph. Every strategy
 * used to avoid crossings should implement this interface, which provides simple
 * access to the resulting subgraph and some additional information about the
 * planarization.
 */
public interface InitialPlanarSubgraph {

    /**
     * This is the central method. It performs the actual planarization algorithm.
     * @param pg the planar graph to be planarized.
     */
    public void createPlanarization(PlanarInformation pg);

    //----------------------------------------------------------
    // Getting Information about the Planarization
    //----------------------------------------------------------

    /**
     *	 After doing the planarization, this method supplies the hidden edges.
     * No modification should be done to the contents of this list.
     */
    public EdgeList getHiddenEdges();

    /**
     * After doing the planarization, this method supplies the edges that were
     * added to augment the graph. No modification should
     * be done to the contents of this list.
     */
    public EdgeList getAugmentationEdges();

    /**
     * After doing the planarization, this method supplies the edges that were
     * temporarily directed.
     * No modification should be done to the contents of this collection.
     */
    public EdgeCursor getTempDirectedEdges();
}
