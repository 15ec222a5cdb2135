/*
 * Shared base for hierarchic drawers: holds the spacing settings, the dummy-node map and the
 * edge-length key, and assigns y coordinates by stacking layers. assignCoordinates stores the
 * graph in a field and then calls the subclass's abstract method, which does the x placement. The
 * border and extent helpers read that graph field and dummyMap, so they work only after
 * setDummyMap and once assignCoordinates has stored the graph. Dummy nodes get zero borders; other
 * nodes take borders from the providers registered under the Drawer border keys, or zero if none
 * is registered.
 */
package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.LayoutGraph;

public abstract class AbstractDrawer implements Drawer {

  protected double minimalNodeDistance = 20;
  protected double minimalLayerDistance = 60;
  protected double minimalEdgeDistance = 5;
  protected double minimalMultiEdgeDistance = 0;
  /**
   * A non-null value marks a dummy node; the border getters read it, so it must be set before they
   * are called.
   */
  protected NodeMap dummyMap;
  /**
   * Key of an edge DataProvider whose values can widen the gap below a layer; null disables this.
   */
  protected Object edgeLengthKey;
  protected LayoutGraph graph;

  public void setMinimalEdgeDistance(double d) {
    minimalEdgeDistance = d;
  }

  public void setMinimalMultiEdgeDistance(double d) {
    minimalMultiEdgeDistance = d;
  }

  public double getMinimalEdgeDistance() {
    return minimalEdgeDistance;
  }

  public double getMinimalMultiEdgeDistance() {
    return minimalMultiEdgeDistance;
  }

  public void setMinimalNodeDistance(double d) {
    minimalNodeDistance = d;
  }

  public void setMinimalLayerDistance(double d) { 
    minimalLayerDistance = d;
  }

  public void setDummyMap(NodeMap dummyMap) {
    this.dummyMap = dummyMap;
  }

  public double getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  public double getMinimalLayerDistance() {
    return minimalLayerDistance;
  }

  public void setEdgeLengthKey(Object edgeLengthKey) {
    this.edgeLengthKey = edgeLengthKey;
  }


  /**
   * Wraps each list in a cursor so that both overloads share one implementation.
   */
  public void assignYCoords(LayoutGraph graph, NodeList[] layer) {
    NodeCursor[] nc = new NodeCursor[layer.length];
    for (int i = 0; i < layer.length; i++) {
      nc[i] = layer[i].nodes();
    }
    assignYCoords(graph, nc);     
  }


  /**
   * Layers are stacked from y=0 downward in array order. Each layer band is as tall as its tallest
   * node, and nodes are centred in it; e.g. a band height of 40 and a node height of 20 put the
   * node 10 below the band top. x coordinates are kept.
   */
  public void assignYCoords(LayoutGraph graph, NodeCursor[] layer) {  
    double[] h = new double[layer.length];
    double y = 0;

    //for each layer
    for (int i = 0; i < layer.length; i++) {
      double hmax = 0;
      NodeCursor nc = layer[i];
      //determine the maximum height of the layer
      nc.toFirst();
      while (nc.ok()) {
        hmax = Math.max(hmax, graph.getHeight(nc.node()) );
        nc.next();
      }
      h[i] = hmax;
      //set the y-coordinate of the nodes in the layer
      nc.toFirst();
      while (nc.ok()) {
        double ycor = ( h[i] - graph.getHeight( nc.node() ) ) / 2;
        graph.setLocation( nc.node(), new YPoint( graph.getX( nc.node() ), y + ycor ) );
        nc.next();
      }
      //increase y for the next layer's y-position
      //calculate minimal distance between this and next layer         
      double ld = getMinimalLayerDistance();
      //if there are longer edges that should go through this y-"layer"
      //the layer distance must be increased accordingly
      if( edgeLengthKey != null ) {
        DataProvider edgeLength = graph.getDataProvider(edgeLengthKey);
        if( edgeLength != null ) {
          nc.toFirst();
          while( nc.ok() ) {
            EdgeCursor ec = nc.node().outEdges();
            while( ec.ok() ) {
              ld = Math.max( ld, edgeLength.getDouble( ec.edge() ));
              ec.next();
            }
            nc.next();
          }
        }
      }
      y += h[i] + ld;
      // The cursor is reset so its owner can iterate the layer again.
      nc.toFirst();
    }
  }

  public void assignCoordinates(LayoutGraph graph, NodeList[] layer, DataProvider nodeOrder) {
    // Stored so that the abstract method and the border helpers can read the graph.
    this.graph = graph;
    assignCoordinates(layer, nodeOrder);
  }

  protected abstract void assignCoordinates(NodeList[] layer, DataProvider nodeOrder);

  /**
   * Outer left edge including the left border; getRightX likewise adds the width and the right
   * border.
   */
  public double getLeftX(Node n) {
    return graph.getX(n) - getLeftBorder(n);
  }

  public double getRightX(Node n) {
    return graph.getX(n) + graph.getWidth(n) + getRightBorder(n);
  }

  public double getTopY(Node n) {
    return graph.getY(n) - getTopBorder(n);
  }

  public double getBottomY(Node n) {
    return graph.getY(n) + graph.getHeight(n) + getBottomBorder(n);
  }


  /**
   * Width plus both borders, the horizontal room a node needs.
   */
  public double getFullWidth(Node n) {
      return graph.getWidth(n) + getLeftBorder(n) + getRightBorder(n);
  }

  public double getFullHeight(Node n) {
      return graph.getHeight(n) + getTopBorder(n) + getBottomBorder(n);
  }

  public double getLeftBorder(Node n) {
    if (dummyMap.get(n) != null) {
      return 0;
    } else {
      DataProvider dp = graph.getDataProvider(Drawer.NODE_BORDER_LEFT);
      return dp != null ? dp.getDouble(n) : 0;
    }
  }

  public double getRightBorder(Node n) {
    if (dummyMap.get(n) != null) {
      return 0;
    } else {
      DataProvider dp = graph.getDataProvider(Drawer.NODE_BORDER_RIGHT);
      return dp != null ? dp.getDouble(n) : 0;
    }
  }

  public double getTopBorder(Node n) {
    if (dummyMap.get(n) != null) {
      return 0;
    } else {
      DataProvider dp = graph.getDataProvider(Drawer.NODE_BORDER_TOP);
      return dp != null ? dp.getDouble(n) : 0;
    }
  }

  public double getBottomBorder(Node n) {
    if (dummyMap.get(n) != null) {
      return 0;
    } else {
      DataProvider dp = graph.getDataProvider(Drawer.NODE_BORDER_BOTTOM);
      return dp != null ? dp.getDouble(n) : 0;
    }
  }

  /**
   * Distance from the node centre to its outer left extent; the other half getters follow the same
   * pattern.
   */
  public double getLeftHalf(Node n) {
      return graph.getWidth(n) / 2 + getLeftBorder(n);
  }
  
  public double getRightHalf(Node n) {
      return graph.getWidth(n) / 2 + getRightBorder(n);
  }
  
  public double getTopHalf(Node n) {
      return graph.getHeight(n) / 2 + getTopBorder(n);
  }

  public double getBottomHalf(Node n) {
      return graph.getHeight(n) / 2 + getBottomBorder(n);
  }

}
