package y.layout.orthogonal.compaction;

import java.util.Comparator;
import java.util.Iterator;

import y.algo.NodeOrders;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.orthogonal.general.Direction;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.util.D;

/**
 * The ConstraintGraph has Segments as nodes. These Segment represent 
 * a set of virtually connected nodes such that each implies a different
 * minimum distance to every other node in the ConstraintGraph. Hence, 
 * the importance in minimizing the number of segments. 
 */
public class ConstraintGraph {

  /**
   * Type of the ConstraintGraph that indicates that the Segments
   * are used for assigning X-Coordinates (Vertical Segments).
   */
  public static final short VERTICAL = 0; 
  
  /**
   * Type of the ConstraintGraph that indicates that the Segments
   * are used for assigning Y-Coordinates (Horizontal Segments).
   */
  public static final short HORIZONTAL = 1; 
  
  /**
   * This is the sentinel for "no distance known". Path sums are only formed after checking that an
   * entry is below it.
   */
  private static final int INFINITY = Integer.MAX_VALUE;
  
  private int orientation; 
  private QuasiOrthogonalShape shape; 
  
  // minDistGraph describes the minimum distances in between
  // the different segments. If there is an 
  // edge between segment A and B with a minimum distance value of 2, 
  // we say that, in the minimum configuration, B is exactly 2 units apart from A. 
  private Graph minDistGraph; 
  // Attribute of the minDistGraph that associates (minimum) distances 
  // to edges. Hence, an edge can be queried for its minimum distance 
  private EdgeMap minDistValues; 
  private EdgeMap weights; 
  /**
   * Maps each min-dist node to its segment, with exactly one node per segment.
   */
  private NodeMap minDistNodes; 
  
  // Associates to each node of the minDistGraph the maximum
  // distance constraint that applies to its segment.
  private NodeMap maxDistConstraints;
  // Attribute of the Graph that the ShapeSkeleton describes. 
  // It associates to each Node of the Node's Graph
  // the segment it belongs to. 
  private NodeMap segmentOfNode; 
  
  /**
   * Rows and columns are Segment.index() values, and INFINITY means the target is not reachable
   * from the source.
   */
  private PathMatrix pathMatrix; 
  
  
  private int segmentCount; 
  private YList segmentList;
  private Segment[] segmentArray;  
 
  /**
   * Segments 
   ***********************************/

  /**
   * Constructor of the ShapeSkeleton. It describes the segments of
   * nodes for which minimum distance constraints have to be satisfied.  
   * 
   * @param orientation indicates if the ShapeSkeleton is about constraints 
   * on one axis (e.g. for compacting a graph on the x-axis). 
   * Possible values are ConstraintGraph.VERTICAL or
   * ConstraintGraph.HORIZONTAL. 
   * @param shape the shape for which segments are computed.
   */
  public ConstraintGraph(int orientation, QuasiOrthogonalShape shape) {
    this.orientation = orientation; 
    this.shape = shape;       
    // Segments must exist first, since distances are stored between their min-dist nodes.
    buildSegments(orientation, shape);
    initDistances(); 
  }
  
  
  /**
   * Initialize the distances among the segments. Both the minimum and the 
   * maximum distances are recomputed. 
   */
  public void initDistances() {
    this.initMinDist(orientation, shape); 
    this.initMaxDist(orientation, shape);
  }

  /**
   * Reinitialize the minimum distances among the segments. The
   * maximum distance are not recomputed as they have be already
   * computed.
   */
  public void reinitDistances() {
    // maxDistConstraints stays valid because initMinDist keeps the min-dist nodes it is keyed by.
    this.initMinDist(orientation, shape);
  }
  
