/*
 * Adds an edge to an existing planar embedding so that the result stays planar. insertEdge picks
 * one of three cases from the route. A null route joins two components by merging the faces at
 * both ends. An empty route splits the one face shared by source and target. Otherwise each
 * crossed edge is subdivided, the edge is hidden and replaced by a chain of new segments, and each
 * segment splits one face along the way. Subdividing, face splitting and recording how the
 * segments relate to the hidden edge are all done by the PlanarInformation.
 */
package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;

/**
 * Inserts an edge into a planar embedding along a given route. Every edge the route crosses is
 * subdivided by a crossing node; the edge is replaced by a chain of segments through these
 * crossings, and each face the route passes is split by one segment.
 */
public class EdgeInserter {
  private PlanarInformation planarInfo;
  /**
   * Passed unchanged to splitFace and subdivideEdge; this class never reads it.
   */
  private EdgeMap coords;

  /**
   * @param coords an optional type map handed to the face split and subdivision operations of
   * the planar information, may be null.
   */
  public EdgeInserter(PlanarInformation planarInfo, EdgeMap coords) {
    this.planarInfo = planarInfo;
    this.coords = coords;
  }

  /**
   * Inserts the edge e. The path holds the edges crossed, in order from the source of e to its
   * target: the route leaves the face of each edge for the face of its reverse. An empty path
   * means source and target share a face; null means they lie in different components.
   */
  public void insertEdge(EdgeList path, Edge e) {
    Graph graph = planarInfo.getGraph();
    // A hidden edge is put back first so that it can take part in the embedding and its face
    // splits.
    if (e.getGraph() == null) {
      graph.unhide(e);
    }
    if (path == null) {
      connectComponents(e);
    } else if (path.isEmpty()) {
      Node u = e.source();
      Node v = e.target();
      Face common = null;
      // Scans the faces of u's out-edges, skipping e itself, until one also holds an edge ending
      // at v; that face touches both ends.
      for (EdgeCursor ec = u.outEdges(); ec.ok() && common == null; ec.next()) {
        Face f = planarInfo.faceOf(ec.edge());
        if (f != null && ec.edge() != e && edgeInto(f, v) != null) {
          common = f;
        }
      }
      if (common == null) {
        throw new RuntimeException("EdgeInserter: no common face for " + e);
      }
      // edgeInto picks the boundary edges arriving at u and at v, and these fix where e is spliced
      // into the face.
      planarInfo.splitFace(common, e, edgeInto(common, u), edgeInto(common, v), coords);
    } else {
      // subdivide the crossed edges (always in their non-inserted direction)
      Node[] crossings = new Node[path.size()];
      // There is one more face than crossings. With crossings c0 and c1, the route passes faces[0]
      // before c0, faces[1] between them and faces[2] after c1.
      Face[] faces = new Face[path.size() + 1];
      int i = 0;
      for (EdgeCursor ec = path.edges(); ec.ok(); ec.next(), i++) {
        Edge c = ec.edge();
        faces[i] = planarInfo.faceOf(c);
        // The face beyond c is written here and then overwritten by faceOf of the next crossed
        // edge, which by the path contract is the same face.
        faces[i + 1] = planarInfo.faceOf(planarInfo.getReverse(c));
        Edge toSplit = planarInfo.isInsertedEdge(c) ? planarInfo.getReverse(c) : c;
        crossings[i] = planarInfo.subdivideEdge(toSplit, coords);
      }
      // From here on e is represented only by the segments.
      graph.hide(e);
      EdgeList segments = new EdgeList();
      Node last = e.source();
      // For k crossings this makes k + 1 segments: source to c0, c0 to c1, and so on up to c(k-1)
      // to target.
      for (i = 0; i <= crossings.length; i++) {
        Node next = i < crossings.length ? crossings[i] : e.target();
        Edge s = graph.createEdge(last, next);
        segments.add(s);
        Face f = faces[i];
        // The boundary edges ending at last and at next mark where segment s enters and leaves
        // face f.
        planarInfo.splitFace(f, s, edgeInto(f, last),
            edgeInto(f, next), coords);
        last = next;
      }
      planarInfo.updateEdgeRecoveryInfo(e, segments, PlanarInformation.SPLIT);
    }
  }

  /**
   * Inserts e between two components (or at an isolated node): the faces at both ends are merged
   * into one face that runs through e and its reverse.
   */
  private void connectComponents(Edge e) {
    // The merged face is built as one closed walk: the old face at the source, starting with an
    // edge that leaves it; then e; then the old face at the target; then r back to the source. An
    // isolated end contributes no edges.
    Edge r = planarInfo.createReverse(e);
    Face newFace = new Face();
    Face f1 = appendFaceAt(newFace, e.source(), e, null);
    newFace.addEdge(e);
    Face f2 = appendFaceAt(newFace, e.target(), r, e);
    newFace.addEdge(r);
    planarInfo.getEdgeInfo(e).setFace(newFace);
    planarInfo.getEdgeInfo(r).setFace(newFace);
    planarInfo.faceList.add(newFace);
    // If the outer face was one of the two merged faces, or none was set, the merged face becomes
    // the outer face.
    if (planarInfo.getOuterFace() == null || planarInfo.getOuterFace() == f1
        || planarInfo.getOuterFace() == f2) {
      planarInfo.setOuterFace(newFace);
    }
  }

  /**
   * Appends the edges of a face at v to newFace, starting with an edge that leaves v, and removes
   * that face. Returns the face, or null if v has no other edges.
   */
  private Face appendFaceAt(Face newFace, Node v, Edge skip1, Edge skip2) {
    Edge out = null;
    // The first out-edge of v other than the skipped edges selects the face, and since it leaves
    // v, the copied walk starts at v.
    for (EdgeCursor ec = v.outEdges(); ec.ok() && out == null; ec.next()) {
      if (ec.edge() != skip1 && ec.edge() != skip2) {
        out = ec.edge();
      }
    }
    if (out == null) {
      return null;
    }
    Face f = planarInfo.faceOf(out);
    EdgeCursor ec = f.edges();
    // Rotates the cursor to out so that the copied edges begin at v; out is always on f because f
    // was taken from it.
    while (ec.edge() != out) {
      ec.next();
    }
    // ec.size() steps of cyclicNext copy every boundary edge exactly once, wrapping from the end
    // of the list to its start.
    for (int i = ec.size(); i > 0; i--) {
      newFace.addEdge(ec.edge());
      planarInfo.getEdgeInfo(ec.edge()).setFace(newFace);
      ec.cyclicNext();
    }
    // The old face leaves the face list, since all of its edges now point to newFace.
    planarInfo.faceList.remove(f);
    return f;
  }

  /** Returns an edge of face f that ends at v, or null. */
  private static Edge edgeInto(Face f, Node v) {
    // Returns the first match in cursor order; a face that passes v several times has several such
    // edges.
    for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
      if (ec.edge().target() == v) {
        return ec.edge();
      }
    }
    return null;
  }
}
