/*
 * Builds the inner graphs and folder nodes of a graph hierarchy. createGraph gets a Graph2D from
 * the superclass and passes it to configureGraph along with the creation data, which is normally
 * the containing graph. configureGraph copies that graph's listeners, and for a Graph2D also its
 * default realizers, so the inner graph reports and draws like its parent. createNode wraps a
 * Graph2D node data in a labelled folder realizer.
 */
package y.view.hierarchy;

import java.awt.Color;
import java.util.Iterator;

import y.base.Graph;
import y.base.GraphListener;
import y.base.Node;
import y.view.DefaultGraph2DFactory;
import y.view.Graph2D;
import y.view.Graph2DListener;
import y.view.Graph2DNodeRealizer;
import y.view.Graph2DSelectionListener;
import y.view.NodeLabel;

/**
 * An extension of {@link DefaultGraph2DFactory} that additionally
 * transfers listeners and default realizers from the graph passed as
 * creation data to each newly created inner graph.
 * @see y.view.Graph2D
 */
public class DefaultHierarchyGraphFactory extends DefaultGraph2DFactory {
  /**
   * Counts folder nodes made by this factory across all graphs and numbers their labels.
   */
  private int folderCount = 0;

  public DefaultHierarchyGraphFactory() {
    super();
  }

  public Graph createGraph(Object data) {
    // The cast relies on the superclass producing a Graph2D.
    Graph2D returnValue = (Graph2D)super.createGraph(data);
    configureGraph(returnValue, data);
    return returnValue;
  }

  protected void configureGraph(Graph2D graph, Object data) {
    if (data instanceof Graph) {
      Iterator iter = ((Graph)data).getGraphListeners();
      while (iter.hasNext()) {
        graph.addGraphListener((GraphListener)iter.next());
      }
    }
    if (data instanceof Graph2D) {
      Graph2D parentGraph = (Graph2D)data;
      Iterator iter = parentGraph.getGraph2DListeners();
      while (iter.hasNext()) {
        graph.addGraph2DListener((Graph2DListener)iter.next());
      }
      iter = parentGraph.getGraph2DSelectionListeners();
      while (iter.hasNext()) {
        graph.addGraph2DSelectionListener((Graph2DSelectionListener)iter.next());
      }
      // Copies rather than shares the realizers, so changing the inner graph's defaults leaves the
      // parent's untouched.
      graph.setDefaultNodeRealizer(parentGraph.getDefaultNodeRealizer().createCopy());
      graph.setDefaultEdgeRealizer(parentGraph.getDefaultEdgeRealizer().createCopy());
    }
  }

  public Node createNode(Graph graph, Object nodeData) {
    // Any other pairing, such as a plain Graph or non-graph data, falls back to the superclass.
    if (graph instanceof Graph2D && nodeData instanceof Graph2D) {
      Graph2DNodeRealizer realizer = new Graph2DNodeRealizer();
      realizer.getLabel().setPosition(NodeLabel.TOP);
      realizer.getLabel().setBackground(true);
      realizer.setSize(80,80);
      realizer.setFillColor(Color.lightGray);
      realizer.setInnerGraph(((Graph2D)nodeData));
      // Label is taken before the increment, so the first folder reads "Folder 0" and the second
      // "Folder 1".
      realizer.getLabel().setText("Folder "+folderCount);
      folderCount++;
      return ((Graph2D)graph).createNode(realizer);
    }
    return super.createNode(graph,nodeData);
  }
}