  /**
   * Removes the references to the node map, graph and 
   * removes th segments.
   */
  public void dispose(){
      // segmentOfNode lives on the shape's graph and must be disposed there, while the other maps
      // go with minDistGraph. The object cannot be used after this.
      shape.getGraph().disposeNodeMap(segmentOfNode);
      minDistGraph = null;
      pathMatrix = null;
      segmentList = null;
      segmentArray = null;
  }
  
 
  /**
   * Yields the Iterator over the segments for the Skeleton
   * @return Iterator over the segments of this Skeleton. 
   */
  public Iterator segmentIterator() {
    return segmentList.iterator(); 
  }
  
  /**
   * Yields the Cursor over the segments for the Skeleton
   * @return cursor of segments
   * of this Skeleton. 
   */
  public YCursor segments(){
      return segmentList.cursor();
  }
  
  /**
   * Yields the number of segments of the ConstraintGraph.
   * @return number of segments of the ConstraintGraph
   */
  public int getSegmentCount(){
    return segmentCount; 
  }

  /**
   * Determines which Segment a node of the ShapeSkeleton
   * belongs to. 
   * @param node any node of the Graph that the ShapeSkeleton
   * describes 
   * @return Segment that node belongs to. 
   */
  public Segment segment(Node node) {
    return (Segment)segmentOfNode.get(node); 
  }
  
  /**
   * Determines to which segment an edge belongs. An 
   * edge belongs to a segment if either its source, or 
   * its target belongs to that segment. Here, the edges,
   * belong to the segment, whose node the source is.    
   * @param edge for which its segment is wanted
   * @return the segment the fromNode of the edge belongs
   */
  public Segment segment(Edge edge){
    // An edge is assigned to the segment of its source.
    return segment(edge.source()); 
  }
   
  /**
   * Min Dist Graph
   ***********************************/
  
  /**
   * Returns the EdgeCursor over the edges of the min-dist-graph.
   * @return the EdgeCursor over the edges of the min-dist-graph.
   */
  public EdgeCursor minDistEdges(){
    return this.minDistGraph.edges(); 
  }
  
  /**
   * Returns the minimum distance value for a edge in the 
   * min-dist-graph. A minimum distance is a value between
   * a node and another node; a source and a target,
   * respectively. That is, segments for which nodes compound
   * the edge need to be separated from the source by 
   * at least by as much as the min distance value of the edge 
   * indicates. 
   * @param edge for which minimum distance value is wanted
   * @return the minimum distance value for the edge 
   */
  public double getMinDist(Edge edge){
    // Edges added by allPairLongestPath carry no minDistValues entry, so matrix mode reads the
    // path matrix instead.
    if(matrixMode) return this.getMinDist(edge.source(), edge.target());
    return minDistValues.getDouble(edge);
  }
  
  /**
   * Returns the minimum distance value between a source and
   * a target node in the min-dist-graph. A minimum distance is a value between
   * a node and another node; a source and a target,
   * respectively. That is, segments for which nodes compound
   * the edge need to be separated from the source by 
   * at least by as much as the min distance value of the edge 
   * indicates. In case there is no edge between source and target, 
   * INFINITY is returned. 
   * @param source 
   * @param target
   * @return the minimum distance value between source and target; 
   * if no edge in the min-dist-graph, INFINITY.
   */
  public double getMinDist(Node source, Node target){
    if(matrixMode) 
        return pathMatrix.get(minDistSegment(source).index(), minDistSegment(target).index());
    
    Edge edge = source.getEdgeTo(target); 
    // INFINITY marks a missing edge and is returned as a double.
    if(edge == null) return INFINITY;
    return minDistValues.getDouble(edge);
    
  }
  
  /**
   * Returns the minimum distance value between a source and
   * a target segment from the path matrix. Only permitted in matrix mode.
   * In case the target is not reachable from the source, 
   * INFINITY is returned. 
   * @param source 
   * @param target
   * @return the minimum distance value between source and target; 
   * if not reachable, INFINITY.
   */
  public int getMinDist(Segment source, Segment target){
    if(source.getType() != orientation || target.getType() != orientation)
      throw new RuntimeException("Invalid call to get min-dist !");
    if(!matrixMode) 
        throw new RuntimeException("getMinDist not permitted in nonmatrix mode");
    return pathMatrix.get(source.index(), target.index());
  }
  
