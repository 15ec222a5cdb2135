/*
 * Turns a planar embedding whose edges carry direction codes 1 and 2 into a planar st-graph, with
 * one global source and one global sink, by inserting edges. augment() first classifies every face
 * by counting large (L) and small (S) angles at direction switches, and picks the outer face. It
 * then splits faces at LSS angle patterns until no face needs splitting, and finally removes LSL
 * patterns on the outer face. The embedding, its first-incoming/outgoing markers and the shared
 * edgeDirections map are all changed in place. The getters only work once augment() has set the
 * augmented flag.
 */
package y.layout.planar;

import java.util.Vector;

import y.algo.GraphConnectivity;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.util.D;

public class PlanarSTGraph
{
	/**
	 * Embedding that supplies faces, reverse edges and each node's first incoming and outgoing
	 * edge; every inserted edge modifies it.
	 */
	private PlanarInformation info;
	private Graph             graph;
	/**
	 * Every edge inserted by saturateFace and augmentOuterFace, in insertion order; their reverse
	 * edges are not listed.
	 */
	private EdgeList          augmentationEdges;
	/**
	 * Set near the end of augment(), before the final check; until then the getters throw.
	 */
	private boolean           augmented;
	/**
	 * Direction code per edge, read with getInt: a new edge gets 1 and its reverse 2, and in the
	 * node scans any value other than 1 or 2 counts as vain.
	 */
	private EdgeMap           edgeDirections;

	/**
	 * Global source and sink, first set while augmenting the outer face and then overwritten by
	 * updateSourceAndSink when it finds such nodes.
	 */
	private Node              source     = null;
	private Node              sink       = null;
	
	/**
	 * Node type codes stored in the nodeTypes map and the typeSequence arrays.
	 */
	static public final int SOURCE = 0;
	static public final int INTERNAL = 1;
	static public final int SINK = 2;
	static public final int LARGE_ANGLE = 1; 
	static public final int SMALL_ANGLE = 0; 
	static public final int VAIN_ANGLE = 2; 
	
	/**
	 * Only keeps references; nothing is computed until augment() runs.
	 */
	public PlanarSTGraph( PlanarInformation info, EdgeMap edgeDirections )
	{
		this.info = info;
		this.graph = info.getGraph( );
		this.edgeDirections = edgeDirections;
		this.augmentationEdges = new EdgeList( );
		this.augmented = false;
	}
	
	public EdgeList getAugmentationEdges( )
	{
		if ( augmented )
			return this.augmentationEdges;
		else
			throw new RuntimeException( "Invalid Execution Order: call 'assignUpward' first!" );
	}
	
	public Node getSource( )
	{
		if ( this.augmented )
			return this.source;
		else
			throw new RuntimeException( "Invalid Execution Order: call 'assignUpward' first!" );
	}
	
	public Node getSink( )
	{
		if ( this.augmented )
			return this.sink;
		else
			throw new RuntimeException( "Invalid Execution Order: call 'assignUpward' first!" );
	}
		
	/**
	 * Requires a connected graph. classifyFaces must run before the saturation loop because it
	 * sets the outer face that saturateFace compares against.
	 */
	public void augment( ) 
	{
		YList faces = new YList( );
		
		D.bug( this, 0, "STARTING ST-AUGMENTATION" );		
		
		if ( !GraphConnectivity.isConnected( this.graph ) )
			throw new RuntimeException( "graph is not connected: cannot handle this yet!" );
		
		// Sets info's outer face to the face whose L minus S count is +2, and throws on any face
		// whose count is neither +2 nor -2.
		this.classifyFaces( );
						
		// Collect all faces
		
		FaceCursor fc = info.faces( );
		
		// The faces are copied into a list first because saturateFace changes the embedding; the
		// list then serves as a work queue.
		while ( fc.ok( ) ) 
		{
			faces.add( fc.face( ) );
			fc.next( );
		}
				
		// Each call removes one face and may add the two faces produced by splitting it, so the
		// loop ends once no face is split any more; the outer face is read again on each call
		// because splitting it moves it.
		while ( !faces.isEmpty( ) )	
			this.saturateFace( faces, info.getOuterFace( ) );

		// Augmentation of outer face to have only one sink 
		// and one source
		
		this.augmentOuterFace( );
		
		// Determine the global source and sink of the augmented graph

		this.updateSourceAndSink( );
		
		this.augmented = true;
		
		this.checkSourceAndSink( );
	}
	
