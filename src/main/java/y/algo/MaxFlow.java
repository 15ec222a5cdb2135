package y.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.WrongGraphStructure;
import y.util.Timer;

/**
 * Computes a maximum flow in a flow network ({@link y.base.Graph}) with a
 * push-relabel method that uses gap and global relabel heuristics.
 */
class MaxFlow
{
	/**
	 * Input capacity standing for an unbounded edge. Initialization replaces it with a finite
	 * scaled value, and the output maps that value back.
	 */
	private static final int INFINITY			= Integer.MAX_VALUE;
	
	private Node[] nodes;
	private Edge[] edges;
	/**
	 * In phase 1 a label is the distance to the sink, in [0, nodeCount); nodeCount means the sink
	 * cannot be reached. In phase 2, source-side nodes carry labels from nodeCount up to maxLabel.
	 */
	private int[] labels;
	private int[] excess;
	private int[] flow;
	private int[] capacity;
	/**
	 * Number of nodes per label below nodeCount; a count dropping to zero marks a gap. It is
	 * maintained in phase 1 only.
	 */
	private int[] labelCount;
	
	private int nodeCount, edgeCount;
	private Node source, sink;
	private Graph graph;
	/**
	 * 1 while pushing toward the sink, 2 while returning leftover excess to the source.
	 */
	private int phase;
	/**
	 * 2 * nodeCount - 1, the size given to the bucket queue; e.g. 5 nodes give labels 0..9.
	 */
	private int maxLabel;
	private int maxCapacity;
	
	private ActiveSet queue;
	private boolean ownsQueue;
	private NodeList minCutNodes;
	private NodeList bfsQueue;
	private Statistics statistics;
	
	private boolean hasInfiniteCapacity;
	
	private int globalRelabelFactor = 5;
	/**
	 * Global relabel interval in edge inspections, factor * edgeCount; e.g. 5 * 100 edges = every
	 * 500 inspections.
	 */
	private int workStep;
	private int workLimit;
	
	//************************************************************************
	//					public API
	//************************************************************************

	/**
	 * Default constructor.
	 */
	public MaxFlow()
	{
		statistics = new Statistics();
		ownsQueue = true;
	}

	/**
	 * Returns gathered statistical data as <code>String</code>.
	 */
	public String getStatistics()
	{
		return statistics.toString();
	}
	
	/**
	 * Returns the "global relabel" factor.
	 * This value specifies the freqency, with which
	 * the global relabel heuristic is used. The default value is 5.
	 */
	public int getGlobalRelabelFactor()
	{
		return globalRelabelFactor;
	}
	
	/**
	 * Sets the "global relabel" factor.
	 * This value specifies the freqency, with which
	 * the global relabel heuristic is used. The actual global relabel
	 * steps is <code>this value * (number of edges in the graph)</code>.
	 * The default value is 5.
	 */
	public void setGlobalRelabelFactor(int factor)
	{
		globalRelabelFactor = factor;
	}
	
	/**
	 * Once called, every later run uses this set instead of allocating a BucketQueue.
	 */
	void setQueue(ActiveSet queue)
	{
		ownsQueue = false;
		this.queue = queue;
	}
	