  /**
   * Yields the segment, that a given node of the min-dist-graph belongs to. 
   * @param node of the min-dist-graph
   * @return Segment, it belongs to.
   */
  public Segment minDistSegment(Node node){
    return (Segment)minDistNodes.get(node); 
  }
  
  
  /**
   * Sets a minimum distance value between source and a target segment 
   * in the min-dist-graph. A minimum distance is a value between
   * a segment and another segment; a fromNode and a toNode,
   * respectively. The minDist value implies that segments for 
   * which nodes compound the source need to be separated from toNode 
   * by at least by as much as the min distance value of the edge 
   * indicates. 
   * @param source of the new edge
   * @param target of the new edge
   * @param value of the minimum distance of the new edge
   * @return the edge between the two segments; in matrix mode null, if
   * just updated an already existing value
   */
  public Edge setMinDist(Segment source, Segment target, int value){
    if (source.getType() == orientation && target.getType() == orientation){
      Edge edge;
      Node minSource = source.getMinDistNode();
      Node minTarget = target.getMinDistNode();
      
      if(!matrixMode) {
          edge = minSource.getEdgeTo(minTarget); 
          if(edge == null ) {
              edge = minDistGraph.createEdge(minSource, minTarget);
              minDistValues.setDouble(edge, value);
              setWeight(edge, 0);
          }
          else  {
            // Outside matrix mode, a repeated pair keeps the largest requested distance.
            if(minDistValues.getDouble(edge) < value)
              minDistValues.setDouble(edge, value);
          }
          return edge;
      }
      
      // In matrix mode a new pair gets both a matrix entry and an edge. Raising an existing entry
      // adds no edge and returns null.
      if(pathMatrix.get(source.index(), target.index()) == Integer.MAX_VALUE) {
          pathMatrix.set(source.index(), target.index(), value);
          edge = minDistGraph.createEdge(minSource, minTarget);
          setWeight(edge, 0);
          return edge;
      }
      else
          if(pathMatrix.get(source.index(), target.index()) < value) {
              pathMatrix.set(source.index(), target.index(), value);
          }
      return null;
    }
    throw new RuntimeException("Invalid call to set min-dist !");
  }
  
  /**
   * Max Dist Graph
   ***********************************/
  
  /**
   * Yields the DistanceConstraint that applied on the segment.
   * If there is no DistanceConstraint that applies, null is returned.
   * @param segment 
   * @return DistanceConstraint that applies to segment
   */
  public DistanceConstraint getMaxDistConstraint(Segment segment) {
    Node minNode = segment.getMinDistNode(); 
    
    return (DistanceConstraint)maxDistConstraints.get(minNode );
  }
  
  

  /**
   * Weight Attribute
   ***********************************/
  
  /**
   * Sets the weight attribute value to this edge.
   * For instance, the weight could indicate the 
   * "weight" of the edge in the a graph describing 
   * min distances among nodes.
   * @param edge 
   * @param value 
   */
  public void setWeight(Edge edge, int value){
    weights.setInt(edge, value); 
  }
  
  /**
   * Returns the weight attribute value to this edge.
   * For instance, the weight could indicate the 
   * "weight" of the edge in the a graph describing 
   * min distances among nodes.
   * @param edge 
   * @return the setWeight(...) value of this edge 
   */
  public int getWeight(Edge edge){
    // Edges created by allPairLongestPath have no weight set and count as 0.
    if( weights.get(edge) == null) return 0;
    return weights.getInt(edge);
  }
  
  /**
   * Tells whether the path matrix holds a distance from source to target.
   * Only permitted in matrix mode.
   * @param source
   * @param target
   * @return true if target is separated from source
   */
  public boolean areSeparated(Segment source, Segment target){
      if(!matrixMode) throw new RuntimeException("areSeparated in non-matrix mode");
      return pathMatrix.get(source.index(), target.index()) != Integer.MAX_VALUE;
  }

