package y.layout.orthogonal.general;

import java.util.Iterator;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPointPath;
import y.layout.LayoutGraph;
import y.layout.planar.Face;
import y.util.D;
import y.util.Timer;

/**
 * Class for simplifying and unsimplifying an {@link QuasiOrthogonalShape QuasiOrthogonalShape}.
 * <p>
 * A new bend is inserted on each direction changing on each edge.
 * </p>
 */
public class Simplifier {

	private Graph graph;
	private QuasiOrthogonalShape orthogonalShape;
	private EdgeMap originalEdges;
	private EdgeList removedEdges;
	
	//NodeMap for determine wether or not a node is a bend node.
	private NodeMap bendNodes;

	public Simplifier(QuasiOrthogonalShape orthogonalShape){
		this.orthogonalShape = orthogonalShape;
		graph = orthogonalShape.getGraph();	 
		
		
		removedEdges = new EdgeList();
	}

	/**
	 * Must run before either unsimplify, which relies on the maps created here.
	 */
	public void simplify(){
	  D.bug(this, 1, "------->>> Entering Simplification Phase");
		NodeList list = new NodeList();
		//Timer
		Timer timer = new Timer();
		
		originalEdges = graph.createEdgeMap();
		
		bendNodes = graph.createNodeMap();
		
		//Copy edges in a list to escape of concurrent problems
		EdgeList list1 = new EdgeList();
		EdgeCursor cursor = graph.edges();
		while (cursor.ok()){
			if(isLowerIndexEdge(cursor.edge())){
				list1.addLast(cursor.edge());
			}
			cursor.next();
		}
		EdgeCursor cursor1= list1.edges();
		while(cursor1.ok()){
			Edge edge = cursor1.edge();
			Edge reverse = orthogonalShape.getReverse(edge);
	
			String s1 = orthogonalShape.getShape(edge);

			String s2 = orthogonalShape.getShape(reverse);
				
			// Shape length k gives k-1 bend nodes and k segment pairs; for example, "abc" adds two
			// bends and three pairs. Single-direction edges stay unchanged.
			if(s1.length() > 1){
				list.clear();
				list.add(edge.source());
				//Insert bends
				for (int i = 0; i < s1.length() -1; i++){
					String n = (new StringBuffer()).append("B").append(i).append("(").append(edge).append(")").toString();
					Node s =  graph.createNode();
					
					list.add(s);
					orthogonalShape.markAsBend(s);
					bendNodes.setBool(s,true);
				}
				list.add(edge.target());
				
				Iterator iterator = list.iterator();
				Node last  = (Node)iterator.next();
				boolean first = true;
				for(int index = 0; iterator.hasNext(); index++){
					
					Node current = (Node) iterator.next();
					Edge e1;
					Edge e2;
					//For first edges
					if(first){
						e1 = graph.createEdge(last,edge,current,null,0,0);
						orthogonalShape.setAngle(e1,orthogonalShape.getAngle(edge));
						originalEdges.set(e1, edge);
					}
					else {
						e1 = graph.createEdge(last, current);
						// Inner segments get the angle between the direction of the previous
						// segment and this one.
						int dir1 =Direction.createDirection(s1.charAt(index - 1)).getDirection();
						int dir2 =Direction.createDirection(s1.charAt(index)).getDirection();
			
						orthogonalShape.setAngle(e1, Direction.createDirection(dir1 - dir2).getDirection());
						
					}
					
					// The segment leaving the target is the other mapped entry and keeps the angle
					// of the reverse edge.
					if(!iterator.hasNext()){
						e2 = graph.createEdge(current,reverse, last, null,0,0);
						orthogonalShape.setAngle(e2,orthogonalShape.getAngle(reverse));
						originalEdges.set(e2, reverse);
					}
					else{
						e2 = graph.createEdge(current, last);
						// The reverse shape runs backwards. With a length of 3, index 0 reads
						// characters 1 and 2.
						int dir1 = Direction.createDirection(s2.charAt(s2.length() - index  -2)).getDirection();
						int dir2 = Direction.createDirection(s2.charAt(s2.length() - index - 1)).getDirection();
				
						orthogonalShape.setAngle(e2, Direction.createDirection(dir1 - dir2).getDirection());
					}
					
					
					orthogonalShape.setShape(e1, s1.charAt(index));
					orthogonalShape.setShape(e2,s2.charAt(s2.length() - index - 1));
					orthogonalShape.setReverse(e1,e2);
			
					
					last = current;
					first = false;
				}
				// Originals are hidden rather than removed so unsimplify can unhide them.
				graph.hide(edge);
				removedEdges.add(edge);
				
				graph.hide(reverse);
				removedEdges.add(reverse);
			}
			
			cursor1.next();
		}
		try {
			// The old outer face is read before calcFaces, which rebuilds the faces, and is then
			// mapped onto the new ones.
			Face outerFace = orthogonalShape.getOuterFace();
			orthogonalShape.calcFaces();
			
			orthogonalShape.setOuterFace(getNewFace2(outerFace));
		}
		catch(Exception ex){
			System.err.println("Internal Error in calculating Faces !");
			
		}
		
		D.bug(this, 1, (new StringBuffer()).append("-> Running time of simplification Phase: ").append(timer).toString());
		D.bug(this, 1, "<<<------- Leaving Simplification Phase");
	}

