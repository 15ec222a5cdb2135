package y.layout.hierarchic;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;
import y.util.Comparators;
import y.util.D;
import y.util.DataProviders;

/**
 * Helper class for dealing with EdgeLabels
 *
 */

class EdgeLabelPlacer
{
  private LayoutGraph graph;
  private NodeMap nodeLabels;
  private boolean enabled;
  private static Comparator ascendingOrder = new PlacementComparator(false);
  private static Comparator descendingOrder = new PlacementComparator(true);

  /**
   * Orders the given LabelLayoutDatas by their preferred placement.
   * 
   * Labels placed at the source and labels placed at the target are moved to opposite ends,
   * all other labels stay in between. The flag decides which end each of them goes to.
   * 
   */

  private static class PlacementComparator implements Comparator {
    boolean preferRight;

    PlacementComparator(boolean preferRight){
      this.preferRight = preferRight;
    }

    /**
     * PLACEMENT_AT_SOURCE sorts before every other value and PLACEMENT_AT_TARGET after it, and
     * preferRight inverts both by swapping the arguments. Any two other placements compare as
     * equal, so Arrays.sort, which is stable for objects, keeps their input order.
     */
    public int compare(Object first, Object second) {
      byte p1;//placement byte
      byte p2;

      if (preferRight) { //inverse comparison!
        p1 = ((LabelLayoutData)second).getPreferredPlacement();
        p2 = ((LabelLayoutData)first).getPreferredPlacement();
      } else {
        p1 = ((LabelLayoutData)first).getPreferredPlacement();
        p2 = ((LabelLayoutData)second).getPreferredPlacement();
      }
      if (p1 == p2) {
        return 0;
      } else if (p1 == LabelLayoutData.PLACEMENT_AT_SOURCE) {
        return -1;
      } else if (p1 == LabelLayoutData.PLACEMENT_AT_TARGET) {
        return 1;
      }else if (p2 == LabelLayoutData.PLACEMENT_AT_SOURCE) {
        return 1;
      } else if (p2 == LabelLayoutData.PLACEMENT_AT_TARGET) {
        return -1;
      } else return 0;//both are equal
    }
  }

  /**
   * enabled starts false, so insertLayers and placeNodeLabels do nothing until setEnabled(true).
   */
  public EdgeLabelPlacer(LayoutGraph graph, NodeMap nodeLayers, NodeMap realEdges, DataProvider reversedEdges){
    this.graph = graph;
    this.nodeLayers = nodeLayers; 
    this.realEdges = realEdges;
    this.reversedEdges = reversedEdges;
  }