  /**
   * Separates target from source by at least one unit and propagates
   * the distance to the predecessors of source and the successors of
   * target. Only permitted in matrix mode.
   * @param source
   * @param target
   */
  public void separate(Segment source, Segment target){
      if(!matrixMode) throw new RuntimeException("separate in non-matrix mode");
      Segment highSource = source;
      Segment lowTarget;
      EdgeCursor inSource = source.getMinDistNode().inEdges();
      // The first pass of each loop uses source and target themselves, and later passes take each
      // direct in-neighbour of source and out-neighbour of target. After allPairLongestPath every
      // reachable pair has an edge, so direct neighbours then cover all predecessors and
      // successors.
      while(true){
          lowTarget = target;
          EdgeCursor outTarget = target.getMinDistNode().outEdges();
          while(true){
              int curDist = pathMatrix.get(highSource.index(), lowTarget.index());
              if(curDist == INFINITY){
                  Edge newEdge = minDistGraph.createEdge(highSource.getMinDistNode(), lowTarget.getMinDistNode());
                  pathMatrix.set(highSource.index(), lowTarget.index(),
                                 pathMatrix.get(highSource.index(), source.index()) +
                                 pathMatrix.get(target.index(), lowTarget.index()) + 1);
                  setWeight(newEdge, 0);
              } else {
                  // This is the longest distance through the new separation: predecessor to
                  // source, one unit, then target to successor. For example, 2 up to source and 3
                  // down from target give 6.
                  int newDist = pathMatrix.get(highSource.index(), source.index()) +
                                pathMatrix.get(target.index(), lowTarget.index()) + 1;
                  if(newDist > curDist)
                      pathMatrix.set(highSource.index(), lowTarget.index(), newDist);
              }
              if(!outTarget.ok()) break;
              lowTarget = minDistSegment(outTarget.edge().target());
              outTarget.next();
          }
          if(!inSource.ok()) break;
          highSource = minDistSegment(inSource.edge().source());
          inSource.next();
      }
  }

  
  
  /**
   * Private Initializations
   ***********************************/
  
  /**
   * Computes the segments of the ShapeSkeleton
   */
  private void buildSegments(int type, QuasiOrthogonalShape ortShape){
    
    Graph graph = ortShape.getGraph(); 
    Direction dir;
    Direction loosenDir;
    int segmentType;
    
    // depending on the type of this ShapeSkeleton, 
    // set the directions that map to vertical or horizontal relations
    switch(type){
      case HORIZONTAL:
        dir = Direction.RIGHT; 
        loosenDir = Direction.LEFT;
        segmentType = HORIZONTAL; 
      break;
      case VERTICAL: 
        dir = Direction.DOWN; 
        loosenDir = Direction.UP;
        segmentType = VERTICAL; 
      break;
      default:
        D.bug("Constraint Graph Constructor: Unknown type:" + type);
        return;
    }
    
    minDistGraph = new Graph(); 
    minDistNodes = minDistGraph.createNodeMap(); 
    segmentOfNode = graph.createNodeMap(); 
    segmentList = new YList(); 
    segmentCount = 0; 
    
    // visit the nodes of the graph to 
    // assign each node to the segment it belongs
    // to.
    NodeCursor nc = graph.nodes();    
    while(nc.ok()){
      Node node = nc.node(); 
      
      // a node without an outgoing edge in the opposite direction
      // starts a new segment
      Edge edge = firstEdgeInDirection(node, loosenDir, ortShape); 
      if(edge == null){
                
        // create min-distance node
        Node minDistNode = minDistGraph.createNode();
        
        // Create and add the segment
        Segment seg = new Segment(minDistNode, segmentCount, (short)segmentType ); 
        segmentList.add(seg); 
        segmentCount++; 
        minDistNodes.set(minDistNode, seg); 
        segmentOfNode.set(node, seg); 
        seg.addNode(node);  
        
        // find all nodes that are in "type" direction 
        // by following the chain of edges
        edge = firstEdgeInDirection(node, dir, ortShape); 
        while(edge != null){
          Node targetNode = edge.target();
          seg.addNode(targetNode);  
          segmentOfNode.set(targetNode, seg); 
          edge = firstEdgeInDirection(targetNode, dir, ortShape); 
        }
      }      
      nc.next(); 
    }
    
    /*** Assign the segment to its array position      ***/
    this.segmentArray = new Segment[segmentCount];
    for(Iterator it = segmentList.iterator(); it.hasNext();){
        Segment seg = (Segment)it.next();
        this.segmentArray[seg.index()] = seg;
    }
    
    minDistValues = minDistGraph.createEdgeMap(); 
    weights = minDistGraph.createEdgeMap();
  }
  
