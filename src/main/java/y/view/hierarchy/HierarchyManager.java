package y.view.hierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.GraphEvent;
import y.base.GraphFactory;
import y.base.GraphListener;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YList;

/**
 * A facade class which manages the hierarchy of graphs and their inner graphs.
 * Inter-edges are handled transparently. A hierarchy is setup as follows.
 * <pre>
 * 	Graph2D rootGraph = ...
 * 	HierarchyManager mgr = new HierarchyManager(rootGraph);
 * 	...
 * 	// converting a node to a folder node
 * 	Node n = ...;
 * 	mgr.convertToFolderNode(n);
 *	...
 * 	// performing a fold operation
 * 	NodeList nl = ... // Some nodes.
 * 	Node anchor = mgr.getAnchorNode(nl.firstNode().getGraph());
 * 	mgr.foldSubgraph(nl, anchor);
 * </pre>
 */
public class HierarchyManager {

	/**
	 * Static registry of live managers, searched by getInstance. A manager, and through it its
	 * graphs, stays referenced here until dispose is called.
	 */
	private static Collection managers = new Vector();

	/**
	 * Associates graphs with GraphLevels.
	 */
	private Map graphLevels;

	/**
	 * Holds inter edges and associates them with InterEdgeEnds objects which
	 * indicate the correct end points of inter edges.
	 */
	private Map interEdges;

	/**
	 * Associates anchor nodes with inner GraphLevels.
	 */
	private Map folderLevels;

	/**
	 * The root hierarchy level.
	 */
	private GraphLevel rootLevel;

	/**
	 * Listener instance.
	 */
	private GraphListener graphListener;

	private GraphFactory graphFactory;

	/**
	 * The list of {@link HierarchyListener} instances.
	 */
	private Vector listeners;

  /**
   * The InterEdgeConfigurator instance.
   */
  private InterEdgeConfigurator interEdgeConfigurator;

  /**
	 * Creates a new HierarchyManager instance.
	 *
	 * @param rootGraph
	 *            The root graph of the hierarchy.
	 *
	 * @see #HierarchyManager(Graph, GraphFactory)
	 */
	public HierarchyManager(Graph rootGraph)
	{
    this(rootGraph,new DefaultHierarchyGraphFactory());
	}

	/**
	 * Creates a new HierarchyManager instance.
	 *
	 * @param rootGraph
	 *            The root graph of the hierarchy.
	 * @param graphFactory
	 *            A factory for creating folder node graphs.
	 *
	 * @see GraphFactory
	 * @see #setGraphFactory(GraphFactory)
	 * @see #getGraphFactory()
	 */
  public HierarchyManager(Graph rootGraph, GraphFactory graphFactory)
  {
    interEdges = new HashMap();
    folderLevels = new HashMap();
    graphLevels = new HashMap();
    // The root level has a null anchor. Throughout this class a null anchor is what marks the root
    // level.
    rootLevel = new GraphLevel(rootGraph, null);
    graphLevels.put(rootGraph, rootLevel);

    graphListener = new GraphEventListener();
    // The listener is added only to the root graph. Inner graphs built by
    // DefaultHierarchyGraphFactory receive it too, because that factory copies the containing
    // graph's listeners.
    rootGraph.addGraphListener(graphListener);

    listeners = new Vector();
    this.graphFactory = graphFactory;

    interEdgeConfigurator = new DefaultInterEdgeConfigurator();

    // Registration is what lets getInstance find this manager. dispose undoes it.
    managers.add(this);
  }

	/**
	 * Sets the GraphFactory instance used to create folder node graphs.
	 *
	 * @param factory
	 *            The factory for creating folder graphs.
	 *
	 * @see GraphFactory
	 */
	public void setGraphFactory(GraphFactory factory) {
		this.graphFactory = factory;
	}

	/**
	 * Returns the GraphFactory instance used to create folder node graphs.
	 *
	 * @return The factory for creating folder graphs.
	 *
	 * @see GraphFactory
	 */
	public GraphFactory getGraphFactory() {
		return graphFactory;
	}

