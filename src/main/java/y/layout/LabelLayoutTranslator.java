/*
 * Runs around a core layouter that places edge labels itself. It copies each edge's label boxes
 * into LabelLayoutData arrays held in an edge map, registers that map as a data provider and runs
 * the core. It then asks each label's model for the parameter nearest to the box the core left.
 * Whatever provider was registered under the key before is put back afterwards, even when the core
 * throws.
 */
package y.layout;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.geom.YRectangle;

/**
 * A label layout stage for core layouters that place edge labels themselves. Before the core
 * runs, it hands the edge labels to the core as {@link LabelLayoutData} arrays registered under
 * {@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_KEY}; afterwards it turns the boxes the core placed
 * into model parameters of the labels' models.
 */
public class LabelLayoutTranslator extends AbstractLayoutStage
{
  public LabelLayoutTranslator()
  {
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph)
  {
    // An existing provider under the key is saved so that the finally block can restore it.
    DataProvider old = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    EdgeMap data = graph.createEdgeMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLabelLayout[] labels = graph.getLabelLayout(ec.edge());
      LabelLayoutData[] ld = new LabelLayoutData[labels.length];
      for (int i = 0; i < labels.length; i++) {
        YRectangle box = labels[i].getBox();
        // The box is copied, so the core moves the copy and the label keeps its old box until its
        // parameter is set.
        ld[i] = new LabelLayoutData(new YRectangle(box.getX(), box.getY(), box.getWidth(), box.getHeight()),
                                    labels[i].getPreferredPlacement());
      }
      data.set(ec.edge(), ld);
    }
    graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, data);
    try {
      doLayoutCore(graph);
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        EdgeLabelLayout[] labels = graph.getLabelLayout(e);
        LabelLayoutData[] ld = (LabelLayoutData[]) data.get(e);
        // ld is null for an edge that got no array before the core ran; each array was built with
        // one entry per label, so ld[i] matches labels[i].
        for (int i = 0; ld != null && i < labels.length; i++) {
          EdgeLabelModel model = labels[i].getLabelModel();
          if (model != null) {
            // The model turns the moved box into the parameter of its nearest allowed position,
            // using the edge and its end nodes as the core laid them out.
            labels[i].setModelParameter(model.createModelParameter(ld[i].getBounds(),
              graph.getLayout(e), graph.getLayout(e.source()), graph.getLayout(e.target())));
          }
        }
      }
    } finally {
      if (old != null) {
        graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, old);
      } else {
        graph.removeDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
      }
      // The edge map is released only after the key no longer points at it.
      graph.disposeEdgeMap(data);
    }
  }
}
