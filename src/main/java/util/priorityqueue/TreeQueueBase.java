package util.priorityqueue;

import java.util.Comparator;

import y.base.YCursor;
import y.base.YList;

/**
 * A binary search tree. The implementation remembers the parent field
 * for nodes and thus causes some extra maintenance overhead.
 */
abstract class TreeQueueBase
{
  /**
   * A comparator result of 0 means the same element, both for lookup and for replacement on
   * insert.
   */
  private Comparator comparator;
  protected AvlNode root;
  protected int size;

  public TreeQueueBase(Comparator comp)
  {
    this.comparator = comp;
  }

  public AvlNode getRoot()
  {
    return root;
  }

  /**
   * Clears the queue.
   */
  public void clear()
  {
    root = null;
    size = 0;
  }

  /**
   * Returns if this queue contains any objects.
   */
  public boolean isEmpty()
  {
    // Emptiness is read from root, not from size.
    return root == null;
  }

  /**
   * Returns the head element of this queue without removing it yet.
   */
  public Object peek()
  {
    if (!isEmpty())
    {
      AvlNode n = minNode(root);
      return n.key;
    }
    return null;
  }

  /**
   * Returns the head element of this queue and removes it
   * from the queue. If the queue is empty <b>null</b> is returned.
   */
  public Object poll()
  {
    if (!isEmpty())
    {
      // The minimum is removed by key, which means a second search by the comparator.
      Object ret = minNode(root).key;
      remove(ret);
      return ret;
    }
    return null;
  }

  /**
   * Returns if the given object is contained in this queue.
   */
  public boolean contains(Object objectToFind)
  {
    if (findNode(objectToFind) != null) return true;
    else return false;
  }

  /**
   * Returns the size of this queue.
   */
  public int getSize()
  {
    return size;
  }

  /**
   * Inserts an object into this queue.
   *
   * @param p parameter is the object to be inserted.
   */
  public abstract void insert(Object p);

  /**
   * Removes the given object from this queue if exists, if not it's just ignored.
   *
   * @param objectToRemove object to be removed.
   */
  public abstract void remove(Object objectToRemove);

  /**
   * Uses the comparator to compare the specified objects.
   *
   * @param o1 parameter represents the first object.
   * @param o2 parameter is the second object.
   *
   * @return <ul>
   * <li>negative integer if o1 is less than o2</li>
   * <li>zero if o1 = o2</li>
   * <li>positive integer if o1 is greater than o2</li>
   * </ul>
   */
  protected int compareKeys(Object o1, Object o2)
  {
    return comparator.compare(o1, o2);
  }

  /**
   * Returns the node containing the specified key or null if not found.
   */
  protected AvlNode findNode(Object key)
  {
    AvlNode n = root;
    while (n != null)
    {
      if (compareKeys(key, n.key) < 0)
      {
        n = n.left;
      }
      else if (compareKeys(key, n.key) <= 0)
      {
        return n;
      }
      else
      {
        n = n.right;
      }
    }
    // n is null here, because the loop only ends by running off the tree.
    return n;
  }

  /**
   * Only keys move between the nodes; links, parents and balances stay with the node objects.
   */
  protected static void swapValues(AvlNode n1, AvlNode n2)
  {
    Object tmp = n1.key;
    n1.key = n2.key;
    n2.key = tmp;
  }

  /**
   * n must be non-null.
   */
  protected AvlNode minNode(AvlNode n)
  {
    while (n.left != null) n = n.left;
    return n;
  }

  /**
   * Returns the in-order successor, or null for the largest key.
   */
  protected AvlNode successor(AvlNode n)
  {
    if (n.right != null) return minNode(n.right);
    AvlNode p = n.parent;
    while (p != null && n == p.right)
    {
      n = p;
      p = p.parent;
    }
    return p;
  }

  /**
   * The cursor walks a freshly built list, so later queue changes do not show in it.
   */
  public YCursor cursor()
  {
    return toList().cursor();
  }

  public YList toList()
  {
    YList list = new YList();
    if (getRoot() != null)
    {
      addInOrder(getRoot(), list);
    }
    return list;
  }

  /**
   * In-order traversal yields the keys in ascending comparator order.
   */
  private void addInOrder(AvlNode n, YList list)
  {
    if (n.getLeft() != null) addInOrder(n.getLeft(), list);
    list.add(n.key);
    if (n.getRight() != null) addInOrder(n.getRight(), list);
  }
}
