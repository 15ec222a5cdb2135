package y.layout.planar;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import util.priorityqueue.IntNodePQ;
import util.priorityqueue.TreeIntNodePQ;

/**
 * <p>Dijkstra's shortest path algorithm. This class finds a shortest path
 * between two nodes in a Graph, following only outgoing Edges.
 * After construction, the <code>init()</code> method must be called then
 * <code>start()</code> requires the start and end nodes to calculate a path.
 * To use this class again, <code>dispose()</code> must be called to release
 * all resources. </p>
 */
public class IntDSP {
    private Graph graph;
    private IntNodePQ priorityQueue;
    private NodeMap queueIndexMap;
    private boolean initialized = false;
    private NodeMap distances;
    private NodeMap incomingEdges;

    /**
     * Initializes this IntDSP instance with the specified graph.
     * May be called again after dispose().
     */
    public void init(Graph g) {
        // init and dispose must alternate. A second init without dispose is rejected.
        if (initialized) {
            throw new RuntimeException("IntDSP.init(): already initialized !");
        }
        this.graph = g;

        queueIndexMap = this.graph.createNodeMap();
        priorityQueue = new TreeIntNodePQ(this.graph, queueIndexMap);
        distances = this.graph.createNodeMap();
        incomingEdges = this.graph.createNodeMap();

        initialized = true;
    }

    /**
     * Disposes this IntDSP instance and releases all resources.
     * To use this dsp again, init() must be called.
     */
    public void dispose() {
        if (!initialized) {
            throw new RuntimeException("IntDSP.dispose(): not initialized !");
        }

        priorityQueue.dispose();
        graph.disposeNodeMap(queueIndexMap);
        graph.disposeNodeMap(distances);
        graph.disposeNodeMap(incomingEdges);

        initialized = false;
    }

    /**
     * Finds a shortest path between start and end node, following only
     * outgoing Edges.
     * @param start the start node
     * @param end the node to be reached
     * @param edgeCost a DataProvider containing an integer cost
     * for every Edge. The cost is needed to traverse one Edge.
     * This class relies on nonnegative edge weights!
     * @return a List of Edges describing a shortest path from
     * start to end node, or null if end cannot be reached.
     */
    public EdgeList start(Node start, Node end, DataProvider edgeCost) {
        if (!initialized) {
            throw new RuntimeException("IntDSP.start(): not initialized !");
        }

        graph.nodeCount();
        int dist_aux, dist = 0;
        Edge ce;

        // Reset on every call, so start may run repeatedly between init and dispose.
        // Integer.MAX_VALUE marks an unreached node.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            distances.setInt(nc.node(), Integer.MAX_VALUE);
        }

        distances.setInt(start, 0);

        priorityQueue.clear();
        priorityQueue.add(start, 0);

        while (!priorityQueue.isEmpty()) {
            // get next non-settled node
            Node current = priorityQueue.removeMin();

            // calculate distance to current node
            dist = distances.getInt(current);
            // Only reached nodes enter the queue, so this guards a popped node that was never
            // reached.
            if (dist == Integer.MAX_VALUE) {
                return null;
            }

            // Search complete
            if (current == end) {
                // With nonnegative costs, the end node's distance is final once it leaves the
                // queue.
                break;
            }

            // relax all neighbors
            for (Edge e = current.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Node adj = e.opposite(current);
                dist_aux = dist + edgeCost.getInt(e);
                if (dist_aux < distances.getInt(adj)) {
                    if (priorityQueue.contains(adj)) {
                        priorityQueue.decreasePriority(adj, dist_aux);
                    } else {
                        priorityQueue.add(adj, dist_aux);
                    }
                    distances.setInt(adj, dist_aux);
                    // Records the edge of the latest improvement. The path is rebuilt backwards
                    // from these edges.
                    incomingEdges.set(adj, e);
                }
            }
        }

        if (distances.getInt(end) == Integer.MAX_VALUE) {
            return null;
        }

        // Walks back from end until an edge's other endpoint is start. addFirst keeps start-to-end
        // order. For a to b to c with end c: [b-c], then [a-b, b-c], stopping at a.
        EdgeList path = new EdgeList();
        if (start == end) {
            return path;
        }
        Node cn = end;
        ce = (Edge) incomingEdges.get(cn);

        path.add(ce);
        while (ce.opposite(cn) != start) {
            cn = ce.opposite(cn);
            ce = (Edge) incomingEdges.get(cn);
            path.addFirst(ce);
        }

        return path;
    }
}
