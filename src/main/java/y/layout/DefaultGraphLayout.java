package y.layout;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

import y.geom.YPoint;

/**
 * An implementation of the GraphLayout interface.
 * This class implements the necessary means to
 * store edge and node layouts in a hash table.
 * 
 * @see GraphLayout
 */
public class DefaultGraphLayout implements GraphLayout {

	/**
	 * Hashtable rejects null keys and null values, so data holders and layouts passed to the
	 * setters must be non-null.
	 */
	Hashtable nodeLayouts = new Hashtable();
	Hashtable edgeLayouts = new Hashtable();

    /**
     * Node and edge labels share one table keyed by owner, so a node owner and an edge owner must
     * not be equal objects, or one entry replaces the other.
     */
    Hashtable labelLayouts = new Hashtable();//this will contain all node and edge labels.

	public void setNodeLayout(Object nodeDataHolder, NodeLayout layout) {
		nodeLayouts.put(nodeDataHolder, layout);
	}
	
	public void setEdgeLayout(Object edgeDataHolder, EdgeLayout layout) {
		edgeLayouts.put(edgeDataHolder, layout);
	}

	public EdgeLayout getEdgeLayout(Object edgeDataHolder) {
		return (EdgeLayout) edgeLayouts.get(edgeDataHolder);
	}
	
	public NodeLayout getNodeLayout(Object nodeDataHolder) {
		return (NodeLayout) nodeLayouts.get(nodeDataHolder);
	}

    /**
     * Sets the NodeLabelLayout objects for this node.
     */
    public void setNodeLabelLayout(Object owner, NodeLabelLayout[] labels)
    {
        labelLayouts.put(owner, labels);
    }

    /**
     * Returns the NodeLabelLayout objects for this node.
     * @param owner The node.
     * @return An array of NodeLabelLayout objects for this node.
     */
    public NodeLabelLayout[] getNodeLabelLayout(Object owner)
    {
        return (NodeLabelLayout[])labelLayouts.get(owner);
    }

    /**
     * Sets the EdgeLabelLayout objects for this edge.
     */
    public void setEdgeLabelLayout(Object owner, EdgeLabelLayout[] labels)
    {
      labelLayouts.put(owner, labels);
    }

    /**
     * Returns the EdgeLabelLayout objects for this edge.
     * @param owner The edge.
     * @return An array of EdgeLabelLayout objects for this edge.
     */
    public EdgeLabelLayout[] getEdgeLabelLayout(Object owner)
    {
        return (EdgeLabelLayout[])labelLayouts.get(owner);
    }

	/* (non-Javadoc)
	 * @see y.layout.GraphLayout#getBoundingBox()
	 */
	public Rectangle getBoundingBox() {
		// Starts at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double,
		// not the most negative.
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;

		double tmpX;
		double tmpY;
		
		for (Enumeration en = nodeLayouts.elements();
			 en.hasMoreElements();) 
		{
			NodeLayout nl = ((NodeLayout)(en.nextElement()));
			tmpX = nl.getX();
			tmpY = nl.getY();
			// A node at (10, 20) sized 30 x 40 reaches (40, 60) on the max side.
			double width = (nl.getWidth());
			double height = (nl.getHeight());
			minX = Math.min(tmpX, minX);
			minY = Math.min(tmpY, minY);
			maxX = Math.max(tmpX + width, maxX);
			maxY = Math.max(tmpY + height, maxY);
		}

		// bends widen the box on every side
		for (Enumeration en = edgeLayouts.elements();
			 en.hasMoreElements();) 
		{
			EdgeLayout lay = ((EdgeLayout)(en.nextElement()));
			for (int k = 0; k < lay.pointCount(); k++) 
			{
				YPoint point = lay.getPoint(k);
				minX = Math.min(point.getX(), minX);
				minY = Math.min(point.getY(), minY);
				maxX = Math.max(point.getX(), maxX);
				maxY = Math.max(point.getY(), maxY);
			}
		}

		// With no node and no bend the result is the empty rectangle (0, 0, -1, -1). Otherwise the
		// double bounds are widened to the enclosing int rectangle.
		int x = (int) Math.floor(minX);
		int y = (int) Math.floor(minY);
		return ((minX == Double.MAX_VALUE) &&
			 (minY == Double.MAX_VALUE) ? 
			new Rectangle(0, 0, -1, -1)
			: new Rectangle(x, y,
			(int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y));
	}


}