	/**
	 * Calculates a maximum flow in the specified flow network which is represented
	 * by the Graph <code>g</code> with the source, sink, and capacities specified
	 * by <code>source</code>, <code>sink</code>, and <code>capacities</code>.
	 * The implementation uses either an internal priority queue (if <code>ownsQueue==true</code>)
	 * or the one set by the <code>setQueue</code> method.
	 * The resulting flow values are stored
	 * in the EdgeMap <code>flowMap</code>.<br>
	 * A {@link WrongGraphStructure} is thrown if <code>source</code> and <code>sink</code>
	 * are the same node or if a negative capacity is found. Infinite capacities are
	 * given as <code>Integer.MAX_VALUE</code>.
	 *
	 * <p>For statistics call "getStatistics()" after calling this method,
	 *    "setGlobalRelabelFactor (int factor)" will influence the execution time.
	 * </p>
	 */
	public int maxFlow (
		Graph g, Node source, Node sink,
		DataProvider capacities, EdgeMap flowMap
	)
	{
		statistics.start();
		
		// validate parameters
		if (sink == source)
			throw new WrongGraphStructure ("source == sink");
		// No edge leaves the source or enters the sink, so the flow is zero; flowMap is not
		// written in this case.
		if (   (source.outDegree() == 0)
		    || (sink.inDegree() == 0)
		)
		{
			statistics.stop();
			return 0;
		}

		// initialize
		initialize (g, source, sink, capacities);
		
		// process active nodes
		for (;;)
		{
			// choose next active node
			Node node = queue.pop();

			// quit if no such node exists
			if (node == null)
			{
				// Phase 1 is done: any remaining excess sits on nodes that cannot reach the sink.
				// Those nodes form the source side of the cut. They are parked at maxLabel so
				// labelFromSource relabels the ones reachable from the source and requeues the
				// active ones.
				if (phase == 2)
					break;
				else
				{
					// switch roles of sink and source
				
					for (int i = 0; i < nodeCount; i++)
						labels [i] = nodeCount;
					labelFromSink();
					for (int i = 0; i < nodeCount; i++)
						if (labels [i] == nodeCount)
						{
							minCutNodes.add (nodes[ i ]);
							labels [i] = maxLabel;
						}
					
					phase = 2;
					labelFromSource();
					continue;
				}
			}				
				
			int nodeId = node.index();

			// dont process sink (or any node which cant reach it)
			if (   (node == sink)
				|| ( labels[nodeId] == nodeCount && phase == 1 )
			)
				continue;
			
			// process node
			int nodeExcess = excess [nodeId];
			int nodeLabel = labels [nodeId];
			// look for admissable arc
			int minLabel = INFINITY;
			// In phase 2 source-side labels are at least nodeCount, so those nodes only return
			// flow along incoming edges.
			if (labels[nodeId] < nodeCount)
			{
				for (EdgeCursor c = node.outEdges(); c.ok(); c.next())
				{
					statistics.inspections++;
					Edge e = c.edge();
					int edgeId = e.index();
					int rescap = capacity[ edgeId ] - flow [ edgeId ];
					if (rescap == 0)
						continue;
					Node tgt = e.target();
					int tgtId = tgt.index();
					int tgtlabel = labels [tgtId];
					// is it admissable
					if (tgtlabel < nodeLabel)
					{
						// push
						statistics.pushes++;
						// A node is enqueued only as its excess goes from 0 to positive, so it is
						// never added twice. The source, negative after the initial push, is not
						// enqueued this way; the sink is skipped when it comes out.
						if (excess [tgtId] == 0)
							queue.add (tgt, tgtlabel);
						
						// Push min(excess, residual). Breaking once excess is used up leaves
						// minLabel incomplete, which does no harm because no relabel follows.
						if (nodeExcess <= rescap)
						{
							excess [tgtId] += nodeExcess;
							flow [edgeId] += nodeExcess;
							nodeExcess = 0;
							break;
						}
						else
						{
							excess [tgtId] += rescap;
							flow [edgeId] += rescap;
							nodeExcess -= rescap;
							continue;
						}
					}
					else
					{
						// Lowest label over non-admissible residual arcs; a relabel puts the node
						// just above it.
						if (tgtlabel < minLabel)
						{
							minLabel = tgtlabel;
						}
					}
				}
			}

			// Pushing back over an incoming edge cancels flow on it, so the residual amount is the
			// flow itself.
			if (nodeExcess > 0)
			{
				// process reverted edges
				for (EdgeCursor c = node.inEdges(); c.ok(); c.next())
				{
					statistics.inspections++;
					Edge e = c.edge();
					int edgeId = e.index();
					if (flow [edgeId] == 0)
						continue;
					Node src = e.source();
					int srcId = src.index();
					
					int srcLabel = labels [srcId];
					// is it admissable
					if (srcLabel < nodeLabel)
					{
						// push
						statistics.pushes++;
						if (excess [srcId] == 0)
							queue.add (src, srcLabel);
						
						if (nodeExcess <= flow [edgeId])
						{
							flow [edgeId] -= nodeExcess;
							excess [srcId] += nodeExcess;
							nodeExcess = 0;
							break;
						}
						else
						{
							excess [srcId] += flow [edgeId];
							nodeExcess -= flow [edgeId];
							flow [edgeId] = 0;
						}
					}
					else
					{
						if (srcLabel < minLabel)
						{
							minLabel = srcLabel;
						}						
					}
				}
			}			
			excess [nodeId] = nodeExcess;
			
			// if a violating active node was found, relabel it, and attempt
			// to resume the push-relabel algorithm.
			if (nodeExcess > 0)
			{
				// Once the inspection budget is spent, a global relabel replaces the local one.
				// The active set is rebuilt from scratch, so the current node returns only if the
				// relabel pass reaches it with positive excess.
				if (statistics.inspections > workLimit)
				{
					statistics.globalRelabels++;
					workLimit += workStep;
					queue.clear();
					if ( phase == 1 )
					{
						// global relabeling
						for (int i = 0; i < nodeCount; i++)
							labels [i] = nodeCount;
						labelFromSink();
						// no active node can reach the sink: prepare phase 2, switch roles of sink and source
						if (queue.isEmpty())
						{
							for (int i = 0; i < nodeCount; i++)
								if (labels [i] == nodeCount)
								{
									minCutNodes.add (nodes[ i ]);
									labels [i] = maxLabel;
								}
							phase = 2;
							labelFromSource();
						}
					}
					else
					{
						// global relabeling in phase 2 concerns only the minCut nodes
						NodeCursor nc = minCutNodes.nodes();
						while (nc.ok())
						{
							labels [nc.node().index()] = maxLabel;
							nc.next();
						}
						labelFromSource();
					}
				}
				else
				{
					statistics.relabels++;
					if ( phase == 1 )
					{
						// labelCount covers labels 0..nodeCount-1 only. The node's old label is
						// released. If that empties its bucket (a gap), or the new label would
						// reach nodeCount, the node cannot reach the sink. It is then set to
						// nodeCount without being counted.
						if (   (--labelCount [nodeLabel] == 0)
						     || (minLabel >= (nodeCount - 1))
						)
						{
							// gap heuristic
							labels [nodeId] = nodeCount;
							if (minLabel < nodeCount)
							{
								bfsQueue.add (node);
								while (!bfsQueue.isEmpty())
								{
									Node nx = bfsQueue.popNode();
									int nxId = nx.index();
									statistics.gaps++;
									for (EdgeCursor c = nx.outEdges(); c.ok(); c.next())
									{
										Edge e = c.edge();
										int edgeId = e.index();
										if (flow [edgeId] < capacity [edgeId])
										{
											Node nxt = e.target();
											int nxtId = nxt.index();
											if (labels [nxtId] < nodeCount)
											{
												bfsQueue.add (nxt);
												// Every node moved to nodeCount also leaves its
												// bucket, which keeps labelCount consistent.
												labelCount[labels[nxtId]]--;
												labels[nxtId] = nodeCount;												
											}
										}
									}

									for (EdgeCursor c = nx.inEdges(); c.ok(); c.next())
									{
										Edge e = c.edge();
										int edgeId = e.index();
										if (flow [edgeId] > 0)
										{
											Node nxt = e.source();
											int nxtId = nxt.index();
											if (labels [nxtId] < nodeCount)
											{
												bfsQueue.add (nxt);
												labelCount[labels[nxtId]]--;
												labels[nxtId] = nodeCount;
											}
										}
									}
								}
							}
							// The node is not requeued; phase 2 picks it up through
							// labelFromSource.
							continue;
						}
						// Here minLabel < nodeCount - 1, so the new label is at most nodeCount - 1
						// and fits labelCount. E.g. neighbours labelled 3 and 5 give label 4.
						minLabel++;
						labels [nodeId] = minLabel;
						labelCount[minLabel]++;
						queue.push (node, minLabel);
					}
					else
					{
						// Phase 2 keeps no label counts and uses no gap heuristic.
						labels [nodeId] = ++minLabel;
						queue.push (node, minLabel);
					}
				}
			}
		}
		
		// The check only reports on stderr; the flow is returned either way.
		if ( !verifyFlow() )
			System.err.println("checkMaxFlow failed !");
		
		for (int i = 0; i < edgeCount; i++)
		{
			// An edge carrying exactly the scaled infinite capacity is reported as
			// Integer.MAX_VALUE.
			if (hasInfiniteCapacity && flow[i] == maxCapacity)
				flowMap.setInt(edges[i], INFINITY);
			else
				flowMap.setInt( edges[i], flow[i] );
		}
		
		statistics.stop();
		
		int sinkId = sink.index();
		
		// Finite capacities alone cannot give a sink excess of at least the scaled infinity, so
		// such a flow is reported as infinite.
		if (hasInfiniteCapacity && excess[sinkId] >= maxCapacity)
			return INFINITY;
		else
			return excess[sinkId];
	}

