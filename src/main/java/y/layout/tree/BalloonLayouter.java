package y.layout.tree;

import java.util.Arrays;
import java.util.Comparator;

import y.algo.Trees;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.base.YCursor;
import y.base.YList;
import y.geom.Geom;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.D;

/**
 * Tool for arranging trees.
 * Every subtree is placed in a wedge around its parent node, so that the
 * tree looks like a set of balloons.
 * 
 * <p align="left" class="highlightText">
 * Necessary Graph structure:<br>
 * The graph must be a tree. Otherwise a y.base.WrongGraphStructure
 * exception is thrown at run time.
 * </p>
 *
 */

public class BalloonLayouter extends CanonicMultiStageLayouter
{

    protected LayoutGraph graph;


    // policy to set the root node for layouting
    public static final byte DIRECTED_ROOT = (byte) 0;
    public static final byte CENTER_ROOT = (byte) 1;

    private double preferredChildWedge;
    private double preferredRootWedge;

    private double minimalEdgeLength;

    private boolean allowOverlaps;
    private double compactnessFactor;

    private byte rootNodePolicy;
    
        /**
         * Creates a new BalloonLayouter instance, with the default policy to
         *  use the root of the directed tree as root node.
         */
    public BalloonLayouter()
    {
        preferredChildWedge = 340;
        preferredRootWedge = 360;

        minimalEdgeLength = 40;

        allowOverlaps = false;
        compactnessFactor = 0.5;

        rootNodePolicy = DIRECTED_ROOT;
    }
    
    /**
     * Set the policy to layout with. 
     * @see #getRootNodePolicy
     */
    public void setRootNodePolicy(byte policy) 
    {
	rootNodePolicy = policy;
    }
    
    /**
     * Get the currently used policy to set layout root node with.
     * @see #setRootNodePolicy
     */
    public byte getRootNodePolicy() 
    {
	return rootNodePolicy;
    }
    
    /**
     * Set the preferred wedge for children.
     * Specifies, how much space should be allocated for the children of
     * a node.
     * @param value the child wedge in degrees from 1 to 359.
     * @see #getPreferredChildWedge
     */
    public void setPreferredChildWedge(int value)
    {
        if (value < 1)
            value = 1;
        else
            if (value > 359)
                value = 359;
            preferredChildWedge = value;
    }
    
    /**
     * Set the preferred wedge for root.
     * Specifies, how much space should be allocated for the children of
     * the root node.
     * @param value The Wedge for root node children in degrees from 1 to 359.
     * @see #getPreferredRootWedge
     */
    public void setPreferredRootWedge(int value) 
    {
        // Values are clamped to 1..359. The constructor's root default of 360 lies outside this
        // range.
        if (value < 1)
            value = 1;
        else if (value > 359)
                value = 359;
        preferredRootWedge = value;
    }

    /**
     * Gets the preferred root node wedge.
     * @see #setPreferredRootWedge
     */
    public int getPreferredRootWedge() 
    {
    	return (int) preferredRootWedge;
    }
    
    /**
     * Gets the preferred child wedge.
     * @see #setPreferredChildWedge
     */
    public int getPreferredChildWedge() 
    {
    	return (int) preferredChildWedge;
    }
    
    /**
     * Set whether to allow node-overlaps in a layout.
     * If this property is true, a smaller radius is assumed for every node,
     * which gives a more compact layout in which nodes may overlap.
     * @param value Whether to allow node-overlaps in a layout.
     */
    public void setAllowOverlaps(boolean value) 
    {
	allowOverlaps = value;
    }
    
    /** 
     * Checks whether node overlaps are allowed.
     * @see #setAllowOverlaps
     */
    public boolean getAllowOverlaps() 
    {
    	return allowOverlaps;
    }

    /**
      * Sets the compactness factor, in the range of (0,1]. Values not above
      * 0 are replaced by 0.05, values above 1 by 1.
      * Whenever the children of a node do not fit into the preferred wedge,
      * their distance to the node is enlarged by this factor.
      * 
      * @param value The compactness factor
      * @see #getCompactnessFactor
      */
    public void setCompactnessFactor(double value)
    {
        if (value <= 0.0)
            value = 0.05;
        if (value > 1.0)
            value = 1.0;
        compactnessFactor = value;
    }
    
    
    /**
     * Gets the compactness factor.
     * @see #setCompactnessFactor
     */
    public double getCompactnessFactor()
    {
    	return compactnessFactor;
    }
    
