/*
 * Keeps a Swing tree selection and the node selection of the graphs under a HierarchyManager in
 * step in both directions. Tree selection changes set or clear the selection of each node in its
 * own Graph2D and refresh the views of graphs that changed; graph selection events become tree
 * paths made of the node's folder path plus the node, matching the paths HierarchyTreeModel
 * reports. Graph selection changes inside a PRE_EVENT/POST_EVENT bracket are collected and applied
 * as bulk tree calls when the bracket ends.
 */
package y.view.hierarchy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import y.base.GraphEvent;
import y.base.GraphListener;
import y.base.Node;
import y.view.Graph2D;
import y.view.Graph2DSelectionEvent;
import y.view.Graph2DSelectionListener;

/**
 * Adapter from a <code>javax.swing.tree.TreeSelectionModel</code> to a 
 * {@link y.view.Graph2D Graph2D}.
 */
public class HierarchyTreeSelectionModel extends DefaultTreeSelectionModel
{
  HierarchyManager hierarchyManager;
  
  /**
   * The root graph must be a Graph2D or the cast throws ClassCastException; one listener object
   * gets both selection and graph events so it can see the batch brackets.
   */
  public HierarchyTreeSelectionModel(HierarchyManager hierarchyManager)
  {
    this.hierarchyManager = hierarchyManager;
    Graph2D graph2D = (Graph2D)hierarchyManager.getRootGraph();
    GraphToTreeSelectionListener g2ds = new GraphToTreeSelectionListener();
    graph2D.addGraph2DSelectionListener(g2ds);
    graph2D.addGraphListener(g2ds);
    addTreeSelectionListener(new TreeToGraphSelectionListener());
  }
  
  private class TreeToGraphSelectionListener implements TreeSelectionListener
  {

    public void valueChanged(TreeSelectionEvent e)
    {
      TreePath[] paths = e.getPaths();
      
      // A set, so a graph with several changed nodes is redrawn only once.
      Set changedGraphs = new HashSet();
      
      for(int i = 0; i < paths.length; ++i)
      {
        TreePath p = paths[i];
        Object last = p.getLastPathComponent();
        if(last instanceof Node)
        {
          Node node = (Node)last;
          Graph2D g2d = (Graph2D) node.getGraph();
          if(g2d != null)
          {
            if(e.isAddedPath(p))
            {
              // Selection is only written when it differs, so unchanged nodes cause no graph event
              // and no redraw.
              if(!g2d.isSelected(node))
              {
                g2d.setSelected(node, true);
                changedGraphs.add(g2d);
              }
              
            }
            else
            {
              if(g2d.isSelected(node))
              {
                g2d.setSelected(node, false);
                changedGraphs.add(g2d);
              }
            }
            
          }
          
          
        }
      }
      
      if(changedGraphs.size() > 0)
      {
        for(Iterator it = changedGraphs.iterator(); it.hasNext(); )
        {
          Graph2D g = (Graph2D) it.next();
          g.updateViews();
        }
      }
    }
  }
  
  private class GraphToTreeSelectionListener implements Graph2DSelectionListener,GraphListener
  {
    /**
     * Bracket depth and the paths waiting to be pushed into the tree while a bracket is open.
     */
    int batchDepth =0;
    Collection pendingSelect = new HashSet();
    Collection pendingDeselect = new HashSet();
    
    public void onGraph2DSelectionEvent(final Graph2DSelectionEvent ev)
    {
      if(ev.getSubject() instanceof Node)
      {
        Node subject = (Node) ev.getSubject();
        TreePath p = new TreePath(hierarchyManager.getFolderPath(subject)).pathByAddingChild(subject);
        if(ev.getGraph2D().isSelected(subject))
        {
          if(batchDepth > 0)
          {
            // Adding a path to one set removes it from the other, so the last change in a bracket
            // wins, e.g. select then deselect ends as deselect.
            pendingSelect.add(p);
            pendingDeselect.remove(p);
          }
          else
          {
            addSelectionPath(p);
          }
        }
        else
        {
          if(batchDepth > 0)
          {
            pendingDeselect.add(p);
            pendingSelect.remove(p);
          }
          else
          {
            removeSelectionPath(p);
          }
        }
      }
    }

    public void onGraphEvent(GraphEvent ev)
    {
      // PRE_EVENT: batch start, POST_EVENT: batch end
      if(ev.getType() == GraphEvent.PRE_EVENT)
        batchDepth++;
      else if(ev.getType() == GraphEvent.POST_EVENT)
      {
        batchDepth--;
        // Queued paths go into the tree with one call for selections and one for deselections,
        // then the sets are cleared.
        if(!pendingSelect.isEmpty())
        {
          addSelectionPaths((TreePath[])pendingSelect.toArray(new TreePath[pendingSelect.size()]));
          pendingSelect.clear();
        }
        if(!pendingDeselect.isEmpty())
        {
          removeSelectionPaths((TreePath[])pendingDeselect.toArray(new TreePath[pendingDeselect.size()]));
          pendingDeselect.clear();
        }
      }
      
    }
  }
}