	/**
	 * Repeatedly rescans the outer face and connects the two L nodes of the first LSL pattern with
	 * a new edge, until no LSL remains. An L node typed SOURCE gets an edge out to the other node
	 * and becomes the source candidate; otherwise an edge runs back to it and it becomes the sink
	 * candidate.
	 */
	private void augmentOuterFace( )
	{
		EdgeList leftEdges = new EdgeList( );
		EdgeList rightEdges = new EdgeList( );
		EdgeList internalEdges = new EdgeList( );
		
		// Eliminate LSL sequences at external face
	
		D.bug( this, 0, "AUGMENTING OUTER FACE" );

		// Each pass rebuilds the sequences from scratch because the previous insertion changed the
		// outer face.
		while ( true )
		{
			Vector nodeSequence= new Vector( );
			Vector edgeSequence= new Vector( );
			
			String lSymbolSequence = "" ;
			
			NodeMap nodeTypes = graph.createNodeMap( );
						
			// Map angle with character
			
			EdgeCursor ec = info.getOuterFace( ).edges( );
			
			Edge firstEdge = ec.edge( );
						
			while ( ec.ok( ) ) 
			{
				Edge outputEdge, inputEdge;
				int outputDirection;
				int inputDirection;
				
				inputEdge = ec.edge( );
				Node currentNode = inputEdge.target( );
				inputDirection = edgeDirections.getInt( inputEdge );

				ec.cyclicNext( );
								
				outputEdge = ec.edge( );				
				outputDirection = edgeDirections.getInt( outputEdge );
						
				D.bug( this, 1, "currentNode: " + currentNode );
				D.bug( this, 1, "  inedge: " + inputEdge + " direction: " + inputDirection );
				D.bug( this, 1, "  outedge: "+ outputEdge + "  direction: "+outputDirection );
				
				// A direction switch is an angle: it is large when the outgoing face edge is the
				// node's first incoming edge (after code 1) or first outgoing edge (after any
				// other code), otherwise small.
				if ( inputDirection != outputDirection ) 
				{
					if ( inputDirection == 1 )
					{
						// Classify the angle as large or small
						
						if ( outputEdge == this.info.getFirstIncoming( outputEdge.source( ) ) ) 
						{
							lSymbolSequence = lSymbolSequence.concat( "L" );
							D.bug( this, 2, "  1.1 angle is large" );
						} 
						else 
						{
							lSymbolSequence = lSymbolSequence.concat( "S" );
							D.bug( this, 2, "  1.2 angle is small" );
						}
					} 
					else 
					{
						if ( outputEdge == this.info.getFirstOutgoing( outputEdge.source( ) ) ) 
						{
							lSymbolSequence = lSymbolSequence.concat( "L" );
							D.bug( this, 2, "  2.1 angle is large");
						} 
						else 
						{
							lSymbolSequence = lSymbolSequence.concat( "S" );
							D.bug( this, 2, "  2.2 angle is small" );
						}
					}				

					// Determine type of node (source, sink, internal)
					// Screening of edges out of current node 
					
					int sourceEdges = 0;
					int sinkEdges = 0;
					int vainEdges = 0;
					
					// The node type comes from counting the node's out-edges: only code 1 gives
					// SOURCE, only code 2 gives SINK, and anything else gives INTERNAL.
					EdgeCursor cec = currentNode.outEdges( );
					
					while ( cec.ok( ) )
					{
						int d = edgeDirections.getInt( cec.edge() );
												
						if ( d == 1 ) 
							sourceEdges++;
						else 
							if ( d == 2 )
								sinkEdges++;
							else 
								vainEdges++;
						
						cec.next( );		// goto next outgoing edge
					}
					
					if ( sourceEdges == 0 && sinkEdges > 0 )
					{
						D.bug( this, 0, currentNode + " is SINK" );
						nodeTypes.setInt( currentNode, SINK );
					} 
					else 
					{
						if ( sourceEdges > 0 && sinkEdges == 0 ) 
						{
							D.bug( this, 0, currentNode + " is SOURCE" );
							nodeTypes.setInt( currentNode, SOURCE );
						}
						else 
						{
							D.bug( this, 0, currentNode + " is INTERNAL NODE" );
							
							nodeTypes.setInt( currentNode, INTERNAL );	
						}
					}
					
					// Collect source, sink, internal nodes
					
					nodeSequence.add( currentNode );
					edgeSequence.add( inputEdge );
				}
				else
					D.bug( this, 0, currentNode + " is an INTERNAL NODE" );
				
				// Stops once the walk is back at the starting edge, so each face edge serves as
				// the input edge once.
				if ( outputEdge == firstEdge )
					break;						
			}
			
			// Copies of the first two entries make indices up to the length plus one valid,
			// matching the two characters appended to the string, so a match at index k refers to
			// entries k and k+2. Example: symbols SLLL become SLLLSL, LSL is found at 3, and the
			// nodes are entries 3 and 5, where entry 5 is the copy of entry 1.
			nodeSequence.add( nodeSequence.elementAt( 0 ) ); 
			edgeSequence.add( edgeSequence.elementAt( 0 ) ); 

			nodeSequence.add( nodeSequence.elementAt( 1 ) ); 
			edgeSequence.add( edgeSequence.elementAt( 1 ) ); 
						
			// Appends first two chars to the end of string, so that a
			// pattern starting at the end of the string (wrap around) is found
			
			lSymbolSequence = lSymbolSequence.concat( lSymbolSequence.substring( 0,2 ) );
			D.bug( this, 0, "*** lSymbolSequence: " + lSymbolSequence );
						
			// Find LSL sequence in face
			
			int startIndex = lSymbolSequence.indexOf( "LSL" );
			
			// Without LSL the outer face is finished: the inserted edges get their codes set
			// again, and info.calcOrdering() runs on the changed embedding.
			if ( startIndex == -1 )
			{
				// No LSL sequence left: set directions of the inserted edges
			
				EdgeCursor ec1 = leftEdges.edges( );
				
				while ( ec1.ok( ) ) 
				{
					Edge edge = ec1.edge( );
					this.edgeDirections.setInt( edge, 1 );
					ec1.next( );
				}
				
				ec1 = rightEdges.edges( );
				
				while ( ec1.ok( ) ) 
				{
					Edge edge = ec1.edge( );
					this.edgeDirections.setInt( edge, 1 );
					ec1.next( );
				}
				
				ec1 = internalEdges.edges( );
				
				while ( ec1.ok( ) ) 
				{
					Edge edge = ec1.edge( );
					this.edgeDirections.setInt( edge, 2 );
					ec1.next( );
				}

				info.calcOrdering( );
				
				graph.disposeNodeMap( nodeTypes );
				
				return;
			}
			
			D.bug( this, 0, "startindex: " + startIndex );

			// Get edges and nodes constituting LSL sequence
			
			Node leftst = (Node) nodeSequence.elementAt( startIndex );
			Node rightst = (Node) nodeSequence.elementAt( startIndex +2 );
	
			Edge leftse = (Edge) edgeSequence.elementAt( startIndex );
			Edge rightse = (Edge) edgeSequence.elementAt( startIndex +2 );
				
			// Create augmentation edge
			
			Edge e1,e2;
			
			if ( nodeTypes.getInt( leftst ) == SOURCE ) 
			{	
				e1 = graph.createEdge(leftst, rightst);
				info.markAsOriginalEdge(e1);
				
				info.splitFace(info.getOuterFace(), e1, leftse, rightse);				
				
				this.edgeDirections.setInt( e1, 1 );
				this.edgeDirections.setInt( info.getReverse(e1), 2 );
								
				// For a source insertion the face of e1 becomes the outer face, while the sink
				// branch takes the face of the reverse edge.
				info.setOuterFace( info.faceOf( e1 ) );
								
				// The new edge becomes leftst's first outgoing edge and its reverse rightst's
				// first incoming edge, which changes the L/S classification of these nodes in the
				// next pass.
				info.setFirstOutgoing( leftst  , e1 );
				info.setFirstIncoming( rightst , info.getReverse( e1 ) );
							
				internalEdges.add( info.getReverse( e1 ) );
				
				augmentationEdges.add( e1 );
				leftEdges.add( e1 );
				
				this.source = leftst;
				
				D.bug( this, 0, "connected "+leftst+" with "+rightst );
				
				// rightst is an internal node now
				
				nodeTypes.setInt( rightst, INTERNAL );	
			} 
			else 
			{	
				e2 = graph.createEdge( rightst, leftst );
				info.markAsOriginalEdge(e2);
				
				info.splitFace(info.getOuterFace(), e2, leftse, rightse);				
				
				this.edgeDirections.setInt( e2, 1 );
				this.edgeDirections.setInt( info.getReverse(e2), 2 );

				info.setOuterFace( info.faceOf( info.getReverse( e2 ) ) );
				
				info.setFirstOutgoing( rightst , e2 );
				info.setFirstIncoming( leftst  , info.getReverse( e2 ) );
				
				internalEdges.add( info.getReverse( e2 ) );
				
				augmentationEdges.add( e2 );
				rightEdges.add( e2 );

				this.sink = leftst;

				D.bug( this, 0, "connected "+rightst+" with "+leftst );

				// leftst is internal node, so we change type to INTERNAL again!
				
				nodeTypes.setInt( leftst, INTERNAL );	
			}
		}
	}
	
