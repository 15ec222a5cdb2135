/*
 * Hides the self-loops of the embedding's graph and later puts them back into the embedding.
 * hideSelfLoops hides and remembers every self-loop. reinsertSelfLoops unhides each one: if its
 * node still has edges, it splits a face at one of the node's out-edges, otherwise it gets a
 * reverse edge. Faces are recomputed after each loop.
 */
package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;

public class SelfLoopTool
{
  private EdgeList selfLoops;
  private PlanarInformation info;

	
  public SelfLoopTool( PlanarInformation info )
  {
    this.selfLoops = new EdgeList( );
    this.info = info;  
  }

  public void hideSelfLoops( )
  {
    Graph graph = info.getGraph();

    EdgeCursor ec = graph.edges( );

    while ( ec.ok( ) )
    {
      if ( ec.edge( ).isSelfLoop( ) )
      {
        this.selfLoops.push( ec.edge( ) );
        graph.hide( ec.edge( ) );
      }

      ec.next( );
    }
  }

  public void reinsertSelfLoops( )
  {
    Graph graph = info.getGraph();
    Edge sl;

    EdgeCursor ec = this.selfLoops.edges( );

    while ( ec.ok( ) )
    {
      sl = ec.edge( );
      if ( sl.source( ).degree( ) != 0 )
      {
        Edge target = null;
        EdgeCursor ecTmp = sl.source( ).outEdges( );

        while ( ecTmp.ok( ) )
        {
          if ( target == null )
            target = ecTmp.edge( );

          // An out-edge whose face has only one edge is preferred; otherwise the first out-edge is
          // used.
          if ( info.faceOf( ecTmp.edge( ) ).edges( ).size( ) == 1 )
            target = ecTmp.edge( );

          ecTmp.next();
        }

        graph.unhide( sl );
        info.splitFaceWithSelfLoop( target, sl );
        info.calcOrdering( );
        info.calcFaces( );
      }
      else
      {
        graph.unhide( sl );
        info.createReverse( sl );
        info.calcFaces( );
      }
      ec.next( );
    }
  }
}
