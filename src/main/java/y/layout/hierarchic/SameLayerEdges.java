/*
 * Handles edges whose two endpoints share a layer. extractFlatEdges collects these edges and hides
 * them, and every other method returns early until it has run. insertDummyNodes adds a helper node
 * one layer below and one layer above each such edge, and removeDummyNodes later deletes those
 * helpers and trims the emptied border layers. buildEdgeInfo sorts each edge into per-node lists
 * and inserts label dummy nodes, routeChannels ranks the upper edges with a ChannelRouter, and
 * addFlatEdgePoints uses those ranks to add bends, so these three must run in that order.
 */
package y.layout.hierarchic;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.router.ChannelRouter;
import y.util.Maps;

class SameLayerEdges {
  LayoutGraph graph;
  NodeMap layers;
  /**
   * A node with a non-null mark is skipped when buildEdgeInfo looks for each node's nearest
   * neighbour in its layer.
   */
  NodeMap marks;
  EdgeMap edgeData;
  EdgeList sameLayerEdges;
  NodeList dummyNodes;

  /**
   * Set to true only for the label dummies that buildEdgeInfo inserts, and read by isLabelNode.
   */
  NodeMap labelNodes; //marks the label dummy nodes
  
  NodeMap nodeEdgeInfo;

  HashMap channelRanks;

  /**
   * Vertical distance between sub-channels; it scales both the channel height in routeChannels and
   * each bend offset in addFlatEdgePoints.
   */
  double spacing = 20;
  
  /**
   * forwardEdges and backwardEdges hold edges between a node and its nearest unmarked neighbour in
   * the layer, and upperEdges and lowerEdges hold all other same-layer edges.
   */
  static class NodeEdgeInfo {
    EdgeList forwardEdges;
    EdgeList backwardEdges;
    EdgeList upperEdges;
    EdgeList lowerEdges;
    Node dummy; //dummy node inserted for the labels of the backward edges

    NodeEdgeInfo() {
      forwardEdges = new EdgeList();
      backwardEdges = new EdgeList();
      upperEdges = new EdgeList();
      lowerEdges = new EdgeList();
    }
      
  }

  SameLayerEdges( LayoutGraph graph, NodeMap layers, NodeMap marks, EdgeMap edgeData) {
    this.graph = graph;
    this.layers = layers;
    this.marks = marks;
    this.edgeData = edgeData;
  }

  void setSpacing( double spacing) {
    this.spacing = spacing;
  }

  boolean hasFlatEdges() {
    return sameLayerEdges != null;
  }
  