	/**
	 * Scans every node and records the last node whose out-edges carry only code 1 as source and
	 * the last with only code 2 as sink; the result is unique only when the graph is already an
	 * st-graph, which checkSourceAndSink then verifies.
	 */
	private void updateSourceAndSink( )
	{
		NodeCursor nc = this.graph.nodes( );
		
		while ( nc.ok( ) )
		{
			int sourceEdges = 0;
			int sinkEdges = 0;
			
			Node currentNode = nc.node( );
			
			EdgeCursor ec = currentNode.outEdges( );
			
			while ( ec.ok( ) ) 
			{
				int d = edgeDirections.getInt( ec.edge() );							
				
				if ( d == 1 ) 
					sourceEdges++;
				else 
					if ( d == 2 )
						sinkEdges++;
				
				ec.next( );		// goto next outgoing edge
			}
			
			// This rule works only if a s-t-graph is calculated 

			if ( sourceEdges == 0 && sinkEdges > 0 )
				this.sink = currentNode;
			else 
				if ( sourceEdges > 0 && sinkEdges == 0 ) 
					this.source = currentNode;
			
			nc.next( );
		}
	}
	
	/**
	 * Walks each face's edge cycle as augmentOuterFace does, counting large and small angles at
	 * direction switches. L minus S must be -2 for an inner face or +2 for the outer face; for
	 * example, switches L,S,S,S give 1-3 = -2, so that face is inner. Any other difference throws,
	 * and if several faces give +2, the last one becomes the outer face.
	 */
	private void classifyFaces( ) 
	{
		FaceCursor fc = info.faces( );
		
		while ( fc.ok() ) 
		{
			// Classify face
			
			int sourceNodes     = 0;
			int sinkNodes       = 0;
			int largeAngleCount = 0;
			int smallAngleCount = 0;
			
			String lSymbolSequence = "";
			
			EdgeCursor ec = fc.face().edges( );
			
			Edge firstEdge = ec.edge( );
						
			Node [] nodeSequence = new Node[ ec.size( ) + 2 ];
			Edge [] edgeSequence = new Edge[ ec.size( ) + 2 ];
			int [] typeSequence = new int[ ec.size( ) + 2 ];
			
			int index = 0;

			while( ec.ok( ) ) 
			{
				Edge inputEdge = ec.edge( );
				
				// the target of the current edge is considered as current node
				
				Node currentNode = inputEdge.target( );
				
				int inputDirection = edgeDirections.getInt( inputEdge );
								
				// goto next edge (cyclic direction) and get angle character 
				// of edge sequence 
				
				ec.cyclicNext();
				
				Edge outputEdge = ec.edge( );
				
				int outputDirection = edgeDirections.getInt( outputEdge );
				
				// Change of direction?
							
				if ( inputDirection != outputDirection ) 
				{
					if ( inputDirection == 1 )
					{
						// Classify the angle as large or small
						
						if ( outputEdge == this.info.getFirstIncoming( outputEdge.source() ) ) 
						{
							lSymbolSequence = lSymbolSequence.concat( "L" );
							largeAngleCount++;
						} 
						else 
						{
							lSymbolSequence = lSymbolSequence.concat( "S" );
							smallAngleCount++;
						}

						typeSequence[ index ] = SINK;
						
						sinkNodes++;
					} 
					else 
					{
						// save in a string all angles that are large and small
						// we get from sum of these values +2 or -2

						if ( outputEdge == this.info.getFirstOutgoing( outputEdge.source() ) ) 
						{
							lSymbolSequence = lSymbolSequence.concat("L");
							largeAngleCount++;
						} 
						else 
						{
							lSymbolSequence = lSymbolSequence.concat("S");
							smallAngleCount++;
						}
						
						typeSequence[ index ]= SOURCE; 
						
						sourceNodes++;
					}				
					
					// Register node and edges forming angle
					
					nodeSequence[ index ] = currentNode;				
					edgeSequence[ index ] = inputEdge;
					
					index++;					
				}					
								
				if ( outputEdge == firstEdge )
					break;						
			}	
			
			int largeSmallSum = largeAngleCount - smallAngleCount;
						
			// -2 marks an internal face, +2 the external face
			
			if ( largeSmallSum == -2 ) 
			{		 
				D.bug( this, 0, "Face " + fc.face() + " is internal !" );
			}
			else 
			{
				if ( largeSmallSum == 2 ) 	
				{	 
					D.bug( this, 0, "Face " + fc.face() + " is external !" );
					info.setOuterFace( fc.face() );	
				} 
				else 
				{
					throw( new RuntimeException( "sum of angles ("+largeSmallSum
						+") (L: "+ largeAngleCount+" S: "+smallAngleCount
						+") wrong in face: " + fc.face() ) );
				}
			}
						
			fc.next();
		}
	}