    /**
     * Set the minimal Edge length for a layout.
     * @see #getMinimalEdgeLength
     */
    public void setMinimalEdgeLength(int value)
    {
        minimalEdgeLength = value;
    }

    /**
     * Gets the minimal edge length.
     * @see #setMinimalEdgeLength
     */
    public int getMinimalEdgeLength() 
    {
    	return (int) minimalEdgeLength;
    }

    public void doLayoutCore(LayoutGraph graph) 
    {	
	if(!Trees.isTree(graph)) {
            throw new WrongGraphStructure("Graph is not a tree");
        }
	// An empty graph has no root to direct from and nothing to place.
	if (graph.isEmpty()) return;

	this.graph = graph;
	Node root = determineRoot();

	// Edges are turned to point away from root. The returned list is used at the end to reverse
	// them back.
	EdgeList inEdges = Trees.directTree(graph, root);
	
	LayoutTool.resetPaths(graph);

	//every node starts at the minimal edge length plus the radius of
	//its parent away from the parent
	nodeInfos = new NodeInfo[graph.nodeCount()];
	Node node;
	NodeCursor nc;
	for (nc = graph.nodes(); nc.ok(); nc.next()) {
	    node = nc.node();
	    if (node != root) {
		// This must run after directTree: a non-root node's only predecessor is then its parent,
		// whose radius is added to the edge length.
		setInfo(node, new NodeInfo(minimalEdgeLength +
			getNodeRadius(node.predecessors().node())));
	    }
	    else
		setInfo(node, new NodeInfo(minimalEdgeLength));
	}
	
	//Step 1 - Layout all subtrees
	layoutSubtrees(root);
	
	//Step 2 - place all subtrees into one tree
	graph.setCenter(root, 0, 0);
	// Children are positioned relative to their parent, so placement runs top-down from the root
	// at (0,0).
	placeChildren(root);
	
	//convert back to the original edge directions
	while(!inEdges.isEmpty()) {
	    graph.reverseEdge(inEdges.popEdge());
	}

    }

    public boolean canLayoutCore(LayoutGraph graph)
    {
	return Trees.isTree(graph);
    }


    /*
      A class to store all important information about the node.
    */
    public static class NodeInfo
    {
        YList shape;

        public double upperAngle;
        public double lowerAngle;
        public double gapAngle;
        public double dist;

        double offsetX;
        double offsetY;

        NodeInfo(double dist)
        {
            this.dist = dist;
            shape = new YList();
        }

        public double getAngleSum()
        {
            return upperAngle + lowerAngle + gapAngle;
        }
    }

    private NodeInfo[] nodeInfos;

    protected NodeInfo getInfo(Node v)
    {
        return nodeInfos[v.index()];
    }

    protected Node determineRoot()
    {
	Node root;
	switch(rootNodePolicy) 
        {
	    case CENTER_ROOT:
		root = Trees.getCenterRoot(graph);
		break;
	    case DIRECTED_ROOT:
	    default:
		root = Trees.getRoot(graph);
		break;
	}
        return root;
    }

    protected void calcChildArrangement(Node v)
    {
	NodeInfo vInfo;
	double childrenWedge = getPreferredChildWedge(v);

	//calculate the tangents to the shapes of the subtrees; as long as
	//they do not fit into the wedge, move the children further away
	double wedge;
	// calcAngles measures the tangents from a point dist away, so a larger dist for every child
	// narrows their angles. Each pass multiplies dist by 1 + compactnessFactor; with 0.5, a dist
	// of 40 becomes 60, then 90.
	while ((wedge = calcAngles(v)) > childrenWedge)
        {
            for (EdgeCursor oe = v.outEdges(); oe.ok(); oe.next())
            {
                vInfo = getInfo(oe.edge().target());
                vInfo.dist = vInfo.dist * (1 + compactnessFactor);
            }
        }

	// The spare wedge is split evenly on both sides of every child. A 340 wedge with 300 used and
	// two children adds 10 degrees above and below each child.
	double sizeSum = childrenWedge - wedge;
	int eCount = 2 * v.outDegree();

	//calc the wedges missing to the arrangement of the subtrees
	double gap = sizeSum / eCount;
	//rearrangement with the gapangle between every subtree
	double angle = 0;

        for (EdgeCursor oe = v.outEdges(); oe.ok(); oe.next())
        {
            vInfo = getInfo(oe.edge().target());
            vInfo.upperAngle += gap;
            vInfo.lowerAngle += gap;
            angle += (vInfo.upperAngle + vInfo.lowerAngle);
        }
        // Sorting runs after the gaps are added, because the comparator reads each child's final
        // angle sum.
        sortChildNodes(v);

    } //calcChildArrangement

    
    //sort the children by the angle sum of their subtrees
    //so that the biggest subtree is in the middle and the smallest are the 
    //both outer subtrees
    protected void sortChildNodes(Node v)
    {
	Edge[] childs = new Edge[v.outDegree()];
	int i = 0;
	for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next())
	    childs[i++] = ec.edge();
	Arrays.sort(childs, new ChildAngleComparator());

