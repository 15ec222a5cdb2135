/*
 * Turns the graph of a PlanarInformation into a planar embedding. Self loops and repeated node
 * pairs are hidden first, and the rest is embedded by GT, either whole or block by block. All
 * edges left out are then inserted by SimpleEdgeRouter, creating crossing nodes. After optional
 * rerouting, the ordering is recomputed, self loops return and an outer face is chosen if none was
 * set correctly. setPlanarInformation must be called before embed; without it embed does nothing.
 */
package y.layout.planar;

import java.util.Comparator;

import y.algo.GraphConnectivity;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Planarizes a graph by combinatorial means, without regard to coordinates. A planar subgraph is
 * embedded with {@link GT}; the remaining edges are inserted one by one along shortest routes
 * through the dual graph ({@link SimpleEdgeRouter}), each crossing becoming a dummy node. Self loops
 * are put back at the end.
 */
public class CombinatorialEmbedder implements Embedder {
  private PlanarInformation planarInfo;
  private int rerouteIterations = -1;
  private boolean useBiconnectedComponents = false;
  private boolean allowRandomization = false;
  private boolean doEdgeRerouting = true;

  public void setPlanarInformation(PlanarInformation p) {
    this.planarInfo = p;
  }

  /** Maximal number of reroute passes, -1 for no limit. */
  public void setRerouteIterations(int iterations) {
    this.rerouteIterations = iterations;
  }

  /** Whether the biconnected components are embedded one by one. */
  public void setUseBiconnectedComponents(boolean b) {
    this.useBiconnectedComponents = b;
  }

  /** Whether the planar subgraph search may try random orderings. */
  public void setAllowRandomization(boolean b) {
    this.allowRandomization = b;
  }

  /** Whether the inserted edges are rerouted afterwards to save crossings. */
  public void setDoEdgeRerouting(boolean b) {
    this.doEdgeRerouting = b;
  }

  public void embed() {
    if (planarInfo == null) {
      return;
    }
    Graph g = planarInfo.getGraph();
    SelfLoopTool selfLoops = new SelfLoopTool(planarInfo);
    selfLoops.hideSelfLoops();

    // parallel edges are left to the router, which puts them next to their twin
    EdgeList hidden = new EdgeList();
    java.util.HashSet pairs = new java.util.HashSet();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // The key puts the smaller index first, so u-v and v-u count as the same pair; the first
      // edge of a pair stays, and later ones are hidden for the router.
      int a = Math.min(e.source().index(), e.target().index());
      int b = Math.max(e.source().index(), e.target().index());
      if (!pairs.add(a + " " + b)) {
        hidden.add(e);
      }
    }
    for (EdgeCursor ec = hidden.edges(); ec.ok(); ec.next()) {
      g.hide(ec.edge());
    }
    EdgeList[] blocks = useBiconnectedComponents ? GraphConnectivity.biconnectedComponents(g)
        : new EdgeList[] {new EdgeList(g.edges())};
    // With the block option off, the whole edge set forms one block.
    if (blocks.length == 1) {
      embedSubgraph(g, blocks[0], hidden);
    } else {
      // embed each block alone; the rotation of a cut node is the concatenation of its blocks'
      EdgeList done = new EdgeList();
      final EdgeMap order = g.createEdgeMap();
      int index = 0;
      // All edges are hidden so that each block is embedded with only its own edges visible.
      for (EdgeCursor ec = new EdgeList(g.edges()).edges(); ec.ok(); ec.next()) {
        g.hide(ec.edge());
      }
      for (int i = 0; i < blocks.length; i++) {
        for (EdgeCursor ec = blocks[i].edges(); ec.ok(); ec.next()) {
          g.unhide(ec.edge());
        }
        embedSubgraph(g, blocks[i], hidden);
        // Out edges of the embedded block get increasing numbers, recording each node's rotation
        // within this block; later blocks get higher numbers.
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
          for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
            order.setInt(ec.edge(), index++);
          }
        }
        // The block's remaining edges are kept in done and hidden before the next block.
        for (EdgeCursor ec = new EdgeList(g.edges()).edges(); ec.ok(); ec.next()) {
          done.add(ec.edge());
          g.hide(ec.edge());
        }
      }
      for (EdgeCursor ec = done.edges(); ec.ok(); ec.next()) {
        g.unhide(ec.edge());
      }
      Comparator c = new Comparator() {
        public int compare(Object o1, Object o2) {
          return order.getInt(o1) - order.getInt(o2);
        }
      };
      // Sorting by the recorded numbers places each node's edges block after block, and the faces
      // are then rebuilt from the combined rotation.
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        nc.node().sortOutEdges(c);
      }
      g.disposeEdgeMap(order);
      planarInfo.calcFaces();
    }

    SimpleEdgeRouter router = new SimpleEdgeRouter(planarInfo, null);
    // hidden holds both the parallel edges and those GT left out.
    router.insertEdges(hidden);
    if (doEdgeRerouting) {
      router.rerouteEdges(rerouteIterations);
    }
    router.dispose();
    // The ordering is recomputed after the router changed the graph, before self loops are put
    // back.
    planarInfo.calcOrdering();
    selfLoops.reinsertSelfLoops();

    // Fallback: the face with the most edges becomes the outer face, where ties keep the first one
    // found.
    if (!planarInfo.isOuterFaceSetCorrectly()) {
      Face outer = null;
      for (FaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
        if (outer == null || fc.face().edges().size() > outer.edges().size()) {
          outer = fc.face();
        }
      }
      planarInfo.setOuterFace(outer);
    }
  }

  /**
   * Embeds the visible edges of the block with GT, with the nodes outside the block hidden. The
   * edges GT leaves out are hidden and added to the given list.
   */
  private void embedSubgraph(Graph g, EdgeList block, EdgeList hidden) {
    // Nodes of degree zero, which include nodes outside the visible block, are hidden so GT sees
    // only nodes with visible edges; they are restored afterwards.
    NodeList idle = new NodeList();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      if (nc.node().degree() == 0) {
        idle.add(nc.node());
      }
    }
    for (NodeCursor nc = idle.nodes(); nc.ok(); nc.next()) {
      g.hide(nc.node());
    }
    // GT runs only if the block has a visible edge.
    if (g.edgeCount() > 0) {
      GT gt = new GT(allowRandomization);
      gt.createPlanarization(planarInfo);
      hidden.addAll(gt.getHiddenEdges().edges());
    }
    for (NodeCursor nc = idle.nodes(); nc.ok(); nc.next()) {
      g.unhide(nc.node());
    }
  }
}