  void extractFlatEdges() {
    //extract all same-level edges
    sameLayerEdges = new EdgeList();
    for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Only the layer numbers are compared, so a self loop also counts as a flat edge and is
      // hidden here.
      if( layers.getInt( e.source()) == layers.getInt( e.target())) {
        sameLayerEdges.push( e);
        graph.hide( e);
      }
    }
  }
  
  void restoreFlatEdges() {
    if( !hasFlatEdges())
      return;
    for( EdgeCursor ec = sameLayerEdges.edges(); ec.ok(); ec.next())
      graph.unhide( ec.edge());
  }

  EdgeList getSameLayerEdges() {
    return sameLayerEdges;
  }

  /**
   * Returns the new layer count. For layerCount 3 and a flat edge in layer 0, the helpers go to
   * layers -1 and 1, so minLayer becomes -1 and every layer is shifted by 1. maxLayer becomes 3,
   * and the method returns 4.
   */
  int insertDummyNodes( int layerCount) {
    if( !hasFlatEdges())
      return layerCount;

    dummyNodes = new NodeList();
    int minLayer = 0;
    int maxLayer = layerCount-1;

    //build vertex nodes
    for( EdgeCursor ec = sameLayerEdges.edges(); ec.ok(); ec.next()) {
      Node source = ec.edge().source();
      Node target = ec.edge().target();
      
      Node vertexDummy1 = graph.createNode();
      graph.setSize( vertexDummy1, 1, 1);
      int layer = layers.getInt( source);
      // The lower helper has both endpoints of the edge as sources, and the upper helper points at
      // both of them, so the layering keeps room on both sides of the flat edge.
      layers.setInt( vertexDummy1, layer+1);
      graph.createEdge( source, vertexDummy1);
      graph.createEdge( target, vertexDummy1);
      dummyNodes.add( vertexDummy1);

      Node vertexDummy2 = graph.createNode();
      graph.setSize( vertexDummy2, 1, 1);
      layers.setInt( vertexDummy2, layer-1);
      graph.createEdge( vertexDummy2, source);
      graph.createEdge( vertexDummy2, target);
      dummyNodes.add( vertexDummy2);

      minLayer = Math.min( minLayer, layer-1);
      maxLayer = Math.max( maxLayer, layer+1);
    }
    
    //see if we have to update the offsets
    if( minLayer < 0) {
      //yes we have
      for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        int layer = layers.getInt( nc.node())-minLayer;
        layers.setInt( nc.node(), layer);
      }
      maxLayer = maxLayer - minLayer;
    }
    
    return maxLayer+1;
  }
  
  /**
   * Must follow insertDummyNodes, because dummyNodes is only created there.
   */
  NodeList[] removeDummyNodes( NodeList[] layeredNodes) {
    if( !hasFlatEdges())
      return layeredNodes;
    
    int newLayerCount = layeredNodes.length;

    //remove the dummy nodes
    if( !dummyNodes.isEmpty()) {
      for( NodeCursor nc = dummyNodes.nodes(); nc.ok(); nc.next()) {
        Node npcDummy = nc.node();
        graph.removeNode( npcDummy);
      }

      //clean up layers
      for( int layer = 0; layer < layeredNodes.length; layer++) {
        // Any node that is no longer in the graph is a removed helper, so its cell is dropped from
        // the layer list.
        for( NodeCursor nc = layeredNodes[layer].nodes(); nc.ok(); nc.next()) {
          if( !graph.contains( nc.node()))
            layeredNodes[layer].removeAt( nc);
        }
      }

      //correct layer count
      if( layeredNodes[0].isEmpty()) newLayerCount--;
      // Only the first and the last layer are checked, because helpers can only stretch the range
      // by one layer at each end.
      if( layeredNodes[layeredNodes.length-1].isEmpty()) newLayerCount--;
      
      //are there any empty border layers
      if( newLayerCount < layeredNodes.length) {
        //yes there are
        int deltaIndex = 0;
        // When the first layer is empty, every kept layer moves down one index and its nodes
        // receive the new layer number.
        if( layeredNodes[0].isEmpty())
          deltaIndex = 1;

        NodeList[] newLayeredNodes = new NodeList[newLayerCount];
        for( int i = 0; i < newLayerCount; i++) {
          newLayeredNodes[i] = layeredNodes[i+deltaIndex];
          Integer newLayerIndex = new Integer( i);
          //update layer attributes
          for( NodeCursor nc = newLayeredNodes[i].nodes(); nc.ok(); nc.next())
            layers.set( nc.node(), newLayerIndex);
        }
        layeredNodes = newLayeredNodes;
      }
    }
    return layeredNodes;
  }
  
  NodeList[] buildEdgeInfo( NodeList[] layerList) {
    if( !hasFlatEdges())
      return layerList;
    
    nodeEdgeInfo = graph.createNodeMap();
    //create node map for the leftmost edge in lower edge sets
    NodeMap bridgeNodes = Maps.createIndexNodeMap( new Node[ graph.N()]);
    //create node map to cache the node indices
    NodeMap nodeIndices = Maps.createIndexNodeMap( new int[ graph.N()]);

    //setup node indices cache
    for( int layerIndex = 0; layerIndex < layerList.length; layerIndex++) { 
      // nodeIndices ends up holding each node's position within its own layer, starting at 0.
      int index = 0;
      for( NodeCursor nc = layerList[layerIndex].nodes(); nc.ok(); nc.next()) {
        nodeIndices.setInt( nc.node(), index);
        index++;
      }
    }
    
    for( int layerIndex = 0; layerIndex < layerList.length; layerIndex++) {
      int index = 0;
      NodeCursor nc = layerList[layerIndex].nodes();
      if( !nc.ok())
        continue;
      Node currentPosition = nc.node();
      // Skips the leading marked nodes, so currentPosition stops at the first unmarked node of the
      // layer.
      while( nc.ok() && marks.get( (currentPosition = nc.node())) != null)
        nc.next();
      if( nc.ok()) {
        nc.next(); //we dont need to look at currentPosition again
        while( nc.ok()) {
          Node vertex = nc.node();
          if( marks.get( vertex) == null) {
            //we really found a vertex
            bridgeNodes.set( vertex, currentPosition);
            currentPosition = vertex;
          }
          nc.next();
        }
      }
    }

    //classify the edges
    for( EdgeCursor ec = sameLayerEdges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      NodeEdgeInfo sourceInfo = (NodeEdgeInfo)nodeEdgeInfo.get( e.source());
      if( sourceInfo == null) {
        sourceInfo = new NodeEdgeInfo();
        nodeEdgeInfo.set( e.source(), sourceInfo);
      }
      NodeEdgeInfo targetInfo = (NodeEdgeInfo)nodeEdgeInfo.get( e.target());
      if( targetInfo == null) {
        targetInfo = new NodeEdgeInfo();
        nodeEdgeInfo.set( e.target(), targetInfo);
      }

      //register e as an upper or lower edge?
      if( (bridgeNodes.get( e.source()) != e.target()) && (bridgeNodes.get( e.target()) != e.source())) {
        //e is a lower or upper edge
        if( nodeIndices.getInt( e.source()) < nodeIndices.getInt( e.target())) {
          //forward
          sourceInfo.upperEdges.add( e);
          targetInfo.lowerEdges.add( e);
        } else {
          //backward
          sourceInfo.lowerEdges.add( e);
          targetInfo.upperEdges.add( e);
        }
      } else {
        // Edges between bridge neighbours are forward for the left node and backward for the right
        // node.
        if( nodeIndices.getInt( e.source()) < nodeIndices.getInt( e.target())) {
          //forward
          sourceInfo.forwardEdges.add( e);
          targetInfo.backwardEdges.add( e);
        } else {
          //backward
          sourceInfo.backwardEdges.add( e);
          targetInfo.forwardEdges.add( e);
        }
      }
    }

    LayerComparator layerComparator = new LayerComparator( nodeIndices);

    //now sort the edge lists
    for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeEdgeInfo info = (NodeEdgeInfo)nodeEdgeInfo.get( nc.node());
      // current must be set before sorting, because the comparator measures positions from the
      // opposite end of each edge.
      layerComparator.current = nc.node();
      if( info == null)
        continue;
      info.upperEdges.sort( layerComparator);
      info.lowerEdges.sort( layerComparator);
    }
    
    this.labelNodes = graph.createNodeMap();
    //create and fill the backward label dummy nodes
    //place them in the layers already here
    for( int layerIndex = 0; layerIndex < layerList.length; layerIndex++) {
      NodeList layer = layerList[layerIndex];
      
      // Inserting before the current cell leaves the cursor order intact, so the new dummy is not
      // visited again.
      for( ListCell lc = layer.firstCell(); lc != null; lc = lc.succ()) {
        Node currentNode = (Node)lc.getInfo();
        NodeEdgeInfo info = getNodeInfo( currentNode);
        if( info == null || info.backwardEdges.size() <= 0)
          continue;
        
        //create dummy node
        Node labelDummy = graph.createNode();
        info.dummy = labelDummy;
        //setup layer index
        layers.setInt( labelDummy, layerIndex);
        //place the dummy label node in the layer
        layer.insertBefore( labelDummy, lc);

        //setup dummy node size
        graph.setSize( labelDummy, Math.max( info.backwardEdges.size() * 10, this.maxLabelWidth( info.backwardEdges)), 0.5);
        this.labelNodes.setBool( labelDummy, true);
      }
    }
    
    return layerList;
  }
  
  private double maxLabelWidth( EdgeList edges) {
    double width = 0;
    for( EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      width = Math.max( width, labelWidth( ec.edge()));
    }
    return width;
  }

  /**
   * Labels are laid side by side with 10 between them, so widths 30 and 20 give 30 + 20 + 10 = 60;
   * no labels give 0.
   */
  private double labelWidth( Edge e) {
    LabelLayoutData[] labels = getEdgeLabels( e);
    if( labels == null || labels.length == 0)
      return 0;
    else {
	  double totalWidth = 0;
      for (int i=0;i<labels.length;i++) {
        totalWidth += labels[i].getBounds().getWidth();
      }
      return totalWidth + 10 * (labels.length - 1);
	}
  }

  private LabelLayoutData[] getEdgeLabels( Edge edge) {
    DataProvider edgeLabels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    if( edgeLabels == null)
      return null;
    return (LabelLayoutData[])edgeLabels.get( edge);
  }

  boolean isLabelNode( Node node) {
    return this.labelNodes.getBool( node);
  }
  
  NodeEdgeInfo getNodeInfo( Node node) {
    return (NodeEdgeInfo)nodeEdgeInfo.get( node);
  }

  void addFlatEdgePoints( NodeList[] layerList, BorderSpacing[] borderList) {
    if( !hasFlatEdges())
      return;

    for( int layerIndex = 0; layerIndex < layerList.length; layerIndex++) {
      NodeList layer = layerList[layerIndex];
      BorderSpacing border = borderList[layerIndex];
      
      // Base height of the lowest channel, worked out from the layer's BorderSpacing values; each
      // rank then moves the channel down by spacing.
      double yPos = border.top - border.bottom - border.gap - border.channelSpacing;
      
      //route the lower edges
      NodeCursor nc = layer.nodes();
      while( nc.ok()) {
        Node node = nc.node();
        
        NodeEdgeInfo info = getNodeInfo( node);
        if( info != null) {
          // Each lower edge gets two bends at the source x and the target x on its channel height.
          // For spacing 20 and rank 2, that height is yPos + 40.
          for( EdgeCursor edgeCursor = info.lowerEdges.edges(); edgeCursor.ok(); edgeCursor.next()) {
            Edge e = edgeCursor.edge();
            YPoint clsPoint1, clsPoint2;
            clsPoint1 = graph.getSourcePointAbs( e);
            clsPoint2 = graph.getTargetPointAbs( e);

            //place edge route
            Integer channelRank = (Integer)channelRanks.get( e);
            double x1 = clsPoint1.getX();
            double x2 = clsPoint2.getX();

            double ypos = yPos + spacing * channelRank.intValue();
            
            EdgeLayout el = graph.getEdgeLayout( e);
            el.addPoint( x1, ypos);
            el.addPoint( x2, ypos);
          }
        }
        nc.next();
      }
    }
  }
  
  //route the upper edges into channels
  void routeChannels( NodeList[] layerList, BorderSpacing[] borderList) {
    if( !hasFlatEdges())
      return;

    // A rank map is built anew for each run, keyed by edge.
    channelRanks = new HashMap();
    //create a channel router
    ChannelRouter router = new ChannelRouter( 0, 0);

    for( int layerIndex = 0; layerIndex < layerList.length; layerIndex++) {
      NodeList layer = layerList[layerIndex];
      BorderSpacing border = borderList[layerIndex];
      
      //the channel ends at the top border of the layer
      router.setChannel( border.top-100, border.top, ChannelRouter.ROUTE_HORIZONTAL);

      //route the upper edges
      NodeCursor nc = layer.nodes();
      while( nc.ok()) {
        Node node = nc.node();
        
        NodeEdgeInfo info = getNodeInfo( node);
        if( info != null) {
          for( EdgeCursor edgeCursor = info.upperEdges.edges(); edgeCursor.ok(); edgeCursor.next()) {
            Edge e = edgeCursor.edge();
            YPoint source, target;
            source = graph.getSourcePointAbs( e);
            target = graph.getTargetPointAbs( e);
            //only non-vertical segments are routed
            if( source.getX() != target.getX())
              router.addSegment( e, source, target);
          }
        }
        nc.next();
      }
      
      router.route();
      if( router.getSubChannelCount() > 0)
        border.channelSpacing = this.spacing * router.getSubChannelCount();
      
      //record channelpositions
      Iterator segmentIterator = router.segmentKeys();
      while( segmentIterator.hasNext()) {
        Edge segment = (Edge)segmentIterator.next();
        channelRanks.put( segment, new Integer( router.getSubChannelRank( segment)));
      }
    }
  }
  
  /**
   * Both maps are created in buildEdgeInfo, which must have run first.
   */
  void disposeMaps() {
    graph.disposeNodeMap( nodeEdgeInfo);
    graph.disposeNodeMap( labelNodes);
  }

  
  //orders edges by the in-layer position of their opposite node
  static class LayerComparator implements Comparator {
      Node current;
      private DataProvider positionInLayer;
      
      LayerComparator( DataProvider positionInLayer) {
        this.positionInLayer = positionInLayer;
      }

      public int compare(Object object1, Object object2) {
        
        Node node1 = ((Edge)object1).opposite( this.current);
        Node node2 = ((Edge)object2).opposite( this.current);
        
        // Positions are small non-negative indices, so subtraction cannot overflow. Opposite nodes
        // at positions 4 and 1 give 3, so the edge to position 1 sorts first.
        return this.positionInLayer.getInt( node1) - this.positionInLayer.getInt( node2);
      }
    
  }
}