	/**
	 * Retrieves a face to get exactly one face
	 * if there is more than one, the given face 
	 * is chosen.
	 * 
	 * @param face the candidate face
	 * @return the face of the recalculated faces that corresponds to the given face.
	 */	
	public Face getNewFace2(Face face) {
		// Looks among the source's out-edges for the segment recorded for e, or for e itself if it
		// was not split. Returns null if neither is found.
		Edge e = face.edges().edge();
		EdgeCursor cursor = e.source().outEdges();

		while(cursor.ok()){
			Edge e1 = cursor.edge();
			Edge reEdge = (Edge) originalEdges.get(e1);
			if(reEdge!= null){
				if(reEdge == e){
					return orthogonalShape.faceOf(e1);
				}
			}
			else {
				if(e == e1){
					return orthogonalShape.faceOf(e1);
				}
			}
			cursor.next();
			
		}
		return null;
	}

	
	
	
	/**
	 * Retrieves a face to get exactly one face
	 * if there is more than one, the given face 
	 * is chosen.
	 * 
	 * @param face the candidate face
	 * @return a face in the real (unsimplified) graph.
	 */
	public Face getNewFace(Face face) {
		Edge e = face.edges().edge();
		// Only a split edge has recorded segments to search.
		if(orthogonalShape.getShape(e).length() > 1){	
			
			EdgeCursor cursor = e.source().outEdges();

			while(cursor.ok()){
				Edge e1 = cursor.edge();
				Edge reEdge = (Edge) originalEdges.get(e1);
				if(reEdge!= null){
					if(reEdge == e){
						return orthogonalShape.faceOf(e1);
					}
				}
				cursor.next();
				
			}
			return null;
		}else
			return orthogonalShape.faceOf(e);
	}

	
	
	/**
	 * Unsimplification Phase
	 */

	public void unsimplify(){
	  D.bug(this,1, "------->>> Entering Unsimplification Phase");
		LayoutGraph layoutGraph = (LayoutGraph)graph;
		
		//Timer
		Timer timer = new Timer();
		
		
		// Out-edges are copied first, because the loop below removes edges from the node.
		EdgeList list = new EdgeList();
		Vector vector = new Vector();
		NodeCursor cursor = graph.nodes();
		while(cursor.ok()){
			Node node= cursor.node();
			if(! bendNodes.getBool(node)){
				list.clear();
				EdgeCursor cursor1 = node.outEdges();
				while(cursor1.ok()){
					list.addLast(cursor1.edge());
					cursor1.next();
				}

				EdgeCursor cursor2 = list.edges();
				while(cursor2.ok()){
					Edge edge= cursor2.edge();
					// Only the first segment of a chain is mapped, so each chain is rebuilt
					// exactly once from its source end.
					if(originalEdges.get(edge) != null){
						Edge edge1 = (Edge) originalEdges.get(edge);
						
						
						graph.unhide(edge1);
						layoutGraph.setSourcePointAbs(edge1,layoutGraph.getSourcePointAbs(edge));
						if(orthogonalShape.isInsertedEdge(edge1)){
							orthogonalShape.markAsInsertedEdge(edge1);
						}
						
						vector.clear();
						
						// Walks the chain through consecutive bend nodes, collecting their centers
						// as bend points and removing each passed segment.
						while(bendNodes.getBool(edge.target())){
							vector.add(layoutGraph.getCenter(edge.target()));
							Edge edge2 = getNextEdge(edge);
							graph.removeEdge(edge);
							edge = edge2;
						}
						layoutGraph.setPoints(edge1, new YPointPath(vector));
						layoutGraph.setTargetPointAbs(edge1, layoutGraph.getTargetPointAbs(edge));
					
						graph.removeEdge(edge);
					}
					
					cursor2.next();
				}
			}
			cursor.next();
		}
		// Removing a bend node also removes any segments still attached to it.
		NodeCursor cursor1 = graph.nodes();
		while(cursor1.ok()){
			Node node = cursor1.node();
			if(bendNodes.getBool(node)){
				graph.removeNode(node);
			}
			cursor1.next();
		}
		// Both maps are disposed, so a second unsimplify without another simplify will fail.
		graph.disposeEdgeMap(originalEdges);
		graph.disposeNodeMap(bendNodes);
		D.bug(this, (new StringBuffer()).append("-> Total running time of unsimplification Phase: ").append(timer).toString());
	 D.bug( this,"<<<------- Leaving Unsimplification Phase");
	}

