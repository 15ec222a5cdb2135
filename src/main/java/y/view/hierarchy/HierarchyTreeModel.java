/*
 * Presents the node nesting of a HierarchyManager as a Swing tree: the root graph is the tree
 * root, each node hangs under its graph's anchor folder node (or under the root graph for
 * top-level nodes), and only folder nodes act as inner nodes. The constructor walks every nesting
 * level once to fill childrenMap, then a HierarchyChangeHandler keeps childrenMap and parentMap
 * current on each hierarchy event and turns it into TreeModelEvents. Between BEGIN_BLOCK and
 * END_BLOCK events are queued as PendingEvents and, when the outermost block closes, either
 * replayed or folded into one structure change. Editing a tree cell sets the node's label text.
 */
package y.view.hierarchy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.view.Graph2D;

/**
 * Adapter from a {@link HierarchyManager HierarchyManager} to
 * a <code>javax.swing.tree.TreeModel</code>.
 */
public class HierarchyTreeModel implements TreeModel
{
  /**
   * Registered listeners, notified in registration order by index loops.
   */
  ArrayList treeModelListeners = new ArrayList();
  HierarchyManager hierarchyManager;

  /**
   * Child lists are filled with the existing nodes when this model is created, and then by
   * addChild on hierarchy events.
   */
  HashMap childrenMap = new HashMap();
  /**
   * Cache of each node's tree parent as computed by parentOf; removeChild drops the entry so a
   * node that later lands in another graph gets its parent recomputed.
   */
  HashMap parentMap = new HashMap();
  
  /**
   * Type codes that select which TreeModelListener method a PendingEvent calls.
   */
  private static final byte REMOVED_TYPE = 0;
  private static final byte INSERTED_TYPE = 1;
  private static final byte CHANGED_TYPE = 2;
  private static final byte STRUCTURE_TYPE = 3;
  /**
   * An event captured while a hierarchy block is open, kept with its type until the block ends.
   */
  private static final class PendingEvent
  {
    TreeModelEvent event; 
    byte type;
    
    PendingEvent(TreeModelEvent event, byte type)
    {
      this.event = event;
      this.type = type;
    }
    
    /**
     * Delivers the event to one listener; a type code outside the four constants throws
     * IllegalArgumentException.
     */
    void notifyListener(TreeModelListener l)
    {
      switch (type)
      {
        case REMOVED_TYPE:
          l.treeNodesRemoved(event);
          break;
        case INSERTED_TYPE:
          l.treeNodesInserted(event);
          break;
        case CHANGED_TYPE:
          l.treeNodesChanged(event);
          break;
        case STRUCTURE_TYPE:
          l.treeStructureChanged(event);
         break;
        default:
          throw new IllegalArgumentException(
              "Unknown event type " + type); 
      }
    }
    
    /**
     * Same dispatch as notifyListener, applied to every listener in the list in order.
     */
    void notifyListeners(ArrayList listeners)
    {
      switch (type)
      {
        case REMOVED_TYPE:
          for (int i = 0; i < listeners.size(); i++) 
          {
            ((TreeModelListener)listeners.get(i)).treeNodesRemoved(event);
          }
          break;
        case INSERTED_TYPE:
          for (int i = 0; i < listeners.size(); i++) 
          {
            ((TreeModelListener)listeners.get(i)).treeNodesInserted(event);
          }
          break;
        case CHANGED_TYPE:
          for (int i = 0; i < listeners.size(); i++) 
          {
            ((TreeModelListener)listeners.get(i)).treeNodesChanged(event);
          }
          break;
        case STRUCTURE_TYPE:
          for (int i = 0; i < listeners.size(); i++) 
          {
            ((TreeModelListener)listeners.get(i)).treeStructureChanged(event);
          }
         break;
        default:
          throw new IllegalArgumentException(
              "Unknown event type " + type); 
      }
    }
  }
  
  /** 
   * Creates a new tree model that listens to hierarchy changes on the given
   * hierarchy manager and adapts them to the tree model protocol.
   */
  public HierarchyTreeModel(HierarchyManager hierarchyManager)
  {
    // The nodes already in the hierarchy are listed first; later hierarchy events keep childrenMap
    // up to date.
    this.hierarchyManager = hierarchyManager;
    // Work list over all nesting levels: each node taken off is appended to its parent's child
    // list, and a folder's inner nodes are queued so deeper levels are reached too.
    NodeList pending = new NodeList(hierarchyManager.getRootGraph().nodes());
    while (!pending.isEmpty())
    {
      Node n = pending.popNode();
      addChild(n);
      if (hierarchyManager.isFolderNode(n))
        pending.addAll(hierarchyManager.getInnerGraph(n).nodes());
    }
    // Registered only after the fill, so later events start from a complete child map.
    hierarchyManager.addHierarchyListener(new HierarchyChangeHandler());
  }

