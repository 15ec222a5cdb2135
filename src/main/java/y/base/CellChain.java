/*
 * Keeps a doubly linked chain of ChainItem objects whose prev and next links live in the items
 * themselves, so the chain never copies or wraps them. Each item has only one pair of links, so
 * linking it into another chain overwrites its place in this one. head, tail and size change only
 * through addLast, insertItem, removeItem and clear. CellCursor follows the live links, so edits
 * made while a cursor is open show up in its later steps.
 */
package y.base;

/**
 * CellChain maintains the list of &quot;linked&quot;
 * default map cells for {@link Node} and {@link Edge}.
 */
class CellChain {
  
  private ChainItem head;
  private ChainItem tail;
  /**
   * Kept by the mutators rather than counted from the links, so removeItem must only be given an
   * item that is currently in this chain.
   */
  private int size;

  public int getSize() {
    return size;
  }

  boolean isEmpty() {
    return size == 0;
  }

  ChainItem getHead() {
    return head;
  }

  ChainItem getTail() {
    return tail;
  }

  ChainItem nextItem(ChainItem item) {
    return item.getNext();
  }
  
  ChainItem prevItem(ChainItem item) {
    return item.getPrev();
  }
  
  public void addLast(ChainItem item) {
    // insert at end
    size++;
    
    // Clearing next matters when an item that was removed earlier is added again, because
    // removeItem leaves its old links in place.
    item.setPrev(tail);
    item.setNext(null);
    
    if (tail != null) {
      tail.setNext(item);
      tail = item;
    } else {
      head = tail = item;
    }
  }
  
  // placement Graph.BEFORE inserts before 'anchor', any other value after it
  void insertItem(ChainItem item, ChainItem anchor, int placement) {
    // A null anchor appends whatever the placement is, which also covers inserting into an empty
    // chain.
    if (anchor == null) {
      addLast(item);
    } else {
      if( placement == Graph.BEFORE) {
        // insert 'item' before 'anchor'
        ChainItem prev = anchor.getPrev();
        if( prev != null ) {
          prev.setNext(item);
        } else {
          // 'anchor' was the head
          this.head = item;
        } 
        
        item.setPrev(prev);
        item.setNext(anchor);
        
        anchor.setPrev(item);
      } else {
        // insert 'item' after 'anchor'
        ChainItem next = anchor.getNext();
        if( next != null ) {
          next.setPrev(item);
        } else {
          // 'anchor' was the tail
          this.tail = item;
        } 
        
        item.setNext(next);
        item.setPrev(anchor);
        
        anchor.setNext(item);
      }      
      // Counted only here because the null-anchor branch is already counted inside addLast.
      size++;
    }
  }
  
  /**
   * A null neighbour means the item was the tail or the head, so that end moves instead; removing
   * the only item sets both to null.
   */
  void removeItem(ChainItem item) {
    ChainItem nextItem = item.getNext();
    ChainItem prevItem = item.getPrev();
    size--;
    
    if (nextItem != null) {
      nextItem.setPrev(prevItem);
    } else {
      tail = prevItem;
    }
    if (prevItem != null) {
      prevItem.setNext(nextItem);
    } else {
      head = nextItem;
    }
  }

  ChainItem getFirst() {
    return head;
  }

  ChainItem getLast() {
    return tail;
  }

  boolean contains(ChainItem item) {
    return (indexOf(item) > -1);
  }
  
  /**
   * Matches by identity in a linear walk from head; contains relies on this returning -1.
   */
  int indexOf(ChainItem item) {
    int index = 0;
    for(ChainItem i = head; i != null; i = i.getNext(), index++) {
      if(i == item) {
        return index;
      }      
    }
    return -1;
  }
  
  /**
   * The index must be below size; index equal to size walks off the tail and returns null.
   */
  ChainItem itemAt(int index) {
    ChainItem curr = head;
    int i = 0;
    while(i < index) {
      i++;
      curr = curr.getNext();
    }
    return curr;
  }
  
  void clear() {
    head = null;
    tail = null;
    size = 0;
  }
  
  YCursor2 cursor() {
    return new CellCursor();
  }
  
  /**
   * node() and edge() only cast the current item, so the caller must know which kind the chain
   * holds.
   */
  class CellCursor implements YCursor2 {

    private ChainItem item;
    CellCursor() {
      item = head;
    }
    
    /* (non-Javadoc)
     * @see y.base.YCursor2#ok()
     */
    public boolean ok() {
      return item != null;
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#next()
     */
    public void next() {
      item = item.getNext();
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#prev()
     */
    public void prev() {
      item = item.getPrev();
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#toLast()
     */
    public void toLast() {
      item = tail;
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#toFirst()
     */
    public void toFirst() {
      item = head;
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#size()
     */
    public int size() {
      return CellChain.this.size;
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#current()
     */
    public Object current() {
      return item;
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#node()
     */
    public Node node() {
      return (Node)item;
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#edge()
     */
    public Edge edge() {
      return (Edge)item;
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#cyclicNext()
     */
    public void cyclicNext() {
      // Stepping past the tail leaves item null, which wraps to head.
      next();
      if(!ok()) {
        toFirst();
      }
    }

    /* (non-Javadoc)
     * @see y.base.YCursor2#cyclicPrev()
     */
    public void cyclicPrev() {
      prev();
      if(!ok()) {
        toLast();
      }
    }
    
  }
  
}
