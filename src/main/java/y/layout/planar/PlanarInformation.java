package y.layout.planar;

import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPointCursor;
import y.geom.YPointPath;
import y.layout.LayoutGraph;
import y.util.D;

/**
 * Manages information about a planar embedding of a graph.
 */
public class PlanarInformation extends SimplePlanarInformation {
  public static final int NO_DIRECTION=0;
  public static final int INCREASING_DIRECTION=1;
  public static final int DECREASING_DIRECTION=2;
  
  public static final int UNIFY=1;
  public static final int SPLIT=0;

  // MAPS

  EdgeMap segmentPaths;
  EdgeList splitEdges;
  
  private NodeMap nodeInfo;
  private EdgeMap originalEdge;

  // ************************* TYPE INFORMATION ****************************************
  private static final int VERTEX_TYPE = 0;
  private static final int CROSSING_TYPE = 1;
  private static final int BEND_TYPE = 2;

  public PlanarInformation(Graph g) {
    super(g);
    nodeInfo = g.createNodeMap();
    segmentPaths = g.createEdgeMap();
    originalEdge = g.createEdgeMap();
    splitEdges = new EdgeList();
    // Only edges present at construction are original. Edges created later stay non-original
    // unless marked.
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      getEdgeInfo(ec.edge()).setOriginal(true);
    }
  }


  // ************************** TYPE METHODS *******************************************

  /**
   * Sets the type of the node
   */
  protected void setType(Node v, int type) {
    getNodeInfo(v).setType(type);
  }
  
  /**
   * Returns the type of the node
   */
  protected int getType(Node v) {
    return getNodeInfo(v).getType();
  }
  
  public boolean isCrossing(Node n) {
      return getType(n) == CROSSING_TYPE;
  }

  public void markAsCrossing(Node n) {
    setType(n, CROSSING_TYPE);
  }

  public void markAsBend(Node n) {
    setType(n, BEND_TYPE);
  }

  public boolean isBend(Node n) {
    return getType(n) == BEND_TYPE;
  }

  public boolean isVertex(Node n) {
    return getType(n) == VERTEX_TYPE;
  }

  public void markAsVertex(Node n) {
      setType(n, VERTEX_TYPE);
  }

  /*
   * Counts and returns the number of crossings
   * in the graph.
   */
  public int countCrossings() {
    NodeCursor nc;
    int c = 0;
    for (nc = graph.nodes(); nc.ok(); nc.next()) {
       if (isCrossing(nc.node())){
         c++;
       }
    }
    return c;
  }


  public void setFirstIncoming(Node n, Edge e) {
    getNodeInfo(n).setIncomingEdge(e);
  }

  public void setFirstOutgoing(Node n, Edge e) {
    getNodeInfo(n).setOutgoingEdge(e);
  }

  /** Sets the first incoming and first outgoing edge of the nodes.
   * Parameter 'directions' must be an edge map that maps each edge to
   * one of the constants <code>NO_DIRECTION</code>,
   * <code>INCREASING_DIRECTION</code> or <code>DECREASING_DIRECTION</code>.
   * The node without outgoing edges of decreasing direction and the node
   * without outgoing edges of increasing direction are skipped.
   */
  public void setFirstIncomingAndFirstOutgoing(EdgeMap directions){
    EdgeCursor ec;
    NodeCursor nc;
    Node df=null,dl=null;

    for (nc=graph.nodes();nc.ok();nc.next()){
      int decs=0,incs=0;
      for (ec=nc.node().outEdges(); ec.ok(); ec.next()){
	if (directions.getInt(ec.edge())==INCREASING_DIRECTION) incs++;
	else if (directions.getInt(ec.edge())==DECREASING_DIRECTION) decs++;
      }
      if (incs==0) dl=nc.node();
      if (decs==0) df=nc.node();
    }

    for (nc=graph.nodes(); nc.ok(); nc.next()){
      if (!df.equals(nc.node()) && !dl.equals(nc.node())){
	ec=nc.node().outEdges();
	while (ec.ok() && directions.getInt(ec.edge())==NO_DIRECTION) ec.cyclicNext();
	// d1 is the direction of the first directed out-edge; d2 is the other direction. The searches
	// below wrap around the node's out-edges. They find the first d2 edge after the d1 run, then
	// the first d1 edge after that. A decreasing edge is recorded through its reverse as the first
	// incoming edge, and an increasing edge as the first outgoing edge.
	int d1=directions.getInt(ec.edge());
	int d2=(d1==DECREASING_DIRECTION) ? INCREASING_DIRECTION : DECREASING_DIRECTION;
	while (ec.ok() && directions.getInt(ec.edge())!=d2) ec.cyclicNext();
	// now it iterates to the first edge with value d2
	if (directions.getInt(ec.edge())==DECREASING_DIRECTION)
	  setFirstIncoming(nc.node(),
			   getReverse(ec.edge()));
	else
	  setFirstOutgoing(nc.node(),ec.edge());
	while (ec.ok() && directions.getInt(ec.edge())!=d1) ec.cyclicNext();
	if (directions.getInt(ec.edge())==DECREASING_DIRECTION)
	  setFirstIncoming(nc.node(),
			   getReverse(ec.edge()));
	else
	  setFirstOutgoing(nc.node(),ec.edge());
      }
    }
  }

  public Edge getFirstIncoming(Node v) { 
  	return getNodeInfo(v).getIncomingEdge();
  }

  public Edge getFirstOutgoing(Node v) {
  	return getNodeInfo(v).getOutgoingEdge();
  }

  public String upwardDescription(){
    StringBuffer buf=new StringBuffer("\n");
    Node v;
    for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()){
      v=nc.node();
      buf.append("Node: "+v+" First Incoming: "+getFirstIncoming(v)+
		 " First Outgoing: "+getFirstOutgoing(v)+"\n");
    }
    return buf.toString();
  }


  /** Disposes the planar information class.
   */
  public void dispose() {
    super.dispose();
    graph.disposeEdgeMap(segmentPaths);
    graph.disposeEdgeMap(originalEdge);
    graph.disposeNodeMap(nodeInfo);
    splitEdges.clear();
  }

  /**
   * Changes the layout of this plane layout
   * splits a face into two parts. 
   *
   * This process is described by the
   * following parameters:
   *
   * <TABLE>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>face</em></TD>
   *	  <TD><em>the face to split</em></TD></TR>
   *	<TR>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>new_edge</em></TD>
   *	  <TD><em>the new edge that splits the face</em></TD></TR>
   *	<TR>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>src_edge</em></TD>
   *	  <TD><em> source or null</em></TD></TR>
   *	<TR>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>target_edge</em></TD>
   *	  <TD><em> target or null</em></TD></TR>
   *	<TR>
   * </TABLE>
   * 
   * The new edge must start within the face and has to
   * run along a path consisting only of edges in the face and
   * it has to stop within the face again. If one of the stops
   * isn't at the end but somewhere along the path the correspondent position
   * must be given as parameter.  The src_ and target_edge argument
   * may be <em>null</em>.
   *
   * @return array consisting of the 2 new faces
   */
  public Face[] splitFace(Face face, Edge new_edge) {
    return splitFace(face, new_edge, null, null);
  }

  public Face[] splitFace(Face face, Edge new_edge, EdgeMap intMap) {
    return splitFace(face, new_edge, null, null, intMap);
  }

  /** Changes the layout of this plane layout
   * splits a face into two parts. 
   *
   * This process is described by the
   * following parameters:
   *
   * <TABLE>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>face</em></TD>
   *	  <TD><em>the face to split</em></TD></TR>
   *	<TR>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>new_edge</em></TD>
   *	  <TD><em>the new edge that splits the face</em></TD></TR>
   *	<TR>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>src_edge</em></TD>
   *	  <TD><em> source or null</em></TD></TR>
   *	<TR>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>target_edge</em></TD>
   *	  <TD><em> target or null</em></TD></TR>
   *	<TR>
   * </TABLE>
   * 
   * The new edge must start within the face and has to
   * run along a path consisting only of edges in the face and
   * it has to stop within the face again. If one of the stops
   * isn't at the end but somewhere along the path the correspondent position
   * must be given as parameter.  The src_ and target_edge argument
   * may be <em>null</em>.
   *
   * @return array consisting of the 2 new faces
   */
  public Face[] splitFace(Face face, Edge new_edge, Edge src_edge, Edge target_edge) {
    /* src_edge is the first edge on the path that
     * the result has to walk, other edges will be
     * inserted before. 
     * target_edge is the last edge on the path that
     * the result has to walk, others will be inserted
     * after. 
     * That way the two given edges have not to be 
     * the source and target of the resulting edge, but
     * both will be either a source or target of the resulting
     * edge.
     */
    
    Face main_path;
    Face second_path;
    
    // Both given edges must border the face being split. Otherwise the walks below would never
    // meet them.
    if (src_edge != null && faceOf(src_edge) != face) throw new RuntimeException("Fatal Error in edge to face assignment!");
    if (target_edge != null && faceOf(target_edge) != face) throw new RuntimeException("Fatal Error in edge to face assignment!");

    // remove face from list
    faceList.remove(face);

    // choose two new faces this face is split into
    EdgeCursor ec=face.edges();
  
    // get start of first path...
    if (src_edge == null) { 
      while (ec.ok() && ec.edge().target() != new_edge.source())
	ec.cyclicNext();
      src_edge = ec.edge();
    }
    
    // get end of the second path?
    if (target_edge == null) { 
      while (ec.ok() && ec.edge().target() != new_edge.target())
	ec.cyclicNext();
      target_edge = ec.edge();
    }
    
    // determine reverse of original new_edge
    Edge rev_new_edge = createReverse(new_edge);

    Face[] newFaces=new Face[2];
    main_path = new Face();
    second_path = new Face();
    
    //
    // check for correct direction and recalculate the assigned faces
    //
    Edge main_edge;
    Edge second_edge;
    // If src_edge already ends at new_edge's target, new_edge closes main_path. Otherwise
    // main_path ends at new_edge's target and its reverse closes it. newFaces[0] is always
    // main_path, and newFaces[1] is second_path.
    if (src_edge.target() == new_edge.target()) {
      // main_path is left face to new_edge
      main_edge = new_edge;
      second_edge = rev_new_edge;
    } else {
      // second_path is left face to new_edge
      main_edge = rev_new_edge;
      second_edge = new_edge;
    }   
    getEdgeInfo(main_edge).setFace(main_path);
    getEdgeInfo(second_edge).setFace(second_path);
    
    // BUILD NEW FACES
    // =================
    //
    
    // 1. build first path which runs from src_edge to target_edge
    // iterate till we find src_edge
    ec.toFirst();
    while (ec.ok() && ec.edge() != src_edge) ec.cyclicNext();
    // The walk starts after src_edge, so src_edge itself closes second_path and is not part of
    // main_path.
    ec.cyclicNext();
    
    // now walk the first path
    while (ec.ok() && ec.edge() != target_edge) {
      // calculate leftFace of the edge
      getEdgeInfo(ec.edge()).setFace(main_path);
      main_path.addEdge(ec.edge());
      ec.cyclicNext();
    }

    // insert last path-edge
    getEdgeInfo(target_edge).setFace(main_path);
    main_path.addEdge(target_edge);
    main_path.addEdge(main_edge);
    faceList.add(main_path);
    newFaces[0] = main_path;

    // 2. build second path which runs from target_edge back to src_edge
    // note: ec is still set to target_edge, so we can easily walk along...
    ec.cyclicNext();
    while (ec.ok() && ec.edge() != src_edge) {
      // calculate leftFace of the edge
      getEdgeInfo(ec.edge()).setFace(second_path);
      second_path.addEdge(ec.edge());
      ec.cyclicNext();
    }
    
    // insert last path-edge
    getEdgeInfo(src_edge).setFace(second_path);
    second_path.addEdge(src_edge);
    second_path.addEdge(second_edge);
    faceList.add(second_path);
    newFaces[1] = second_path;

    return newFaces;
  }

  /*
   * Splits a face like splitFace(Face, Edge, Edge, Edge).
   * If eType is given, the reverse of the new edge receives
   * the mirrored type of the new edge.
   */
  public Face[] splitFace(Face face, Edge new_edge, Edge src_edge, Edge target_edge, EdgeMap eType) {
    /* src_edge is the first edge on the path that
     * the result has to walk, other edges will be
     * inserted before. 
     * target_edge is the last edge on the path that
     * the result has to walk, others will be inserted
     * after. 
     * That way the two given edges have not to be 
     * the source and target of the resulting edge, but
     * both will be either a source or target of the resulting
     * edge.
     */
  
    Face main_path;
    Face second_path;
    
    if (face == null) throw new RuntimeException("Fatal Error: face to split == null!");
    if (src_edge != null && faceOf(src_edge) != face) throw new RuntimeException("Fatal Error in edge to face assignment!");
    if (target_edge != null && faceOf(target_edge) != face) throw new RuntimeException("Fatal Error in edge to face assignment!");
    
    // remove face from list
    faceList.remove(face);
    
    // choose two new faces this face is split into
    if (src_edge == null) { 
      for (EdgeCursor iC=face.edges(); iC.ok() && src_edge == null; iC.next()) {
	if (iC.edge().target() == new_edge.source()) {
	  src_edge = iC.edge();
	}
      }
    }
    // Unlike the four-argument version, both searches start at the face's first edge. If no face
    // edge ends at the needed node, the face stays removed from faceList and the call throws.
    if (target_edge == null) { 
      for (EdgeCursor iC=face.edges(); iC.ok() && target_edge == null; iC.next()) {
	  if (iC.edge().target() == new_edge.target()) {
	    target_edge = iC.edge();
	  }
      }
    }
    
    if (src_edge == null || target_edge == null) throw new RuntimeException("Fatal Error in split face");
    
    // determine reverse of original new_edge
    Edge rev_new_edge = createReverse(new_edge);
    
    // copy Types
    if (eType != null){
      // The reverse runs the other way, so it gets the mirrored direction type.
      eType.setInt(rev_new_edge, mirrorType(eType.getInt(new_edge)));
    }
    
    Face[] newFaces=new Face[2];
    main_path = new Face();
    second_path = new Face();
    
    //
    // check for correct direction and recalculate the assigned faces
    //
    Edge main_edge;
    Edge second_edge;
    if (src_edge.target() == new_edge.target()) {
      // main_path is left face to new_edge
      main_edge = new_edge;
      second_edge = rev_new_edge;
    } else {
      // second_path is left face to new_edge
      main_edge = rev_new_edge;
      second_edge = new_edge;
    }   
    getEdgeInfo(main_edge).setFace(main_path);
    getEdgeInfo(second_edge).setFace(second_path);
      
    // BUILD NEW FACES
    // =================
    //
    
    // 1. build first path which runs from src_edge to target_edge
    // iterate till we find src_edge
    EdgeCursor iC = face.edges();
    while (iC.ok() && iC.edge() != src_edge) iC.cyclicNext();
    iC.cyclicNext();
    
    // now walk the first path
    while (iC.ok() && iC.edge() != target_edge) {
      // calculate leftFace of the edge
      getEdgeInfo(iC.edge()).setFace(main_path);
      main_path.addEdge(iC.edge());
      iC.cyclicNext();
    }
    
    // insert last path-edge
    getEdgeInfo(target_edge).setFace(main_path);
    main_path.addEdge(target_edge);
    main_path.addEdge(main_edge);
    faceList.add(main_path);
    newFaces[0] = main_path;
    
    // 2. build second path
    iC.cyclicNext();
    while (iC.ok() && iC.edge() != src_edge) {
      // calculate leftFace of the edge
      getEdgeInfo(iC.edge()).setFace(second_path);
      second_path.addEdge(iC.edge());
      iC.cyclicNext();
    }
    
    // insert last path-edge
    getEdgeInfo(src_edge).setFace(second_path);
    second_path.addEdge(src_edge);
    second_path.addEdge(second_edge);
    faceList.add(second_path);
    newFaces[1] = second_path;
    
    return newFaces;
  }

