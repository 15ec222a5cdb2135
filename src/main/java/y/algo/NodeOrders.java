package y.algo;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.util.BoundedQueue;

/**
 *  Algorithms that compute some specialized orders on the nodes of a graph.
 */
public class NodeOrders
{
	/**
	 * Assigns numbers to the nodes of <code>graph</code> such that edges connecting two nodes always
	 * start at the node with the lower number and end at the node with the higher number.  For the
	 * algorithm to work <code>graph</code> must be acyclic.  The numbers starts at zero
	 * and are beeing assigned in a consecutive order.
	 *
	 * @param graph the graph to work with. Note that <code>graph</code> mustn't be cyclic.
	 * @param indices the array that will be filled with the node order, indexed by node index.
	 * @return <code>true</code> if a topological order exists for <code>graph</code>; otherwise
	 * <code>false</code>.
	 */
	public static boolean topological(Graph graph, int[] indices)
	{
		return topologicalIndices(graph, indices);
	}


    /**
     * Computes nodes in topological order.
	 * @param graph the graph to work with. Note that <code>graph</code> mustn't be cyclic.
     * @return the nodes in topological order
     * @exception IllegalArgumentException if <code>graph</code> is cyclic.
     */
    public static NodeList topological(Graph graph)
    {
		int[] indices = new int[graph.N()];
		if (!NodeOrders.topological(graph, indices))
		{
			throw new IllegalArgumentException("Graph is not acyclic");
		}
        return NodeOrders.toNodeList(graph, indices);
    }


	/**
	 * Assigns depth first search completion numbers to the nodes of <code>graph</code>.
     *
	 * @param graph the graph to work with.
	 * @param indices the array that will be filled with the node order, indexed by node index.
	 */
	public static void dfsCompletion(Graph graph, int[] indices)
	{
		(new DfsCompletion()).computeCompletion(graph, indices);
	}

    /**
     * Computes nodes in an order given by indices computed with {@link #dfsCompletion(Graph, int[])}
     */
    public static NodeList dfsCompletion(Graph graph)
    {
		int[] indices = new int[graph.N()];
		(new DfsCompletion()).computeCompletion(graph, indices);
        // For an acyclic graph every successor finishes first and gets a lower number, so this
        // list is in reverse topological order.
        return NodeOrders.toNodeList(graph, indices);
    }

    /**
	 * Numbers the nodes of <code>graph</code> according to the numbering defined by the
	 * ST-numbering algorithm.
	 *
	 * @param graph the graph to work with.
	 * @param indices the array that will be filled with the node order, indexed by node index.
	 */

	public static void st(Graph graph, int[] indices)
	{
		NodeOrders.numberNodes(new StNumbering(graph).computeStNumbering(), indices);
	}

	/**
	 * Returns the nodes in ST-order.
	 *
	 * @see #st
	 */
	public static NodeList st(Graph graph)
	{
		return new StNumbering(graph).computeStNumbering();
	}

    /**
     * Converts node indices to a list of the nodes
     * @param graph to be converted
     * @param indices array holding the indices of the nodes
     * @return NodeList holding nodes sorted according to indices
     */
    public static NodeList toNodeList(Graph graph,int[] indices){
        // indices must hold each of 0..nodeCount-1 exactly once; a -1 left by a failed numbering
        // makes the array store throw.
        int i = 0;
        Node[] nodeList = new Node[graph.nodeCount()];
        for(NodeCursor c=graph.nodes();c.ok();c.next()){
            Node v = c.node();
            nodeList[indices[v.index()]]=v;
        }
        return new NodeList(nodeList);

    }

	private static void numberNodes(NodeList nodes, int[] indices)
	{
		int counter = 0;
		// A node's number is its position in the list.
		for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next(), counter++)
		{
			indices[nc.node().index()] = counter;
		}
	}

	private static boolean topologicalIndices(Graph graph, int[] indices)
	{
		int[] degree = new int[graph.nodeCount()];
		// Each node is appended at most once, when its remaining in-degree first reaches zero, so
		// nodeCount slots suffice.
		BoundedQueue q = new BoundedQueue(graph.nodeCount());

		int counter = 0;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			Node n = nc.node();
			int index = n.index();
			if ((degree[index] = n.inDegree()) == 0)
			{
				q.append(n);
			}
			// Nodes on or behind a cycle never reach in-degree zero and keep -1.
			indices[index] = -1;
		}

		while (!q.isEmpty())
		{
			Node n = (Node) q.pop();
			int index = n.index();
			indices[index] = counter++;

			for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge())
			{
				Node tgt = e.target();
				int tgtIndex = tgt.index();
				degree[tgtIndex]--;
				if (degree[tgtIndex] == 0)
				{
					q.append(tgt);
				}
			}
		}
		// Fewer numbered nodes than nodes means the graph has a cycle.
		return (counter == graph.nodeCount());
	}


	private static class DfsCompletion
	{
		int counter;
		private void computeCompletion(Graph graph, int[] indices)
		{
			counter = 0;
			Node n;
			int nIndex;

			// initialize indices
			for (int i = indices.length-1; i>=0; i--)
			{
				// -1 marks an unvisited node, -2 a node on the current DFS path.
				indices[i] = -1;
			}

			// find root
			NodeCursor nc = graph.nodes();
			while (nc.ok())
			{
				n = nc.node();
				nIndex = n.index();
				// The first node without incoming edges is the starting point; all other nodes are
				// visited afterwards in node order.
				if (n.inDegree() == 0)
				{
					visit(n, nIndex, indices);
					break;
				}
				nc.next();
			}

			nc = graph.nodes();
			while (nc.ok())
			{
				n = nc.node();
				nIndex = n.index();
				if (indices[nIndex] == -1)
				{
					visit(n, nIndex, indices);
				}
				nc.next();
			}
		}

		private void visit(Node n, int nIndex, int[] indices)
		{
			// Recursion depth equals the longest DFS path, so very deep graphs can overflow the
			// call stack.
			indices[nIndex] = -2;
			Node tgt;
			int tgtIndex;
			for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge())
			{
				tgt = e.target();
				tgtIndex = tgt.index();
				switch(indices[tgtIndex])
				{
					// Edges back into the current path (cycles) and edges to finished nodes (value
					// >= 0) are skipped.
					case -2: // already in current path
						break;
					case -1: // not yet visited
						visit(tgt, tgtIndex, indices);
						break;
				}
			}
			// Post-order: a node is numbered only after its whole DFS subtree.
			indices[nIndex] = counter++;
		}
	}
}
