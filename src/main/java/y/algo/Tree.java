/*
 * Groups a list of nodes and edges with an anchor node. The group can be hidden from a graph and
 * restored as a unit, and its edges can be marked in an EdgeMap.
 */
package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

class Tree{
  NodeList nodes;
  EdgeList edges;

  Node anchor;
  
  Tree(){
    this.nodes = new NodeList();
    this.edges = new EdgeList();
  }

  void setAnchor(Node anchor){
    this.anchor = anchor;
  }

  Node getAnchor(){
    return anchor;
  }

  void addNode(Node n){
    nodes.addLast(n);
  }

  void addEdge(Edge e){
    edges.addLast(e);
  }

  /**
   * Hides edges before nodes, while unhide restores nodes before edges, so an edge is never
   * present while its endpoints are hidden.
   */
  void hide(Graph g){
    for(EdgeCursor ec = edges.edges(); ec.ok(); ec.next()){
      g.hide(ec.edge());
    }
    for(NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()){
      g.hide(nc.node());
    }
  }

  void unhide(Graph g){
    for(NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()){
      g.unhide(nc.node());
    }
    for(EdgeCursor ec = edges.edges(); ec.ok(); ec.next()){
      g.unhide(ec.edge());
    }
  }

  boolean isTree(){
    return nodes.size() + 1 == edges.size();
  }

  /**
   * Stores this Tree as the value of each own edge that has at least one endpoint marked true.
   */
  void markIncidentEdges(NodeMap nodeMark, EdgeMap edgeMark){
    for(EdgeCursor ec = edges.edges(); ec.ok(); ec.next()){
      Edge e = ec.edge();
      if(nodeMark.getBool(e.source()) || nodeMark.getBool(e.target())){
	edgeMark.set(e,this);
      }
    }
  }

  EdgeCursor edgeCursor(){
    return edges.edges();
  }
}