	/**
	 * Removes one face from the list and splits it unless it has exactly one source switch and one
	 * sink switch. The first LSS pattern decides the split: its first node and the node two
	 * switches later are joined by a new edge, and both resulting faces go back into the list.
	 */
	private void saturateFace( YList faces, Face outerFace ) 
	{
		// Classify face
		
		int sourceNodes     = 0;
		int sinkNodes       = 0;
		int largeAngleCount = 0;
		int smallAngleCount = 0;
		Face currentFace = (Face) faces.pop();

		String lSymbolSequence = "";
		
		EdgeCursor ec = currentFace.edges( );
		Edge firstEdge = ec.edge( );

		// Two slots beyond the edge count hold the wrap-around copies of entries 0 and 1.
		Node [] nodeSequence = new Node[ ec.size( ) + 2 ];
		Edge [] edgeSequence = new Edge[ ec.size( ) + 2 ];
		int [] typeSequence = new int[ ec.size( ) + 2 ];
		
		int index = 0;
		
		D.bug( this, 0, "\nSATURATE FACE: " + currentFace );
						
		while( ec.ok( ) ) 
		{
			Edge inputEdge = ec.edge( );
			
			// the target of the current edge is considered as current node
			
			Node currentNode = inputEdge.target( );
			int inputDirection = edgeDirections.getInt( inputEdge );
			
			// goto next edge (cyclic direction) and get angle character 
			// of edge sequence 
			// if direction (incomming or outgoing) of following edge changes
			// we found an angle
			
			ec.cyclicNext();
			Edge outputEdge = ec.edge( );
			
			if ( inputDirection != edgeDirections.getInt( outputEdge ) ) 
			{
				if ( inputDirection == 1 )
				{
					// Classify the angle as large or small
					
					if ( outputEdge == this.info.getFirstIncoming( outputEdge.source(  ) ) ) 
					{
						lSymbolSequence = lSymbolSequence.concat( "L" );
						largeAngleCount++;
					} 
					else 
					{
						lSymbolSequence = lSymbolSequence.concat( "S" );
						smallAngleCount++;
					}
					
					typeSequence[ index ] = SINK;
					sinkNodes++;
				} 
				else 
				{
					
					if ( outputEdge == this.info.getFirstOutgoing( outputEdge.source( ) ) ) 
					{
						lSymbolSequence = lSymbolSequence.concat("L");
						largeAngleCount++;
					} 
					else 
					{
						lSymbolSequence = lSymbolSequence.concat("S");
						smallAngleCount++;
					}
					
					typeSequence[ index ]= SOURCE; 
					sourceNodes++;
				}				

				nodeSequence[ index ] = currentNode;				
				edgeSequence[ index ] = inputEdge;
				
				index++;					
			}					
							
			if ( outputEdge == firstEdge )
				break;						
		}	
		
		// Taking the absolute value lets a difference of +2 pass as well; the outer face is exempt
		// from this check.
		int largeSmallSum = Math.abs( largeAngleCount - smallAngleCount );
		
		// the angle sum must be 2 in every face except the outer face
		
		if ( largeSmallSum != 2 && currentFace != outerFace ) 
		{
			throw( new RuntimeException( "sum of angles ("+largeSmallSum
				+") (L: "+ largeAngleCount+" S: "+smallAngleCount
				+") wrong in face: " + currentFace ) );
		} 
		
		// Such a face needs no new edge and is not put back into the list.
		if ( sourceNodes == 1 && sinkNodes == 1 ) 
		{
			D.bug( this, 0, "only one source and one sink -> face saturation not necessary!" );
			return;
		}

		// Copies of entries 0 and 1 let a match at string index k map to array entries k and k+2
		// even when LSS wraps around. Example: symbols SSLS become SSLSSS, LSS is found at 2, and
		// entries 2 and 4 are used, where entry 4 is the copy of entry 0.
		nodeSequence[ index ] = nodeSequence[ 0 ];				
		edgeSequence[ index ] = edgeSequence[ 0 ];
		typeSequence[ index++ ] = typeSequence[ 0 ];
		
		nodeSequence[ index ] = nodeSequence[ 1 ];				
		edgeSequence[ index ] = edgeSequence[ 1 ];
		typeSequence[ index ] = typeSequence[ 1 ];

		// Appends first two chars to the end of string, so that a
		// LSS pattern starting at the end of the string (wrap around) is found
		
		lSymbolSequence = lSymbolSequence.concat( lSymbolSequence.substring( 0,2 ) );
			
		int startIndex = lSymbolSequence.indexOf( "LSS" );
		
		// An inner face that needs splitting must contain LSS, so its absence throws; an outer
		// face without LSS is left for augmentOuterFace.
		if ( startIndex == -1 )
		{
			if ( currentFace != outerFace )
				throw( new RuntimeException( "LSS not found in "+ currentFace + " Sequence is "+ lSymbolSequence ) );
			else
				return;
		}

		// Get edges and nodes constituting LSS sequence
		
		int splitIndex = startIndex+2;
		
		EdgeList leftEdges = new EdgeList( );
		EdgeList rightEdges = new EdgeList( );
		
		Node source = nodeSequence[ startIndex ];
		Node sink = nodeSequence[ splitIndex ];

		Edge inputEdgeToSource = edgeSequence[ startIndex ];
		Edge inputEdgeToSink = edgeSequence[ splitIndex ];
			
		
		// Create augmentation edge for splitting the face
		
		Edge e;
		
		// The new edge's orientation depends on the switch type at the first L node: for SOURCE it
		// runs from the node two switches later back to it, otherwise from it forward; either way
		// the edge gets code 1 and its reverse code 2.
		int typeAtSource = typeSequence[ startIndex ];
		int typeAtSink   = typeSequence[ splitIndex ];		
		
		if ( typeAtSource == SOURCE ) 
			e = graph.createEdge( sink, source );
		else 
			e = graph.createEdge( source, sink );

		info.markAsOriginalEdge( e );
		
		Face [] newFaces = info.splitFace( currentFace, e, inputEdgeToSource, inputEdgeToSink );

		// The new edge or its reverse becomes the first incoming or outgoing edge at the first L
		// node; if the outer face was split, the face on that same edge becomes the new outer
		// face.
		if ( typeAtSource == SOURCE) 
		{
			info.setFirstIncoming( source, info.getReverse( e ) );
			
			if ( currentFace == outerFace )
				info.setOuterFace( info.faceOf( info.getReverse( e ) ) );
		} 
		else
		{
			info.setFirstOutgoing( source, e );
			
			if ( currentFace == outerFace )
				info.setOuterFace( info.faceOf( e ) );
		}

		this.edgeDirections.setInt( e, 1 );
		this.edgeDirections.setInt( info.getReverse( e ), 2 );

		D.bug( this, 0, "  inserted edge " + e +" direction " + 
			edgeDirections.getInt( e ) );
		D.bug( this, 0, "  reverse edge  " + info.getReverse(e) + " direction " + 
			edgeDirections.getInt( info.getReverse(e) ) );
		
		// Both new faces still have to be saturated

		faces.add( newFaces[ 0 ] );
		faces.add( newFaces[ 1 ] );
		
		this.augmentationEdges.add( e );
		leftEdges.add( e );
		rightEdges.add( info.getReverse( e ) );
							
		// leftEdges and rightEdges hold only e and its reverse here, so these loops set the same
		// codes as the lines above.
		EdgeCursor lc = leftEdges.edges( );
		
		while ( lc.ok( )) 
		{
			Edge edge = lc.edge( );
			this.edgeDirections.setInt( edge, 1 );
			lc.next( );
		}
		
		lc = rightEdges.edges( );
		
		while ( lc.ok( ) ) 
		{
			Edge edge = lc.edge( );
			this.edgeDirections.setInt( edge, 2 );
			lc.next( );
		}
	}
	
