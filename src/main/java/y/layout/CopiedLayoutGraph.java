package y.layout;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.GraphInterface;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;

/**
 * Creates a new layout graph that is a mirror of a given graph and its layout.
 * Applying changes to this new layout graph does not affect the original
 * graph. It is necessary to either commit the layout to the
 * original graph (<code>commitLayoutToOriginalGraph</code>)
 * or to retrieve the layout information
 * explicitly from this layout graph.
 * This graph's <code>getBoundingBox()</code> method returns the
 * bounding box of its contained graph elements.
 * @see LayoutGraph
 * @see DefaultGraphLayout
 * @see GraphLayout
 */
public class CopiedLayoutGraph extends LayoutGraph
{
  /**
   * Maps below are keyed by the copied nodes and edges; originalNodes, originalEdges and
   * copiedElements together translate between copy and original in both directions.
   */
  private NodeMap nodeLayouts;
  private EdgeMap edgeLayouts;
  private NodeMap nodeLabelLayouts;
  private EdgeMap edgeLabelLayouts;
  private Hashtable nodeLabelOwners;
  private Hashtable edgeLabelOwners;
  private NodeMap originalNodes;
  private EdgeMap originalEdges;
  /**
   * Keyed by original node and edge objects alike, so one lookup serves both; values are copied
   * Node or Edge instances.
   */
  private Hashtable copiedElements;
  private GraphLayout originalLayout;


  /**
   * This instance is a "mirror" of the given layout graph, which serves
   * both as the graph and as its layout.
   *
   * @see CopiedLayoutGraph#CopiedLayoutGraph(GraphInterface,GraphLayout)
   */
  public CopiedLayoutGraph(LayoutGraph graphLayout)
  {
    this((GraphInterface) graphLayout, (GraphLayout) graphLayout);
  }

  /**
   * Creates a new CopiedLayoutGraph from a GraphInterface and provides
   * access to the related GraphLayout. This will allow you then to use the
   * registered DataProviders in the new CopiedLayoutGraph.
   */
  public CopiedLayoutGraph(GraphInterface graphInterface, GraphLayout layout)
  {
    nodeLabelOwners = new Hashtable();
    edgeLabelOwners = new Hashtable();

    originalLayout = layout;
    nodeLayouts = createNodeMap();
    nodeLabelLayouts = createNodeMap();
    edgeLayouts = createEdgeMap();
    edgeLabelLayouts = createEdgeMap();
    originalNodes = createNodeMap();
    originalEdges = createEdgeMap();
    copiedElements = new Hashtable();

    // create mapping from original to copied nodes
    for (Iterator it = graphInterface.nodeObjects(); it.hasNext(); ) {
      Object v = it.next();
      Node node = createNode();
      // for later look up
      copiedElements.put(v, node);
      originalNodes.set(node, v);
      // Only geometry is copied, so later moves on this graph leave the original node layout
      // untouched.
      NodeLayout layout2 = new DefaultNodeLayout(layout.getNodeLayout(v));
      // store a copy of the node layout
      nodeLayouts.set(node, layout2);
      // The array is new, but its entries are the original label layout objects themselves, unlike
      // edge labels below, which are rebuilt.
      NodeLabelLayout[] l = layout.getNodeLabelLayout(v);
      NodeLabelLayout[] copy = new NodeLabelLayout[l.length];
      for (int i = 0; i < copy.length; i++) {
        copy[i] = l[i];
        // Lets getFeature(NodeLabelLayout) answer with the copied node for any of these label
        // objects.
        nodeLabelOwners.put(copy[i], node);
      }
      nodeLabelLayouts.set(node, copy);
    }

    // build mapping from original to copied edges
    for (Iterator it = graphInterface.edgeObjects(); it.hasNext(); ) {
      Object v = it.next();

      Node source = (Node) copiedElements.get(graphInterface.getSource(v));
      Node target = (Node) copiedElements.get(graphInterface.getTarget(v));
      Edge edge = createEdge(source, target);
      originalEdges.set(edge, v);
      copiedElements.put(v, edge);
      EdgeLayout layout2 = new DefaultEdgeLayout(layout.getEdgeLayout(v));
      edgeLayouts.set(edge, layout2);
      EdgeLabelLayout[] l = layout.getEdgeLabelLayout(v);
      EdgeLabelLayout[] copy = new EdgeLabelLayout[l.length];
      for (int i = 0; i < copy.length; i++) {
        // Each edge label is rebuilt from box, model parameter, model and preferred placement; any
        // other state of the original label is not carried over.
        EdgeLabelLayoutImpl copy2 = new EdgeLabelLayoutImpl();
        copy2.setBox(l[i].getBox());
        copy2.setModelParameter(l[i].getModelParameter());
        copy2.setEdgeLabelModel(l[i].getLabelModel());
        copy2.setPreferredPlacement(l[i].getPreferredPlacement());
        copy[i] = copy2;
        edgeLabelOwners.put(copy[i], edge);
      }
      edgeLabelLayouts.set(edge, copy);
    }

    // copy all dataProvider but transform the nodes and edges in calls to get to the original ones
    Object[] keys = graphInterface.getDataProviderKeys();
    for (int i = 0; i < keys.length; i++) {
      DataProvider copy = graphInterface.getDataProvider(keys[i]);
      addDataProvider(keys[i], new CopiedDataProvider(copy));
    }
  }