	/**
	 * Returns the unique hierarchy manager instance for a specified graph.
	 *
	 * @param g
	 *            The graph.
	 *
	 * @return The hierarchy manager or null.
	 */
	public static HierarchyManager getInstance(Graph g) {
		// Returns the first registered manager that contains g. If several managers hold the same
		// graph, the earliest one registered wins.
		for (Iterator i = managers.iterator(); i.hasNext();) {
			HierarchyManager hierarchy = (HierarchyManager) i.next();
			if (hierarchy.contains(g)) {
				return hierarchy;
			}
		}
		return null;
	}

	/**
	 * Creates a new folder node with an inner graph.
	 *
	 * @param containingGraph
	 *            The graph that will contain the new node.
	 *
	 * @return The new node.
	 *
	 * @see GraphFactory#createGraph(Object)
	 */
	public Node createFolderNode(Graph containingGraph) {
		// The inner graph exists before the anchor node, so the factory can attach it to the
		// node's realizer.
		Graph innerGraph = createInnerGraph(containingGraph);
		Node anchor = graphFactory.createNode(containingGraph, innerGraph);

		// PRE_NODE_STATE_CHANGE is fired after the node exists but before it is registered.
		// Listeners see isFolderNode false here and true at NODE_STATE_CHANGED.
		fireHierarchyEvent(
				new HierarchyEvent(	this,
									HierarchyEvent.PRE_NODE_STATE_CHANGE,
									containingGraph,
									anchor));

		getGraphLevel(containingGraph);
		GraphLevel newGraphLevel = new GraphLevel(innerGraph, anchor);

		graphLevels.put(innerGraph, newGraphLevel);
		folderLevels.put(anchor, newGraphLevel);

		fireHierarchyEvent(
				new HierarchyEvent(	this,
									HierarchyEvent.NODE_STATE_CHANGED,
									containingGraph,
									anchor));

		return anchor;
	}

	/**
	 * Converts an existing node to a folder node with an associated inner graph.
	 *
	 * @param node
	 *            The node to convert.
	 *
	 * @see #convertToFolderNode(Node, Graph)
	 */
	public void convertToFolderNode(Node node) {
		// The inner graph is built from the containing graph, so the factory can copy its
		// listeners and default realizers.
		convertToFolderNode(node, createInnerGraph(node.getGraph()));
	}

	/**
	 * Converts an existing node to a folder node with a given inner graph.
	 *
	 * @param node  The node to convert.
	 * @param graph  The node's inner graph.
	 *
	 * @see #convertToFolderNode(Node)
	 */
	public void convertToFolderNode(Node node, Graph graph)
	{
		Graph containingGraph = node.getGraph();
		fireHierarchyEvent(
				new HierarchyEvent(
						this,
						HierarchyEvent.PRE_NODE_STATE_CHANGE,
						containingGraph,
						node));

		getGraphLevel(containingGraph);
		GraphLevel newGraphLevel = new GraphLevel(graph, node);

		graphLevels.put(graph, newGraphLevel);
		folderLevels.put(node, newGraphLevel);

		fireHierarchyEvent(
				new HierarchyEvent(
						this,
						HierarchyEvent.NODE_STATE_CHANGED,
						containingGraph,
						node));
	}

	/**
	 * Removes the folder node property from a node.
	 *
	 * @param node
	 *            The node to convert.
	 */
	public void convertToNormalNode(Node node) {
		// The node must be a folder node. Otherwise getFolderLevel returns null and the call fails
		// after PRE_NODE_STATE_CHANGE has been fired.
		Graph containingGraph = node.getGraph();
		getGraphLevel(containingGraph);

		fireHierarchyEvent(
				new HierarchyEvent(
					this,
					HierarchyEvent.PRE_NODE_STATE_CHANGE,
					containingGraph,
					node));

		// Once the inner graph's level is removed, contains and getInstance no longer report that
		// graph.
		graphLevels.remove(getFolderLevel(node).getGraph2());
		folderLevels.remove(node);

		fireHierarchyEvent(
				new HierarchyEvent(
					this,
					HierarchyEvent.NODE_STATE_CHANGED,
					containingGraph,
					node));
	}