  /**
   * Finds the tree parent lazily and caches it: a node in the root graph gets the root graph, any
   * other node gets the anchor node of its graph, e.g. a node inside folder F's inner graph gets
   * F.
   */
  private Object parentOf(Object node)
  {
    Object parent = parentMap.get(node);
    if (parent == null)
    {
      Node n = (Node)node;
      if (n.getGraph() == getRoot()) 
      {
        parent = n.getGraph();
      } 
      else
      {
        parent = hierarchyManager.getAnchorNode(n.getGraph());
      }
      parentMap.put(n,parent);
    }
    return parent;
  }

  public void addTreeModelListener(TreeModelListener l) 
  {
    treeModelListeners.add(l);
  }

  /**
   * childrenOf creates an empty list for an unknown parent, so a non-folder node reports zero
   * children.
   */
  public Object getChild(Object parent, int index) 
  {
    return childrenOf(parent).get(index);
  }
  
  public int getChildCount(Object parent)
  {
    return childrenOf(parent).size();
  }

  /**
   * ArrayList.indexOf returns -1 when the child is not listed under this parent.
   */
  public int getIndexOfChild(Object parent, Object child)
  {
    return childrenOf(parent).indexOf(child);
  }

  public Object getRoot()
  {
    return hierarchyManager.getRootGraph();
  }

  /**
   * The root graph is not a Node, so it always counts as a non-leaf.
   */
  public boolean isLeaf(Object node)
  {
    if (node instanceof Node)
    {
      Node n = (Node)node;
      return !hierarchyManager.isFolderNode(n);
    }
    return false;
  }

  public void removeTreeModelListener(TreeModelListener l)
  {
    treeModelListeners.remove(l);
  }

  /**
   * Sets the label of the edited node, then redraws its own graph and each enclosing graph by
   * climbing anchor nodes until none is left; paths ending in something other than a Node, or
   * nodes in a non-Graph2D graph, are ignored.
   */
  public void valueForPathChanged(TreePath path, Object newValue)
  {
    Object lastComponent = path.getLastPathComponent();
    if (lastComponent instanceof Node)
    {
      Node n = (Node)lastComponent;
      Graph g = n.getGraph();
      if (g instanceof Graph2D)
      {
        Graph2D g2d = (Graph2D)n.getGraph();
        g2d.setLabelText(n, newValue.toString());
        g2d.updateViews();
        // When the graph has no hierarchy manager only its own views were refreshed above.
        HierarchyManager hm = HierarchyManager.getInstance(g2d);
        if (hm != null)
        {
          Node anchor = hm.getAnchorNode(g2d);
          while (anchor != null)
          {
            g2d = (Graph2D)anchor.getGraph();
            g2d.updateViews();
            anchor = hm.getAnchorNode(anchor.getGraph());
          }
        }
      }
    }
  }

  /**
   * Position in the parent's cached child list, or -1 if the node is not listed there.
   */
  private int indexInParent(Object node)
  {
    Object parent = parentOf(node);
    return childrenOf(parent).indexOf(node);
  }
  
  private void addChild(Object node)
  {
    Object parent = parentOf(node);
    childrenOf(parent).add(node);
  }
  
  /**
   * Drops the cached parent as well, so a later addChild for the same node recomputes it from the
   * node's current graph.
   */
  private void removeChild(Object node)
  {
    Object parent = parentOf(node);
    childrenOf(parent).remove(node);
    parentMap.remove(node);
  }

  /**
   * Creates and stores an empty list on first access, so callers never get null.
   */
  private ArrayList childrenOf(Object node)
  {
    ArrayList children = (ArrayList)childrenMap.get(node);
    if (children == null)
    {
      children = new ArrayList();
      childrenMap.put(node, children);
    }
    return children;
  }