  /**
   * Initializes the minimum distances between the segments.
   */
  private void initMinDist(int type, QuasiOrthogonalShape ortShape){
    // Reset so that setMinDist below works on the graph and minDistValues and always returns an
    // edge, which the weight update below needs.
    matrixMode = false;
    Graph graph = ortShape.getGraph(); 
    
    // Remove all existing edges from the minimum distance graph
    for(EdgeCursor ec = minDistGraph.edges(); ec.ok(); ec.next()){
        // Only edges are removed and the min-dist nodes stay. Segments, and the maxDistConstraints
        // keyed by those nodes, therefore remain valid, which reinitDistances relies on.
        minDistGraph.removeEdge(ec.edge());
    }
    
    Direction dir;
    Direction loosenDir;
    
    // The directions are swapped relative to buildSegments: segments are chained along one axis
    // and separated along the other.
    switch(type){
      case VERTICAL:
        dir = Direction.RIGHT; 
        loosenDir = Direction.LEFT;
      break;
      case HORIZONTAL:
        dir = Direction.DOWN; 
        loosenDir = Direction.UP;
      break;
      default:
        D.bug(this, 1, "Constraint Graph Constructor: Unknown type:" + type);
        return;
    }
    
    EdgeCursor ec = graph.edges(); 
    while(ec.ok()){
      Edge edge = ec.edge();  
      if(ortShape.hasMinDist(edge)){
          Segment fromSegment = null;
          Segment toSegment = null;
          int weight;
          // Edges in dir run from source to target, and edges in loosenDir are reversed, so every
          // min-dist edge points the same way. Edges in any other direction leave both segments
          // null and are skipped.
          if( ortShape.getDirection(edge).equals(dir) ) 
          {
            fromSegment = segment(edge.source());
            toSegment = segment(edge.target());
          }       
          if( ortShape.getDirection(edge).equals(loosenDir)) 
          {
              fromSegment = segment(edge.target()); 
              toSegment =  segment(edge.source()); 
          }
          
          if(fromSegment != null && toSegment != null)
          {
              Edge newEdge = setMinDist(fromSegment, toSegment, ortShape.getMinDist(edge));
              weight = (int)ortShape.getWeight(edge);
              // The min-dist edge keeps the largest weight of the shape edges mapped onto it.
              if(getWeight(newEdge) < weight)
                setWeight(newEdge, weight); 
          }
      }
      ec.next();
    }
    
    /***  Process also the distance constraints   ****/
    YCursor c = ortShape.getDistanceConstraints();
    while(c.ok()){
        y.layout.orthogonal.general.DistanceConstraint dConst =
            (y.layout.orthogonal.general.DistanceConstraint)c.current();
        // MAX constraints are handled only by initMaxDist, which in turn skips MIN ones.
        if(dConst.getType() == y.layout.orthogonal.general.DistanceConstraint.MAX){
            c.next();
            continue;
        }
        Segment fromSegment = null;
        Segment toSegment = null;
        
        
        if( dConst.getDirection().equals(dir)) 
        {
            fromSegment = segment(dConst.getInfNode());
            toSegment = segment(dConst.getSupNode());
        }       
        if( dConst.getDirection().equals(loosenDir))
        {
            fromSegment = segment(dConst.getSupNode()); 
            toSegment = segment(dConst.getInfNode()); 
        }
        if(fromSegment != null && toSegment != null)
            setMinDist(fromSegment, toSegment, dConst.getDistance()); 
        c.next();
    }
  }

  
  /**
   * Compute the All Pair Longest Path Matrix 
   * 
   */
  public void allPairLongestPath(){
      D.bug(this, 3, "-----> All Pair Longest Path:");
      matrixMode = true;
      pathMatrix = new PathMatrix(segmentCount);
      
      /*
       *  Initialization step of the matrix
       * */
      for(int i = 0; i < segmentCount; i++)
          for(int j = 0; j < segmentCount; j++)
              if(i != j) pathMatrix.set(i, j, Integer.MAX_VALUE);
              else pathMatrix.set(i, j, 0);
      
      EdgeCursor edges = minDistGraph.edges();
      while(edges.ok()){
          Edge edge = edges.edge();
          // The matrix starts from the direct edge values. Diagonal entries are 0 and all other
          // pairs stay unreachable until an edge sets them.
          pathMatrix.set(minDistSegment(edge.source()).index(),
                      minDistSegment(edge.target()).index(),
                      (int)minDistValues.getDouble(edge));
          edges.next();
      }
      
      /***********************************************************/
      /*  All pair longest path algorithm 
          Here, for every edge, in topological order
          loop through the columns of the path-matrix.
          if(investigatedColumn reaches curNode)  newPathValue
                    = weightCurNode->investigedColumn   +  weightOfCurEdge
          if(newPathValue > weightInvestigedColumn->TargetNode)
                 weightInvestigedColumn->TargetNode = newPathValue
       */
      
      NodeCursor nodes = NodeOrders.topological(minDistGraph).nodes();
      // Nodes are taken in topological order, so every row that reaches curNode is already final
      // when its out-edges are extended. For example, with A->B of 2 and B->C of 3, the row of A
      // holds 2 at B, so A to C becomes 5 and an edge A->C is created.
      while(nodes.ok()){
          Node curNode = nodes.node();
          int curIndex = minDistSegment(curNode).index();
          EdgeCursor out = curNode.outEdges();
          while(out.ok()){
              Node targetNode = out.edge().target();
              int targetIndex = minDistSegment(targetNode).index();
              int curWeight = pathMatrix.get(curIndex, targetIndex);
              for(int investigedIndex = 0; 
              investigedIndex < segmentCount; investigedIndex++){
                  // Only rows that already reach curNode are extended, which also keeps INFINITY
                  // out of the sum.
                  if(pathMatrix.get(investigedIndex,curIndex) < INFINITY){
                      int newWeight = pathMatrix.get(investigedIndex, 
                                           curIndex) + curWeight;
                      if(newWeight > pathMatrix.get(investigedIndex,targetIndex) || 
                              pathMatrix.get(investigedIndex,targetIndex) == INFINITY){
                          // A newly reachable pair also gets an edge in minDistGraph, so
                          // afterwards every reachable pair is joined directly. These edges have
                          // no minDistValues or weights entry, which is why getMinDist(Edge) reads
                          // the matrix in matrix mode and getWeight falls back to 0.
                          if(pathMatrix.get(investigedIndex,targetIndex) == INFINITY)
                              minDistGraph.createEdge(
                                 segmentArray[investigedIndex].getMinDistNode(), targetNode);

                          pathMatrix.set(investigedIndex,targetIndex,newWeight);
                      }
                  }
              }
              out.next();
          }
          nodes.next();  
      }
  }
  