  /**
   * Maps copied elements back to originals before delegating. When no original is known, for
   * example for a node created after construction, it answers null, 0, 0.0 or false without asking
   * the wrapped provider.
   */
  class CopiedDataProvider implements DataProvider {
    DataProvider delegate;

    CopiedDataProvider(DataProvider delegate) {
      this.delegate = delegate;
    }

    public Object get(Object dataHolder) {
      Object d = toOriginal(dataHolder);
      if (d != null) {
        return delegate.get(d);
      } else {
        return null;
      }
    }

    public int getInt(Object dataHolder) {
      Object d = toOriginal(dataHolder);
      if (d != null) {
        return delegate.getInt(d);
      } else {
        return 0;
      }
    }

    public double getDouble(Object dataHolder) {
      Object d = toOriginal(dataHolder);
      if (d != null) {
        return delegate.getDouble(d);
      } else {
        return 0.0d;
      }
    }

    public boolean getBool(Object dataHolder) {
      Object d = toOriginal(dataHolder);
      if (d != null) {
        return delegate.getBool(d);
      } else {
        return false;
      }
    }

    /**
     * Keys that are neither Node nor Edge pass through unchanged.
     */
    Object toOriginal(Object caller) {
      if (caller instanceof Node) {
        return originalNodes.get((Node)caller);
      } else if (caller instanceof Edge) {
        return originalEdges.get((Edge)caller);
      } else {
        return caller;
      }
    }
  }

  /**
   * Elements created after construction have no stored layout; a default one is created and
   * stored, so later calls return the same instance.
   */
  public NodeLayout getLayout(Node n)
  {
    NodeLayout layout = (NodeLayout) nodeLayouts.get(n);
    if (layout == null) {
      layout = new DefaultNodeLayout();
      nodeLayouts.set(n, layout);
    }
    return layout;
  }

  public EdgeLayout getLayout(Edge e)
  {
    EdgeLayout layout = (EdgeLayout) edgeLayouts.get(e);
    if (layout == null) {
      layout = new DefaultEdgeLayout();
      edgeLayouts.set(e, layout);
    }
    return layout;
  }

  /**
   * An empty array is stored for unknown nodes so callers never receive null and repeated calls
   * return the same array.
   */
  public NodeLabelLayout[] getLabelLayout(Node n)
  {
    NodeLabelLayout[] labelLayout = (NodeLabelLayout[])nodeLabelLayouts.get(n);
    if (labelLayout == null) {
      labelLayout = new NodeLabelLayout[0];
      nodeLabelLayouts.set(n, labelLayout);
    }
    return labelLayout;
  }

  public EdgeLabelLayout[] getLabelLayout(Edge e)
  {
    EdgeLabelLayout[] labelLayout =
      (EdgeLabelLayout[])edgeLabelLayouts.get(e);
    if (labelLayout == null) {
      labelLayout = new EdgeLabelLayout[0];
      edgeLabelLayouts.set(e, labelLayout);
    }
    return labelLayout;
  }