	/**
	 * Converts an existing edge to an inter edge.
	 *
	 * @param edge
	 *            The edge to convert.
	 * @param source
	 *            The edge's source node.
	 * @param target
	 *            The edge's target node.
	 * @see #convertToNormalEdge(Edge)
	 */
	public void convertToInterEdge(Edge edge, Node source, Node target) {
		// The edge's endpoints in the graph stay unchanged; only its real ends are recorded. A
		// null end throws IllegalArgumentException after PRE_EDGE_STATE_CHANGE has already gone
		// out.
		fireHierarchyEvent(
				new HierarchyEvent(	this,
									HierarchyEvent.PRE_EDGE_STATE_CHANGE,
									edge.getGraph(),
									edge));

		interEdges.put(edge, new InterEdgeEnds(source, target));

		fireHierarchyEvent(
				new HierarchyEvent(	this,
									HierarchyEvent.EDGE_STATE_CHANGED,
									edge.getGraph(),
									edge));
	}

	/**
	 * Removes the inter edge property from an edge.
	 *
	 * @param edge
	 *            The edge to convert.
	 * @see #convertToInterEdge(Edge, Node, Node)
	 */
	public void convertToNormalEdge(Edge edge) {
		fireHierarchyEvent(
				new HierarchyEvent(	this,
									HierarchyEvent.PRE_EDGE_STATE_CHANGE,
									edge.getGraph(),
									edge));

		// An edge that is not an inter edge still produces both events.
		interEdges.remove(edge);

		fireHierarchyEvent(
				new HierarchyEvent(	this,
									HierarchyEvent.EDGE_STATE_CHANGED,
									edge.getGraph(),
									edge));
	}

	/**
	 * Returns the real source of an inter edge.
	 *
	 * @param edge
	 *            The inter edge.
	 *
	 * @return The real source node.
	 */
	public Node getRealSource(Edge edge) {
		//supposed to be an inter edge
		return getInterEdge(edge).getSource();
	}

	/**
	 * Returns the real target of an inter edge.
	 *
	 * @param edge The inter edge.
	 * @return The real target node.
	 */
	public Node getRealTarget(Edge edge) {
		//supposed to be an inter edge
		return getInterEdge(edge).getTarget();
	}

	/**
	 * Returns whether a graph belongs to the hierarchy managed by this
	 * HierarchyManager instance.
	 *
	 * @param g
	 *            The graph to test.
	 *
	 * @return true if g is contained in the hierarchy; false otherwise.
	 */
	public boolean contains(Graph g) {
		return getGraphLevel(g) != null;
	}

	/**
	 * Tests whether an edge is an inter edge.
	 *
	 * @param edge
	 *            The edge to test.
	 *
	 * @return true if the edge is an inter edge; false otherwise.
	 */
	public boolean isInterEdge(Edge edge)
	{
		// This null test works because InterEdgeEnds values are never null.
		return interEdges.get(edge) != null;
	}

	/**
	 * Tests whether a node is a folder node.
	 *
	 * @param node
	 *            The folder node.
	 *
	 * @return true if the node is an inner graph; false otherwise.
	 */
	public boolean isFolderNode(Node node) {
		return folderLevels.get(node) != null;
	}

	/**
	 * Returns the inner graph of a folder node.
	 *
	 * @param anchor
	 *            The folder node.
	 *
	 * @return The inner graph.
	 */
	public Graph getInnerGraph(Node anchor) {
		// The anchor must be a folder node of this hierarchy, or the call fails.
		return getFolderLevel(anchor).getGraph2();
	}

	/**
	 * Returns the anchor node of a graph.
	 *
	 * @param graph
	 *            The graph.
	 *
	 * @return The anchor node or null if <code>graph</code> is the root graph.
	 */
	public Node getAnchorNode(Graph graph) {
		// The graph must belong to this hierarchy, or the lookup returns null and the call fails.
		return getGraphLevel(graph).anchor;
	}