	/**
	 * Debug output: logs each node's first incoming and first outgoing edge through D.bug.
	 */
	private void showFirstInAndOut( )
	{
		NodeCursor nc = graph.nodes( );
		
		D.bug( this, 0, "SHOWING FIRST IN AND OUT" );

		while ( nc.ok( ) )
		{
			Node currentNode = nc.node( );
			
			D.bug( this, 0, "currentNode: " + currentNode );
			D.bug( this, 0, "  first in : " + info.getFirstIncoming( currentNode ) );
			D.bug( this, 0, "  first out: " + info.getFirstOutgoing( currentNode ) );
									
			nc.next( );
		}
	}

	/**
	 * Debug output: logs every face and then the outer face.
	 */
	private void showFaces( )
	{
		D.bug( this, 0, "\nSHOWING FACES" );
		
		FaceCursor fc = info.faces( );
	
		while ( fc.ok( ) )
		{
			D.bug( this, 0, "Face: " + fc.face( ) );
			fc.next( );
		}
		
		D.bug( this, 0, "Outer Face: " + info.getOuterFace( ) );

	}
	
	/**
	 * Throws unless exactly one node has only code-1 out-edges and exactly one has only code-2
	 * out-edges, and unless info reports the embedding as planar; nodes with mixed codes or no
	 * codes count as internal.
	 */
	public void checkST( ) 
	{
		int sourceCount = 0;
		int sinkCount   = 0;
		
		D.bug( this, 0, "Check if augmented graph is an st-graph" );
		
		NodeCursor nc = graph.nodes( );
		
		while( nc.ok( ) )
		{
			int sourceEdges = 0;
			int sinkEdges = 0;
			int vainEdges = 0;
			Node currentNode = nc.node( );
			EdgeCursor ec = currentNode.outEdges( );
			while ( ec.ok( ) ) 
			{
				int d = edgeDirections.getInt( ec.edge( ) );
				if ( d == 1 ) 
					sourceEdges++;
				else 
					if ( d == 2 )
						sinkEdges++;
					else 
						vainEdges++;
				
				ec.next();		// goto next outgoing edge
			}
			
			// This rule works only if a s-t-graph is calculated 

			if ( sourceEdges == 0 && sinkEdges > 0 )
			{
				D.bug( this, 0, currentNode + " is SINK" );
				sinkCount++;
			} 
			else 
				if ( sourceEdges > 0 && sinkEdges == 0 ) 
				{
					D.bug( this, 0, currentNode + " is SOURCE" );
					
					sourceCount++;
				}
				else
					D.bug( this, 0, currentNode + " is INTERNAL NODE" );
			
			nc.next( );
		}
		
		if( sinkCount != 1 || sourceCount != 1 )
		{
			throw new RuntimeException( "subgraph is not s-t ! " + 
				"(sources: "+sourceCount+",sinks: "+sinkCount+")" );
		}
		
		if ( !info.isPlanar( ) )
			throw new RuntimeException( "st-graph is noy planar" );
	}
	
	/**
	 * Runs after augmented is set, so the getters stay usable even if this throws; besides checkST
	 * it requires that a source and a sink were recorded.
	 */
	private void checkSourceAndSink( )
	{
		this.checkST( );

		if ( this.source == null )
			throw new RuntimeException( "No global source defined !" );
		
		if ( this.sink == null )
			throw new RuntimeException( "No global sink defined !" );
	}	
}