  public void setEnabled(boolean enabled){
    this.enabled = enabled;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  private NodeMap nodeLayers; //nodelayers
  private NodeMap realEdges; // virtual Node -> Edge
  private DataProvider reversedEdges; // Edge -> whether the edge was reversed

  /**
   * Returns a new layer array where input layer k sits at index 2k and index 2k+1 is a virtual
   * layer of split points between layers k and k+1, e.g. 3 layers give 5 lists. Every out-edge of
   * a layer node is split by a 1x1 dummy and then hidden. The input comes back unchanged when
   * disabled or when no edge label data is registered.
   */
  public NodeList[]  insertLayers(NodeList[] nodes)
  {
    if (!hasLabelLayout())
    {
      return nodes;
    }

    // get a map: Node index -> position within its layer
    int[] positionInLayer = new int[graph.nodeCount()];
    for (int layer = 0; layer < nodes.length; layer++)
    {

      //write information down from the layers to the array
      int index = 0;
      for (NodeCursor nc = nodes[layer].nodes(); nc.ok(); nc.next(), index++)
      {
        positionInLayer[nc.node().index()] = index;
      }
    }

    Comparator comparator = Comparators.createIntDataTargetComparator(DataProviders.createNodeDataProvider( positionInLayer));  
    Comparator comparator2 = Comparators.createIntDataSourceComparator(DataProviders.createNodeDataProvider( positionInLayer));
    graph.sortEdges(comparator2, comparator);

    //generate new orders of the nodes
    NodeList[] result = new NodeList[ 2*nodes.length-1 ];
    NodeList nl;
    int int_layer;
    Integer i_layer;
    Integer i_vLayer;
    for (int layer = 0; layer < nodes.length; layer++)
    {
      nl = nodes[layer];
      int_layer = 2 * layer;
      i_layer = new Integer(int_layer);
      i_vLayer = new Integer(int_layer + 1);

      result[int_layer] = nl;
      NodeList vNodes = new NodeList();

      if( layer < nodes.length-1) result[int_layer +1] = vNodes;

      for (NodeCursor nc = nl.nodes(); nc.ok(); nc.next())
      {
        Node node = nc.node();
        nodeLayers.set( node, i_layer );

        //create new nodes
        EdgeCursor ec = node.outEdges();
        // Counts the original out-degree instead of testing ec.ok(), because createEdge below adds
        // a new out-edge to node, and that edge must not be split again.
        for( int degree = node.outDegree(); degree > 0; degree--) {
          Edge e = ec.edge();
          Node otherNode = e.target();

          //create the node
          Node dummyNode = graph.createNode();
          graph.setSize(dummyNode, 1.0,1.0);

          //split the edge: 1. give old edge endpoints to new Node
          graph.createEdge( node, dummyNode);
          graph.createEdge( dummyNode, otherNode);

          //remember the original edge for the new Node
          Object realEdge = realEdges.get( node);
          if( realEdge == null)
            realEdge = realEdges.get( otherNode);
          if( realEdge == null) realEdge = e;
          realEdges.set( dummyNode, realEdge);

          //add the node to the virtual layer
          vNodes.add( dummyNode);

          nodeLayers.set(dummyNode, i_vLayer);

          graph.hide(e);
          ec.next();
        }
      }
    }

    Node[] labelNodes = new Node[ result.length];

    nodeLabels = graph.createNodeMap();
    //handle edge labels
    for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // The first segment of a chain runs from a non-dummy to a dummy. Following firstOutEdge from
      // there collects the chain's dummies in order from the source side.
      if( realEdges.get( e.source()) == null && realEdges.get( e.target()) != null) {
        //e is the first segment of a split edge
        Edge realEdge = (Edge)realEdges.get(e.target());

        //extract node list
        int multi = 0;
        Edge edge = e;
        while( realEdges.get( edge.target()) != null) {
          labelNodes[ multi++] = edge.target();
          edge = edge.target().firstOutEdge();
        }

        //add the labels
        Node labelNode=null;
        LabelLayoutData[] labelData = getEdgeLabels(realEdge);
        if (labelData != null) {
          for (int i = 0; i < labelData.length; i++){
            // Placements anywhere and at the center use the middle dummy, e.g. index 1 of 3 or
            // index 2 of 4. Placement at the source uses the dummy at the original source end and
            // at the target the one at the target end, so both swap for reversed edges. Unknown
            // values fall back to the first dummy.
            switch (labelData[i].getPreferredPlacement()) {
              case LabelLayoutData.PLACEMENT_ANYWHERE:
              case LabelLayoutData.PLACEMENT_AT_CENTER:
                labelNode = labelNodes[ multi / 2];
                break;
              case LabelLayoutData.PLACEMENT_AT_SOURCE:
                labelNode = labelNodes[ reversedEdges.getBool(realEdge) ? multi-1 : 0];
                break;
              case LabelLayoutData.PLACEMENT_AT_TARGET:
                labelNode = labelNodes[ reversedEdges.getBool(realEdge) ? 0 : multi-1];
                break;
              default:
                labelNode = labelNodes[ 0];
                break;
            }
            addLabel(labelNode, labelData[i]);
          }
        }
      }
    }

    return result;
  }

  /**
   * Grows the node so it can hold its labels stacked vertically: width is the widest label, and
   * height adds each label plus a 10 gap, except for the first. E.g. a 1x1 dummy with a 30x12
   * label becomes 30x13, and then a 20x8 label makes it 30x31.
   */
  private void addLabel( Node node, LabelLayoutData labelData) {
    YList labels = (YList)nodeLabels.get(node);
    double labelDist = 10.0;
    if (labels == null) {
      labels = new YList();
      nodeLabels.set(node,labels);
      labelDist = 0;
    }
    labels.add(labelData);
    YRectangle labelRect = labelData.getBounds();
    graph.setSize(node,
        Math.max( graph.getWidth(node),labelRect.getWidth()),
        graph.getHeight(node) + labelRect.getHeight() + labelDist);
  }

  /**
   * Returns null when no label provider is registered, or when the provider has no entry for e.
   */
  public LabelLayoutData[] getEdgeLabels(Edge e){
    DataProvider edgeLabels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    if (edgeLabels == null)
    {
      return null; 
    }
    return (LabelLayoutData[]) edgeLabels.get(e);
  }

