package y.view;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.EdgeMapAdapter;
import y.util.NodeMapAdapter;

/**
 * A collection of utility methods to deal with selection of 
 * elements associated with <code>Graph2D</code>, especially 
 * <code>y.base.Node</code>s and <code>y.base.Edge</code>s.
 * <br />
 * This class is not meant to be extended directly by subclasses.
 * @see y.view.Graph2D#selectedNodes()
 * @see y.view.Graph2D#selectedEdges()
 */
public abstract class Selections 
{

  /**
   * A private constructor on an abstract class allows no instances and no subclasses outside this
   * class.
   */
  private Selections() 
  {
  }

  /**
   * Convenience method that selects all <code>Node</code>s in
   * a given <code>Graph2D</code> and all self loop <code>Bend</code>s 
   * attached to these <code>Node</code>s.
   * @param graph the graph to handle.
   */
  public static void selectNodesAndSelfLoopBends(final Graph2D graph) 
  {
    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) 
    {
      selectNodeAndSelfLoopBends(graph, nc.node());
    }
  }

  /**
   * Convenience method that selects a given <code>Node</code> 
   * and all self loop <code>Bend</code>s attached to this 
   * <code>Node</code>.
   * @param graph the graph to which <code>n</code> belongs.
   * @param n the node to handle.
   */
  public static void selectNodeAndSelfLoopBends(final Graph2D graph, final Node n) 
  {
    graph.setSelected(n, true);
    // A self loop has this node as its source, so scanning the out-edges finds each loop once.
    // Only its bends are selected, not the edge itself.
    for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) 
    {
      final Edge e = ec.edge();
      if (e.isSelfLoop()) 
      {
        for (BendCursor bc = graph.getRealizer(e).bends(); bc.ok(); bc.next()) 
        {
          bc.bend().setSelected(true);
        }
      }
    }
  }

  /**
   * Convenience method that deselects a given <code>Node</code> 
   * and all self loop <code>Bend</code>s attached to this 
   * <code>Node</code>.
   * @param graph the graph to which <code>n</code> belongs.
   * @param n the node to handle.
   */
  public static void deselectNodeAndSelfLoopBends(final Graph2D graph, final Node n) 
  {
    graph.setSelected(n, false);
    for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) 
    {
      final Edge e = ec.edge();
      if (e.isSelfLoop()) 
      {
        for (BendCursor bc = graph.getRealizer(e).bends(); bc.ok(); bc.next()) 
        {
          bc.bend().setSelected(false);
        }
      }
    }
  }

  /**
   * Creates a new <code>DataProvider</code> that uses the current 
   * selection status of a <code>Graph2D</code> to determine
   * the values for its nodes and edges.
   * @param graph the graph to handle.
   * @return A new <code>DataProvider</code> instance that delegates
   *         to the selection status of <code>graph</code>.
   * @see y.view.Selections#createSelectionNodeMap(y.view.Graph2D)
   * @see y.view.Selections#createSelectionEdgeMap(y.view.Graph2D)
   */
  public static DataProvider createSelectionDataProvider(final Graph2D graph) 
  {
    // The provider answers from the two maps, so values follow the selection at the time of each
    // query, not at creation.
    return new SelectionDataProvider(createSelectionNodeMap(graph), createSelectionEdgeMap(graph));
  }

  /**
   * Creates a new <code>NodeMap</code> that uses the current 
   * selection status of a <code>Graph2D</code> to determine
   * boolean values. 
   * @param graph the graph to handle.
   * @return A new <code>NodeMap</code> instance that delegates
   *         to the selection status of <code>graph</code>.
   * @see y.view.Selections#createSelectionDataProvider(y.view.Graph2D)
   * @see y.view.Selections#createSelectionEdgeMap(y.view.Graph2D)
   */
  public static NodeMap createSelectionNodeMap(final Graph2D graph) 
  {
    return new NodeSelectionMap(graph);
  }

  /**
   * Creates a new <code>EdgeMap</code> that uses the current 
   * selection status of a <code>Graph2D</code> to determine
   * boolean values. 
   * @param graph the graph to handle.
   * @return A new <code>EdgeMap</code> instance that delegates
   *         to the selection status of <code>graph</code>.
   * @see y.view.Selections#createSelectionDataProvider(y.view.Graph2D)
   * @see y.view.Selections#createSelectionNodeMap(y.view.Graph2D)
   */
  public static EdgeMap createSelectionEdgeMap(final Graph2D graph) 
  {
    return new EdgeSelectionMap(graph);
  }

  //inner helper classes

  private static final class SelectionDataProvider implements DataProvider 
  {
    private NodeMap nodeMap;
    private EdgeMap edgeMap;
    
    SelectionDataProvider(NodeMap map1, EdgeMap map2) 
    {
      this.nodeMap = map1;
      this.edgeMap = map2;
    }

    public Object get(Object o)
    {
      // Keys that are neither nodes nor edges give null, false, 0.0 or 0 in the methods below.
      if(o instanceof Node)
      {
        return nodeMap.get(o);
      }
      else if(o instanceof Edge) 
      {
        return edgeMap.get(o);
      }
      else 
      {
        return null;
      }
    }

    public boolean getBool(Object o)
    {
      if(o instanceof Node)
      {
        return nodeMap.getBool(o);
      }
      else if(o instanceof Edge) 
      {
        return edgeMap.getBool(o);
      }
      else 
      {
        return false;
      }
    }

    public double getDouble(Object o)
    {
      if(o instanceof Node)
      {
        return nodeMap.getDouble(o);
      }
      else if(o instanceof Edge) 
      {
        return edgeMap.getDouble(o);
      }
      else 
      {
        return 0.0d;
      }
    }

    public int getInt(Object o)
    {
      if(o instanceof Node)
      {
        return nodeMap.getInt(o);
      }
      else if(o instanceof Edge) 
      {
        return edgeMap.getInt(o);
      }
      else 
      {
        return 0;
      }
    }
  }


  private static final class NodeSelectionMap extends NodeMapAdapter 
  {

    private Graph2D graph;
    
    NodeSelectionMap(Graph2D graph) 
    {
      this.graph = graph;
    }

    public void setBool(Object key, boolean value) 
    {
      // Writes go straight to the graph's selection. A key that is not a Node throws
      // ClassCastException.
      graph.setSelected((Node)key, value);
    }

    public boolean getBool(Object key) 
    {
      // Read live from the graph on every call; this map stores no values of its own.
      return graph.isSelected((Node)key);
    }
  }
  

  private static final class EdgeSelectionMap extends EdgeMapAdapter 
  {
    private Graph2D graph;
    
    EdgeSelectionMap(Graph2D graph) 
    {
      this.graph = graph;
    }

    public void setBool(Object key, boolean value) 
    {
      // Writes go straight to the graph's selection. A key that is not an Edge throws
      // ClassCastException.
      graph.setSelected((Edge)key, value);
    }

    public boolean getBool(Object key) 
    {
      return graph.isSelected((Edge)key);
    }
  }

}
