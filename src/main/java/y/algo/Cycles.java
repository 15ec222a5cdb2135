/*
 * Finds edges that close cycles in three ways. A greedy degree-based pass marks a set of edges in
 * a boolean EdgeMap. A second pass compares the depth-first completion numbers of each edge's
 * ends. A depth-first search returns the edges of one cycle it meets. The first two set every edge
 * to false before marking, while findCycle builds its result in a list it creates and returns.
 */
package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import util.priorityqueue.BHeapIntNodePQ;

public class Cycles {
    public Cycles() {
    }

    /**
     * Greedy pass: nodes leave a priority queue keyed by the smaller of their remaining in- and
     * out-degree, and each node's remaining edges are then deleted, with the edges on its smaller
     * side marked cyclic. Example: for a->b and b->a both keys are 1; if a leaves first, a->b is
     * marked, b's keys fall to 0, and b->a is deleted unmarked, leaving one marked edge that
     * breaks the cycle.
     */
    public static void findCycleEdges(Graph g, EdgeMap cyclic) {
        EdgeCursor ec;

        for (ec = g.edges(); ec.ok(); ec.next())
            cyclic.setBool(ec.edge(), false);

        // These arrays are indexed by edge index and node index, so indices must run from 0 to E-1
        // and N-1; the degree arrays shrink as edges are deleted, while the graph itself is never
        // changed.
        boolean[] deleted = new boolean[g.E()];

        int[] outDegree;
        int[] inDegree;
        outDegree = new int[g.N()];
        inDegree = new int[g.N()];
        BHeapIntNodePQ pq = new BHeapIntNodePQ(g);

        int i;
        Node n;
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            n = nc.node();
            pq.add(n, Math.min(n.inDegree(), n.outDegree()));
            outDegree[n.index()] = n.outDegree();
            inDegree[n.index()] = n.inDegree();
        }


        while (!pq.isEmpty()) {
            n = pq.removeMin();

            int ni = n.index();
            Edge e;

            Node mNode;
            int nni;
            // More in than out, or a tie: the out-edges are the side that gets marked, and the
            // in-edges are deleted without marking.
            if (inDegree[ni] >= outDegree[ni]) {
                for (e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    i = e.index();
                    if (!deleted[i]) {
                        mNode = e.target();
                        nni = mNode.index();
                        --inDegree[nni];
                        cyclic.setBool(e, true);
                        // A neighbor other than n is still queued: had it been removed earlier,
                        // this edge would already be deleted.
                        if (mNode != n)
                            pq.changePriority(mNode, Math.min(inDegree[nni], outDegree[nni]));
                        deleted[i] = true;
                    }
                }

                for (e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
                    i = e.index();
                    if (!deleted[i]) {
                        mNode = e.source();
                        nni = mNode.index();
                        --outDegree[nni];
                        pq.changePriority(mNode, Math.min(inDegree[nni], outDegree[nni]));
                        deleted[i] = true;
                    }
                }
            } else {
                // Otherwise the in-edges are marked. Out-edges are deleted unmarked, except a
                // self-loop, which is marked here because it is already deleted when the in-edge
                // loop reaches it.
                for (e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    i = e.index();
                    if (!deleted[i]) {
                        mNode = e.target();
                        nni = mNode.index();
                        --inDegree[nni];
                        if (mNode != n)
                            pq.changePriority(mNode, Math.min(inDegree[nni], outDegree[nni]));
                        else
                            cyclic.setBool(e, true);
                        deleted[i] = true;
                    }
                }

                for (e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
                    i = e.index();
                    if (!deleted[i]) {
                        mNode = e.source();
                        nni = mNode.index();
                        --outDegree[nni];
                        cyclic.setBool(e, true);
                        pq.changePriority(mNode, Math.min(inDegree[nni], outDegree[nni]));
                        deleted[i] = true;
                    }
                }
            }
        }

    }

    /**
     * Marks an edge when the value that NodeOrders.dfsCompletion put in post for its source is
     * smaller than the value for its target; every other edge is set to false.
     */
    public static void findCycleEdgesDFS(Graph g, EdgeMap cyclic) {
        int[] post = new int[g.N()];
        NodeOrders.dfsCompletion(g, post);
        EdgeCursor ec = g.edges();

        while (ec.ok()) {
            Edge e = ec.edge();
            cyclic.setBool(e, false);
            if (post[e.source().index()] < post[e.target().index()]) {
                cyclic.setBool(e, true);
            }

            ec.next();
        }

    }

    /**
     * Returns the edges of the first cycle met by a depth-first search, directed or not as asked,
     * or an empty list if none is met. While searching, cycle holds the tree edges from the
     * current root down to the node being explored: each tree edge is appended before its subtree
     * and removed after it.
     */
    public static EdgeList findCycle(Graph g, boolean directed) {
        final EdgeList cycle = new EdgeList();
        Dfs dfs = new Dfs() {
            boolean cycleFound = false;

            @Override
            public void preTraverse(Edge e, Node v, boolean tv) {
                if (!cycleFound) {
                    // A GRAY end is still on the search path, so e closes a cycle through it. In
                    // undirected mode the tree edge back to the parent is never offered again,
                    // because Dfs marks each edge once.
                    if (stateMap.get(v) == GRAY) {
                        this.cycleFound = true;
                        int edgesToPop = cycle.size();

                        // walk back from the newest edge to the one touching v
                        EdgeCursor cycleEdges = cycle.edges();
                        cycleEdges.toLast();
                        // edgesToPop ends as the 1-based position of the newest path edge touching
                        // v, and the loop below pops one fewer. Example: path r-a, a-b, b-c plus
                        // edge c-a gives position 2 and one pop of r-a, so the list holds a-b,
                        // b-c, and then c-a is appended.
                        for (; cycleEdges.ok() && cycleEdges.edge().source() != v && cycleEdges.edge().target() != v; cycleEdges.prev()) {
                            --edgesToPop;
                        }

                        if (!e.isSelfLoop()) {
                            while (--edgesToPop > 0) {
                                cycle.pop();
                            }
                        } else {
                            // A self-loop is a cycle by itself.
                            cycle.clear();
                        }

                        cycle.addLast(e);
                        return;
                    }

                    if (tv) {
                        cycle.addLast(e);
                    }
                }

            }

            @Override
            public void postTraverse(Edge e, Node v) {
                // After a cycle is found, the search keeps running but the list no longer changes.
                if (!cycleFound) {
                    cycle.removeCell(cycle.lastCell());
                }

            }
        };
        dfs.setDirectedMode(directed);
        dfs.start(g);
        return cycle;
    }
}