  /**
   * Compute the transitive reduction of the MinDist Graph
   * 
   */
  public void transReduction(){
    D.bug(this, 3, "-----> Transitive Reduction:"); 
    int[] top = new int[minDistGraph.N()];
    NodeOrders.topological(minDistGraph , top); 
    
    D.bug(this, 4, "Number edges:"); 
    final EdgeMap topEdge = minDistGraph.createEdgeMap();
    
    EdgeCursor ec = minDistGraph.edges();
    while(ec.ok()){
        Edge e = ec.edge();
        // Each edge is keyed by the topological rank of its target. Ranks are small non-negative
        // ints, so the subtracting comparator cannot overflow.
        topEdge.setInt(e, top[e.target().index()]);
        ec.next();
    }
    
    D.bug(this, 4, "Sort edges around nodes:");
    Comparator edgeComparator = new Comparator(){
        public int compare(Object o1, Object o2){
            final Edge e1 = (Edge)o1;
            final Edge e2 = (Edge)o2;
            return (topEdge.getInt(e1) - topEdge.getInt(e2));
        }
    };
    NodeCursor nc = minDistGraph.nodes();
    while(nc.ok()){
        Node n = nc.node();  
        D.bug(this, 5, "Sort: "+ minDistSegment(n)); 
        if(n.outDegree() > 0)
            n.sortOutEdges(edgeComparator);
        nc.next();
    }
    minDistGraph.disposeEdgeMap(topEdge);
  
    PathMatrix reach = new PathMatrix(segmentCount); 
    
    nc = NodeOrders.topological(minDistGraph).nodes();
    nc.toLast();
    
    // Nodes are visited in reverse topological order, so the reach row of every target is complete
    // before it is merged into the row of n.
    while(nc.ok()){
        Node n = nc.node();
        D.bug(this, 4, "Examing node: "+ minDistSegment(n)); 
        int nIndex = minDistSegment(n).index();
        for(int m = 0; m < segmentCount; m++)
            reach.set(nIndex, m, INFINITY);
        reach.set(nIndex, nIndex, 0);
        EdgeCursor out = n.outEdges();
        while(out.ok()){
            Edge e = out.edge();
            int targetIndex = minDistSegment(e.target()).index();
            
            // Edge weights come from pathMatrix, so allPairLongestPath must run before this
            // method.
            int edgeWeight = pathMatrix.get(nIndex, targetIndex);
            D.bug(this, 4, "Examing edge: "+ minDistSegment(e.target()) 
                                            +" W: "+ edgeWeight);  
            // Out-edges were sorted by the topological rank of their target, so a target reachable
            // through an earlier edge has already been merged. If that indirect path is at least
            // as long as the direct edge, the edge is implied and removed. For example, A->B 2,
            // B->C 3 and A->C 5 give reach 5 for C, so A->C goes; with A->C at 6 it stays.
            if(reach.get(nIndex, targetIndex) == INFINITY ||
                                reach.get(nIndex, targetIndex) < edgeWeight ){
                for(int m = 0; m < segmentCount; m++){
                    if(reach.get(targetIndex, m) != INFINITY){
                        int curMweight = pathMatrix.get(targetIndex, m) + edgeWeight;
                        if(reach.get(nIndex, m) == INFINITY || reach.get(nIndex, m) < curMweight)
                        {
                            reach.set(nIndex, m, curMweight);
                        }
                    }
                }
            } 
            else {
                minDistGraph.removeEdge(e);
                D.bug(this, 4, "Remove Edge ! ");
            }
            out.next();
        }
        
        nc.prev();
    }
  }
  