/** Splits a face into two for an edge that forms a self-loop.
 */
  public void splitFaceWithSelfLoop(Edge insertAfterEdge, Edge selfloop){
    // A self-loop adds two to its node's degree, so more than two means other edges touch the
    // node. The chosen neighbour is the last other out-edge whose face has exactly one edge, or
    // else the first other out-edge.
    if (insertAfterEdge==null && selfloop.source().degree()>2){
      Edge cur=null;
      for (EdgeCursor aC=selfloop.source().outEdges(); aC.ok(); aC.next()){
	Edge aE=aC.edge();
	if (selfloop!=aE){
	  if (cur==null) cur=aE;
	  if (faceOf(aE).edges().size()==1) cur=aE;
	}
      }
      splitFaceWithSelfLoop(cur,selfloop);
      return ;
    }

    Face newFace;

    newFace=new Face();
    // The loop's reverse always gets a one-edge face of its own.
    Edge rev_selfloop=createReverse(selfloop);
    newFace.addEdge(rev_selfloop);
    faceList.add(newFace);
    getEdgeInfo(rev_selfloop).setFace(newFace);

    if (insertAfterEdge!=null){
      Face face=faceOf(insertAfterEdge);
      // insertAfterEdge is replaced by the pair selfloop, insertAfterEdge within its face.
      face.replaceEdge(insertAfterEdge,selfloop,insertAfterEdge);
      getEdgeInfo(selfloop).setFace(face);
    } else {
      Face face=new Face();
      faceList.add(face);
      getEdgeInfo(selfloop).setFace(face);
      face.addEdge(selfloop);
    }
  }

  /** Combines the two parts of a face that are seperated by a path
   * beginning with the reverseEdge(e) and beginning and ending at the nodes
   * incident to e.
   * The resulting face is added to the planar information.
   * @see #splitFace(Face,Edge)
   */
  public Face bridgeFace(Edge e, Edge se, Edge te) {
    return bridgeFace(e, se, te, null);
  }

  /** Combines the two parts of a face that are seperated by a path
   * beginning with the reverseEdge(e) and beginning and ending at the nodes
   * incident to e.
   * @param eType the type map, if supplied, the reverse of e
   * receives a copy of the type of e.
   * The resulting face is added to the planar information.
   * @see #splitFace(Face,Edge)
   */
  public Face bridgeFace(Edge e, Edge se, Edge te, EdgeMap eType) {
    Face newFace=new Face();
    Face face=null, fBr=null, fb=null, fb2=null;
    EdgeCursor fbC;
    Edge aE=null;
    Node source=e.source(), target=e.target();
    Edge rev=createReverse(e);

    if (eType != null) {
      // Unlike splitFace, the type is copied unchanged, not mirrored.
      eType.setInt(rev, eType.getInt(e));
    }

    // Without se, the new face starts from the face of source's first out-edge. If source has
    // degree 2, only e and its reverse touch it, and they form the whole contribution.
    if (se==null) {
      if (source.degree()==2) {
	newFace.addEdge(rev);
	getEdgeInfo(rev).setFace(newFace);
	newFace.addEdge(e);
	getEdgeInfo(e).setFace(newFace);
      } else {
	newFace.addEdge(rev);                         // ADD REVERSE EDGE TO NEW FACE
	getEdgeInfo(rev).setFace(newFace);            // SET NEW FACE TO REVERSE EDGE
	aE=source.firstOutEdge();
	// The first out-edge must lead into another face. If it is e itself, nothing remains to merge.
	if (aE==e) throw new RuntimeException("Bridge Face failed !");
	fBr=faceOf(aE); faceList.remove(fBr);         // REMOVE OLD FACE from faceList
	fbC=fBr.edges();
	while (fbC.ok() && fbC.edge().source()!=source)        // ITERATE TO FIRST OUTGOING EDGE OF NODE
	  fbC.cyclicNext();
	aE=fbC.edge();                                          // GET FIRST OUTGOING EDGE
	newFace.addEdge(aE); getEdgeInfo(aE).setFace(newFace);   // FIRST OUTGOING EDGE TO NEW FACE
	fbC.cyclicNext();                             // NEXT EDGE
	while (fbC.ok() && fbC.edge()!=aE){
	  newFace.addEdge(fbC.edge());
	  getEdgeInfo(fbC.edge()).setFace(newFace);
	  fbC.cyclicNext();
	}
	newFace.addEdge(e);
	getEdgeInfo(e).setFace(newFace);
      }
    } else {
      newFace.addEdge(rev);             // ADD REVERSE EDGE TO NEW FACE && REVERSE EDGE FACE
      getEdgeInfo(rev).setFace(newFace);
      Face fB;
      fB=faceOf(se); faceList.remove(fB);
      fbC=fB.edges();
      while (fbC.ok() && fbC.edge()!=se) fbC.cyclicNext();
      fbC.cyclicNext();
      while (fbC.ok() && fbC.edge()!=se){
	Edge iE=fbC.edge();
	newFace.addEdge(iE);
	getEdgeInfo(iE).setFace(newFace);
	fbC.cyclicNext();
      }
      newFace.addEdge(se); getEdgeInfo(se).setFace(newFace);
      newFace.addEdge(e); getEdgeInfo(e).setFace(newFace);
    }
    
    // If te is missing and target has degree 2, nothing is added on the target side.
    if (te==null) {
      if (target.degree()!=2) {
	aE=target.firstOutEdge();
	// target's first out-edge must not be the new reverse, for the same reason as on the source
	// side.
	if (aE==rev)  throw new RuntimeException("kerle kerle");
	fBr=faceOf(aE); faceList.remove(fBr);       // GET SECOND FACE
	fbC=fBr.edges();
	while (fbC.ok() && fbC.edge().source()!=target)      // ITERATE TO FIRST OUTGOING EDGE
	  fbC.cyclicNext();
	aE=fbC.edge();                                      // FIRST OUTGOING EDGE
	newFace.addEdge(aE); getEdgeInfo(aE).setFace(newFace);  // FIRST OUTGOING EDGE TO NEW FACE
	fbC.cyclicNext();                             // NEXT EDGE
	while (fbC.ok() && fbC.edge()!=aE) {
	  newFace.addEdge(fbC.edge());
	  getEdgeInfo(fbC.edge()).setFace(newFace);
	  fbC.cyclicNext();
	}
      }
    } else {
      fBr=faceOf(te); faceList.remove(fBr);       // GET SECOND FACE
      fbC=fBr.edges();
      while (fbC.ok() && fbC.edge()!=te) fbC.cyclicNext();
      fbC.cyclicNext();
      while (fbC.ok() && fbC.edge()!=te) {
	Edge iE=fbC.edge();
	newFace.addEdge(iE);
	getEdgeInfo(iE).setFace(newFace);
	fbC.cyclicNext();
      }
      newFace.addEdge(te); getEdgeInfo(te).setFace(newFace);
    }
    faceList.add(newFace);
    return newFace;
  }

  public Face bridgeFace(Edge e) {
    return bridgeFace(e, null, null);
  }

  /** This is the reverse procedure to the
   * splitFace procedure.
   * @param e is an edge that splits the face.
   */
  public void unsplitFace(Edge e) {
    Edge rev=getReverse(e);

    // Different faces: the two faces merge, with fR2's edges spliced into fR where e stood. Same
    // face: e and its reverse form a bridge, and removing them splits the face in two.
    if (faceOf(e)!=faceOf(rev)){
      Face fR=faceOf(e);
      Face fR2=faceOf(rev);
      Face newFace=new Face();
      Edge aE;
      EdgeCursor aC=fR.edges();
      EdgeCursor fbC=fR2.edges();
      faceList.remove(fR); faceList.remove(fR2);
      while (aC.ok()){
	aE=aC.edge();
	if (aE==e){
	  while (fbC.edge()!=rev) fbC.cyclicNext(); fbC.cyclicNext();
	  while (fbC.edge()!=rev){
	    newFace.addEdge(fbC.edge());
	    getEdgeInfo(fbC.edge()).setFace(newFace);
	    fbC.cyclicNext();
	  }
	} else {
	  newFace.addEdge(aE);
	  getEdgeInfo(aE).setFace(newFace);
	}
	aC.next();
      }

      // the edges e and it's reverse are from now on not necessary in
      // the embedding
      hideOrRemoveEdge(e);
      hideOrRemoveEdge(rev);

      faceList.add(newFace);
      // The merged face inherits outer-face status from either part.
      if (fR==getOuterFace() || fR2==getOuterFace())
	setOuterFace(newFace);
    }else{
      Face oldF=faceOf(e);
      Face f1=new Face();
      Face f2=new Face();
      faceList.remove(oldF);
      EdgeCursor aC=oldF.edges();

      while (aC.edge()!=e) aC.cyclicNext(); aC.cyclicNext();
      while (aC.edge()!=rev){
	f1.addEdge(aC.edge());
	getEdgeInfo(aC.edge()).setFace(f1);
	aC.cyclicNext();
      }

      aC.cyclicNext();
      while (aC.edge()!=e){
	f2.addEdge(aC.edge());
	getEdgeInfo(aC.edge()).setFace(f2);
	aC.cyclicNext();
      }

      // A side with no edges produces no face. The outer face moves to whichever new face
      // survives, preferring f2 if both do.
      if (f1.edges().size()>0){
	if (oldF==getOuterFace())
	  setOuterFace(f1);
	faceList.add(f1);
      }
      if (f2.edges().size()>0){
	if (oldF==getOuterFace())
	  setOuterFace(f2);
	faceList.add(f2);
      }

      // the edges e and it's reverse are from now on not necessary in
      // the embedding
      hideOrRemoveEdge(e);
      hideOrRemoveEdge(rev);
    }
  }

  /**
   * Adds the edge e and a newly created reverse edge
   * to the face f, ordered by whether n is the target of e.
   */
  public void insertNodeWithEdge(Edge e,Node n, Face f){
    Edge re=createReverse(e);

    if (e.target().equals(n))
      f.insertEdges(e,re);
    else
      f.insertEdges(re,e);

    getEdgeInfo(e).setFace(f);
    getEdgeInfo(re).setFace(f);
  }
  
  /**
   * Changes the layout of this plane layout
   * subdivides an edge into two edges which
   * share the new "Kreuz" node.
   *
   * This process is described by the
   * following parameters:
   *
   * <TABLE>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>edge</em></TD>
   *	  <TD><em>the edge to subdivide which is added to the left
   *              face incident to the new "Kreuz" node</em></TD></TR>
   *	<TR>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>eType</em></TD>
   *	  <TD><em>the type map, if supplied, like the original edge
   * the subdivided edges receive a copy of their Type.</em></TD></TR>
   *	<TR>
   * </TABLE>
   * 
   * @return node representing the "Kreuz" node.
   */
  public Node subdivideEdge(Edge edge) {
    return subdivideEdge(edge, null);
  }

  public Node subdivideEdge(Edge edge, EdgeMap eType) {
    // retrieve reverse of edge to subdivide
    Edge reverse=getReverse(edge);
    // 
    // adjust planar info

    // 1. create the new edges

    Node sourceOrigEdge = edge.source();
    Node targetOrigEdge = edge.target();

    // crossing node to be placed into s.th.
    Node newNode = graph.createNode();
    // mark it as crossing 
    markAsCrossing(newNode);  

    // two new edges are inserted...
    // outgoing halfEdge
    Edge halfEdge = graph.createEdge(sourceOrigEdge, edge, newNode, null, 1, 0);
    // now mark it as original edge (i.e. NOT inserted)
    getEdgeInfo(halfEdge).setInserted(false);

    Edge halfEdge2 = graph.createEdge(newNode, null, targetOrigEdge, edge, 0, 1);
    getEdgeInfo(halfEdge2).setInserted(false);

    // also on the reverse side, create edges, 
    // and mark them, edges on the reverse side
    // are inserted!
    Edge rHalfEdge = graph.createEdge(targetOrigEdge, reverse, newNode, null, 1, 0);
    // Halves on the reverse side are marked inserted, so recovery info and checkEdgeRecovery
    // follow only the forward halves.
    getEdgeInfo(rHalfEdge).setInserted(true);

    Edge rHalfEdge2 = graph.createEdge(newNode, null, sourceOrigEdge, reverse, 0, 1);
    getEdgeInfo(rHalfEdge2).setInserted(true);

	if (eType!=null){
	  int type=eType.getInt(edge);
	  int rType=eType.getInt(reverse);
	  eType.setInt(halfEdge,type);
	  eType.setInt(halfEdge2,type);
	  eType.setInt(rHalfEdge,rType);
 	  eType.setInt(rHalfEdge2,rType);
	}

    // 2. update first-in & first-out
    // source-node-half edge is first-in for source-node
    Node sN = edge.source();
    // tN equals edge.target(), read through the reverse because the first-in/out entries at that
    // node refer to the reverse edge.
    Node tN = reverse.source(); 
    if (edge == getFirstIncoming(sN))
       setFirstIncoming(sN, halfEdge);
    if (edge == getFirstOutgoing(sN))
       setFirstOutgoing(sN, halfEdge);
    if (reverse == getFirstIncoming(tN))
       setFirstIncoming(tN, rHalfEdge);
    if (reverse == getFirstOutgoing(tN))
       setFirstOutgoing(tN, rHalfEdge);

    // now update the edge recovery information
    EdgeList hec = new EdgeList();
    hec.add(halfEdge); 
    hec.add(halfEdge2);
    
    updateEdgeRecoveryInfo(edge,hec,SPLIT);

    // 3. update the left and right faces
    // of both half-edges and the new node
    // remove the original edge data...
    
    Face lFace = faceOf(edge);
    Face rFace = faceOf(reverse);
    
    // now re-insert the new edge into
    // left face and reverse
    getEdgeInfo(halfEdge).setFace(lFace);
    getEdgeInfo(halfEdge2).setFace(lFace);

    getEdgeInfo(rHalfEdge).setFace(rFace);
    getEdgeInfo(rHalfEdge2).setFace(rFace);

    lFace.replaceEdge(edge,halfEdge,halfEdge2);
    rFace.replaceEdge(reverse,rHalfEdge,rHalfEdge2);

    // now link the halfEdge and rHalfedge together
    setReverse(halfEdge,rHalfEdge2);
    setReverse(halfEdge2,rHalfEdge);

    hideOrRemoveEdge(edge);
    hideOrRemoveEdge(reverse);
    
    // and return the new node
    return newNode;
  }

  /**
   * Subdivides the edge e by inserting <code>num</code> new
   * crossing nodes, replacing e and its reverse by paths.
   *
   * This process is described by the
   * following parameters:
   *
   * <TABLE>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>num</em></TD>
   *	  <TD><em>the number of new nodes that subdivide e</em></TD></TR>
   *	<TR>
   *	<TR>
   *      <TD WIDTH=20></TD>
   *	  <TD VALIGN=top><em>eType</em></TD>
   *	  <TD><em>the type map, if supplied the new edges receive
   *            the type of e or of its reverse.</em></TD></TR>
   *	<TR>
   * </TABLE>
   * 
   * @return the path of new edges that replaces e.
   */
  public
  EdgeList subdivideEdge(Edge e, EdgeMap eType, int num) {
    // get information about the left and right faces
    Edge re=getReverse(e);
    Node sourceOrigEdge = e.source();
    Node targetOrigEdge = e.target();
    Face lFace = faceOf(e);
    Face rFace = faceOf(re);

    // source node, new nodes and target node
    Node[] newNodes = new Node[num+2];
    newNodes[0]=sourceOrigEdge;
    newNodes[num+1]=targetOrigEdge;
    boolean inserted = isInsertedEdge(e);
    
    for (int i=0; i<num; i++) {
      newNodes[i+1] = graph.createNode();
      markAsCrossing(newNodes[i+1]);
    }
    
    // the new left and right paths
    EdgeList left = new EdgeList();
    EdgeList right = new EdgeList();
    
    // 1. create the new edges
    Edge l=graph.createEdge(sourceOrigEdge,e,newNodes[1],null,1,0);
    left.addLast(l);
    Edge r=graph.createEdge(newNodes[1],null,sourceOrigEdge,re,0,1);
    right.addFirst(r);
    
    // link them together
    setReverse(l,r);
    
    for (int i=1; i<num; i++) {
      l=graph.createEdge(newNodes[i],newNodes[i+1]);
      r=graph.createEdge(newNodes[i+1],newNodes[i]);
      left.addLast(l);
      right.addFirst(r);
      setReverse(l,r);
    }
    
    l=graph.createEdge(newNodes[num],null,targetOrigEdge,e,0,1);
    left.addLast(l);
    r=graph.createEdge(targetOrigEdge,re,newNodes[num],null,1,0);
    right.addFirst(r);
    
    // link them together
    setReverse(l,r);
    
    // now assign type information...
    if (eType!=null){
	int type=eType.getInt(e);
	int rType=eType.getInt(re);
	for (EdgeCursor c=left.edges(); c.ok(); c.next())
	    eType.setInt(c.edge(),type);
	for (EdgeCursor c=right.edges(); c.ok(); c.next())
	    eType.setInt(c.edge(),rType);
    }

    // 2. update first-in & first-out
    // source-node-half edge is first-in for source-node
    Node sN = e.source();
    Node tN = re.source(); 
    
    if (e == getFirstIncoming(sN))
       setFirstIncoming(sN, left.firstEdge());
    if (e == getFirstOutgoing(sN))
       setFirstOutgoing(sN, left.firstEdge());
    if (re == getFirstIncoming(tN))
       setFirstIncoming(tN, right.firstEdge());
    if (re == getFirstOutgoing(tN))
       setFirstOutgoing(tN, right.firstEdge());

    // update information in the edge-recovery-map...
    if (inserted) 
      updateEdgeRecoveryInfo(re,right,SPLIT);
    else 
      updateEdgeRecoveryInfo(e,left,SPLIT);

    // the edges e and it's reverse are from now on not necessary in
    // the embedding
    hideOrRemoveEdge(e);
    hideOrRemoveEdge(re);
    
    //
    // insert left and right edges into the according faces
    //
    for (EdgeCursor c=left.edges(); c.ok(); c.next()){
      l=c.edge();
      getEdgeInfo(l).setFace(lFace);
      // The left path inherits e's inserted flag and the right path gets the opposite, as with e
      // and its reverse.
      getEdgeInfo(l).setInserted(inserted);
    }
    
    for (EdgeCursor c=right.edges(); c.ok(); c.next()){
      r=c.edge();
      getEdgeInfo(r).setFace(rFace);
      getEdgeInfo(r).setInserted(!inserted);
    }
    
    lFace.replaceEdgeWithPath(e,left);
    rFace.replaceEdgeWithPath(re,right);
    
    return left;
  }

  public Edge reconstructEdge(Node crossing) {
    return reconstructEdge(crossing,null);
  }

  /* replaces a crossing and it's four adjacent edges with
   * a straight edge
   */

  public Edge reconstructEdge(Node crossing,EdgeMap eType) {
    Edge oEdge=null, rEdge=null;
    Face lFace, rFace;
    EdgeList table=new EdgeList();

    if (crossing.inDegree()!=2 || crossing.outDegree()!=2) 
      throw new RuntimeException("Node is not a crossing"); 

    EdgeCursor ec=crossing.inEdges();
    Edge e1, e2, e3, e4;

    e1=ec.edge(); ec.next();             // take in edges
    e2=ec.edge();
    
    ec=crossing.outEdges();
    e3=ec.edge(); ec.next();             // take out edges
    e4=ec.edge();

    // e1 & e2 are the incoming, e3 & e4 the outgoing edges of the crossing.
    // the incoming edge that is not inserted belongs to the original edge
    if (isInsertedEdge(e1)) {
      oEdge=e2;
      rEdge=e1;
    } else {
      oEdge=e1;
      rEdge=e2;
    }

    // re continues oEdge, e4 continues rEdge
    Edge re;
    if (e3==getReverse(oEdge)) {
      re=e4;
      e4=e3;
      e3=re;
    } else {
      re=e3;
    }
    
    Edge oE=null, rE=null;
    rE=(Edge)originalEdge.get(oEdge);
    // check if the original edge was already deleted, if not
    // create a new one
    if (oEdge.source()==rE.source() && re.target()==rE.target()) {
      restoreEdge(rE);
      oE=rE;
    } else {
      // now link up the outgoing edges to the source of outgoing
      // and the target of the incoming edges to the the target
      // of the end-edge incident to source
      oE=graph.createEdge(oEdge.source(), re.target());
      if (eType!=null){
	  eType.setInt(oE,eType.getInt(oEdge));
      }
    }
    rE=createReverse(oE);

    lFace = faceOf(oEdge);
    rFace = faceOf(rEdge);

    // turn the origEdge and the reverse orig edge into new edge
    if (rEdge.source() == rE.source() &&
	e4.target() == rE.target()) {
      lFace.replaceEdgeInOrder(oEdge,re,oE);
      getEdgeInfo(oE).setFace(lFace);
    
      rFace.replaceEdgeInOrder(rEdge,e4,rE);
      getEdgeInfo(rE).setFace(rFace);

      // update the first incoming/outgoing edges.
      if (getFirstOutgoing(oEdge.source()) == oEdge)
	setFirstOutgoing(oEdge.source(), oE);
      if (getFirstIncoming(oEdge.source()) == oEdge)
	setFirstIncoming(oEdge.source(), oE);
      if (getFirstOutgoing(rEdge.source()) == rEdge)
	setFirstOutgoing(rEdge.source(), rE);
      if (getFirstIncoming(rEdge.source()) == rEdge)
	setFirstIncoming(rEdge.source(), rE);
    } else {
     throw new RuntimeException("Reverse Edge Restauration failed!");
    }

    // The restored reverse carries the mirrored direction type of the new edge.
    if (eType!=null)
      eType.setInt(rE, mirrorType(eType.getInt(oE)));

   // Removed only after both faces have been rewired, because the face updates above still read
   // the crossing's four edges.
   removeNodeWithEdges(crossing);

    // setup segment-list needed to restore the edge.
    table.addFirst(re);
    table.addFirst(oEdge);
    
    // and update Edge Recovery Information
    updateEdgeRecoveryInfo(oE,table,UNIFY);

    return oE;
  }

  /* ============================================================
                            EDGE RECOVERY
     ============================================================ */

  /* Registers e as split into the segments of path
   * and stores the path and the backlinks from the
   * segments to e.
   */
  public
  void markAsSplit(Edge e, EdgeList path) {
    D.bug(this, 0, "Mark as split: "+e+" path: "+path);
    // All segments and e share the same path list object, so changes through one are seen by all.
    splitEdges.add(e);
    for (EdgeCursor ec=path.edges(); ec.ok(); ec.next()){
      originalEdge.set(ec.edge(),e);
      segmentPaths.set(ec.edge(),path);
    }
    segmentPaths.set(e, path);
  }
 
  public EdgeCursor getCurrentPath(Edge e){
    // An edge that was never split has a path consisting of the edge alone.
    if (splitEdges.findCell(e)==null){
      EdgeList p=new EdgeList();
      p.add(e);
      return p.edges();
    } else {
      return ((EdgeList)segmentPaths.get(e)).edges();
    }
  }

  public Edge getUnsplitEdge(Edge e){
    Edge rE=(Edge)originalEdge.get(e);
    // Edges without a recorded original are their own original.
    if (rE==null) rE=e;
    return rE;
  }

  /* Updates the edge recovery information.
   * Mode SPLIT: e has been subdivided into the edges of path.
   * Mode UNIFY: the edges of path have been merged into e.
   */
  public
  void updateEdgeRecoveryInfo(Edge e, EdgeList path, int mode) {
    // Mode SPLIT (subdivision): if e is an original edge, path becomes its segment list. Otherwise
    // e is already a segment, and its cell in the shared list is replaced in place by path, keeping
    // the order. Example: segments [a,b,c], with b subdivided into [b1,b2], become [a,b1,b2,c].
    if (mode == SPLIT) {
       // this is a true subdivision !!!
    
      if (getEdgeInfo(e).isOriginal()) {
	// we have an original edge
	if (splitEdges.findCell(e) == null) splitEdges.add(e);
	segmentPaths.set(e, path);
	for (EdgeCursor ec=path.edges(); ec.ok(); ec.next()) {
	  Edge ed=ec.edge();
	  originalEdge.set(ed,e);
	  segmentPaths.set(ed,path);
	}
      } else {
	// we have a segment
	EdgeList list=(EdgeList)segmentPaths.get(e);
	
	// replace the segment in the path with the path given
	ListCell old=list.findCell(e);
	Edge origE= (Edge)originalEdge.get((Edge)old.getInfo());
      
	ListCell aLC=old;
      
	for (EdgeCursor ec=path.edges(); ec.ok(); ec.next()) {
	  Edge ed=ec.edge();
	  originalEdge.set(ed,origE);
	  list.insertAfter(ed, aLC);
	  aLC=list.succCell(aLC);
	}
	list.removeCell(old);
      
	for (EdgeCursor ec=list.edges(); ec.ok(); ec.next()) {
	  Edge ed=ec.edge();
	  segmentPaths.set(ed,list);
	}
      }
    } 
    else if (mode == UNIFY) {
    // that is a fusion...
    
    // e takes over the path and the original edge of the first edge in path
    EdgeCursor ec=path.edges();
    segmentPaths.set(e, segmentPaths.get(ec.edge()));
    originalEdge.set(e, originalEdge.get(ec.edge()));   // set origEdge Source
    
    // insert e before the merged edges and remove them from the path
    EdgeList list = (EdgeList)segmentPaths.get(e);
    ListCell old=list.findCell(ec.edge()); // find the special edges.
    list.insertBefore(e, old);
    
    while (ec.ok()) {
      // Any gap or reordering between path and the stored segment list aborts here, before the
      // list is left half-merged further.
      if (ec.edge() != list.getInfo(old)) throw new RuntimeException("WRONG SEGMENTS IN EDGE RECOVERY");
      ListCell tmpList=list.succCell(old);
      list.removeCell(old);
      old=tmpList;
      ec.next();
    }
    if (list.size()==1) {
      splitEdges.remove(e);
      markAsOriginalEdge(e);
    }
    } else throw new RuntimeException("UNSPECIFIED EDGE RECOVERY");
  }
  
  public void showEdgeRecoveryInfo(boolean deep) {
    EdgeCursor aC=splitEdges.edges();
    D.bug(0,"Edge recovery info:");
    if (deep) {
      while (aC.ok()) {
	Edge a=aC.edge();
	EdgeList b=(EdgeList)segmentPaths.get(a);
	for (EdgeCursor eC=b.edges(); eC.ok(); eC.next()) {
	  D.bug(0,"    segment: "+eC.edge()+" org. Edge: "+originalEdge.get(eC.edge()));
	}
	aC.next();
      }
    }
    else {
      while (aC.ok()) {
	Edge a=aC.edge();
	EdgeList b=(EdgeList)segmentPaths.get(a);
	D.bug(0,"edge: "+a+" segments: "+b);
	aC.next();
      }
    }
  }
  
  /* restores all split edges with the points of their segments */
  public
    void doEdgeRecovery() {
    LayoutGraph g=(LayoutGraph)graph;
    Vector v=new Vector();
    
    for (EdgeCursor ec = splitEdges.edges(); ec.ok(); ec.next()) {
      v.clear();
      Edge theEdge=ec.edge();
      restoreEdge(theEdge);
      EdgeCursor eC=((EdgeList)segmentPaths.get(theEdge)).edges();
      for (; eC.ok(); eC.next()) {
      	// Each segment contributes its own bend points, followed by the centre of its target when
      	// that node is a bend. Crossing node centres are not added. Example: segments s1, s2 with
      	// a bend node between them give the points of s1, then the bend centre, then the points of
      	// s2.
      	for (YPointCursor pC=g.getPoints(eC.edge()).points(); pC.ok(); pC.next()) {
      	  v.add(pC.point());
      	}
      	if (isBend(eC.edge().target())) {
	  v.add(g.getCenter(eC.edge().target()));
	}
      }

      g.setPoints(theEdge,new YPointPath(v));

      // copy the port offsets of the first and the last segment
      eC.toFirst();
      g.setSourcePointRel(theEdge,g.getSourcePointRel(eC.edge()));
      
      eC.toLast();
      g.setTargetPointRel(theEdge,g.getTargetPointRel(eC.edge()));

      // Clears the path stored on the restored edge once its points have been copied.
      segmentPaths.set(ec.edge(),null);
    }

    splitEdges.clear();
    // remove all crossings and bends left over
    for (NodeCursor nc=graph.nodes(); nc.ok(); nc.next()){
      if (isCrossing(nc.node()) ||isBend(nc.node())) {
	removeNodeWithEdges(nc.node());
      }
    }
  }
  
  /**
   * Removes the given original edges, together with the
   * segments they were split into, from the planar embedding.
   */
  public void doRemoveOriginalEdges(EdgeList oldEdges, EdgeMap eType) {
    for (EdgeCursor eC=oldEdges.edges(); eC.ok(); eC.next()) {
      ListCell cell=splitEdges.findCell(eC.edge());
      Edge oEdge=eC.edge();
      if (cell!=null){          // Line is at least split into two parts...
	NodeList circles=new NodeList();
	EdgeList list=(EdgeList)segmentPaths.get(oEdge);
	splitEdges.removeCell(cell);
	
	for (EdgeCursor aC=list.edges(); aC.ok(); aC.next()) {
	  Edge nEdge=aC.edge();
	  // All segments are removed from the embedding first. Each intermediate node is then a
	  // crossing left with only the other edge's four half-edges, which is what reconstructEdge
	  // requires.
	  unsplitFace(nEdge);  // edges are hidden and removed right here!!
	  if (nEdge.target()!=eC.edge().target())
	    circles.add(aC.edge().target());
    	}
    
  	  for (NodeCursor nCC=circles.nodes(); nCC.ok(); nCC.next()) {
	  	reconstructEdge(nCC.node(),eType);
		}
      } else unsplitFace(oEdge);
    }
  }

  /** Checks the integrity of the edge recovery info.
   */ 
  public void checkEdgeRecovery() {
    // Indexed by edge index, so edge indices must lie in 0..edgeCount-1.
    boolean coveredEdge[]=new boolean[graph.edgeCount()];

    EdgeCursor ec=splitEdges.edges();
    while (ec.ok()){
      Edge e=ec.edge();
      EdgeList eL=(EdgeList)segmentPaths.get(e);
      Edge predEdge;

      if (eL.firstEdge().source() != e.source())
	throw new RuntimeException("Path has wrong source !!");

      if (eL.lastEdge().target() != e.target())
	throw new RuntimeException("Path has wrong target !!");
    
      EdgeCursor aC=eL.edges();
      predEdge=null;
      while (aC.ok()){
	Edge aE=aC.edge();
	if (originalEdge.get(aE)!=e)
	  throw new RuntimeException("Wrong backlink in segmentsToEdge : "+e);
	if (predEdge!=null){
	  if (predEdge.target()!=aE.source())
	    throw new RuntimeException("Recovery info is no path :"+e);
	}
	predEdge=aE;
	coveredEdge[aE.index()]=true;
	aC.next();
      }
      ec.next();
    }

    for (EdgeCursor aC=graph.edges(); aC.ok(); aC.next()){
      Edge e=aC.edge();
      // Every edge that is neither inserted nor original must lie on some segment path.
      if (!isInsertedEdge(e) && !getEdgeInfo(e).isOriginal()) {
	if (!coveredEdge[e.index()]){
	  throw new RuntimeException("Edge "+e+" is contained in no path");
	}
      }
    }    
  }

  public void markAsOriginalEdge(Edge e) {
    getEdgeInfo(e).setOriginal(true);
  }

  public static class NodeInfo{
     /** the first incoming and the first outgoing edge of the node.
      */
     private Edge in,out;

     /**
      * New nodes count as ordinary vertices until marked otherwise.
      */
     private int type = PlanarInformation.VERTEX_TYPE;

     int getType(){
        return type;
     }

     void setType(int type){
        this.type = type;
     }

     void setIncomingEdge(Edge e){
	in=e;
     }

     void setOutgoingEdge(Edge e){
	out=e;
     }

     Edge getIncomingEdge(){
       return in;
     }

     Edge getOutgoingEdge(){
       return out;
     }

   }

  public static class EdgeInfo extends SimplePlanarInformation.SimpleEdgeInfo{

    /** edge type for edge recovery */
    private boolean original;

    private int type;
    
    boolean isOriginal(){
      return original;
    }

    void setOriginal(boolean original){
      this.original=original;
    }

    void setType(int type) {
       this.type=type;
    }

    int getType(){
       return type;
    }

  }

  protected NodeInfo getNodeInfo(Node n){
    NodeInfo ans=(NodeInfo)nodeInfo.get(n);
    // Node info is created lazily, so a node never touched reads as VERTEX_TYPE with no first
    // edges.
    if (ans==null){
      ans=createNodeInfo();
      nodeInfo.set(n,ans);
    }
    return ans;
  }

  protected NodeInfo createNodeInfo(){
    return new NodeInfo();
  }

  protected EdgeInfo getEdgeInfo(Edge e) {
    return (EdgeInfo)getSimpleEdgeInfo(e);
  }

  protected EdgeInfo createEdgeInfo(){
    return new EdgeInfo();
  }
  
  /**
   * The superclass creates its edge infos through this hook, which is what makes the cast in
   * getEdgeInfo hold.
   */
  protected SimpleEdgeInfo createSimpleEdgeInfo() {
    return createEdgeInfo();
  }

  // OTHER

  private void hideOrRemoveEdge(Edge e){
    // Original edges are hidden so they can be unhidden on recovery. Others are removed and can be
    // reinserted. restoreEdge must mirror this choice.
    if (getEdgeInfo(e).isOriginal()){
      graph.hide(e);
    } else {
      graph.removeEdge(e);
    }
  }

  private void restoreEdge(Edge e){
    if (getEdgeInfo(e).isOriginal()){
      graph.unhide(e);
    } else {
      graph.reInsertEdge(e);
    }
  }

  private void removeNodeWithEdges(Node n){
    // Edges go through hideOrRemoveEdge before the node is removed, so original edges end up
    // hidden and not deleted along with the node.
    for (EdgeCursor ec=n.edges(); ec.ok(); ec.next()){
      hideOrRemoveEdge(ec.edge());
    }
    graph.removeNode(n);
  }

  /**
   * An undirected edge maps to itself, and the two directions map to each other. Any value
   * outside 0..2 yields -1.
   */
  private static int mirrorType(int type){
    switch (type){
    case NO_DIRECTION:
      return NO_DIRECTION;
    case INCREASING_DIRECTION:
      return DECREASING_DIRECTION;
    case DECREASING_DIRECTION:
      return INCREASING_DIRECTION;
    default:
      return -1;
    }

  }
}