	//partitioning the edges, that the biggest subtree is in
	//the middle and the smallest are the both outer subtrees
	for(i = 0; i < childs.length; i++)
	    graph.hide(childs[i]);
	// Hiding every child edge and then unhiding them in a set order rebuilds the out-edge order
	// that later cursors see. The unhide order is 0, 2, 4, ... and then the odd indices going
	// down. For five children sorted by size this gives 0, 2, 4, 3, 1.
	for(i = 0; i < childs.length; i=i+2)
	    graph.unhide(childs[i]);
	i = childs.length - 1;

	// The downward pass starts at the highest odd index. With five children i drops from 4 to 3;
	// with four it stays at 3.
	if(i % 2 == 0)
	    i--;
	while (i > 0) 
        {
	    graph.unhide(childs[i]);
	    i=i-2;
	}
    }	

    protected double getPreferredChildWedge(Node v)
    {
        double wedge;
        // After directTree, a node without in-edges is the root and gets the root wedge. A node
        // with exactly two children is held to at most 180 degrees.
        if (v.inDegree() == 0)
            wedge = preferredRootWedge;
        else if (v.outDegree() == 2)
	    wedge = Math.min(180, preferredChildWedge);
        else
            wedge = preferredChildWedge;
        return wedge;
    }

    /*
       Compares two edges by the angle sums of their target nodes.
    */
    class ChildAngleComparator implements Comparator
    {
	public int compare(Object o1, Object o2) 
	{
	    Node n1 = ((Edge) o1).target();
	    Node n2 = ((Edge) o2).target();

	    double r1 = getInfo(n1).getAngleSum();
	    double r2 = getInfo(n2).getAngleSum();

	    // Using the sign of the difference keeps differences below one from counting as equal.
	    double diff = r1-r2;
	    if (diff > 0)
		return 1;
	    else if (diff < 0)
		return -1;
	    else 
		return 0;
	}
    }

    /**
     * Step 1 of the algorithm.
     *
     * Places all nodes on a circle with radius dist, computes the tangents
     * to the nodes and sums over the results to generate the width of the
     * subtree and calculates the upper and lower angles between the tangents and
     * the base vector, starting from the children of v.
     *
     * @param v the node to calculate.
     * @return the (max) size of the subtrees i.e. the sum over the tangent angles. 
     */
    protected double calcAngles(final Node v)
    {
	double subTreeSize = 0;
        EdgeCursor oe;

        getNodeRadius(v);
        for (oe = v.outEdges(); oe.ok(); oe.next())
	{
	    NodeInfo childInfo = getInfo((oe.edge().target()));
	    // The parent's position is taken relative to the child's shape: dist to the left of the
	    // shape's x = 0 edge, at the height of the child's center.
	    double beginX = -childInfo.dist;
	    double beginY = childInfo.offsetY;
	    YList points = childInfo.shape;

	    //walk backwards along the shape until the line from the
	    //begin point is tangent to it
	    double slope = 0;
	    double topTangentSlope = slope + 1;
	    ListCell gLc = points.firstCell();
	    YPoint p = (YPoint) gLc.getInfo();
	    YPoint last;
	    // The walk stops at the first point where the slope from the parent is no longer above the
	    // slope of the next shape edge, that is, where the line from the parent touches the shape.
	    do
	    {
		last = p;
		gLc = points.cyclicPred(gLc);
		p = (YPoint) gLc.getInfo();
		slope = (p.getY() - last.getY()) / (p.getX() - last.getX());
		topTangentSlope = (last.getY() - beginY) / (last.getX() - beginX);
	    }
	    while (topTangentSlope > slope);
	    childInfo.upperAngle = -Math.toDegrees(Math.atan(topTangentSlope));

	    // The forward walk starts past the points that share the first point's x, because a
	    // segment between two of them has zero x-difference and an infinite slope.
	    gLc = points.firstCell();
	    p = (YPoint) gLc.getInfo();
	    //skip the leading points that share the x coordinate
	    //of the first point
	    while (((YPoint) gLc.succ().getInfo()).getX() == p.getX())
	    {
		gLc = gLc.succ();
		p = (YPoint) gLc.getInfo();
	    }

	    //walk forward along the shape until the line from the
	    //begin point is tangent to it
	    slope = 0;
	    double bottomTangentSlope = slope - 1;
	    do
	    {
		last = p;
		gLc = points.cyclicSucc(gLc);
		p = (YPoint) gLc.getInfo();
		slope = (p.getY() - last.getY()) / (p.getX() - last.getX());
		bottomTangentSlope = (last.getY() - beginY) / (last.getX() - beginX);
	    }
	    while (bottomTangentSlope < slope);

	    childInfo.lowerAngle = Math.toDegrees(Math.atan(bottomTangentSlope));

	    // The total is the angle in degrees that all children of v need around it.
	    subTreeSize += childInfo.upperAngle + childInfo.lowerAngle;
	}

	return subTreeSize;
    }

    /*
      Place a node info object to the right location in the internal storage.
    */
    void setInfo(Node v, NodeInfo n)
    {
        nodeInfos[v.index()] = n;
    }

    /*
      Set the shape of a leaf node manually instead of creating it by unification.
    */
    void setLeafShape(Node v)
    {
        NodeInfo n = getInfo(v);
        YList shape;

        // A leaf's shape is a square of side twice its radius with its corner at the origin, so
        // its center is at (size/2, size/2).
        double size = 2 * getNodeRadius(v);

        shape = new YList();
        shape.add(new YPoint(0, 0));
        shape.add(new YPoint(0, size));
        shape.add(new YPoint(size, size));
        shape.add(new YPoint(size, 0));

        n.shape = shape;

        n.offsetX = size/2;
        n.offsetY = size/2;
    }

    /**
     * Unifies all shapes to a minimal convex area. Afterwards shape
     * is shifted to origin (0,0) by using the inverted offset of the
     * convex area
     */
    void computeShape(Node v)
    {
	if (v.outDegree() == 0)
        {
	    setLeafShape(v);
            return;
	}

	NodeInfo vn = getInfo(v);
        double size = getNodeRadius(v);

        YList shape = new YList();
        // This is a square with half-side equal to the radius around v's center at the origin. The
        // child shapes are already in these coordinates.
        shape.add(new YPoint(-size, -size));
        shape.add(new YPoint(-size, size));
        shape.add(new YPoint(size, -size));
        shape.add(new YPoint(size, size));

        NodeCursor successors;

	for (successors = v.successors(); successors.ok(); successors.next())
            shape.splice(((getInfo(successors.node())).shape));

	shape = Geom.calcConvexHull(shape);

        double minX = Double.MAX_VALUE;
	double minY = Double.MAX_VALUE;
	double maxX = -Double.MAX_VALUE;
	double maxY = -Double.MAX_VALUE;
	for (YCursor ac = shape.cursor(); ac.ok(); ac.next()) {
	    YPoint p = (YPoint) ac.current();
	    if (p.getX() < minX)
		minX = p.getX();
	    if (p.getX() > maxX)
		maxX = p.getX();
	    if (p.getY() < minY)
		minY = p.getY();
	    if (p.getY() > maxY)
		maxY = p.getY();
	}
        //shift the childs shape to the rectangle (0,0) - (maxX-minX, maxY-minY)
	double width = maxX - minX;
	double height = maxY - minY;
	YList shapeShifted = new YList();
	for (YCursor ac = shape.cursor(); ac.ok(); ac.next()) {
	    YPoint p = (YPoint) ac.current();
	    shapeShifted.add(new YPoint(p.getX() - minX,
				    p.getY() - minY));
	}


        // The hull is moved so its minimum corner lies at (0,0). v's center, which was at the
        // origin, ends up at (offsetX, offsetY).
        vn.shape = shapeShifted;
        vn.offsetX = -minX;
        vn.offsetY = -minY;
    }

    /*
       Lays out the subtrees of all children of r, rotates their shapes
       into the wedge of r and finally computes the shape of r itself.
    */
    void layoutSubtrees(Node r)
    {
	if (r.outDegree() == 0)
        {
	    computeShape(r);
            return;
        }

	double beta;
        for (NodeCursor nc = r.successors(); nc.ok(); nc.next()) 
        {
	    layoutSubtrees(nc.node());
        }

	calcChildArrangement(r);

	beta = 0;

	for (NodeCursor nc = r.successors(); nc.ok(); nc.next()) {
	    Node to = nc.node();
	    // The first child's range starts at 180 - (360 - wedge) / 2, which is 170 for a wedge of
	    // 340. Each later child starts lower by the angle sums of the children before it. For the
	    // root the wedge is the root wedge.
	    NodeInfo childInfo = getInfo(to);

	    //alpha is the absolute angle, where the child has to
	    //be measured from its basis (x-axis)
	    double alpha = 
			((180 - ((360 - getPreferredChildWedge(r)) / 2)
			- beta) - (childInfo.lowerAngle + childInfo.gapAngle));
	    // beta collects the angle sums of the children already placed, so siblings take
	    // consecutive ranges.
	    beta = beta + childInfo.getAngleSum();

            //convert to rad
	    alpha = Math.toRadians(alpha);

	    //rotate the entire shape of the subtree
	    double sin = Math.sin(alpha);  
	    double cos = Math.cos(alpha);

	    for (ListCell cell = childInfo.shape.firstCell(); cell != null; cell = cell.succ()) {
		YPoint p = (YPoint) cell.getInfo();

		// The shape is shifted so its x = 0 edge lies dist from the parent and the child's center
		// lies on the x-axis. It is then rotated around the parent at the origin.
		double x = childInfo.dist + p.getX();
		double y = - childInfo.offsetY + p.getY();

		YPoint rotated = new YPoint(x * cos - y * sin,
					  x * sin + y * cos);
		cell.setInfo(rotated);
	    }

            //update offsets
            double sp = 0;

	    // Before rotation the child's center sits dist + offsetX along the x-axis with y 0, so
	    // rotating that length alone gives its offset from the parent.
	    double xOffset = childInfo.dist + childInfo.offsetX;
	    double yOffset = childInfo.offsetY + sp;

	    childInfo.offsetX =  xOffset * Math.cos(alpha);
	    childInfo.offsetY =  xOffset * Math.sin(alpha);
	}

	// r's shape is computed after the child shapes have been rotated into r's coordinates, because
	// computeShape merges them as they now stand.
	computeShape(r);
    }

    void placeChildren(final Node v)
    {
	double beta = 0;

	YPoint c = graph.getCenter(v);
	if (v.inDegree() > 0)
        {
	    Node pre = v.predecessors().node();
	    YPoint p = graph.getCenter(pre);
	    // Children were laid out around the x-axis. atan2 gives the direction to the parent, and
	    // adding PI turns the children away from it. The root keeps beta 0 and is not rotated.
	    beta = Math.atan2(p.getY() - c.getY(),
			     p.getX() - c.getX());
	    beta = beta + Math.PI;
	}

        for (NodeCursor nc = v.successors(); nc.ok(); nc.next()) 
        {
	    Node child = nc.node();
	    NodeInfo childInfo = getInfo(child);

	    if (beta != 0) {
		double sin = Math.sin(beta);
		double cos = Math.cos(beta);
		double newOffsetX = childInfo.offsetX * cos -
			childInfo.offsetY * sin;
		double newOffsetY = childInfo.offsetX * sin +
			childInfo.offsetY * cos;
		// Offsets are overwritten in place, so this walk must run once per layout.
		childInfo.offsetX = newOffsetX;
		childInfo.offsetY = newOffsetY;
	    }
	    
	    graph.setCenter(child, c.getX() + childInfo.offsetX,
			    c.getY() + childInfo.offsetY);
            placeChildren(child);
        }
    }

    /*
       Calculate the radius from a node based on the node size and the
       allowOverlaps parameter.
    */
    double getNodeRadius(Node n)
    {
	double radius = 0;
	// With overlaps allowed the radius is (w + h) / 4; a 30 by 50 node gives 20. Otherwise it is
	// 1.41 times half the larger side, roughly the half-diagonal of that square; 30 by 50 gives
	// 35.25.
	if (allowOverlaps)
	    radius = (graph.getWidth(n) + graph.getHeight(n)) / 4.0;
	else 
	    radius = 1.41 * (Math.max(graph.getWidth(n),
						     graph.getHeight(n))
				     / 2.0);
	return radius;
    }


    void printDebug(Graph g, Object txt, EdgeMap angleMap, NodeMap edges)
    {
        Node v; Edge e;
        EdgeCursor oe;
	D.bug(txt);
	D.bug("nodes: " + g.nodeCount());
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) 
        {
            v = nc.node();
            D.bug(v + " inAngle: " + edges.get(v));
            for (oe = v.outEdges(); oe.ok(); oe.next()) 
            {
                e = oe.edge();
                Node to = e.target();
                D.bug(" >edge to " + to +
                      " outAngle: " + angleMap.get(e));
            }
        }
    }
}
