package y.layout.tree;

import y.algo.Trees;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * Layout a tree by placing its children horizontally/vertically aligned to
 * their parent nodes.
 * The distance between a parent node and the subtree siblings can be set by
 * the attributes {@link #setHorizontalSpace(double)} and
 * {@link #setVerticalSpace(double)}.
 * The orientation of the subtrees, horizontal or vertical, can be set by
 * a data provider registered with key
 * {@link #SUBTREE_ORIENTATION} that maps to the values {@link #HORIZONTAL_SUBTREE}
 * or {@link #VERTICAL_SUBTREE} for each parent node. 
 */
public class HVTreeLayouter extends CanonicMultiStageLayouter
{
    
    /**
     * Static key for the special data provider that maps to {@link #HORIZONTAL_SUBTREE}
     * or {@link #VERTICAL_SUBTREE} values for each parent node.
     * If no data provider is given, every subtree is orientated horizontal.
     */
    public static final Object SUBTREE_ORIENTATION = new Object();
    
    public static final Object HORIZONTAL_SUBTREE = new Object();
    public static final Object VERTICAL_SUBTREE = new Object();

    private NodeMap subtreeSizes;
    private TreeContext structure;
    protected LayoutGraph graph;

    private double horizontalSpace = 10;
    private double verticalSpace = 10;
    
    public HVTreeLayouter() 
    {
    }

    /**
     * Specifies the space that should be allowed between a node and it's parent 
     * node in horizontal direction.
     * @see #getHorizontalSpace()
     */
    public void setHorizontalSpace(double value)
    {
        horizontalSpace = value;
    }

    /**
     * Returns the horizontal space between nodes.
     * @see #setHorizontalSpace(double)
     */
    public double getHorizontalSpace()
    {
        return horizontalSpace;
    }

    /**
     * Specifies the space that should be allowed between a node and it's parent 
     * node in vertical direction.
     * @see #getVerticalSpace()
     */
    public void setVerticalSpace(double value)
    {
        verticalSpace = value;
    }

    /**
     * Returns the vertical space between nodes.
     * @see #setVerticalSpace(double)
     */
    public double getVerticalSpace()
    {
        return verticalSpace;
    }

    public void doLayoutCore(LayoutGraph graph)
    {
        if (!Trees.isTree(graph))
        {
            throw new WrongGraphStructure("Graph is not a tree");
        }
        // An empty graph has no root to direct from and nothing to place.
        if (graph.isEmpty()) return;
        LayoutTool.resetPaths(graph);

        this.graph = graph;

        // directTree turns edges to point away from the root and returns the ones it turned, so
        // their layouts can be flipped at the end.
        EdgeList inEdges = Trees.directTree(graph);

        structure = new TreeContext(graph);
        Node root = structure.getRoot();     
	
	//init map for storing the subtree sizes
	subtreeSizes = graph.createNodeMap();

	//compute the sizes of every node
	computeSizes(root);
	//place the children according to the computed sizes
	placeSubtrees(root);
	// subtreeSizes is only read during this call.
	graph.disposeNodeMap(subtreeSizes);

	//convert the reversed edges and their layouts back to the original direction
	while(!inEdges.isEmpty()) {
	    Edge e = inEdges.popEdge();
	    LayoutTool.reverseEdgeLayout(graph.getLayout(e));
	    graph.reverseEdge(e);
	}
    }


    public boolean canLayoutCore(LayoutGraph graph)
    {
	return Trees.isTree(graph);
    }

    /*
     * Stores size informations about subtrees
     */
    class SubtreeSize
    {
	double width;
	double height;
	double spacing;
	double reserved;
    }


    /*
     * Check if subtree should be oriented vertically.
     * @return true if the subtree should be arranged vertical, false otherwise
     */
    protected boolean isVerticalRoot(Node v) {
	DataProvider dp;
	// Without a provider every node counts as horizontal. With one, values are compared by
	// identity, and every node not mapped to VERTICAL_SUBTREE counts as horizontal.
	if ((dp = graph.getDataProvider(SUBTREE_ORIENTATION)) == null)
            return false;
	return (dp.get(v) == VERTICAL_SUBTREE);
    }	


    protected boolean isHorizontalRoot(Node v) 
    {
	DataProvider dp;
	if ((dp = graph.getDataProvider(SUBTREE_ORIENTATION)) == null)
            return true;
	return (dp.get(v) != VERTICAL_SUBTREE);
    }

    void placeSubtrees(Node v)
    {
	if (isVerticalRoot(v))
	    placeVerticalChildren(v);
	else if (isHorizontalRoot(v))
	    placeHorizontalChildren(v);
    }

    void computeSizes(Node v)
    {
	if (isVerticalRoot(v))
	    computeVerticalSizes(v);
	else if (isHorizontalRoot(v))
	    computeHorizontalSizes(v);
    }	


    void computeHorizontalSizes(Node v)
    {
	SubtreeSize size = new SubtreeSize();
	double h_max = 0;
	double subTreeWidth = 0;
	size.width = graph.getWidth(v);
	size.height = graph.getHeight(v);
	// The size object is stored before the children are visited and is enlarged afterwards.
	subtreeSizes.set(v, size);

	if (structure.isLeaf(v))
	    return;

	//layout subtrees
	for (NodeCursor nc = v.successors(); nc.ok(); nc.next()) 
	{
	    Node node = nc.node();
	    computeSizes(node);
	    SubtreeSize s = (SubtreeSize) subtreeSizes.get(node);
	    h_max = Math.max(h_max, s.height);
	    subTreeWidth += s.width + horizontalSpace;
	}

	// Adjust size of subtree of node;
	size.height = size.height + verticalSpace + h_max;
	// Children sit side by side below the node. For a 30x20 node with child subtrees of 40x20 and
	// 50x60 and spacing 10, width is 30 + 50 + 60 = 140 and height is 20 + 10 + 60 = 90.
	size.width += subTreeWidth;
    }


    void computeVerticalSizes(Node v)
    {
	SubtreeSize size = new SubtreeSize();
	double w_max = 0;
	double subTreeHeight = 0;
	size.width = graph.getWidth(v);
	size.height = graph.getHeight(v);
	subtreeSizes.set(v, size);

	if (structure.isLeaf(v))
	    return;

	//layout subtrees
	for (NodeCursor nc = v.successors(); nc.ok(); nc.next()) 
	{
	    Node node = nc.node();
	    computeSizes(node);
	    SubtreeSize s = (SubtreeSize) subtreeSizes.get(node);
	    w_max = Math.max(w_max, s.width);
	    subTreeHeight += s.height + verticalSpace;
	}

	//adjust size of subtree of node;
	size.width = size.width + horizontalSpace + w_max;
	// This mirrors the horizontal case: children are stacked down the right side of the node.
	size.height += subTreeHeight;
    }

	
    void placeVerticalChildren(Node v)
    {
	SubtreeSize size = (SubtreeSize) subtreeSizes.get(v);

	// The first child starts one spacing to the right of and below the parent's bounds. Each later
	// child moves down by the previous subtree's height plus spacing.
	double y = graph.getY(v) + graph.getHeight(v) + verticalSpace;
	//placing children with common parent v
	double x = graph.getX(v) + graph.getWidth(v) + horizontalSpace;
	EdgeCursor oe;
	
	for (oe = v.outEdges(); oe.ok(); oe.next()) 
	{
	    Edge edge = oe.edge();
	    Node node = edge.target();
	    SubtreeSize s = (SubtreeSize) subtreeSizes.get(node);
	    // The child must be located before placeSubtrees, because its own children are placed
	    // relative to it.
	    graph.setLocation(node, x, y);
	    y += s.height + verticalSpace;

	    //place the child's subtree
	    placeSubtrees(node);

	    EdgeLayout el = graph.getLayout(edge);
	    el.clearPoints();
	    // The single bend lies at the parent's center x and the child's center y. The edge drops
	    // from the parent and then runs right into the child.
	    el.addPoint(graph.getCenterX(v), graph.getCenterY(node));
	}
    }

    void placeHorizontalChildren(Node v)
    {
	SubtreeSize size = (SubtreeSize) subtreeSizes.get(v);

	//placing children with common parent v in one line
	double y = graph.getY(v) + graph.getHeight(v) + verticalSpace;
	double x = graph.getX(v) + graph.getWidth(v) + horizontalSpace;
	EdgeCursor oe;
	
	for (oe = v.outEdges(); oe.ok(); oe.next()) 
	{
	    Edge edge = oe.edge();
	    Node node = edge.target();
	    SubtreeSize s = (SubtreeSize) subtreeSizes.get(node);
	    // Each later child moves right by the previous subtree's width plus spacing.
	    graph.setLocation(node, x, y);
	    x += s.width + horizontalSpace;

	    //place the child's subtree
	    placeSubtrees(node);

	    EdgeLayout el = graph.getLayout(edge);
	    el.clearPoints();
	    // The single bend lies at the child's center x and the parent's center y. The edge leaves
	    // the parent sideways and then drops into the child.
	    el.addPoint(graph.getCenterX(node), graph.getCenterY(v));
	}
    }
}
