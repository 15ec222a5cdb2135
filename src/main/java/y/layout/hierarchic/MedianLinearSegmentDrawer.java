/*
 * Computes x coordinates for a layered drawing by chaining nodes of consecutive layers into
 * vertical blocks along median edges, then packing the blocks from the left. This runs in four
 * passes: upward or downward alignment, each with left-to-right or right-to-left median choice.
 * assignCoordinates drives the sequence. init must run first, because the positions, layer links
 * and sorted edge order feed every later step, and reinit clears the block state before each pass.
 * Each node's x is the average of the two middle values among its four results, and y is kept.
 */
package y.layout.hierarchic;

import java.util.Arrays;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Assigns x coordinates by aligning nodes with their median neighbors in four
 * directions and placing each node at the average of the two middle results.
 */
public class MedianLinearSegmentDrawer extends AbstractDrawer {

	private int[] position;
	private Node[] prevInLayer;
	private Node[] nextInLayer;
	/**
	 * Indexed by edge index; true for an edge that crosses a segment between two dummy nodes, so
	 * alignment must skip it.
	 */
	private boolean[] conflictEdges;

	/**
	 * Indexed by node; the top node of the block the node belongs to, where the top is the source
	 * end of the chain.
	 */
	private Node[] blockRoot;
	/**
	 * Indexed by node; the next member of its block's chain, going from an edge's source to its
	 * target, with the last member pointing back to the root so the chain forms a cycle.
	 */
	private Node[] blockAlign;
	/**
	 * One x array per pass, indexed by node; propagateCoordinates combines them.
	 */
	private double[][] coordinates;
	/**
	 * Indexed by a class sink; how far that class moves right, with Double.MAX_VALUE meaning no
	 * shift is known.
	 */
	private double[] classShift;
	/**
	 * Indexed by block root; the leftmost block's root of the class of blocks packed against each
	 * other.
	 */
	private Node[] blockSink;
	private boolean[] shiftVisited;
	/**
	 * Relative x of the port where an aligned edge enters the node; sourceOffset holds the same
	 * for the port where it leaves.
	 */
	private double[] targetOffset;
	private double[] sourceOffset;
	private DataProvider nodeIdProvider;
	private DataProvider borderLeft;
	private DataProvider borderRight;

	protected void assignCoordinates(final NodeList[] nodeLayers, final DataProvider nodeIds) {
		final LayoutGraph g = graph;
		borderLeft = g.getDataProvider(NODE_BORDER_LEFT);
		borderRight = g.getDataProvider(NODE_BORDER_RIGHT);
		nodeIdProvider = nodeIds;
		assignYCoords(g, nodeLayers);
		init(g, nodeLayers);
		markConflicts(g, nodeLayers);
		// Pass 0 is up/left, 1 down/left, 2 up/right, 3 down/right.
		for (int i = 0; i < 4; i++) {
			final boolean up = i == 0 || i == 2;
			final boolean left = i == 0 || i == 1;
			reinit(g, coordinates[i]);
			verticalAlignment(g, nodeLayers, up, left);
			horizontalCompaction(g, coordinates[i], nodeLayers);
		}
		propagateCoordinates(g);
		dispose();
	}

	/**
	 * Records each node's index in its layer and its left and right neighbors, then sorts edges
	 * with comparators built from these positions, so that verticalAlignment walks each node's
	 * edges in that order.
	 */
	protected void init(final Graph g, final NodeList[] nodeLayers) {
		int nodeCount = g.nodeCount();
		int edgeCount = g.edgeCount();
		position = new int[nodeCount];
		prevInLayer = new Node[nodeCount];
		nextInLayer = new Node[nodeCount];
		blockRoot = new Node[nodeCount];
		blockAlign = new Node[nodeCount];
		blockSink = new Node[nodeCount];
		coordinates = new double[4][nodeCount];
		classShift = new double[nodeCount];
		targetOffset = new double[nodeCount];
		sourceOffset = new double[nodeCount];
		shiftVisited = new boolean[nodeCount];
		conflictEdges = new boolean[edgeCount];
		for (int i = 0; i < nodeLayers.length; i++) {
			int j = 0;
			Node predecessor = null;
			for (NodeCursor nc = nodeLayers[i].nodes(); nc.ok(); nc.next(), j++) {
				Node node = nc.node();
				int index = node.index();
				position[index] = j;
				prevInLayer[index] = predecessor;
				nextInLayer[index] = null;
				if (predecessor != null) {
					nextInLayer[predecessor.index()] = node;
				}
				predecessor = node;
			}
		}
		g.sortEdges(
				new PortAssignment.PortOrderComparator(position,true),
				new PortAssignment.PortOrderComparator(position,false));
	}

