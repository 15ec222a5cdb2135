package y.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YList;

/**
 * Functionality for creating, checking, and manipulating trees.
 * This class gives access to the following functionality:
 * <ul type="disc">
 * <li> Creation of tree object structures:
 * <ul type="disc">
 * <li> From directed Graphs:
 *   {@link y.algo.Trees#getTreeNodes(y.base.Graph) getTreeNodes(Graph)}
 *      or
 *   {@link y.algo.Trees#getTreeEdges(y.base.Graph,y.base.NodeList[])
 *      getTreeEdges(Graph, NodeList[])}.
 * <li> From general graphs:
 *   {@link y.algo.Trees#getUndirectedTreeNodes(y.base.Graph) getUndirectedTreeNodes(Graph)}
 * </ul>
 * <li> For directed graphs:
 * <ul type="disc">
 * <li> checking properties, e.g.,
 *   {@link #isRootedTree(y.base.Graph) isRootedTree(Graph)},
 * <li> computing the leaves:
 *   {@link #getLeafNodes(y.base.Graph,boolean) getLeafNodes(Graph,boolean)},
 * <li> finding a root node:
 *   {@link #getRoot(y.base.Graph) getRoot(Graph)}
 * </ul>
 * <li> For general graphs:
 * <ul type="disc">
 * <li> checking properties, e.g.,
 *   {@link #isTree(y.base.Graph) isTree(Graph)},
 * <li> directing existing edges from a "root node":
 *   {@link #directTree(y.base.Graph) directTree(Graph)}
 * </ul>
 * </ul>
 */
public class Trees {

  /**
   * All methods are static; the private constructor blocks instances.
   */
  private Trees() {
    //instantiation prohibited.
  }

  /**
   * Decomposes a graph into trees, using
   * {@link Trees#getTreeNodes(y.base.Graph) getTreeNodes(Graph)}.
   * @return An array where each array entry contains the set of edges that
   * connect the nodes of one tree of the input graph.
   */
  public static EdgeList[] getTreeEdges(Graph graph) {
    NodeList[] nodeLists = getTreeNodes(graph);
    return getTreeEdges(graph, nodeLists);
  }

  /**
   * Computes the edges of the given trees.
   *
   * @return An array where each array entry contains the out-edges of the nodes
   * of the corresponding node list that end at a node of the same list.
   * @see Trees#getTreeNodes(y.base.Graph) getTreeNodes(Graph)
   */
  public static EdgeList[] getTreeEdges(Graph graph, NodeList[] nodeLists) {
    EdgeList[] edgeLists = new EdgeList[nodeLists.length];
    
    //Map from nodeIndex to MapID
    int[] nodeCompLabels = new int[graph.nodeCount()];
    
    //MapID for current component 
    int compLabel = 1;
    // Labels start at 1 because 0 is the array default and means "in no list". An out-edge is kept
    // only if its target carries the current label, so each edge appears at most once, in the list
    // of its source's tree.
    for (int i = 0; i < nodeLists.length; i++) {
      NodeList nodeList = nodeLists[i];
      EdgeList edges = new EdgeList();
      NodeCursor nc = nodeList.nodes();
      while(nc.ok()) {
        nodeCompLabels[nc.node().index()] = compLabel;
        nc.next();
      }
      nc = nodeList.nodes();
      while(nc.ok()) {
        Node n = nc.node();
        for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          if(nodeCompLabels[e.opposite(n).index()] == compLabel)
            edges.push(e);
        }
        nc.next();
      }
      edgeLists[i] = edges;
      compLabel++;
    }
    