  /**
   * Computes the distance Constraints as a mapping from the nodes.
   * @param type
   * @param ortShape
   */
  private void initMaxDist(int type, QuasiOrthogonalShape ortShape){
    D.bug(this, 5, "Init max-dist graph: "); 
    ortShape.getGraph();
    
    maxDistConstraints = minDistGraph.createNodeMap();
    
    
    Direction dir;
    Direction loosenDir;
    switch(type){
      case VERTICAL:
        dir = Direction.RIGHT; 
        loosenDir = Direction.LEFT;
      break;
      case HORIZONTAL:
        dir = Direction.DOWN; 
        loosenDir = Direction.UP;
      break;
      default:
        D.bug(this, 5,"Constraint Graph Constructor: Unknown type:" + type); 
        return;
    }
  
     
    
    /*  Process the distance constraints   ****/
    YCursor c = ortShape.getDistanceConstraints();
    while(c.ok()){
        y.layout.orthogonal.general.DistanceConstraint dConst =
            (y.layout.orthogonal.general.DistanceConstraint)c.current();
        if(dConst.getType() == y.layout.orthogonal.general.DistanceConstraint.MIN){
             c.next();
            continue;
        }
        Segment fromSegment = null;
        Segment toSegment = null;
        
        
        if( dConst.getDirection().equals(dir)) 
        {
            fromSegment = segment(dConst.getInfNode());
            toSegment = segment(dConst.getSupNode());
        }       
        if( dConst.getDirection().equals(loosenDir))
        {
            fromSegment = segment(dConst.getSupNode()); 
            toSegment = segment(dConst.getInfNode()); 
        }
        if(fromSegment != null && toSegment != null)
        {
            DistanceConstraint constraintSegment = new DistanceConstraint(fromSegment, toSegment,
                                                   dConst.getDistance());
            
            // Both segments point at the same constraint. A later constraint on the same segment
            // overwrites the earlier one, so each segment holds at most one.
            maxDistConstraints.set(fromSegment.getMinDistNode(), constraintSegment);
            maxDistConstraints.set(toSegment.getMinDistNode(), constraintSegment);
        }
        c.next();
    }
   
  }
  