	//************************************************************************

	private void initialize(Graph g, Node src, Node tgt, DataProvider cap)
	{
		graph = g;
		source = src;
		sink = tgt;
		
		nodeCount = graph.nodeCount();
		edgeCount = graph.edgeCount();
		maxLabel = nodeCount + nodeCount - 1;
		phase = 1;
		
		nodes = graph.getNodeArray();
		edges = new Edge [ edgeCount ];
		labels = new int [ nodeCount ];
		excess = new int [ nodeCount ];
		flow = new int [ edgeCount ];
		capacity = new int [ edgeCount ];

		if ( ownsQueue )
			queue = new BucketQueue (maxLabel);
		
		bfsQueue = new NodeList();
		minCutNodes = new NodeList();
		
		workStep = globalRelabelFactor * edgeCount;
		workLimit = workStep;
		
		// determine the maximum capacity
		maxCapacity = 0;
		hasInfiniteCapacity = false;
		EdgeCursor c = graph.edges();
		while (c.ok())
		{
			Edge e = c.edge();
			int edgeId = e.index();
			int cap_e = cap.getInt(e);
			// A negative capacity aborts the run before any flow is pushed.
			if (cap_e < 0)
				throw new WrongGraphStructure ("found negative capacity");
			
			if ( cap_e == INFINITY )
				hasInfiniteCapacity = true;
			else if ( cap_e > maxCapacity )
				maxCapacity = cap_e;
				
			edges [ edgeId ] = e;
			capacity [ edgeId ] = cap_e;
			c.next();
		}
		// treat infinite capacities
		if ( hasInfiniteCapacity )
		{
			// Scaled infinity exceeds the sum of all finite capacities: a largest finite capacity
			// of 10 with 4 edges gives 41 > 4 * 10. A product beyond the int range is reported
			// as an exception.
			long scaled = (long) maxCapacity * edgeCount + 1;
			if ( scaled > INFINITY )
			{
				System.err.println ("Error: Integer-Overflow by infinity scaling!");
				throw new ArithmeticException ("Integer-Overflow by infinity scaling!");
			}
			maxCapacity = (int) scaled;
			for ( int i=0; i<edgeCount; i++ )
			{
				if ( capacity[i] == INFINITY )
					capacity[i] = maxCapacity;
			}
		}
		// outDegree is at least 1 here, as maxFlow has checked. Saturating every source edge at
		// maxCapacity could overflow the source's negative excess; this only produces a warning.
		if ( (INFINITY / source.outDegree()) < maxCapacity )
		{
			System.err.println ("Warning: Integer-Overflow possible!");
		}
		
		// push max-flow from source
		for (EdgeCursor sc = source.outEdges(); sc.ok(); sc.next())
		{
			Edge e = sc.edge();
			int edgeId = e.index();
			int ec = capacity [ edgeId ];
			if ( ec != 0 )
			{
				flow [ edgeId ] = ec;
				// some excess
				excess [ e.target().index() ] += ec;
				// adjust excess at source
				excess [source.index()] -= ec;
			}
		}
		
		// initial setup of labels
		for (int i = 0; i < nodeCount; i++)
			labels [i] = nodeCount;
		labelFromSink();
	}

