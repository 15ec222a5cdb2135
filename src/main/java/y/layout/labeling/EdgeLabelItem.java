/*
 * Wraps one edge label as a labeling item and fills the inherited candidate list from the label's
 * model, using the current layout of the edge and of its two end nodes. When the item uses its
 * model, createCandidates yields a one-element list holding the position for the label's present
 * parameter, or for the model default if that parameter is null. Otherwise it takes every
 * candidate the model offers. resetParameter writes the model default back into the label layout.
 */
package y.layout.labeling;

import y.base.Edge;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLabelCandidate;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelModel;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * @exclude
 * Label item for an edge label.
 */
 class EdgeLabelItem extends LabelItem {
    EdgeLabelLayout edgeLabelLayout;
    /**
     * @param id The id to set
     * @param edgeLabelLayout The edge label layout
     */
    public EdgeLabelItem(int id, EdgeLabelLayout edgeLabelLayout) {
      super(id);
      mode = DEFAULT_MODE;
      this.edgeLabelLayout = edgeLabelLayout;
    }

    public void createCandidates(LayoutGraph layoutGraph) {
      EdgeLabelModel elm = edgeLabelLayout.getLabelModel();
      Object param = edgeLabelLayout.getModelParameter();
      // The graph maps the label layout back to its owning edge, whose source and target node
      // layouts feed the placement.
      Edge edge = layoutGraph.getFeature(edgeLabelLayout);
      if (isUseModel()) {
        if (elm!=null) {
          if (param==null) {
              param = elm.getDefaultParameter();
          }
          EdgeLayout el = layoutGraph.getEdgeLayout(edge);
          NodeLayout sl = layoutGraph.getNodeLayout(edge.source());
          NodeLayout tl = layoutGraph.getNodeLayout(edge.target());
          YPoint placement = elm.getLabelPlacement(edgeLabelLayout.getBox(), el, sl, tl, param);
          EdgeLabelCandidate elc = new EdgeLabelCandidate(placement,edgeLabelLayout.getBox(), param, edgeLabelLayout);
          // A fresh list replaces any earlier candidates, so repeated calls do not accumulate
          // entries.
          candidates = new YList();
          candidates.add(elc);
        }
      } else {
        // Otherwise every position the model offers becomes a candidate.
        candidates = elm.getLabelCandidates(edgeLabelLayout, layoutGraph.getLayout(edge), layoutGraph.getLayout(edge.source()), layoutGraph.getLayout(edge.target()));
      }
    }

    public void resetParameter()
    {
      edgeLabelLayout.setModelParameter(edgeLabelLayout.getLabelModel().getDefaultParameter());
    }

   public String toString() {
     return edgeLabelLayout.toString();
   }
  }