  private LabelLayoutData[] getNodeLabels(Node node){
    YList labels = (YList)nodeLabels.get(node);
    if (labels != null) 
      return (LabelLayoutData[]) labels.toArray(new LabelLayoutData[labels.size()]);
    return null;
  }

  private boolean hasLabelLayout()
  {
    //if not enabled, return false
    if (!isEnabled())
    {
      return false;
    }
    DataProvider labels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    if (labels == null)
    {
      return false;
    }
    return true;
  }

  /**
   * Must run after insertLayers, which creates the nodeLabels map that is disposed here. Labels
   * are stacked top-down from the node's top edge, each centered horizontally, with the same 10
   * gap addLabel reserved, so the stack fits the node height.
   */
  public void placeNodeLabels(EdgeList edgeList){
    
    if (!hasLabelLayout())
    {
      return; 
    }

      double nodeSideDist = 10d;//space between stacked labels

      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        LabelLayoutData[] nodeLabels = getNodeLabels(node);
        if (nodeLabels != null) {
          Edge realEdge = (Edge)realEdges.get(node);
          if (realEdge == null) {
            D.bug("realEdge == null: Can't be!!!");
          }

          //sort order according to PreferredPlacement
          if (nodeLabels.length > 1) {
            // Reversed edges take the inverse order, matching the swapped end dummies chosen in
            // insertLayers.
            if (reversedEdges.getBool(realEdge))
              java.util.Arrays.sort(nodeLabels, descendingOrder);
            else
              java.util.Arrays.sort(nodeLabels, ascendingOrder);
          }
          NodeLayout nl = graph.getLayout(node);
          double nodeX = nl.getX();
          double nodeY = nl.getY() ;
          double nodeWidth = nl.getWidth();
          double nodeHeight = nl.getHeight();

          //place first label centered over node
          YRectangle rect = nodeLabels[0].getBounds();
          nodeLabels[0].setBounds(new YRectangle(
              nodeX + (nodeWidth - rect.getWidth())/2,
              nodeY,
              rect.getWidth(),
              rect.getHeight()));
          // The next label starts below this one plus the gap.
          nodeY += rect.getHeight()+ nodeSideDist;
          //place following labels
          for (int i=1;i < nodeLabels.length; i++){
            rect = nodeLabels[i].getBounds();

            nodeLabels[i].setBounds(new YRectangle(
                nodeX + (nodeWidth - rect.getWidth())/2,
                nodeY,
                rect.getWidth(),
                rect.getHeight()));
            nodeY += rect.getHeight() + nodeSideDist;
          }
        } //nodeLabels not null?
    } //for all Nodes
    
    //now place all non-self loop labels for edges
    placeEdgeLabels(edgeList);
    //place all remaining labels for self loops
    placeSelfLoopLabels();
    
