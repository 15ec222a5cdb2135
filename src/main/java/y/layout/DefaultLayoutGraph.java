package y.layout;

import java.util.Hashtable;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.GraphInterface;
import y.base.Node;
import y.base.NodeMap;
import y.base.YCursor;

/**
 * A default implementation of a LayoutGraph that stores the layouts
 * of its nodes and edges in node and edge maps.
 */
public class DefaultLayoutGraph extends LayoutGraph
{
  private NodeMap nodeLayouts;
  private EdgeMap edgeLayouts;
  
  protected NodeMap nodeLabelMap;
  protected EdgeMap edgeLabelMap;
  
  protected Hashtable nodeLabelFeatureMap = new Hashtable();
  protected Hashtable edgeLabelFeatureMap = new Hashtable();

  private NodeMap nodeDataMap;
  private EdgeMap edgeDataMap;

  private GraphInterface graphInterface;
  private GraphLayout graphLayout;
  private boolean initialized;

  // ----------------------------------------------------
  //  cons
  // ----------------------------------------------------

  /**
   * Creates a new instance of DefaultLayoutGraph.
   */
  public DefaultLayoutGraph()
  {
    super();
    nodeLayouts = createNodeMap();
    nodeLabelMap = createNodeMap();

    edgeLayouts = createEdgeMap();
    edgeLabelMap = createEdgeMap();
  }

  /**
   * Creates a new DefaultLayoutGraph from the given graph and
   * the elements provided by the given cursor.
   * @param lgw The graph to copy from.
   * @param vEnum The cursor over the elements to copy.
   */

  public DefaultLayoutGraph(DefaultLayoutGraph lgw, YCursor vEnum)
  {
    // The layout and label maps start empty; layouts are created on first access through
    // getLayout.
    super(lgw, vEnum);
    nodeLayouts = createNodeMap();
    edgeLayouts = createEdgeMap();
    nodeLabelMap = createNodeMap(); 
    edgeLabelMap = createEdgeMap();
  }

  public NodeLayout getLayout(Node n)
  {
    NodeLayout nl = (NodeLayout) nodeLayouts.get(n);
    if (nl == null) {
      // The factory method lets subclasses supply other layout types; the result is stored so
      // later calls return the same object.
      nl = createNodeLayout();
      nodeLayouts.set(n, nl);
    }
    return nl;
  }

  public void setLayout(Node n, NodeLayout nl)
  {
    nodeLayouts.set(n, nl);
  }

  public EdgeLayout getLayout(Edge e)
  {
    EdgeLayout el = (EdgeLayout) edgeLayouts.get(e);
    if (el == null) {
      el = createEdgeLayout();
      edgeLayouts.set(e, el);
    }
    return el;
  }
  

    /**
     * Returns the NodeLabelLayout objects for this node.
     */
    public NodeLabelLayout[] getLabelLayout(Node owner)
    {
        NodeLabelLayout[] n = (NodeLabelLayout[])nodeLabelMap.get(owner);
        if (n==null)
        {
            n = new NodeLabelLayout[0];
            nodeLabelMap.set(owner,n);
        }
        return n ;
        
    }

    /**
     * Replaces every label of the node with this single one and records the node as its owner for
     * getFeature.
     */
    public void setLabelLayout(Node owner, NodeLabelLayout layout)
    {
        NodeLabelLayout[] list = new NodeLabelLayout[1];
        list[0] = layout;
          
        nodeLabelMap.set(owner, list);
        nodeLabelFeatureMap.put(layout, owner);
    }
    
    /**
     * Sets the EdgeLabelLayout objects for this edge.
     */
    public void setLabelLayout(Edge owner, EdgeLabelLayout[] labels)
    {
        // The given array is stored as passed, not copied, and each label is registered with this
        // edge for getFeature.
        edgeLabelMap.set(owner, labels);
        for(int i=0; i < labels.length; i++) {
            edgeLabelFeatureMap.put(labels[i], owner);
        }
    }

    /**
     * Returns the EdgeLabelLayout objects for this edge.
     * @param owner The edge.
     * @return An array of valid EdgeLabelLayout objects for this edge.
     */
    public EdgeLabelLayout[] getLabelLayout(Edge owner)
    {
        // An empty array is stored for edges without labels so callers never get null.
        EdgeLabelLayout[] e =  (EdgeLabelLayout[])edgeLabelMap.get(owner);
          if (e==null) {
              e = new EdgeLabelLayout[0];
              edgeLabelMap.set(owner,e);
          }

          return e;
    }
    
    public Node getFeature(NodeLabelLayout label) {
        return (Node) nodeLabelFeatureMap.get(label);
    }
    
    public Edge getFeature(EdgeLabelLayout label) {
        return (Edge) edgeLabelFeatureMap.get(label);
    }

  /**
   * Called by getLayout(Edge) whenever an edge has no stored layout yet.
   */
  protected EdgeLayout createEdgeLayout()
  {
    return new DefaultEdgeLayout();
  }

  protected NodeLayout createNodeLayout()
  {
    return new DefaultNodeLayout();
  }



}