    return edgeLists;
  }
  
  /**
   * Decomposes an arbitrary graph G into its trees.
   * A tree is a set of nodes that
   * span a certain acyclic subgraph of G.
   * All nodes of a tree except its root have indegree one.
   *
   * @return an Array of {@link y.base.NodeList}s,
   * each of which contains the nodes that form one tree.
   * Each NodeList starts with the root of the tree, followed
   * by the other nodes in depth-first order.
   * @see #getTreeEdges(y.base.Graph,y.base.NodeList[])
   */
  public static NodeList[] getTreeNodes(Graph G) {
    // support[v] counts the children of v whose subtree is not yet known to be a tree; it starts
    // at the outdegree.
    int[] support = new int[G.nodeCount()];
    YList treeList = new YList();
    NodeList nl = new NodeList();
    NodeCursor nc;
    Node node;
    int nodeIndex;

    for (nc = G.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      support[node.index()] = node.outDegree();
      // Sinks with exactly one parent start the peeling; isolated nodes and sinks with several
      // parents never do.
      if (node.outDegree() == 0 && node.inDegree() == 1) {
        nl.addLast(node);
      }
    }

    Node predNode;

    // A popped node has its whole out-subtree confirmed, so its one parent loses a unit of
    // support. The parent is queued once all its children are confirmed and it has at most one
    // parent itself.
    while (!nl.isEmpty()) {
      node = nl.popNode();
      // A confirmed node with indegree 0 has no parent to update, so the peeling ends there.
      if (node.inDegree() > 0) {
        predNode = node.firstInEdge().source();
        support[predNode.index()]--;
        if (predNode.inDegree() <= 1 && support[predNode.index()] == 0) {
          nl.addLast(predNode);
        }
      }
    }

    for (nc = G.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      nodeIndex = node.index();
      // Support 0 means every child subtree is a tree, and a node without a single parent roots a
      // whole tree. For example, r with leaf children a and b gives [r, a, b]. Nodes without
      // out-edges are never reported alone.
      if (support[nodeIndex] == 0 && node.inDegree() != 1 && node.outDegree() > 0) {
        NodeList treeNodes = new NodeList();
        treeNodes.addLast(node);
        addSuccessors(node, treeNodes);
        treeList.addLast(treeNodes);
      } else
        if (support[nodeIndex] > 0 && support[nodeIndex] < node.outDegree()) {
          NodeList treeNodes = new NodeList();
          treeNodes.addLast(node);
          for (NodeCursor nc1 = node.successors(); nc1.ok(); nc1.next()) {
            Node child = nc1.node();
            if (support[child.index()] == 0 && child.inDegree() == 1) {
              treeNodes.addLast(child);
              addSuccessors(child, treeNodes);
            }
          }
          treeList.addLast(treeNodes);
        }
    }

    return (NodeList[]) treeList.toArray(new NodeList[treeList.size()]);
  }

  /**
   * Decomposes an arbitrary graph G into its undirected trees
   * by repeatedly removing nodes of degree one.
   *
   * @return an Array of {@link y.base.NodeList}s,
   * each of which contains the nodes that form one undirected tree.
   * Each NodeList starts with the node the tree is attached to.
   * @see #getTreeEdges(y.base.Graph)
   */
  public static NodeList[] getUndirectedTreeNodes(Graph graph) {
    NodeList[] components = new NodeList[graph.nodeCount()];
    EdgeList[] edges = new EdgeList[graph.nodeCount()];
    
    YList treeList = new YList();

    NodeList nl = new NodeList();
    NodeCursor nc;
    Node node;
    EdgeCursor ec;
    
    for(int i = 0; i < graph.nodeCount(); i++) components[i] = new NodeList();
    // edges[i] holds the incident edges of node i not yet peeled. Parallel edges count separately,
    // so they stop the peeling.
    for(nc = graph.nodes(); nc.ok(); nc.next()) {
      int idx = nc.node().index();
      components[idx] = new NodeList();
      edges[idx] = new EdgeList();
      for(ec = nc.node().edges(); ec.ok(); ec.next()) 
        edges[idx].add(ec.edge());
      if(edges[idx].size() == 1) nl.addLast(nc.node());
    }

    // Peeling hangs a degree-one node, with everything collected under it, onto its neighbour. It
    // then drops the joining edge there, so the neighbour may become degree-one itself.
    while (!nl.isEmpty()) {
      node = nl.popNode();
      // The last node of a component that is entirely a tree gets here with no edges, because its
      // partner was merged into it while it waited. It stays the node the tree hangs on.
      if(edges[node.index()].size() == 0) continue;
      //only need first edges, cause there is only one anyway ;)
      Edge e = edges[node.index()].edges().edge();
      Node parent = e.opposite(node);
      components[parent.index()].splice(components[node.index()]);
      components[parent.index()].addLast(node);
      edges[parent.index()].remove(e);
      if(edges[parent.index()].size() == 1) nl.addLast(parent);
    }
    
    // Each non-empty list is reported with its owning node in front; isolated nodes are never
    // reported.
    for(nc = graph.nodes(); nc.ok(); nc.next()) {
      int idx = nc.node().index();
      if(components[idx].size() > 0) {
        components[idx].addFirst(nc.node());
        treeList.add(components[idx]);
      }
    }
    
    return (NodeList[]) treeList.toArray(new NodeList[treeList.size()]);
  }

  /**
   * Determines whether the given graph is an n-ary tree, i.e.,
   * a graph with one root and no node with outdegree greater than n.
   */
  public static boolean isNaryTree(Graph g, int n) {
    if (isRootedTree(g)) {
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        if (nc.node().outDegree() > n) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Determines whether the given graph is a directed tree, i.e.,
   * has one source node and every other node has indegree 1.
   */
  public static boolean isRootedTree(Graph g) {
    // The empty graph is accepted; a non-empty graph without any source is rejected by the final
    // return.
    if (g.isEmpty()) {
      return true;
    }
    boolean hasSource = false;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v.inDegree() == 0) {
        if (hasSource) {
          return false;
        }
        hasSource = true;
      } else if (v.inDegree() != 1) {
        return false;
      }
    }
    return hasSource;
  }

  /**
   * Determines whether the given undirected graph is a tree.
   */
  public static boolean isTree(Graph g) {
    // The checker clears its flag when its undirected traversal reports an edge with the flag
    // false, or has to restart in another component.
    TreeChecker c = new TreeChecker();
    c.start(g);
    return c.tree;
  }

  /**
   * Determines whether the given graph is directed forest, i.e.,
   * the graph has one or more roots and every other node has indegree 1.
   */
  public static boolean isForest(Graph g) {
    // Unlike isRootedTree, several sources are allowed.
    if (g.isEmpty()) {
      return true;
    }
    boolean hasSource = false;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v.inDegree() == 0) {
        hasSource = true;
      } else if (v.inDegree() != 1) {
        return false;
      }
    }
    return hasSource;
  }

  /**
   * Returns all leaves of a tree, i.e., all nodes with degree one.
   * @param g the graph that is checked for leaves
   * @param directed specifies whether the graph should be considered as directed
   *   (then nodes without out-edges are leaves), or as undirected (then the degree is checked)
   */
  public static NodeList getLeafNodes(Graph g, boolean directed) {
    NodeList leaves = new NodeList();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Isolated nodes are never returned in either mode.
      if ((directed && v.outDegree() == 0 && v.inDegree() > 0)
          || (!directed && v.degree() == 1)) {
        leaves.add(v);
      }
    }
    return leaves;
  }
  
  /**
   * Returns a node that is as far away as possible from any leaf in an undirected tree.
   */
  public static Node getCenterRoot(Graph g) {
    // Leaves form BFS layer 0. The last layer holds the nodes farthest from every leaf, and ties
    // go to its first node. Without leaves (one node or none) the first node of the graph is taken.
    NodeList leaves = getLeafNodes(g,false);
    NodeList[] layers = Bfs.getLayers(g,leaves);
    return layers.length == 0 ? g.firstNode() : layers[layers.length - 1].firstNode();
  }

  /**
   * Returns a root element of a directed tree structure,
   * i.e., usually a node with no in-edges.
   * If there is none, a node with no out-edges is returned,
   * else the first node of the graph.
   */
  public static Node getRoot(Graph g) {
    NodeCursor nc = g.nodes();
    for (nc.toFirst(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v.inDegree() == 0) {
        return v;
      }
    }
    for (nc.toFirst(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v.outDegree() == 0) {
        return v;
      }
    }
    // neither a source nor a sink found
    return g.firstNode();
  }

  /**
   * Direct the edges in an undirected tree
   * starting from the node to which {@link #getRoot(y.base.Graph)} points.
   * @return a list of all reversed edges
   */
  public static EdgeList directTree(Graph g) {
    return directTree(g, getRoot(g));
  }

  /**
   * Directs the edges in an undirected tree starting from a given root.
   * @return a list of all reversed edges
   */
  public static EdgeList directTree(Graph g, Node root) {
    final EdgeList reversed = new EdgeList();
    // Edges are only collected during the traversal and reversed afterwards, so the Dfs never
    // walks an adjacency that changes under it.
    Dfs dfs = new Dfs() {
      protected void preTraverse(Edge e, Node v, boolean down) {
        if (down && e.source() == v) {
          reversed.push(e);
        }
      }
    };
    // Undirected mode lets the traversal follow edges against their direction.
    dfs.setDirectedMode(false);
    dfs.start(g, root);
    for (EdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
      g.reverseEdge(ec.edge());
    }
    return reversed;
  }

  /**
   * Appends in preorder; the recursion depth equals the depth of the subtree.
   */
  private static void addSuccessors(Node root, NodeList nl) {
    for (NodeCursor nc = root.successors(); nc.ok(); nc.next()) {
      Node child = nc.node();
      nl.addLast(child);
      addSuccessors(child, nl);
    }
  }

  //auxiliary class for tree recogniziton
  static class TreeChecker extends Dfs {
    boolean tree;

    TreeChecker() {
      tree = true;
      setDirectedMode(false);
    }

    protected void preTraverse(Edge e, Node n, boolean b) {
      if (!b) tree = false;
    }

    protected void lookFurther(Node n) {
      //another component was found, so the graph is not connected
      tree = false;
    }
  }
}
