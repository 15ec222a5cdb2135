package y.algo;

import y.base.DataProvider;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

/**
 * Implements algorithms for computing minimum cost flow and maximum flow
 * in a network; uses {@link y.algo.MaxFlow} and {@link y.algo.MinCostFlow}.
 */
public  class NetworkFlows
{

    /**
     * Calculates a minimum cost flow.
     * The result is an edge assignment representing a minimum
     * cost flow.
     *
     * @param g the given graph
     * @param edgeData additional values for the edges
     * @param flowPerNode returns the flow for a specific node
     * @param cap data provider giving integer values for the capacities
     * @param cost data provider giving integer values for the costs
     * @param maxFlow result parameter; the gained flow assignment
     * @param absFlow result parameter for the nodes
     */
    public static int minCostFlow(
        Graph g, DataProvider edgeData, DataProvider flowPerNode,
        DataProvider cap, DataProvider cost, EdgeMap maxFlow, NodeMap absFlow
    )
    {
        // A fresh MinCostFlow per call, so no state carries over between calls.
        return new MinCostFlow().solve(g, edgeData, cap, cost, flowPerNode,
                maxFlow, absFlow);
    }

    /**
     * Calculates a minimum cost flow, using a new empty edge map
     * as additional edge values.
     * The result is an edge assignment representing a minimum
     * cost flow.
     *
     * @param g the given graph
     * @param flowPerNode returns the flow for a specific node
     * @param cap data provider giving integer values for the capacities
     * @param cost data provider giving integer values for the costs
     * @param maxFlow result parameter; the gained flow assignment
     * @param absFlow result parameter for the nodes
     */
    public static int minCostFlow(
        Graph g, DataProvider flowPerNode,
        DataProvider cap, DataProvider cost, EdgeMap maxFlow, NodeMap absFlow
    )
    {
        // A new edge map from g stands in for the additional edge values; a new one is created on
        // every call.
        return minCostFlow (g, g.createEdgeMap(), flowPerNode, cap, cost, maxFlow, absFlow);
    }

    /**
     * Calculates a minimum cost flow from <code>source</code> to <code>sink</code>.
     * The result is an edge assignment representing a minimum
     * cost flow.
     *
     * @param g the given graph
     * @param source source of the graph
     * @param sink sink of the graph
     * @param cap data provider giving integer values for the capacities
     * @param cost data provider giving integer values for the costs
     * @param flow result parameter; the gained flow assignment
     * @param absFlow result parameter for the nodes
     */
    public static int minCostFlow(
        Graph g, Node source, Node sink,
        DataProvider cap, DataProvider cost, EdgeMap flow, NodeMap absFlow
    )
    {
        // Flow is routed from source to sink only.
        return new MinCostFlow().solveSourceSink (
                g, source, sink, cap, cost, flow, absFlow
            );
    }

   /**
    * Calculates a maximum flow in the specified flow network which is represented
    * by the Graph <code>g</code> with the source, sink, and capacity specified
    * by <code>source</code>, <code>sink</code>, and <code>capacity</code>.
    * The resulting flow values are stored
    * in the EdgeMap <code>flow</code>.
    */
   public static int calcMaxFlow(
       Graph g,
       Node source, Node sink, DataProvider capacity, EdgeMap flow
   )
   {
       // A fresh MaxFlow keeps the default global relabel factor of 5 and its own bucket queue;
       // its statistics are not exposed. The result is Integer.MAX_VALUE for an infinite flow, and
       // 0 when no edge leaves the source or enters the sink. WrongGraphStructure is thrown when
       // source equals sink or a capacity is negative.
       MaxFlow mf = new MaxFlow();
       return mf.maxFlow(g,source,sink,capacity,flow);
   }
}