	//************************************************************************
	// determine distances from the sink for each node
	// and setup the active set
	//************************************************************************

	private void labelFromSink()
	{
		// setup BFS-list
		bfsQueue.add (sink); // with the sink as only node
		// Backward BFS over the residual graph; callers first set every label to nodeCount.
		// Reached nodes get their distance to the sink, and active ones enter the queue. Unreached
		// nodes keep their label.
		labels[sink.index()] = 0;
		
		// Rebuilt on every call so the gap counts match the fresh labels.
		labelCount = new int[ nodeCount ];
		labelCount[0] = 1;
		
		while (!bfsQueue.isEmpty())
		{
			Node node = bfsQueue.popNode();
			int nodeId = node.index();
			int nextLabel = labels[nodeId] + 1;
			
			for (EdgeCursor fc = node.outEdges(); fc.ok(); fc.next())
			{
				Edge e = fc.edge();
				int edgeId = e.index();
				// An edge node->target with flow lets the target reach node by cancelling that
				// flow.
				if (flow[edgeId] == 0)
					continue; // only consider edges with positive flow
				Node src = e.target();
				int srcId = src.index();
				if (labels[srcId] >= nodeCount)
				{
					labels[srcId] = nextLabel;
					
					bfsQueue.add (src); // add to queue (= add to tree)
					labelCount[nextLabel]++;

					if ( excess[srcId] > 0 )
					{
						// add active node
						queue.push (src, nextLabel);
					}
				}
			}
			
			for (EdgeCursor bc = node.inEdges(); bc.ok(); bc.next())
			{
				Edge e = bc.edge();
				int edgeId = e.index();
				// An edge src->node with spare capacity lets src reach node.
				if (capacity[edgeId] == flow[edgeId])
					continue; // check if there is residual capacity
				Node src = e.source();
				int srcId = src.index();
				if (labels[srcId] >= nodeCount)
				{
					labels[srcId] = nextLabel;
					
					bfsQueue.add (src); // add to queue (= add to tree)
					labelCount[nextLabel]++;

					if ( excess[srcId] > 0 )
					{
						// add active node
						queue.push (src, nextLabel);
					}
				}
			}
		}
	}
	