	/**
	 * Makes every node a one-node block that is its own root, chain and sink; Double.MAX_VALUE
	 * marks both an unplaced node and an unknown class shift.
	 */
	protected void reinit(Graph g, double[] coordinate) {
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			final Node node = nc.node();
			final int index = node.index();
			blockRoot[index] = node;
			blockAlign[index] = node;
			coordinate[index] = Double.MAX_VALUE;
			blockSink[index] = node;
			classShift[index] = Double.MAX_VALUE;
			shiftVisited[index] = false;
			targetOffset[index] = sourceOffset[index] = 0.0;
		}
	}

	/**
	 * For each layer, splits the previous layer at the sources of dummy-to-dummy segments; an
	 * in-edge whose source lies outside the span between the last two such splits is marked. For
	 * example, with a segment from position 2 into node 3, edges into nodes 0 to 3 from positions
	 * above 2 are marked, and later nodes' edges from below 2 are marked. The segment's own edge
	 * is kept.
	 */
	protected void markConflicts(Graph g, NodeList[] nodeLayers) {
		int dummyLayerCount = nodeLayers.length;
		for (int level = 2; level < dummyLayerCount - 1; level++) {
			int hl = -1;
			int ll = 0;
			NodeCursor lll = nodeLayers[level].nodes();
			int index = 0;
			NodeCursor lud = nodeLayers[level].nodes();
			while (lud.ok()) {
				Node v = lud.node();
				Node predecessor = null;
				boolean vDummy = false;
				if (v.inDegree() == 1) {
					predecessor = v.firstInEdge().source();
					vDummy = dummyMap.get(predecessor) != null && dummyMap.get(v) != null;
				}
				// The last node closes the final span, whose right bound is the size of the
				// previous layer so no source exceeds it.
				if (index == nodeLayers[level].size() - 1 || vDummy) {
					int hr_t = vDummy ? position[predecessor.index()] : nodeLayers[level - 1].size();
					for (; ll <= index; ll++) {
						EdgeCursor uc = lll.node().inEdges();
						while (uc.ok()) {
							int posSource = position[uc.edge().source().index()];
							if (posSource < hl || posSource > hr_t) {
								conflictEdges[uc.edge().index()] = true;
							}
							uc.next();
						}
						lll.next();
					}
					hl = hr_t;
				}
				index++;
				lud.next();
			}
		}
	}

	/**
	 * Tries each node's median edge: for degree 3 low = high = 2, and for degree 4 low = 2 and
	 * high = 3, so up to two candidates are tried, ordered by the sweep direction.
	 */
	public void verticalAlignment(LayoutGraph g, NodeList[] nodeLayers, boolean upwards, boolean leftToRight) {
		int sl = upwards ? 1 : 0;
		int el = upwards ? nodeLayers.length : nodeLayers.length - 1;
		for (int level = sl; level < el; level++) {
			// lr is the position of the last neighbor aligned in this layer; a new alignment must
			// lie beyond it, so aligned edges never cross.
			int lr = leftToRight ? -1 : Integer.MAX_VALUE;
			NodeCursor nc = nodeLayers[level].nodes();
			if (!leftToRight) nc.toLast();
			while (nc.ok()) {
				final Node node = nc.node();
				final int index = node.index();
				final int degree = upwards ? node.inDegree() : node.outDegree();
				if (degree == 0) {
					if (leftToRight) nc.next();
					else nc.prev();
					continue;
				}
				int low = (int) Math.floor((degree + 1.0) / 2.0);
				int high = (int) Math.ceil((degree + 1.0) / 2.0);
				int i = 1;
				EdgeCursor ec = upwards ? node.inEdges() : node.outEdges();
				for (; i < low; i++) {
					ec.next();
				}
				if (!leftToRight && low < high) {
					ec.next();
				}
				boolean mayStop = false;
				for (; i <= high && !mayStop; i++) {
					Edge e = ec.edge();
					Node neighbor = e.opposite(node);
					int nIndex = neighbor.index();
					// Upward, the node itself must be unaligned; downward, the neighbor must still
					// be the end of its chain.
					if (((upwards && blockAlign[index] == node) || (!upwards && blockAlign[nIndex] == neighbor))
						&& !conflictEdges[e.index()]) {
						if ((leftToRight && lr < position[nIndex]) || (!leftToRight && lr > position[nIndex])) {
							lr = position[nIndex];
							// port offsets are only recorded for edges that are not dummy-to-dummy
							if (upwards) {
								blockAlign[nIndex] = node;
								blockRoot[index] = blockRoot[nIndex];
								blockAlign[index] = blockRoot[index];
								mayStop = true;
								if (!isDummyEdge(e)) {
									sourceOffset[nIndex] = g.getSourcePointRel(e).getX();
									targetOffset[index] = g.getTargetPointRel(e).getX();
								}
							} else {
								blockAlign[index] = neighbor;
								blockRoot[nIndex] = blockRoot[index];
								blockAlign[nIndex] = blockRoot[nIndex];
								mayStop = true;
								if (!isDummyEdge(e)) {
									sourceOffset[index] = g.getSourcePointRel(e).getX();
									targetOffset[nIndex] = g.getTargetPointRel(e).getX();
								}
							}
						}
					}
					if (leftToRight) ec.next();
					else ec.prev();
				}
				if (leftToRight) {
					nc.next();
				} else {
					nc.prev();
				}
			}
		}
	}

	/**
	 * Places every block relative to its left neighbors, computes one shift per class starting
	 * from each layer's first node when it is a class sink, then moves every node by its class's
	 * shift if one is known.
	 */
	protected void horizontalCompaction(LayoutGraph g, double[] coordinate, NodeList[] nodeLayers) {
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			final Node node = nc.node();
			final int index = node.index();
			if (blockRoot[index] == node) {
				placeBlock(g, node, coordinate);
			}
		}
		for (int i = 0; i < nodeLayers.length; i++) {
			if (nodeLayers[i].nodes().ok()) {
				Node node = nodeLayers[i].nodes().node();
				final int index = node.index();
				if (blockSink[blockRoot[index].index()] == node) {
					calcShift(g, node, coordinate);
				}
			}
		}
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			final int index = nc.node().index();
			double shift = classShift[blockSink[blockRoot[index].index()].index()];
			if (shift < Double.MAX_VALUE) {
				coordinate[index] += shift;
			}
		}
	}

	/**
	 * Places the block rooted at node at the smallest x that keeps each member far enough right of
	 * its left neighbor, placing that neighbor's block first by recursion. The local targetOffset
	 * is a member's x relative to the root: the previous member's source port offset minus its own
	 * target port offset. With a root source offset of 5 and a member target offset of -3, the
	 * member sits 8 right of the root, so the edge is vertical.
	 */
	protected void placeBlock(LayoutGraph g, Node node, double[] coordinate) {
		int index = node.index();
		if (coordinate[index] == Double.MAX_VALUE) {
			coordinate[index] = 0;
			Node boundsNode = node;
			double targetOffset = 0.0;
			do {
				int boundsNodeIdx = boundsNode.index();
				if (boundsNodeIdx != index) {
					targetOffset -= this.targetOffset[boundsNodeIdx];
				}
				if (position[boundsNodeIdx] > 0) {
					Node predecessor = prevInLayer[boundsNodeIdx];
					Node predBlock = blockRoot[prevInLayer[boundsNodeIdx].index()];
					int predBlockIdx = predBlock.index();
					placeBlock(g, predBlock, coordinate);
					// A root still its own sink joins the class of its first left neighbor's
					// block; only neighbors in the same class then bound its x.
					if (blockSink[index] == node) {
						blockSink[index] = blockSink[predBlockIdx];
					}
					if (blockSink[index] == blockSink[predBlockIdx]) {
						coordinate[index] = Math.max(coordinate[index], coordinate[predecessor.index()] + getDistance(g, predecessor, boundsNode) - targetOffset);
					}
				}
				targetOffset += sourceOffset[boundsNodeIdx];
				boundsNode = blockAlign[boundsNodeIdx];
			} while (boundsNode != node);
			boundsNode = node;
			targetOffset = 0.0;
			do {
				int boundsNodeIdx = boundsNode.index();
				if (boundsNodeIdx != index) {
					targetOffset -= this.targetOffset[boundsNodeIdx];
				}
				coordinate[boundsNodeIdx] = coordinate[index] + targetOffset;
				targetOffset += this.sourceOffset[boundsNodeIdx];
				boundsNode = blockAlign[boundsNodeIdx];
			} while (boundsNode != node);
		}
	}

	/**
	 * For class sink m, visits each block in its class through right neighbors; s is the space
	 * left between a member and a right neighbor in another class, after adding that class's own
	 * shift. The least s becomes this class's shift: a neighbor at 100, a member at 40 and a
	 * distance of 30 give s = 30.
	 */
	protected void calcShift(LayoutGraph g, Node m, double[] coordinate) {
		int index = m.index();
		if (shiftVisited[index]) {
			return;
		}
		shiftVisited[index] = true;
		Node bb = m;
		do {
			final int bbIdx = bb.index();
			Node nextInLayer = this.nextInLayer[bbIdx];
			if (nextInLayer != null) {
				int nilIndex = nextInLayer.index();
				Node sink = blockSink[blockRoot[nilIndex].index()];
				if (sink != blockSink[index]) {
					double s = coordinate[nilIndex] - coordinate[bbIdx] - getDistance(g, bb, nextInLayer);
					if (classShift[sink.index()] != Double.MAX_VALUE) {
						s += classShift[sink.index()];
					}
					classShift[blockSink[index].index()] = Math.min(classShift[blockSink[index].index()], s);
				} else {
					// adjacent node
					calcShift(g, blockRoot[nilIndex], coordinate);
				}
			}
			bb = blockAlign[bbIdx];
		} while (bb != m);
	}

	/**
	 * Sorting the four results and averaging the middle two gives, for 10, 40, 20 and 30, the
	 * value (20 + 30) / 2 = 25.
	 */
	protected void propagateCoordinates(LayoutGraph g) {
		double[] coords = new double[4];
		for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			int index = n.index();
			YPoint center = g.getCenter(n);
			coords[0] = coordinates[0][index];
			coords[1] = coordinates[1][index];
			coords[2] = coordinates[2][index];
			coords[3] = coordinates[3][index];
			Arrays.sort(coords);
			double x = (coords[1] + coords[2]) / 2.0;
			g.setCenter(n, new YPoint(x, center.getY()));
		}
	}

	/**
	 * Uses the node distance only when both nodes are wider than 1 and the edge distance
	 * otherwise, plus both half widths: widths 30 and 20 with a node distance of 10 give 35. The
	 * right node's left border and the left node's right border are added when given.
	 */
	protected double getDistance(final LayoutGraph g, final Node n1, final Node n2) {
		final double width1 = g.getWidth(n1);
		final double width2 = g.getWidth(n2);
		double distance;
		if (width1 > 1 && width2 > 1) {
			distance = minimalNodeDistance + (width1 + width2) / 2.0;
		} else {
			distance = minimalEdgeDistance + (width1 + width2) / 2.0;
		}
		if (position[n1.index()] < position[n2.index()]) {
			if (borderLeft != null) distance += borderLeft.getDouble(n2);
			if (borderRight != null) distance += borderRight.getDouble(n1);
		} else {
			if (borderLeft != null) distance += borderLeft.getDouble(n1);
			if (borderRight != null) distance += borderRight.getDouble(n2);
		}
		return distance;
	}

	/**
	 * Drops the per-run arrays; init must run again before any method that uses them.
	 */
	protected void dispose() {
		position = null;
		prevInLayer = null;
		nextInLayer = null;
		conflictEdges = null;
		blockRoot = null;
		blockAlign = null;
		coordinates = null;
		classShift = null;
		blockSink = null;
		nodeIdProvider = null;
		shiftVisited = null;
		sourceOffset = null;
		targetOffset = null;
	}

	/**
	 * True only when both ends are dummy nodes.
	 */
	private boolean isDummyEdge(Edge e) {
		return dummyMap.get(e.source()) != null && dummyMap.get(e.target()) != null;
	}

	/**
	 * Builds a text key from the node's id and its position in its layer.
	 */
	private String nodeKey(Node v) {
		return new StringBuffer().append(nodeIdProvider.getInt(v)).append(",").append(position[v.index()]).toString();
	}

	private String edgeKey(Edge e) {
		return new StringBuffer().append(nodeKey(e.source())).append(" --> ").append(nodeKey(e.target())).toString();
	}
}
