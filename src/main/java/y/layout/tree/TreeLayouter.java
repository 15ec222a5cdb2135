package y.layout.tree;

import java.util.Comparator;
import java.util.Vector;

import y.algo.Trees;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * A layouter that places the nodes of a tree layer by layer, every node one layer
 * below its parent.
 * <p>
 * The children of a node are ordered by the comparator and packed using the
 * left and right contours of their subtrees, such that the minimal node distance
 * is maintained. Finally the root is placed at x=0 and the other nodes relative to it.
 * <p>
 * A <code>WrongGraphStructure</code> is thrown if the graph is not a tree.
 */
public class TreeLayouter extends CanonicMultiStageLayouter {

	private static final boolean debug = false;

	private TreeContext context;
	
	private LayoutGraph graph;

	private double minimalNodeDistance = 20;

	private double minimalLayerDistance = 40;

	private Comparator comparator = new XCoordComparator();

	private NodeMap subtrees;

	/**
	 * Only ORTHOGONAL_STYLE changes the result; any other value lays out like PLAIN_STYLE.
	 */
	private int layoutStyle = PLAIN_STYLE;
    
    public static final int PLAIN_STYLE = 0;
    public static final int ORTHOGONAL_STYLE = 1;

	/**
	 * Sets the Comparator defining the order in which the children of each node will be placed.
	 * Defaults to Comparator that compares the x-coordinates of two nodes.
	 */
	public void setComparator(Comparator c) {
		comparator = c;
	}

	public Comparator getComparator() {
		return comparator;
	}
    
    public void setLayoutStyle(int style){
        layoutStyle = style;
    }
    
    public int getLayoutStyle(){
        return layoutStyle;
    }

	/**
	 * Sets the minimal horizontal distance between two adjacent nodes.<br>
	 * Default: 20.
	 */
	public void setMinimalNodeDistance(double minDist) {
		minimalNodeDistance = minDist;
	}

	public double getMinimalNodeDistance() {
		return minimalNodeDistance;
	}

	/**
	 * Sets the minimal vertical distance between two layers.<br> 
	 * Default: 40.
	 */
	public void setMinimalLayerDistance(double minDist) {
		minimalLayerDistance = minDist;
	}

	public double getMinimalLayerDistance() {
		return minimalLayerDistance;
	}

	/**
	 * Only trees are accepted; doLayoutCore throws WrongGraphStructure for anything else.
	 */
	public boolean canLayoutCore(LayoutGraph graph) {
		return Trees.isTree(graph);
	}

	public void doLayoutCore(LayoutGraph graph) {
		if (!canLayoutCore(graph)) {
			throw new WrongGraphStructure("Graph is not a tree");
		}
		// Edges pointing toward the root are turned so every edge runs from parent to child. This
		// must come before TreeContext, which takes the first node without in-edges as the root.
		// An empty graph has no root to direct from.
		EdgeList reversed = graph.isEmpty() ? new EdgeList() : Trees.directTree(graph);

		this.graph = graph;
		context = new TreeContext(graph);
		LayoutTool.resetPaths(graph);

		subtrees = graph.createNodeMap();

		// An empty tree has no root, so all placement steps are skipped.
		if (!graph.isEmpty()) {
			sortChildren();
			computeOffsets(context.getRoot());
			// placeRoot sets only x coordinates and placeLayers only y coordinates, so neither
			// undoes the other.
			placeRoot(context);
			placeLayers(context);
		}

		// The edges turned at the start are reversed back together with their layout, so the graph
		// keeps its original directions.
		while (!reversed.isEmpty()) {
			Edge e = reversed.popEdge();
			LayoutTool.reverseEdgeLayout(graph.getLayout(e));
			graph.reverseEdge(e);
		}
	}

	private void sortChildren() {
		// Out-edge order becomes the left-to-right order of the children. With no comparator the
		// current order is kept.
		if (comparator != null) {
			NodeCursor nc = graph.nodes();
			while (nc.ok()) {
				nc.node().sortOutEdges(comparator);
				nc.next();
			}
			return;
		}
	}