  public Node getFeature(NodeLabelLayout n)
  {
    return (Node) nodeLabelOwners.get(n);
  }

  public Edge getFeature(EdgeLabelLayout e)
  {
    return (Edge) edgeLabelOwners.get(e);
  }

  /**
   * Returns a view of this layout graph that implements the
   * {@link GraphLayout}
   */
  GraphLayout createGraphLayoutView()
  {
    return new GraphLayout() {
      public NodeLayout getNodeLayout(Object dataHolder) {
        return CopiedLayoutGraph.this.getLayout(
          (Node) copiedElements.get(dataHolder)
        );
      }

      public EdgeLayout getEdgeLayout(Object dataHolder) {
        return CopiedLayoutGraph.this.getLayout(
          (Edge) copiedElements.get(dataHolder)
        );
      }

      public NodeLabelLayout[] getNodeLabelLayout(Object dataHolder) {
        return CopiedLayoutGraph.this.getLabelLayout(
          (Node) copiedElements.get(dataHolder)
        );
      }

      public EdgeLabelLayout[] getEdgeLabelLayout(Object dataHolder) {
        return CopiedLayoutGraph.this.getLabelLayout(
          (Edge) copiedElements.get(dataHolder)
        );
      }

      public Rectangle getBoundingBox()
      {
        return CopiedLayoutGraph.this.getBoundingBox();
      }
    };
  }

  /**
   * Writes this graph's current geometry back into originalLayout. It relies on each original
   * element having a layout there.
   */
  public void commitLayoutToOriginalGraph()
  {
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {    
      Node n = nc.node();
      Object o = originalNodes.get(n);
      NodeLayout lay = getLayout(n);
      if (lay != null) {
        NodeLayout copy = originalLayout.getNodeLayout(o);
        copy.setSize(lay.getWidth(), lay.getHeight());
        copy.setLocation(lay.getX(), lay.getY());
      }

      NodeLabelLayout[] nlay = getLabelLayout(n);
      // Only the model parameter is transferred; entries are matched by position, and the count
      // comes from the original's label array.
      if (nlay != null) {
        NodeLabelLayout[] ncopy = originalLayout.getNodeLabelLayout(o);
        for (int i = 0; i < ncopy.length; i++) {
          ncopy[i].setModelParameter(nlay[i].getModelParameter());
        }
      }
    }

    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {    
      Edge e = ec.edge();
      Object o = originalEdges.get(e);
      EdgeLayout lay = getLayout(e);
      if (lay != null) {
        EdgeLayout copy = originalLayout.getEdgeLayout(o);
        copy.setSourcePoint(lay.getSourcePoint());
        copy.setTargetPoint(lay.getTargetPoint());
        // Existing bends are cleared first so the original ends with exactly the copy's bends
        // instead of both sets.
        copy.clearPoints();
        for (int i = 0; i < lay.pointCount(); i++) {
          YPoint p = lay.getPoint(i);
          copy.addPoint(p.getX(), p.getY());
        }
      }
      
      EdgeLabelLayout[] elay = getLabelLayout(e);
      if (elay != null) {
        EdgeLabelLayout[] ecopy = originalLayout.getEdgeLabelLayout(o);
        for (int i = 0; i < ecopy.length; i++) {
          ecopy[i].setModelParameter(elay[i].getModelParameter());
        }
      }
    }
  }

  /**
   * Returns the node from the original graph associated with the
   * given node from this instance.
   */
  public Object getOriginalNode(Node n)
  {
    return originalNodes.get(n);
  }

  /**
   * Returns the edge from the original graph associated with the
   * given edge from this instance.
   */
  public Object getOriginalEdge(Edge e)
  {
    return originalEdges.get(e);
  }
  
  /**
   * Returns the node from this instance that matches a given
   * original node.
   */
  public Node getCopiedNode(Object originalNodeObject) 
  {
    return (Node)copiedElements.get(originalNodeObject);
  }

  /**
   * Returns the edge from this instance that is the copy
   * of a given edge from the original graph.
   */
  public Edge getCopiedEdge(Object originalEdgeObject) 
  {
    return (Edge)copiedElements.get(originalEdgeObject);
  }

}
