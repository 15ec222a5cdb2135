package y.base;

import java.util.Stack;
import java.util.Vector;

class MapManager
{
	  int capacity;
	  int growth;
	  Stack freeIndices;
	  Vector maps;
	  
	  private MapManager() {}
	  
	  MapManager(int initialCapacity) {
		// Default growth is 3 slots per widening.
		this(initialCapacity,3);
	  }
	  
	  MapManager(int initialCapacity, int growth) {
		this.capacity = initialCapacity;
		this.growth = growth;
	    freeIndices = new Stack();
	    // Pushed in descending order, so index 0 is on top and handed out first.
	    for(int i = capacity - 1; i >= 0; --i) {
	      freeIndices.push(new Integer(i));
	    }
	    maps = new Vector();
	  }	  

  private int allocateIndex(CellChain list) {
    int index;
    // With no free index, every item in list is widened by growth slots. Example: capacity 5,
    // growth 3 returns index 5, pushes 7 and 6, and leaves capacity at 8.
    if (freeIndices.empty()) {
      // grow nodes and edges ...
      growItems(list, capacity, capacity+growth);
      for(int i = capacity + growth - 1; i > capacity; --i) 
      {
        freeIndices.push(new Integer(i));
      }
      index = capacity; // the first newly created object
      // update capacity
      capacity += growth;
    } else {
      index = ((Integer)freeIndices.pop()).intValue();
    }
    return index;
  }

  NodeMap createNodeMap(CellChain listNodes, String name) {
    // allocate a new map index
    int index = allocateIndex(listNodes);

    // create new map implementation
    NodeMapImpl instance = new NodeMapImpl(index, name, this);

    // store it
    maps.addElement(instance);

    // clear all map data to help the user, since
    // the user perhaps uses a lazy implementation
    // of NodeMap and assumes to get 'null' values
    // on calling the 'get' method on map instances
    // that have been recently disposed
    clearIndex(listNodes, index);
    return instance;
  }

  EdgeMap createEdgeMap(CellChain listEdges, String name) {
    // allocate a new map index
    int index = allocateIndex(listEdges);

    // create new map implementation
    EdgeMapImpl instance = new EdgeMapImpl(index, name, this);

    // store it
    maps.addElement(instance);

    // clear all map data to help the user, since
    // the user perhaps uses a lazy implementation
    // of EdgeMap and assumes to get 'null' values
    // on calling the 'get' method on map instances
    // that have been recently disposed
    clearIndex(listEdges, index);
    return instance;
  }

  void growItems(CellChain list, int oldCapacity, int newCapacity) {
    // grow the data array of every item ...
    for (ChainItem item = list.getHead(); item != null; item = list.nextItem(item)) {
      // Each item's array must already hold at least oldCapacity slots.
      Object[] tmp = new Object[newCapacity];
      // copy the data
      System.arraycopy(item.data, 0, tmp, 0, oldCapacity);
      // store the bigger data array
      item.data = tmp;
    }
  }

  void growItem(ChainItem item, int oldCapacity, int newCapacity) {
    Object[] tmp = new Object[newCapacity];
    // copy the data
    System.arraycopy(item.data, 0, tmp, 0, oldCapacity);
    // store the bigger data array
    item.data = tmp;
  }

  void clearIndex(CellChain list, int index) {
    // clear the data (dirty solution) ...
    for (ChainItem item = list.getHead(); item != null; item = list.nextItem(item)) {
      item.data[index] = null;
    }
  }

  void disposeNodeMap(NodeMap map, CellChain listNodes) {
    if (map instanceof NodeMapImpl) {
      NodeMapImpl instance = (NodeMapImpl) map;
      if (!instance.isDisposed()) {
        instance.dispose();
        int index = instance.index;
        // ensure that the index does not already exist
        // in free list, because this may cause major
        // complications ...
        if (!freeIndices.contains(new Integer(index))) {
          // Clearing before the index goes back on the stack means the next map given this index
          // starts with null slots.
          clearIndex(listNodes, index);
          freeIndices.push(new Integer(index));
          maps.removeElement(map);
        }
      } else {
        throw new RuntimeException("Map has been already disposed !");
      }
    }

    // maintain "disposed" state of NodeMapImpl
    ((NodeMapImpl) map).dispose();
  }

  void disposeEdgeMap(EdgeMap map, CellChain listEdges) {
    if (map instanceof EdgeMapImpl) {
      EdgeMapImpl instance = (EdgeMapImpl) map;
      if (!instance.isDisposed()) {
        instance.dispose();
        int index = instance.index;
        // ensure that the index does not already exist
        // in free list, because this may cause major
        // complications ...
        if (!freeIndices.contains(new Integer(index))) {
          clearIndex(listEdges, index);
          freeIndices.push(new Integer(index));
          maps.removeElement(map);
        }
      } else {
        throw new RuntimeException("Map has been already disposed !");
      }
    }
  }

  NodeMap[] getNodeMaps() {
    NodeMap[] ret = new NodeMap[maps.size()];
    for (int i = 0; i < maps.size(); i++) {
      // Every entry is cast to NodeMapImpl, so a manager used here may hold only node maps;
      // getEdgeMaps likewise needs only edge maps.
      ret[i] = (NodeMapImpl) maps.elementAt(i);
    }
    return ret;
  }

  EdgeMap[] getEdgeMaps() {
    EdgeMap[] ret = new EdgeMap[maps.size()];
    for (int i = 0; i < maps.size(); i++) {
      ret[i] = (EdgeMapImpl) maps.elementAt(i);
    }
    return ret;
  }

  void copyNodeData(Node v, Node n)
  {
    for(int i = 0; i < maps.size(); ++i)
    {
      NodeMapImpl map = (NodeMapImpl)maps.elementAt(i);
      int index = map.index;
      // Plain array access without growing, so both items need arrays longer than every registered
      // map index.
      n.data[index] = v.data[index];
    }
  }
  
  void copyEdgeData(Edge v, Edge n)
  {
    for(int i = 0; i < maps.size(); ++i)
    {
      EdgeMapImpl map = (EdgeMapImpl)maps.elementAt(i);
      int index = map.index;
      n.data[index] = v.data[index];
    }
  }

  MapManager copy()
  {
    MapManager ret = new MapManager();
    ret.capacity = capacity;
    ret.growth = growth;
    // Vector.clone is shallow. The copy shares the map instances, whose owner is still this
    // manager.
    ret.maps = (Vector)maps.clone();
    ret.freeIndices = (Stack)freeIndices.clone();
    return ret;
  }
}