	private void computeLayerHeights(double[] layerHeight, int depth, Node n) {
		layerHeight[depth] = Math.max(layerHeight[depth], graph.getHeight(n));

		for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
			computeLayerHeights(layerHeight, depth + 1, nc.node());
		}
	}

	private void placeLayers(TreeContext ctx) {

		YList[] layer;

		// collect nodes on every layer and determine 
		// the total height of every layer (=largest node height)
		layer = layerLists(ctx);

		double[] h = new double[layer.length];

		for (int i = 0; i < layer.length; i++) {
			double maxHeight = 0;
			YList l = layer[i];
			YCursor yc = l.cursor();
			while (yc.ok()) {
				Node n = (Node) yc.current();
				maxHeight = Math.max(maxHeight, graph.getHeight(n));
				yc.next();
			}
			h[i] = maxHeight;
		}

		// place all nodes in a layer at the same y-coordinate
		// such that the layer has the given minimal distance  	
		double h0 = -minimalLayerDistance;
		// h0 is the bottom of layer i. Heights 30 and 50 with distance 40 give centers 15 and 95,
		// leaving 40 between bottom 30 and top 70.
		for (int i = 0; i < layer.length; i++) {
			h0 += minimalLayerDistance + h[i];
			for (YCursor yc = layer[i].cursor(); yc.ok(); yc.next()) {
				Node n = (Node) yc.current();
				graph.setCenter(n, graph.getCenterX(n), h0 - h[i] / 2.0);
			}
		}
        
        
        // top is the upper edge of layer i+1. Each child edge of a node with several children gets
        // a horizontal run at top - distance/2.5, bending first under the parent and then over the
        // child. With h[0]=30 and distance 40 the run lies at y=54.
        if (layoutStyle == ORTHOGONAL_STYLE){

            // add orthogonal bends between a parent with several children and its children
            double ypos = 0;
            double top = h[0];
            for (int i = 0; i < layer.length - 1; i++) {
                YList l = layer[i];

                top += minimalLayerDistance;
                for (YCursor yc = l.cursor(); yc.ok(); yc.next()) {
                    Node n = (Node) yc.current();
                    if (n.outDegree() > 1) {
                        for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
                            YPointPath path = graph.getPoints(ec.edge());
                            Vector l2 = path.toVector();
                            l2.add(new YPoint(graph.getCenterX(n), (top - minimalLayerDistance / 2.5)));
                            l2.add(new YPoint(graph.getCenterX(ec.edge().target()), (top - minimalLayerDistance / 2.5)));
                            graph.setPoints(ec.edge(), new YPointPath(l2));
                        }
                    }
                }
                top += h[i + 1];
            }
        }
	}

	private YList[] layerLists(TreeContext ctx) {
		YList[] l = new YList[ctx.getLayerCount()];
	
		for (int i = 0; i < l.length; i++) {
			l[i] = new YList();
		}
	
		Node root = ctx.getRoot();

		// Layers are filled depth first with children in out-edge order, so each layer list runs
		// left to right.
		addToLayer(ctx.getRoot(), 0, l);
		return l;
	}

	private void addToLayer(Node n, int depth, YList[] layer) {
	
		layer[depth].addLast(n);
		for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
			addToLayer(nc.node(), depth + 1, layer);
		}
	}

	private void placeRoot(TreeContext ctx) {
		Node r = ctx.getRoot();
		// center root at x=0	
        graph.setCenter(r, 0, graph.getCenterY(r));
        positionChildren(r);
	}

	private void positionChildren(Node n) {
		// place children relative to parent  
		for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
			Node nchild = nc.node();
			Subtree sub = (Subtree) subtrees.get(nchild);
			// sub.offset is relative to the parent's center, as finished by computeOffsets.
			graph.setCenter(nchild, graph.getCenterX(n) + sub.offset, graph.getCenterY(nchild));
		
			positionChildren(nchild);
		}
	}

	/**
	 * Builds the Subtree of n bottom-up. A contour list has one entry per layer, starting with n
	 * itself. In each entry, offset is the x shift from the entry one layer up, and halfWidth is
	 * half the width of the outermost node on that layer. Left and right lists always have the
	 * same length.
	 */
	private void computeOffsets(Node n) {

		if (context.isLeaf(n)) {
			subtrees.set(n, new Subtree(n));
			return;
		}

		NodeCursor nc = n.successors();
		Subtree a = null;
		Node c = nc.node();
		nc.next();
		computeOffsets(c);
		a = (Subtree) subtrees.get(c);

		// s shares the first child's lists, so merging extends them in place.
		Subtree s = new Subtree(a.leftContour, a.rightContour, 0);

		// if only one child, simply copy contour
		if (!nc.ok()) {
			s.leftContour.addFirst(new ContourEntry(graph.getWidth(n) / 2.0, 0));
			s.rightContour.addFirst(new ContourEntry(graph.getWidth(n) / 2.0, 0));
			subtrees.set(n, s);
			return;
		}

		while (nc.ok()) {
			Node c0 = c;
			c = nc.node();
			nc.next();
		
			computeOffsets(c);

			a = (Subtree) subtrees.get(c);

			// run along outer contour of both trees 
			ContourEntry sa;
			ContourEntry se;
			YCursor scursor = s.rightContour.cursor();
			YCursor acursor = a.leftContour.cursor();

			double soffset = 0;
			double aoffset = 0;
			double offset = Integer.MAX_VALUE;

			// The right contour built so far is compared with the new child's left contour layer
			// by layer. offset ends as the smallest gap, taken as if the child sat at the first
			// child's x. The loop runs at least once, so MAX_VALUE never remains.
			while (scursor.ok() && acursor.ok()) {
				sa = (ContourEntry) scursor.current();
				scursor.next();
				se = (ContourEntry) acursor.current();
				acursor.next();
				soffset += sa.offset;
				aoffset += se.offset;

				offset = Math.min(offset, (aoffset - soffset) - sa.halfWidth - se.halfWidth);
			}

			// This shift makes the tightest gap exactly minimalNodeDistance, measured from the
			// first child. For leaves of width 30 and 50 with distance 20, the gap is -40 and the
			// offset is 60.
			a.offset = minimalNodeDistance - offset;
			// From here on, aoffset and the first entry of a's right contour are measured from the
			// first child, like soffset; sumOffsets below relies on this.
			aoffset += a.offset;

			((ContourEntry) a.rightContour.first()).offset = a.offset;

			// Where one side is deeper, its remaining entries are appended to the shorter contour.
			// The first appended offset is rebased onto that contour's last entry, and the rest
			// stay relative to their predecessor.
			if (scursor.ok() && !acursor.ok()) {
				double placedOffset = soffset - sumOffsets(a.rightContour);
				while (scursor.ok()) {
					sa = (ContourEntry) scursor.current();
					scursor.next();
					a.rightContour.addLast(new ContourEntry(sa.halfWidth, sa.offset + placedOffset));
					placedOffset = 0;
				}

			} else if (!scursor.ok() && acursor.ok()) {
				double placedOffset = aoffset - sumOffsets(s.leftContour);
				while (acursor.ok()) {
					se = (ContourEntry) acursor.current();
					acursor.next();
					s.leftContour.addLast(new ContourEntry(se.halfWidth, se.offset + placedOffset));
					placedOffset = 0;
				}
			}

			// The newest child is rightmost, so its right contour becomes the right contour of the
			// whole.
			s.rightContour = a.rightContour;
		}

		subtrees.set(n, s);

		// The children span 0 to the last child's offset, and shifting all of them by half of it
		// centers n above them. In the example the children land at -30 and +30.
		double childoff = -a.offset / 2.0;
		for (NodeCursor nc2 = n.successors(); nc2.ok(); nc2.next()) {
			Node nchild = nc2.node();
			Subtree sub = (Subtree) subtrees.get(nchild);
			sub.offset += childoff;
			((ContourEntry) sub.rightContour.first()).offset += childoff;
			((ContourEntry) sub.leftContour.first()).offset += childoff;
		}

		// n's own entry goes first, with offset 0, above its children's layer.
		s.leftContour.addFirst(new ContourEntry(graph.getWidth(n) / 2.0, 0));
		s.rightContour.addFirst(new ContourEntry(graph.getWidth(n) / 2.0, 0));
	}

	private double sumOffsets(YList l) {
		double sum = 0;
		for (YCursor yc = l.cursor(); yc.ok(); yc.next()) {
			sum += ((ContourEntry) yc.current()).offset;
		}
		return sum;
	}

	class Subtree {

		Subtree() {
			this(new YList(), new YList(), 0);
		}

		Subtree(Node n) {
			this();
			leftContour.addFirst(new ContourEntry(graph.getWidth(n) / 2.0, 0));
			rightContour.addFirst(new ContourEntry(graph.getWidth(n) / 2.0, 0));
		}

		Subtree(YList leftContour, YList rightContour, double offset) {
			this.leftContour = leftContour;
			this.rightContour = rightContour;
			this.offset = offset;
		}

		public String toString() {
			return "offset=" + offset;
		}

		// contains ContourEntries
		YList leftContour;

		// contains ContourEntries
		YList rightContour;

		double offset;

	}

	/** Convenience class for a subtree contour entry. */
	class ContourEntry {

		ContourEntry(double hw, double off) {
			halfWidth = hw;
			offset = off;
		}

		double halfWidth, offset;

		public String toString() {
			return "{offset:" + offset + " hw:" + halfWidth + "}";
		}
	}
}
