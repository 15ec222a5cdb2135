package y.base;

/**
 * Instances of this class can be maintained in a {@link CellChain}.
 * This is a super class of {@link Node} and {@link Edge}.
 */
class ChainItem {
  ChainItem next;
  ChainItem prev;

  // contains the maps data
  Object[] data;

  protected ChainItem() {
  }

  ChainItem(int mapCount) {
    allocateData(mapCount);
  }

  /**
   * Replaces the array and drops stored values. Slot i belongs to the map whose index is i.
   */
  void allocateData(int mapCount) {
    data = new Object[mapCount];
  }

  ChainItem getNext() {
    return next;
  }

  ChainItem getPrev() {
    return prev;
  }

  void setNext(ChainItem item) {
    next = item;
  }

  void setPrev(ChainItem item) {
    prev = item;
  }
}