	/**
	 * Returns the parent graph of a graph.
	 *
	 * @param g
	 *            The graph.
	 *
	 * @return The parent graph or null.
	 */
	public Graph getParentGraph(Graph g) {
		return getGraphLevel(g).getParentGraph2();
	}

	/**
	 * Returns the root graph.
	 *
	 * @return The graph which is the root of the hierarchy.
	 */
	public Graph getRootGraph() {
		return rootLevel.graph;
	}

	/**
	 * Tests whether the specified graph is the root graph of the hierarchy.
	 *
	 * @param g
	 *            The graph to test.
	 *
	 * @return true if g is the root graph of the hierarchy; false otherwise.
	 */
	public boolean isRootGraph(Graph g) {
		return rootLevel.graph == g;
	}

	/**
	 * Returns the anchor nodes on the path from the hierarchy root to an owner
	 * of a specified object.
	 *
	 * @param object
	 *            This can be either a Graph instance or a Node instance. If it
	 *            is a graph then the list represents the path to the graph. If
	 *            it is a node then the list represents the path to the graph
	 *            containing that node.
	 * @return An array of objects.
	 */
	public Object[] getFolderPath(Object object) {
		YList list = new YList();
		GraphLevel level = null;
		if (object instanceof Graph)
			level = getGraphLevel((Graph) object);
		if (object instanceof Node)
			level = getGraphLevel(((Node) object).getGraph());
		// Walks up one anchor at a time until the root level, whose anchor is null. An object that
		// is neither a Graph nor a Node, or a graph outside this hierarchy, leaves level null and
		// fails here. A graph nested two folders deep yields three entries: two anchors and the
		// root graph.
		while (level.anchor != null) {
			list.push(level.anchor);
			level = level.getParentLevel();
		}
		//append the root graph
		list.push(getRootGraph());
		return list.toArray();
	}

	/**
	 * Returns the nearest common ancestor of two specified graphs.
	 *
	 * @param g1
	 *            The first graph.
	 * @param g2
	 *            The second graph.
	 *
	 * @return The nearest common ancestor or the root graph iff they have no
	 *         common ancestor or either one is the root.
	 */
	public Graph getNearestCommonAncestor(Graph g1, Graph g2) {
		Graph root = getRootGraph();
		//check trivial cases
		if (g1 == g2) {
			return g1;
		}
		if ((g1 == root) || (g2 == root))
			return root;
		else {
			YList l = new YList();
			Graph f = null;
			GraphLevel level = getGraphLevel(g1);
			// A graph outside this hierarchy yields the root, not null.
			if (level == null)
				return root;
			//find the path to the root beginning from g1.
			l.push(g1);
			while (level.anchor != null) {
				//get the parent graph
				f = level.anchor.getGraph();
				// Early return when g2 lies on g1's path to the root, meaning g2 is an ancestor of
				// g1.
				if (f == g2) {
					//one graph is an ancestor of the other
					return g2;
				} else {
					l.push(f);
					level = level.getParentLevel();
				}
			}

			YList l2 = new YList();
			f = null;
			level = getGraphLevel(g2);
			if (level == null)
				return root;
			//find the path to the root beginning from g2
			l2.push(g2);
			while (level.anchor != null) {
				//get the parent graph
				f = level.anchor.getGraph();
				if (f == g1) {
					//one graph is an ancestor of the other
					return g1;
				} else {
					l2.push(f);
					level = level.getParentLevel();
				}
			}

			//paths to the root are completed
			//both contain the root as last element

			Object[] a = l.toArray();
			Object[] a2 = l2.toArray();
			int i = 0;
			// Counts the leading entries the two paths share. The last shared entry is the nearest
			// common ancestor. For paths [root, A, B] and [root, A, C], i stops at 2 and A is
			// returned.
			while (i < a.length && i < a2.length) {
				if (a[i] != a2[i])
					break;
				i++;
			}
			if (i == 0)
				return root;
			return (Graph) a[i - 1];
		}
	}