	/**
	 * Unsimplification Phase 
	 */
	public void unsimplify(NodeMap oldPositions, EdgeMap oldBends){

	  D.bug( this,1, "------->>> Entering Unsimplification Phase");
		//Timer
		Timer timer = new Timer();
	
		
		EdgeList list = new EdgeList();
		Vector vector = new Vector();
		NodeCursor cursor = graph.nodes();
		while(cursor.ok()){
			Node node= cursor.node();
			if(! bendNodes.getBool(node)){
				list.clear();
				EdgeCursor cursor1 = node.outEdges();
				while(cursor1.ok()){
					list.addLast(cursor1.edge());
					cursor1.next();
				}
				EdgeCursor cursor2 = list.edges();
				while(cursor2.ok()){
					Edge edge= cursor2.edge();
					if(originalEdges.get(edge) != null){
						Edge edge1 = (Edge) originalEdges.get(edge);
						
						graph.unhide(edge1);
						if(orthogonalShape.isInsertedEdge(edge1)){
							orthogonalShape.markAsInsertedEdge(edge1);
						}
						
						vector.clear();
						//Merge all intermediate edges with the first edge
						while(bendNodes.getBool(edge.target())){
							vector.add(oldPositions.get(edge.target()));
							
							Edge edge2 = getNextEdge(edge);
							graph.removeEdge(edge);
							edge=edge2;
						}
						
						oldBends.set(edge1, new YPointPath(vector));
						graph.removeEdge(edge);
					}
					cursor2.next();
				}
			}
			cursor.next();
		}
		NodeCursor cursor1 = graph.nodes();
		//Eliminates all bends
		while(cursor1.ok()){
			Node node = cursor1.node();
			if(bendNodes.getBool(node)){
				graph.removeNode(node);
			}
			cursor1.next();
		}
		graph.disposeEdgeMap(originalEdges);
		graph.disposeNodeMap(bendNodes);
		D.bug(this,(new StringBuffer()).append("-> Total running time of unsimplification Phase: ").append(timer).toString());
		D.bug(this,"<<<------- Leaving Unsimplification Phase");
	}

	/**
	 * Tells whether the given edge has a lower index than its reverse edge.
	 */
	private boolean isLowerIndexEdge(Edge edge) {
		Edge edge2 = orthogonalShape.getReverse(edge);
		int i = edge.index();
		int j = edge2.index();
		return j > i;
		
	}

	/**
	 * Gets the target's outgoing edge but not the reverse.
	 * The reverse edge of the given edge must be another edge 
	 * incident in the target node.
	 * 
	 * @param edge An edge for which the next edge in the path
	 *  should be retrieved.
	 * @return the outgoing edge <code>e</code> of 
	 *  <code>edge.target()</code> where <code>e</code> is
	 *   not the reverse of <code>edge</code>
	 */
	private Edge getNextEdge(Edge edge) {
		// Bend nodes have one outgoing segment each way. The one leading back is the reverse of
		// edge and is skipped.
		EdgeCursor cursor = edge.target().outEdges();
		Edge first = cursor.edge();
		cursor.next();
		if(first == orthogonalShape.getReverse(edge))
			return cursor.edge();
		else 
			return first;
	}
}
