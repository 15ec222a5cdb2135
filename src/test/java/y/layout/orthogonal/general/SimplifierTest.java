package y.layout.orthogonal.general;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.layout.planar.Face;

public class SimplifierTest {

  /** A face whose first edge is split into segments maps to the face of the first segment. */
  @Test
  public void faceOfASplitEdgeIsTheFaceOfItsSegment() {
    Graph g = new Graph();
    QuasiOrthogonalShape shape = new QuasiOrthogonalShape(g);
    Node a = g.createNode();
    Node b = g.createNode();
    Edge e = g.createEdge(a, b);
    Edge r = shape.createReverse(e);
    shape.setAngle(e, 4);
    shape.setAngle(r, 4);
    // right, then down after one right turn
    EdgeMap bends = g.createEdgeMap();
    bends.set(e, ">");
    bends.set(r, "<");
    shape.calcShape(bends, e, Direction.RIGHT);
    shape.calcFaces();
    Face old = shape.faceOf(e);
    shape.setOuterFace(old);

    Simplifier simplifier = new Simplifier(shape);
    simplifier.simplify();
    assertSame(shape.faceOf(a.firstOutEdge()), simplifier.getNewFace(old));
  }
}