	/**
	 * Returns the folder nodes of a graph, optionally including those of
	 * all nested inner graphs.
	 *
	 * @param g
	 *            The graph.
	 *
	 * @return The list of folder nodes.
	 */
	public NodeList getFolderNodes(Graph g, boolean recursive) {
		NodeList result = new NodeList();
		collectFolderNodes(g, result, recursive);
		return result;
	}

	/**
	 * Recursion depth equals the folder nesting depth below g.
	 */
	private void collectFolderNodes(Graph g, NodeList list, boolean recursive) {
		getGraphLevel(g);
		Collection c = getFolderNodes(g);
		list.addAll(c);
		if (recursive) {
			for (Iterator i = c.iterator(); i.hasNext();) {
				Node n = (Node) i.next();
				collectFolderNodes(getFolderLevel(n).getGraph2(), list, true);
			}
		}
	}

	/**
	 * Adds a {@link HierarchyListener} instance to this HierarchyManager
	 * instance.
	 *
	 * @param l
	 *            The HierarchyListener to be added.
	 */
	public void addHierarchyListener(HierarchyListener l) {
		listeners.add(l);
	}

	/**
	 * Removes a {@link HierarchyListener} instance from this HierarchyManager
	 * instance.
	 *
	 * @param l
	 *            The HierarchyListener to be removed.
	 */
	public void removeHierarchyListener(HierarchyListener l) {
		listeners.remove(l);
	}

	/**
	 * Fires a hierarchy event to all registered HierarchyListener instances.
	 *
	 * @param evt
	 *            The HierarchyEvent object containing event specific
	 *            information.
	 */
	protected void fireHierarchyEvent(HierarchyEvent evt) {
		// The loop is index-based over the live Vector, so a listener added during dispatch also
		// receives the current event.
		for (int i = 0; i < listeners.size(); i++) {
			((HierarchyListener) listeners.get(i)).hierarchyChange(evt);
		}
	}

	/**
	 * Moves the nodes into the anchor's inner graph and reroutes the edges that now cross the
	 * folder boundary. The anchor must already be a folder node. The work runs between
	 * firePreEvent and firePostEvent, so listeners see it as one block.
	 */
	public void foldSubgraph(NodeList nodes, Node anchor) {
		Graph graph = anchor.getGraph();
		graph.firePreEvent();

		getGraphLevel(graph);
		GraphLevel level = getFolderLevel(anchor);
		EdgeList edges = graph.moveSubGraph(nodes, level.getGraph2());
		EdgeCursor cur = edges.edges();
		while (cur.ok()) {
			Edge e = cur.edge();

			InterEdgeEnds interEdgeEnds = getInterEdge(e);

			// Among edges already touching the anchor, only inter edges are rerouted. Their anchor
			// end is replaced by the first node on the inner graph's path to the recorded real
			// end.
			if (e.source() == anchor || e.target() == anchor) {
				if (interEdgeEnds != null) {
					Node realsource = e.source();
					Node realtarget = e.target();

					if (e.source() == anchor) {
						NodeList realPath = level.getPathNodes(interEdgeEnds
								.getSource());
						level.graph.changeEdge(e, realPath.firstNode(), e
								.target());
						level.graph.reInsertEdge(e);
						normalizeInterEdge(e);
						configureInterEdge(e, true, realsource, realtarget);
					}//if
					else {
						NodeList realPath = level.getPathNodes(interEdgeEnds
								.getTarget());
						level.graph.changeEdge(e, e.source(), realPath
								.firstNode());
						level.graph.reInsertEdge(e);
						normalizeInterEdge(e);
						configureInterEdge(e, true, realsource, realtarget);
					}
				}//if
			}//if
			else {
				//the anchor is not involved
				Node realsource = e.source();
				Node realtarget = e.target();
				// The end whose node moved into the inner graph is replaced by the anchor, so the
				// edge stays in the outer graph.
				if (e.source().getGraph() != graph) {
					//insertion
					graph.changeEdge(e, anchor, e.target());
					graph.reInsertEdge(e);
					normalizeInterEdge(e);
				}//if
				else {
					//insertion
					graph.changeEdge(e, e.source(), anchor);
					graph.reInsertEdge(e);
					normalizeInterEdge(e);
				}//else

				// The real ends were captured before rerouting, so a new inter edge records the
				// nodes now inside the folder.
				if (interEdgeEnds == null) {
					//new inter-edge
					convertToInterEdge(e, realsource, realtarget);
					configureInterEdge(e, false, realsource, realtarget);
				}//if
				else {
					configureInterEdge(e, true, realsource, realtarget);
				}//else
			}//else

			cur.next();
		}//while

		graph.firePostEvent();
	}

