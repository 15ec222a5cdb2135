/*
 * Wraps one node label as a labeling item and builds its candidate positions from the label's
 * model and the owning node's layout. With model use on, createCandidates stores one candidate at
 * the position for the label's present parameter, falling back to the model default when that
 * parameter is null. With it off, the model's full candidate list is taken. resetParameter
 * restores the model default on the label layout.
 */
package y.layout.labeling;

import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.NodeLabelCandidate;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelModel;
import y.util.D;

/**
 * @exclude
 * Label item for a node label.
 */

 class NodeLabelItem extends LabelItem {
  
	    NodeLabelLayout nodeLabelLayout;
	    /**
	     * @param id The id to set
	     * @param nodeLabelLayout The node label layout
	     */
	    public NodeLabelItem(int id, NodeLabelLayout nodeLabelLayout) {
	      super(id);
	      this.mode = DEFAULT_MODE;
	      this.nodeLabelLayout = nodeLabelLayout;
	    }
	
	    public void createCandidates(LayoutGraph layoutGraph) {
	      NodeLabelModel nlm = nodeLabelLayout.getLabelModel();
	      Object param = nodeLabelLayout.getModelParameter();
	      Node node = layoutGraph.getFeature(nodeLabelLayout);
	
	      if (isUseModel()) {
	        //find the placement for this model and param
	        if (nlm!=null) {
	          if (param==null) {
	              param = nlm.getDefaultParameter();
	          }	          
	          YPoint placement = nlm.getLabelPlacement(nodeLabelLayout.getBox(), layoutGraph.getLayout(node), param);
	          NodeLabelCandidate nlc = new NodeLabelCandidate(placement,nodeLabelLayout.getBox(), param, nodeLabelLayout);
	          candidates = new YList();
	          candidates.add(nlc);
	        }
	        else D.bug("Label Model null !");
	      } else {
	        // Here the list comes straight from the model, so its size and order are the model's.
	        candidates = nlm.getLabelCandidates(nodeLabelLayout, layoutGraph.getLayout(node));
	      }
	    }

      public void resetParameter()
      {
        nodeLabelLayout.setModelParameter(nodeLabelLayout.getLabelModel().getDefaultParameter());
      }

      public String toString() {
        return nodeLabelLayout.toString(); 
      }
    }