	private void labelFromSource()
	{
		// setup BFS-list
		bfsQueue.add (source); // with the source as only node
		// Forward BFS along edges with flow, the paths on which excess can travel back. Labels
		// start at nodeCount + 1, above the source's nodeCount. Only nodes at maxLabel are
		// relabelled.
		labels[source.index()] = nodeCount;
		
		while (!bfsQueue.isEmpty())
		{
			Node node = bfsQueue.popNode();
			int nodeId = node.index();
			int nextLabel = labels[nodeId] + 1;
			
			for (EdgeCursor fc = node.outEdges(); fc.ok(); fc.next())
			{
				Edge e = fc.edge();
				int edgeId = e.index();
				if (flow[edgeId] == 0)
					continue; // only consider edges with positive flow
				Node tgt = e.target();
				int tgtId = tgt.index();
				if (labels[tgtId] == maxLabel)
				{
					labels[tgtId] = nextLabel;
					
					if (excess[tgtId] > 0)
						queue.push (tgt, nextLabel);
					
					bfsQueue.add (tgt); // add to queue (= add to tree)
				}
			}
		}
	}
	
	//************************************************************************
	// simple check of the computed flow
	//************************************************************************
	
	private boolean verifyFlow()
	{
		// Checks capacity bounds and conservation at inner nodes, and that no residual path leads
		// from source to sink. By max-flow/min-cut, that last condition means the flow is maximum.
		int[] nodeExcess = new int[ nodeCount ];
		int i;		
		// check flow conditions
		for (i = 0; i < edgeCount; i++)
		{
			if (flow[i] < 0 || flow[i] > capacity[i])
			{
				System.err.println ("checkMaxFlow: found wrong flow value!");
				return false;
			}

			int src = edges[i].source().index();
			int tgt = edges[i].target().index();
			nodeExcess[src] -= flow[i];
			nodeExcess[tgt] += flow[i];
		}

		// check excess condition
		for (i = 0; i < nodeCount; i++)
		{
			if (   (nodes[i] != source)
				&& (nodes[i] != sink)
				&& (nodeExcess[i] != 0)
			)
			{
				System.err.println ("checkMaxFlow: found wrong excess!");
				return false;
			}
		}

		// check max-flow / min-cut
		boolean[] reached = new boolean [ nodeCount ];
		NodeList queue = new NodeList();
		queue.add (source);
		reached [ source.index() ] = true;
		
		while (!queue.isEmpty())
		{
			Node node = queue.popNode();
			int nodeId = node.index();
			
			for (EdgeCursor c = node.outEdges(); c.ok(); c.next())
			{
				Edge e = c.edge();
				int edgeId = e.index();
				Node tgt = e.target();
				int dstId = tgt.index();
				if (flow[edgeId] < capacity[edgeId] && !reached[dstId])
				{
					reached [dstId] = true;
					queue.add (tgt);
				}
			}

			for (EdgeCursor c = node.inEdges(); c.ok(); c.next())
			{
				Edge e = c.edge();
				int edgeId = e.index();
				Node src = e.source();
				int srcId = src.index();
				if (flow[edgeId] > 0 && !reached[srcId])
				{
					reached [srcId] = true;
					queue.add (src);
				}
			}
		}
		
		if (reached [sink.index()])
		{
			System.err.println ("checkMaxFlow: t reachable from s!");
			return false;
		}
		
		return true;
	}
	
