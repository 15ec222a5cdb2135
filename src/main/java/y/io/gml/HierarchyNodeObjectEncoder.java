/*
 * Wraps a node encoder to handle folder nodes. The wrapped encoder writes the node's own
 * attributes first. For a folder node it then opens a nested "graph" section and encodes the
 * folder's inner graph with an encoder that the factory supplies. The section therefore always
 * follows the node's attributes.
 */
package y.io.gml;

import java.io.IOException;

import y.base.Node;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

public class HierarchyNodeObjectEncoder implements ObjectEncoder{

  private HierarchicGraphObjectEncoder hierarchicEncoder;
  private ObjectEncoder wrappedEncoder;
  private HierarchicGraphEncoderFactory encoderFactory;

  public HierarchyNodeObjectEncoder(HierarchicGraphObjectEncoder hierarchicEncoder, HierarchicGraphEncoderFactory encoderFactory) {
    this(null, hierarchicEncoder, encoderFactory);
  }

  public HierarchyNodeObjectEncoder(ObjectEncoder wrappedEncoder,
                                    HierarchicGraphObjectEncoder hierarchicEncoder, HierarchicGraphEncoderFactory encoderFactory) {
    this.hierarchicEncoder = hierarchicEncoder;
    this.encoderFactory = encoderFactory;
    this.wrappedEncoder = wrappedEncoder;
  }

  public void encode(Object object, GMLEncoder encoder) throws IOException {
    if (wrappedEncoder != null) wrappedEncoder.encode(object, encoder);

    Node node = (Node)object;
    Graph2D graph = (Graph2D)node.getGraph();
    HierarchyManager hierarchyManager = HierarchyManager.getInstance(graph);

    if (hierarchyManager != null && hierarchyManager.isFolderNode(node)) {
      Graph2D innerGraph = (Graph2D) hierarchyManager.getInnerGraph(node);
      encoder.beginSection("graph");
        // The factory is asked for an encoder on every folder node, with null as its argument.
        ObjectEncoder folderEncoder = encoderFactory.createGraphEncoder(null);
        folderEncoder.encode(innerGraph,encoder);
      encoder.endSection();
    }
  }

}