	/**
	 * Turns an inter edge back into a normal edge once its graph ends equal its recorded real
	 * ends. Example: recorded ends u and v, edge now runs u to v, so the inter-edge entry is
	 * removed.
	 */
	private void normalizeInterEdge(Edge e) {
		InterEdgeEnds ends = getInterEdge(e);
		if (ends == null)
			return;
		if (e.source() == ends.getSource()
				&& e.target() == ends.getTarget()) {
			convertToNormalEdge(e);
		}
	}

	private void configureInterEdge(Edge e, boolean wasInterEdgeBefore, Node interSrc, Node interTgt) {
		InterEdgeConfigurator iec = this.getInterEdgeConfigurator();
		if(iec != null)
		{
		  iec.configureEdge(e,wasInterEdgeBefore,interSrc,interTgt);
		}
	}

	/**
	 * innerGraph must have a parent level; for the root graph parentLevel is null and the call
	 * fails. The nodes move into the parent graph, and edges are rerouted inside a pre/post event
	 * block.
	 */
	public void unfoldSubgraph(Graph innerGraph, NodeList nodes) {

		GraphLevel level = getGraphLevel(innerGraph);
		GraphLevel parentLevel = level.getParentLevel();
		Graph parentGraph = parentLevel.getGraph2();

		//firing of preevent because removal of edges
		parentGraph.firePreEvent();

		Node anchor = level.getAnchor();
		EdgeList insideEdges = innerGraph.moveSubGraph(nodes, parentGraph);

		EdgeCursor ec;
		EdgeCursor ec_old;

		/*
		 * Handle inter-edges.
		 */
		ec_old = new EdgeList(anchor.edges()).edges();
		while (ec_old.ok()) {
			Edge e = ec_old.edge();
			if (isInterEdge(e)) {
				Node realsource = e.source();
				Node realtarget = e.target();

				if (e.source() == anchor) {
					NodeList realPath = parentLevel
							.getPathNodes(getInterEdge(e).getSource());
					Node firstOnList = realPath.firstNode();
					// If the path starts at the anchor itself, the real end is still inside the
					// folder and the edge is left alone.
					if (firstOnList != anchor) {
						parentGraph.removeEdge(e);
						parentGraph.changeEdge(e, firstOnList, e.target());
						parentGraph.reInsertEdge(e);
						normalizeInterEdge(e);
						configureInterEdge(e, true, realsource, realtarget);
					}
				}//if
				else if (e.target() == anchor) {
					NodeList realPath = parentLevel
							.getPathNodes(getInterEdge(e).getTarget());
					Node firstOnList = realPath.firstNode();
					if (firstOnList != anchor) {
						parentGraph.removeEdge(e);
						parentGraph.changeEdge(e, e.source(), firstOnList);
						parentGraph.reInsertEdge(e);
						normalizeInterEdge(e);
						configureInterEdge(e, true, realsource, realtarget);
					}
				}//if
			}//if
			ec_old.next();
		}//while

		/*
		 * Handle external inside edges.
		 */
		ec = insideEdges.edges();

		while (ec.ok()) {
			Edge e = ec.edge();
			Node realsource = e.source();
			Node realtarget = e.target();
			boolean wasInterEdge = isInterEdge(e);
			/*
			 * If other source, add connection to anchor.
			 */
			if (e.source().getGraph() == innerGraph) {
				parentGraph.changeEdge(e, anchor, e.target());
				parentGraph.reInsertEdge(e);
				normalizeInterEdge(e);
				if (!wasInterEdge)
					convertToInterEdge(e, realsource, realtarget);
				configureInterEdge(e, wasInterEdge, realsource, realtarget);
			} else if (e.target().getGraph() == innerGraph) {
				parentGraph.changeEdge(e, e.source(), anchor);
				parentGraph.reInsertEdge(e);
				normalizeInterEdge(e);
				if (!wasInterEdge)
					convertToInterEdge(e, realsource, realtarget);
				configureInterEdge(e, wasInterEdge, realsource, realtarget);
			}
			ec.next();
		}
		parentGraph.firePostEvent();
	}