    //dispose maps
    graph.disposeNodeMap(nodeLabels);
  }

  /**
   * Same segment search as placeEdgeLabels, applied to every self loop in the graph.
   */
  public void placeSelfLoopLabels(){
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge forward = ec.edge();
      if (forward.isSelfLoop()) {
        LabelLayoutData[] edgeLabels = getEdgeLabels(forward);
        if (edgeLabels == null) {
          continue;
        }
        //sort according to predefined order
        java.util.Arrays.sort(edgeLabels,ascendingOrder);

        //calculate bends
        YList bends = graph.getPathList(forward);
        YPoint[] bendPoints = (YPoint[])bends.toArray(new YPoint[bends.size()]);
        //get a suitable segment
        YPoint curBend = bendPoints[0];
        int index = 1;
        for (; index < bendPoints.length; index++) {
          YPoint otherBend = bendPoints[index];
          if (curBend.getY() == otherBend.getY()) {
            placeAlongSegment(curBend,otherBend,edgeLabels,true);
            break;
          }
          curBend = otherBend;
        }
        if (index >= bendPoints.length) {
          //no horizontal segment found
        }
        YPoint upperY = bendPoints[bendPoints.length-1];
        //place along the other segment
        for (int i = bendPoints.length-2; i>=0; i--) {
          curBend = bendPoints[i];
          if (upperY.getY() == curBend.getY()) {
            placeAlongSegment(upperY,curBend, edgeLabels, false);
            break;
          }
          upperY = curBend;
        }
      } //is Self loop?
    } //for all Edges
  }

  /**
   * Labels are sorted so PLACEMENT_AT_TARGET labels come last. The leading labels are put along
   * the first horizontal segment seen from the path start, and the trailing PLACEMENT_AT_TARGET
   * labels along the first one seen from the path end. A label stays where it was if no segment
   * with equal y values exists.
   */
  public void placeEdgeLabels(EdgeList edgeList){
    for (EdgeCursor ec = edgeList.edges(); ec.ok(); ec.next()) {
      Edge forward = ec.edge();
      LabelLayoutData[] edgeLabels = getEdgeLabels(forward);
      if (edgeLabels == null) {
        continue;
      }
      //sort according to predefined order
      java.util.Arrays.sort(edgeLabels,ascendingOrder);

      //calculate bends
      YList bends = graph.getPathList(forward);
      YPoint[] bendPoints = (YPoint[])bends.toArray(new YPoint[bends.size()]);
      //get a suitable segment
      YPoint curBend = bendPoints[0];
      int index = 1;
      for (; index < bendPoints.length; index++) {
        YPoint otherBend = bendPoints[index];
        if (curBend.getY() == otherBend.getY()) {
          placeAlongSegment(curBend,otherBend,edgeLabels,true);
          break;
        }
        curBend = otherBend;
      }
      if (index >= bendPoints.length) {
        //no horizontal segment found
      }
      YPoint upperY = bendPoints[bendPoints.length-1];
      //place along the other segment
      for (int i = bendPoints.length-2; i>=0; i--) {
        curBend = bendPoints[i];
        if (upperY.getY() == curBend.getY()) {
          placeAlongSegment(upperY,curBend, edgeLabels, false);
          break;
        }
        upperY = curBend;
      }
    }
  }

  /**
   * Lays labels out from upperY toward lowerY, starting 10 away, each vertically centered on the
   * segment's y, with 10 between labels. E.g. starting at x=100 going right, widths 30 and 20 give
   * x=110 and x=150. Going left, curX is the label's right edge. Widths are not checked against
   * the segment length.
   */
  void placeAlongSegment(YPoint upperY, YPoint lowerY, LabelLayoutData[] edgeLabels, boolean upperFirst){
    //label point is located between upperY and lowerY
	if (upperY.getX() < lowerY.getX()) { // from left to right 
	  if(upperFirst) {
        double curX= upperY.getX() + 10.0;
        double curY= upperY.getY();

        LabelLayoutData labelData;

        for (int i = 0; i < edgeLabels.length; i++) {
          labelData = edgeLabels[i];

          // With upperFirst, labels are taken from the front until the first PLACEMENT_AT_TARGET
          // label. Otherwise they are taken from the back while the placement is
          // PLACEMENT_AT_TARGET.
          if( labelData.getPreferredPlacement() == LabelLayoutData.PLACEMENT_AT_TARGET) break;
          //place labelData here
          labelData.setLocation( curX, curY - labelData.getHeight() / 2);
          curX += labelData.getWidth() + 10.0;
        }
      } else { //last labels first
        //place label data right of upperY
        double curX= upperY.getX() + 10.0;
        double curY= upperY.getY();

        LabelLayoutData labelData;
        YRectangle labelRect;

        for (int i = edgeLabels.length-1; i>=0; i--) {
          labelData = edgeLabels[i];

          if( labelData.getPreferredPlacement() != LabelLayoutData.PLACEMENT_AT_TARGET) break;
          //place labelData here
          labelRect = labelData.getBounds();
          labelData.setLocation( curX, curY - labelData.getHeight() / 2);
          curX += labelData.getWidth() + 10.0;
        }
      }
    } else { //from right to left
      if(upperFirst) {
        double curX= upperY.getX() - 10.0;
        double curY= upperY.getY();

        LabelLayoutData labelData;

        for (int i = 0; i < edgeLabels.length; i++) {
          labelData = edgeLabels[i];

          if( labelData.getPreferredPlacement() == LabelLayoutData.PLACEMENT_AT_TARGET) break;
          //place labelData here
          labelData.setLocation(curX - labelData.getWidth(), curY - labelData.getHeight() / 2);
          curX -= labelData.getWidth() + 10.0;
        }
      } else { //last labels first
        //place label data left of upperY
        double curX= upperY.getX() - 10.0;
        double curY= upperY.getY();

        LabelLayoutData labelData;

        for (int i = edgeLabels.length-1; i>=0; i--) {
          labelData = edgeLabels[i];

          if( labelData.getPreferredPlacement() != LabelLayoutData.PLACEMENT_AT_TARGET) break;
          //place labelData here
          labelData.setLocation(curX - labelData.getWidth(), curY - labelData.getHeight() / 2);
          curX -= labelData.getWidth() + 10.0;
        }
      }
    }
  }

  public void reset() {
  }
}