  /**
   * Yields a String that describes the segments of the ShapeSkeloton
   * @return String describing the segments of the ShapeSkeloton
   */
  String describeSegments(){
    StringBuffer sb = new StringBuffer(); 
    sb.append("Segments of type: " + orientation + "\n"); 
    for(YCursor sc = segmentList.cursor(); sc.ok(); sc.next()){
      sb.append(sc.current().toString() + "\n"); 
    }
    return sb.toString();
  }
  
  
  /**
   * Yields a String that describes the minimum distances
   * between the segments of this Skeleton. 
   * @return String describing the cost binding segment nodes
   * to exist at minimum one compaction line. 
   */
  String describeMinDists(){
    StringBuffer sb = new StringBuffer(); 
    sb.append("Min Dist relations: " + orientation + "\n"); 
    for(EdgeCursor ec = minDistGraph.edges(); ec.ok(); ec.next()){
      Edge edge = ec.edge(); 
      Segment sourceSegment = minDistSegment(edge.source()); 
      Segment targetSegment = minDistSegment(edge.target()); 
      sb.append(edge.toString() + " " + getMinDist(sourceSegment, targetSegment) + "\n"); 
    }
    return sb.toString();
  }
  
  /**
   * Yields the First Edge in the given direction, adjacent to the given node.
   * @param node
   * @param direction
   * @return The first edge in the given direction, adjacent to the given node.
   */
  private Edge firstEdgeInDirection(Node node, Direction direction,
                                          QuasiOrthogonalShape shape){
    for(EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()){
      Edge edge = ec.edge(); 
      if(shape.getDirection(edge).equals(direction)){
        return edge; 
      }
    }  
    return null;
  }

  /**
   * Returns the MinDistGraph.
   * @return the MinDistGraph.
   */
  public Graph getMinDistGraph() {
    return minDistGraph;
  }

  /**
   * This is false until allPairLongestPath, and initMinDist clears it again. It decides whether
   * distances come from pathMatrix or from minDistValues.
   */
  private boolean matrixMode = false;  
}