	/**
	 * The containing graph is passed as creation data, so the factory can copy its listeners and
	 * default realizers.
	 */
	private Graph createInnerGraph(Graph containingGraph) {
		return graphFactory.createGraph(containingGraph);
	}

	/**
	 * A container class for startnode and endnode of a inter edge.
	 */
	private static class InterEdgeEnds {
		Node source;
		Node target;

		/**
		 * Null ends are rejected, so interEdges never stores a null value and isInterEdge can test
		 * for null.
		 */
		InterEdgeEnds(Node src, Node tgt) {
			if (src == null)
				throw new IllegalArgumentException("source == null");
			if (tgt == null)
				throw new IllegalArgumentException("target == null");
			source = src;
			target = tgt;
		}

		Node getSource() {
			return source;
		}

		Node getTarget() {
			return target;
		}

		public String toString() {
			return new StringBuffer().append("source = ").append(source)
					.append("  target = ").append(target).toString();
		}
	}

	/**
	 * Returns a collection of folder nodes in a graph.
	 *
	 * @param g
	 *            The graph.
	 * @return The collection of nodes.
	 *
	 */
	protected List getFolderNodes(Graph g) {
		List l = new ArrayList(8);
		NodeCursor cur = g.nodes();
		while (cur.ok()) {
			Node n = cur.node();
			if (isFolderNode(n))
				l.add(n);
			cur.next();
		}
		return l;
	}

	/**
	 * Translates raw graph event type codes into hierarchy events and ignores all other codes. For
	 * a removed node, its inter edges and folder state are cleaned up before NODE_REMOVED is
	 * fired.
	 */
	private class GraphEventListener implements GraphListener {
		public void onGraphEvent(GraphEvent evt) {
			GraphLevel level;
			NodeList nl;
			switch (evt.getType()) {
				case GraphEvent.NODE_CREATION :
				case GraphEvent.NODE_REINSERTION :
					fireHierarchyEvent(
							new HierarchyEvent(	HierarchyManager.this,
												HierarchyEvent.NODE_ADDED,
												evt.getGraph(),
												evt.getData()));
				break;
				case GraphEvent.PRE_NODE_REMOVAL :
					level = getGraphLevel(evt.getGraph());
					isFolderNode((Node) evt.getData());
					level.removeInterEdgesTo((Node) evt.getData());
					fireHierarchyEvent(
							new HierarchyEvent(	HierarchyManager.this,
												HierarchyEvent.NODE_REMOVED,
												evt.getGraph(),
												evt.getData()));
				break;
				case GraphEvent.SUBGRAPH_REMOVAL :
					nl = (NodeList) evt.getData();
					// An empty node list produces no NODES_MOVED event.
					if (nl.size() > 0) {
						fireHierarchyEvent(
								new HierarchyEvent(	HierarchyManager.this,
													HierarchyEvent.NODES_MOVED,
													evt.getGraph(),
													nl));
					}//if
				break;
				// Block events carry neither a graph nor data.
				case GraphEvent.PRE_EVENT :
					fireHierarchyEvent(
							new HierarchyEvent(	HierarchyManager.this,
												HierarchyEvent.BEGIN_BLOCK,
												null,
												null));
				break;
				case GraphEvent.POST_EVENT :
					fireHierarchyEvent(
							new HierarchyEvent(	HierarchyManager.this,
												HierarchyEvent.END_BLOCK,
												null,
												null));
				break;
                default:
			}
		}
	}