	//************************************************************************

	/**
	 * Class to handle statistical data.
	 * Sole purpose is to record some statistical values
	 * (time etc.), store them, and produce a formatted
	 * string in the "toString" method.
	 */
	public class Statistics
	{
		private String elapsedTime;
		private Timer timer = new Timer();
		
		int relabels;
		int pushes;
		int inspections;
		int globalRelabels;
		int gaps;

		// Resets the counters and records the starting time.
		public void start()
		{
			// Counters are reset on each run, so the statistics describe only the latest call.
			relabels       = 0;
			pushes         = 0;
			inspections    = 0;
			globalRelabels = 0;
			gaps           = 0;
			elapsedTime    = "0";
			timer.start();
			timer.reset();
		}
		
		// Records how much time has passed since the starting time.
		public void stop ()
		{
			elapsedTime = timer.toString();
		}
		
		// Returns a formatted string which describes the computation
		// and its statistical values (time, pushes, etc.).
		public String toString()
		{
			return new StringBuffer()
				.append( "\nMaxFlow-Statistics:\n" )
				.append( "   Time: " ).append( elapsedTime ).append('\n')
				.append( "   Pushes: " ).append( pushes ).append('\n')
				.append( "   Inspections: " ).append( inspections ).append('\n')
				.append( "   Relabels: " ).append( relabels ).append('\n')
				.append( "   GlobalRelabels: " ).append( globalRelabels ).append('\n')
				.append( "   Gaps: ").append( gaps )
				.toString();
		}
		
	}
}