  private class HierarchyChangeHandler implements HierarchyListener
  {
    /**
     * Number of BEGIN_BLOCKs not yet closed; while it is above zero every event is queued instead
     * of fired.
     */
    private int nestingDepth;
    private List pendingEvents = new ArrayList();

    private int pendingCount = 0;
    
    public void hierarchyChange(HierarchyEvent event)
    {
      switch (event.getType())
      {
        // node inserted
        case HierarchyEvent.NODE_ADDED:
          {
            TreeModelEvent tme;
            Node node = (Node)event.getData();
            Object[] elementsPath
              = hierarchyManager.getFolderPath(node);
            int[] index = new int[1];
            Object[] element = new Object[1];
            // The node is appended first, so the index reported is its new last position in the
            // parent's list.
            addChild(node);
            index[0] = indexInParent(node);
            element[0] = node;
            tme = new TreeModelEvent(this, elementsPath, index, element);
            if (nestingDepth == 0) 
              fireNodesInserted(tme);
            else 
              pendingEvents.add(new PendingEvent(tme,INSERTED_TYPE));
          }
          break;
        // node removed
        case HierarchyEvent.NODE_REMOVED:
          {
            TreeModelEvent tme;
            Node node = (Node)event.getData();
            Object[] elementsPath
              = hierarchyManager.getFolderPath(node);
            int[] index = new int[1];
            Object[] element = new Object[1];
            // Index is read before removeChild, because afterwards the node is no longer listed
            // and indexOf would give -1.
            index[0] = indexInParent(node);
            element[0] = node;
            removeChild(node);
            tme = new TreeModelEvent(this, elementsPath, index, element);
            if (nestingDepth == 0) 
              fireNodesRemoved(tme);
            else 
              pendingEvents.add(new PendingEvent(tme,REMOVED_TYPE));
          }
          break;
        // node changed
        case HierarchyEvent.NODE_CHANGED:
          {
            TreeModelEvent tme;
            Node node = (Node)event.getData();
            Object[] elementsPath
              = hierarchyManager.getFolderPath(node);
            int[] index = new int[1];
            Object[] element = new Object[1];
            // A change leaves both maps untouched and only reports the node's current position.
            index[0] = indexInParent(node);
            element[0] = node;
            tme = new TreeModelEvent(this, elementsPath, index, element);
            if (nestingDepth == 0) 
              fireNodesChanged(tme);
            else 
              pendingEvents.add(new PendingEvent(tme,CHANGED_TYPE));
          }
          break;
        // nodes moved to another graph
        case HierarchyEvent.NODES_MOVED:
          {
            TreeModelEvent tme;
            // Moved nodes are first reported as removed under the event graph's folder path, then
            // re-added and reported as inserted under their new parent.
            NodeList delta = (NodeList)event.getData();
            Object[] elementsPath
              = hierarchyManager.getFolderPath(event.getGraph());
            int[] index = new int[1];
            Object[] element = new Object[1];
            NodeCursor nc = delta.nodes();
            while (nc.ok())
            {
              Node node = nc.node();
              index[0] = indexInParent(node);
              element[0] = node;
              // Clearing the cached parent here lets addChild in the second loop compute the new
              // parent.
              removeChild(node);
              tme = new TreeModelEvent(this, elementsPath, index, element);
              if (nestingDepth == 0) 
                fireNodesRemoved(tme);
              else 
                pendingEvents.add(new PendingEvent(tme,REMOVED_TYPE));
              nc.next();
            }
            elementsPath
              = hierarchyManager.getFolderPath(delta.firstNode());
            nc = delta.nodes();
            while (nc.ok())
            {
              Node node = nc.node();
              addChild(node);
              index[0] = indexInParent(node);
              element[0] = node;
              tme = new TreeModelEvent(this, elementsPath, index, element);
              if (nestingDepth == 0) 
                fireNodesInserted(tme);
              else 
                pendingEvents.add(new PendingEvent(tme,INSERTED_TYPE));
              // A moved folder also has its inner nodes reported as inserted so listeners learn
              // the subtree under its new place.
              if (hierarchyManager.isFolderNode(node))
              {
                expandFolder(node);
              }
              nc.next();
            }
          }
          break;   
        // batch start
        case HierarchyEvent.BEGIN_BLOCK:
          ++nestingDepth;
          break;
        // batch end
        case HierarchyEvent.END_BLOCK:
          --nestingDepth;
          if (nestingDepth == 0)
          {
            // When the outermost block closes: zero or one queued event is replayed as-is; 2 to
            // 500 are folded into one treeStructureChanged at the nearest common ancestor of their
            // graphs; more than 500 become one structure change at the root. Example: events whose
            // paths end in nodes of graphs G1 and G2 yield one event at
            // getFolderPath(getNearestCommonAncestor(G1, G2)).
            if (pendingEvents.size() <= 1)
            {
              for (int i = 0, s = pendingEvents.size(); i < s; ++i)
                ((PendingEvent)pendingEvents.get(i)).notifyListeners(treeModelListeners);
              
            }
            else if (pendingEvents.size() <= 500) 
            {
              Graph commonPathGraph = null;
              
              for (int i = 0, s = pendingEvents.size(); i < s; ++i)
              {
                final PendingEvent event2 = (PendingEvent) pendingEvents.get(i);
                
                TreeModelEvent tmevent = event2.event;
                // The tree path ends at the parent of the changed node, so the graph taken is the
                // one that holds that anchor. Paths ending at the root graph take the root graph itself.
                Object node = tmevent.getTreePath().getLastPathComponent();
                // Path ends that are neither a Node nor a Graph add nothing to the common
                // ancestor.
                if (node instanceof Node || node instanceof Graph)
                {
                  Graph graph = node instanceof Node ? ((Node)node).getGraph() : (Graph)node;
                  if (commonPathGraph == null)
                    commonPathGraph = graph;
                  else
                  {
                    if (graph != null)
                    {
                      commonPathGraph = hierarchyManager.getNearestCommonAncestor(commonPathGraph, graph);
                    }
                  }
                }
              }
              if (commonPathGraph != null)
              {
                Object[] path = hierarchyManager.getFolderPath(commonPathGraph);
                fireStructureChanged(new TreeModelEvent(this,new TreePath(path)));
              }
              else
              {
                // No graph could be taken from the queued paths, so the whole tree is declared
                // changed.
                fireStructureChanged(new TreeModelEvent(this, new Object[]{getRoot()}));
              }
            }
            else
            {
              fireStructureChanged(new TreeModelEvent(this, new Object[]{getRoot()}));
            }
            // Cleared only when the outermost block closes, so queued events of nested blocks are
            // kept together.
            pendingEvents.clear();
          }
          break;
      }
    }
    /**
     * Reports every node of the folder's inner graph as inserted at its current position in the
     * child list, descending depth first into nested folders; it reads childrenMap but does not
     * add to it.
     */
    private void expandFolder(Node node)
    {
      Graph subgraph = hierarchyManager.getInnerGraph(node);
      Object[] elementsPath
        = hierarchyManager.getFolderPath(subgraph);
      int[] index = new int[1];
      Object[] element = new Object[1];
      NodeCursor nc = subgraph.nodes();
      while (nc.ok())
      {
        Node child = nc.node();
        index[0] = indexInParent(child);
        element[0] = child;
        TreeModelEvent tme 
          = new TreeModelEvent(this, elementsPath, index, element);
        if (nestingDepth == 0) 
          fireNodesInserted(tme);
        else 
          pendingEvents.add(new PendingEvent(tme,INSERTED_TYPE));
        if (hierarchyManager.isFolderNode(child))
        {
          expandFolder(child);
        }
        nc.next();
      }
    }

    /**
     * Each fire method calls all listeners immediately, in list order.
     */
    private void fireNodesInserted(TreeModelEvent event)
    {
      for (int i = 0; i < treeModelListeners.size(); i++) 
      {
        ((TreeModelListener)treeModelListeners.get(i)).
        treeNodesInserted(event);
      }
    }
    private void fireNodesChanged(TreeModelEvent event)
    {
      for (int i = 0; i < treeModelListeners.size(); i++) 
      {
        ((TreeModelListener)treeModelListeners.get(i)).
        treeNodesChanged(event);
      }
    }
    private void fireStructureChanged(TreeModelEvent event)
    {
      for (int i = 0; i < treeModelListeners.size(); i++) 
      {
        ((TreeModelListener)treeModelListeners.get(i)).
        treeStructureChanged(event);
      }
    }

    private void fireNodesRemoved(TreeModelEvent event)
    {
      for (int i = 0; i < treeModelListeners.size(); i++)
      {
        ((TreeModelListener) treeModelListeners.get(i)).
            treeNodesRemoved(event);
      }
    }
  }
}