	private GraphLevel getGraphLevel(Graph g) {
		return (GraphLevel) graphLevels.get(g);
	}

	private GraphLevel getFolderLevel(Node anchor) {
		return (GraphLevel) folderLevels.get(anchor);
	}

	private InterEdgeEnds getInterEdge(Edge e) {
		return (InterEdgeEnds) interEdges.get(e);
	}

	/**
	 * One level per graph in the hierarchy. The anchor is the folder node that owns the graph, and
	 * it is null only for the root level.
	 */
	private class GraphLevel {
		Graph graph;
		Node anchor;
		GraphLevel(Graph graph, Node anchor) {
			this.graph = graph;
			this.anchor = anchor;
		}

		Graph getParentGraph2() {
			return anchor != null ? anchor.getGraph() : null;
		}

		GraphLevel getParentLevel() {
			Graph parentGraph2 = getParentGraph2();
			return parentGraph2 != null ? getGraphLevel(parentGraph2) : null;
		}

		Graph getGraph2() {
			return this.graph;
		}

		Node getAnchor() {
			return anchor;
		}

		/**
		 * Returns the nodes from this level's graph down to source, ending with source. Example:
		 * source lies in C, C's anchor c lies in B, and B's anchor b lies in this graph; the
		 * result is [b, c, source]. The walk also stops at the root graph, so a source outside
		 * this subtree yields a path starting at a node of the root graph.
		 */
		NodeList getPathNodes(Node source) {
			NodeList result;
			if (source.getGraph() == graph) {
				result = new NodeList();
				result.addFirst(source);
			} else {
				Graph search = source.getGraph();
				result = new NodeList();
				result.addFirst(source);

				//find the path to graph
				while ((search != graph) && (search != getRootGraph())) {
					result.addFirst(getAnchorNode(search));
					search = getParentGraph(search);
				}
				if (search == null)
					result = null;
			}
			return result;
		}

		/**
		 * A folder node has its inner graph cleared and loses its folder state, and the method
		 * returns early. For any other node, it walks up from this level's anchor and, on each
		 * anchor, removes the inter edges whose recorded real source or target is the node.
		 */
		void removeInterEdgesTo(Node node) {
			if (isFolderNode(node)) {
				getInnerGraph(node).clear();
				convertToNormalNode(node);
				return;
			}

			Node anchorNode = getAnchor();
			GraphLevel gl = getParentLevel();
			while (gl != null) {
				Graph g = anchorNode.getGraph();
				EdgeCursor ec = anchorNode.edges();
				while (ec.ok()) {
					Edge e = (Edge) ec.current();
					InterEdgeEnds entry = getInterEdge(e);
					if (entry != null) {
						if (entry.getSource() == node
								|| entry.getTarget() == node) {
							g.removeEdge(e);
						}
					}
					ec.next();
				}//while
				anchorNode = gl.getAnchor();
				gl = gl.getParentLevel();
			}//while
		}
	}

    /**
     * Disposes all resources associated to this hierarchy.
     */
    public void dispose()
    {
      // After this call, getInstance no longer finds this manager.
      managers.remove(this);
    }

    /**
     * Returns the {@link InterEdgeConfigurator} instance responsible for configuring inter edges.
     * @return the <code>InterEdgeConfigurator</code> instance currently used for configuring inter edges.
     */
    public InterEdgeConfigurator getInterEdgeConfigurator()
    {
      return interEdgeConfigurator;
    }

    /**
     * Sets the {@link InterEdgeConfigurator} instance responsible for configuring inter edges.
     * @param ec the <code>InterEdgeConfigurator</code> instance to be used for configuring inter edges.
     */
    public void setInterEdgeConfigurator(final InterEdgeConfigurator ec)
    {
      // Null is accepted; configureInterEdge then skips inter-edge configuration.
      this.interEdgeConfigurator = ec;
    }
}
