/*
 * Holds an ordered list of edges and a preferred angle; DynFlowLayouter builds one per gap between
 * consecutive laid-out out-edges of a node and reads both back when building and parsing the
 * network.
 */
package y.layout.orthogonal.mondrian;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;

public class EdgeIntervall {

    private EdgeList edgeList;
    private int minIndex;
    private int bendLimit;
    private double preferredAngle;

    public EdgeIntervall() {
        edgeList = new EdgeList();
        minIndex = -1;
        bendLimit = 3;
    }

    public void addEdge(Edge e) {
        edgeList.add(e);
    }

    public EdgeCursor edges() {
        return edgeList.edges();
    }


    /**
     * Written with whole numbers of right angles minus one, which buildFlowNetwork casts back to
     * int.
     */
    public void setPreferredAngle(double pa) {
        preferredAngle = pa;
    }
    public double getPreferredAngle() {
        return preferredAngle;
    }

    public String toString() {
        String s = "";
        EdgeCursor ec = edges(); 
        while (ec.ok()) {
            s = s+ ec.edge() + " ";
            ec.next();
        }
        return s+ "" + preferredAngle;
    }


   
}
