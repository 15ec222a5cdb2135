/*
 * Keeps keys in an AVL-balanced binary search tree ordered by the comparator, so the smallest key,
 * which peek and poll in the base class read, is the leftmost node. insert and remove go down from
 * the root and change one node. They then walk upward through rebalanceInsert or rebalanceRemove,
 * which update each ancestor's balance (right height minus left height, kept within -1..1) and
 * rotate where it would reach plus or minus 2. The rotation helpers leave the top node object of
 * the subtree in place and swap keys instead, so a caller's node reference still marks the subtree
 * root after a rotation. verify and the check and print methods are diagnostics that print and end
 * the process when the tree is broken.
 */
package util.priorityqueue;

import java.util.Comparator;

/**
 * A priority queue that is intended to be used as a
 * modifiable min heap. It is implemented with an AVL tree.
 */
class AvlPriorityQueue extends TreeQueueBase
{
  public AvlPriorityQueue(Comparator comp)
  {
    super(comp);
  }

  /*
   * check balancing condition and also comparator order of all nodes
   */
  void verify()
  {
    // An empty tree has no root, and checkBalance would dereference it.
    if (isEmpty()) return;
    checkBalance(root);
    checkOrder(root);
  }

  void checkContains(AvlNode root)
  {
    if (root == null) return;
    if (!contains(root.key))
    {
      try
      {
        throw new Exception("contain trouble" + root.key);
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
        // Ends the process with status 0 after printing the trace that names the missing key.
        System.exit(0);
      }
    }
    else
    {
      checkContains(root.left);
      checkContains(root.right);
    }
  }

  void checkOrder(AvlNode root)
  {
    if (root == null) return;
    // Each node is compared only with its direct children, and the order is strict. A child equal
    // to its parent fails, but a key deeper in the wrong subtree is not caught here.
    if ((root.left != null && compareKeys(root.left.key, root.key) >= 0) || (root.right != null && compareKeys(root.right.key, root.key) <= 0))
    {
      try
      {
        throw new Exception("value trouble");
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
        System.exit(0);
      }
    }
    else
    {
      checkOrder(root.left);
      checkOrder(root.right);
    }
  }

  /**
   * Prints each ancestor up to the root and the side it was reached from; checkBalance uses it
   * when a check fails.
   */
  void printParents(AvlNode root)
  {
    if (root.parent == null) return;
    else if (root.parent.left == root) System.out.println("left up " + root.parent);
    else System.out.println("right up " + root.parent);
    printParents(root.parent);
  }

  void printTree(AvlNode a, String indent)
  {
    if (a != null)
    {
      // Prints in preorder with one more space of indent per depth. Non-root nodes are tagged by
      // which link of their parent points at them.
      if (a != root)
        System.out.println(indent + ((a.parent.left == a) ? "[l] " : "[r] ") + a);
      else System.out.println(indent + a);
      printTree(a.left, indent + " ");
      printTree(a.right, indent + " ");
    }
  }

  /**
   * return the actual height; prints diagnostics and exits if some node has an
   * inconsistent balance
   */
  int checkBalance(AvlNode root)
  {
    try
    {
      int leftHeight = 0;
      int rightHeight = 0;
      // Heights count nodes, so a leaf returns 1, and balance must equal right height minus left
      // height.
      if (root.left == null && root.right == null)
      {
        //leaves are balanced
        if (root.balance != 0) throw new Exception("balance trouble");
        return 1;
      }
      else if (root.right != null)
      {
        if (root.left != null)
        {
          leftHeight = checkBalance(root.left);
          rightHeight = checkBalance(root.right);
        }
        else
        { //no left subtree
          rightHeight = checkBalance(root.right);
          // With only a right child, that child must be a leaf (height 1) and the balance exactly
          // 1. A taller lone child would mean an imbalance of 2 or more.
          if (rightHeight > 1 || root.balance != 1)
            throw new Exception("balance trouble");
          return rightHeight + 1;
        }
        //both left and right subtrees
        if (rightHeight - leftHeight != root.balance)
          throw new Exception("balance trouble " + leftHeight + " " + rightHeight);
        return Math.max(leftHeight, rightHeight) + 1;
      }
      else
      { // no right subtree
        leftHeight = checkBalance(root.left);
        if (leftHeight > 1 || root.balance != -1)
          throw new Exception("balance trouble");
        return leftHeight + 1;
      }
    }
    catch (Exception e)
    {
      printParents(root);
      e.printStackTrace(System.err);
      printTree(this.root, "");
      System.exit(0);
      // Java requires a return here even though System.exit does not come back.
      return 1;
    }
  }

  public void insert(Object key)
  {
    AvlNode parent = null;
    AvlNode node = root;
    if (root != null)
    {
      while (node != null)
      {
        parent = node;
        // Once the less-than test has failed, the second test matches only a compare result of 0.
        // The stored key is then replaced and size is not changed.
        if (compareKeys(key, node.key) < 0)
        { //go left
          node = node.left;
        }
        else if (compareKeys(key, node.key) <= 0)
        { //found
          node.key = key;
          return;
        }
        else
        { //go right
          node = node.right;
        }
      }
      //create a new node
      AvlNode c = new AvlNode(key);
      //add to the parent
      if (compareKeys(key, parent.key) < 0)
      { // add to left subtree
        parent.setLeft(c);
        // The parent had no child on this side, so its balance was 0 or 1. At 1, the new left leaf
        // evens it and its height stays the same, so no rebalancing runs.
        if (parent.balance == 1)
        { //balanced due to insert
          parent.balance = 0;
        }
        else
        { //there can be an imbalance
          parent.balance = -1;
          // Going from 0 to -1 means the parent's height grew by one, which may unbalance an
          // ancestor.
          rebalanceInsert(parent);
        }
      }
      else
      { // add to right subtree
        parent.setRight(c);
        if (parent.balance == -1)
        { //balanced due to insert
          parent.balance = 0;
        }
        else
        { //there can be an imbalance
          parent.balance = 1;
          rebalanceInsert(parent);
        }
      }
    }
    else
    { //insert root
      root = new AvlNode(key);
    }
    size++;
  }

  /**
   * z's subtree has just grown by one level, so z.balance is -1 or 1 here, never 0. Example:
   * parent -1 and its left child z at -1 is the left-left case, fixed by one right rotation that
   * leaves both nodes at 0.
   */
  void rebalanceInsert(AvlNode z)
  {
    if (z.parent == null) return;
    AvlNode parent = z.parent;
    if (parent.left == z)
    {
      switch (parent.balance)
      {
        // The parent was already left heavy and would reach -2. The rotation brings the subtree
        // back to its height before the insert, so no recursion follows.
        case -1:
          switch (z.balance)
          {
            case -1:
              rotateRight(parent);
              parent.balance = 0;
              parent.right.balance = 0;
              break;
            case 1:
              // The grandchild's balance must be read before the rotation moves nodes, because it
              // decides which new child gets a nonzero balance.
              byte balance = parent.left.right.balance;
              rotateLeftRight(parent);
              parent.balance = 0;
              switch (balance)
              {
                // The grandchild was left heavy. Its taller left part ends under z (parent.left,
                // balance 0) and its shorter right part under the moved node (parent.right,
                // balance 1).
                case -1:
                  parent.left.balance = 0;
                  parent.right.balance = 1;
                  break;
                case 0:
                  parent.left.balance = 0;
                  parent.right.balance = 0;
                  break;
                case 1:
                  parent.left.balance = -1;
                  parent.right.balance = 0;
                  break;
              }
              break;
          }
          break;
        // The parent grew as well, so the check goes on one level up.
        case 0:
          parent.balance = -1;
          rebalanceInsert(parent);
          break;
        case 1:
          parent.balance = 0;
          break;
      }
    }
    else if (parent.right == z)
    {
      switch (parent.balance)
      {
        case -1:
          parent.balance = 0;
          break;
        case 0:
          parent.balance = 1;
          rebalanceInsert(parent);
          break;
        case 1:
          switch (z.balance)
          {
            case -1:
              byte balance = parent.right.left.balance;
              rotateRightLeft(parent);
              parent.balance = 0;
              switch (balance)
              {
                case -1:
                  parent.right.balance = 1;
                  parent.left.balance = 0;
                  break;
                case 0:
                  parent.right.balance = 0;
                  parent.left.balance = 0;
                  break;
                case 1:
                  parent.right.balance = 0;
                  parent.left.balance = -1;
                  break;
              }
              break;
            case 1:
              rotateLeft(parent);
              parent.balance = 0;
              parent.left.balance = 0;
              break;
          }
          break;
      }
    }
  }

  public void remove(Object key)
  {
    AvlNode node = findNode(key);
    if (node != null)
    {
      removeNode(node);
      // Size drops only when a node was found, so removing a key that is not stored changes
      // nothing.
      size--;
    }
  }

  void removeNode(AvlNode node)
  {
    AvlNode parent = node.parent;
    if (node.left == null && node.right == null)
    { //leaf node
      if (parent == null)
      {
        root = null;
      }
      else
      {
        //bottom of rebalance
        rebalanceRemove(node);
        // rebalanceRemove runs while the leaf is still linked, because it tells the side by
        // testing p.left == c. The link is cut afterwards.
        if (node.parent.left == node)
          node.parent.left = null;
        else
          node.parent.right = null;
      }
    }
    else if (node.left != null && node.right != null)
    { //node with two children
      //find the next node
      AvlNode next = minNode(node.right);
      // The successor's key moves up into node, and the key being removed goes to next. next has
      // no left child, so the recursive call reaches the leaf or one-child case.
      swapValues(node, next);
      removeNode(next);
    }
    else { //node with one child
      // In a valid AVL tree a lone child is a leaf. Copying its key and dropping it leaves node a
      // leaf whose height is one less.
      if (node.left != null) node.key = node.left.key;
      else node.key = node.right.key;
      node.right = node.left = null;
      node.balance = 0;
      rebalanceRemove(node);
    }
  }

  /**
   * c's subtree has just lost one level. The walk goes upward and stops once a parent keeps its
   * height.
   */
  void rebalanceRemove(AvlNode c)
  {
    // rebalance until root is reached
    if (c.parent == null) return;
    AvlNode p = c.parent;
    byte balance = 0;
    if (p.left == c)
    {
      switch (p.balance)
      {
        case -1:
          p.balance = 0;
          rebalanceRemove(p);
          break;
        // The parent goes from even to right heavy with the same height, so ancestors are
        // unaffected.
        case 0:
          p.balance = 1;
          break;
        case 1:
          switch (p.right.balance)
          {
            case -1:
              balance = p.right.left.balance;
              rotateRightLeft(p);
              p.balance = 0;
              switch (balance)
              {
                case -1:
                  p.left.balance = 0;
                  p.right.balance = 1;
                  break;
                case 0:
                  p.right.balance = 0;
                  break;
                case 1:
                  p.left.balance = -1;
                  p.right.balance = 0;
                  break;
              }
              rebalanceRemove(p);
              break;
            // With an even sibling, a single rotation keeps the subtree height and leaves balances
            // -1 and 1, so propagation ends. In the -1 and 1 cases the height drops, and
            // rebalanceRemove continues from p.
            case 0:
              rotateLeft(p);
              p.balance = -1;
              p.left.balance = 1;
              break;
            case 1:
              rotateLeft(p);
              p.balance = 0;
              p.left.balance = 0;
              rebalanceRemove(p);
              break;
          }
          break;
      }
    }
    else if (p.right == c)
    {
      switch (p.balance)
      {
        // Mirror of the left-child case, where the left sibling's balance picks the rotation.
        case -1:
          switch (p.left.balance)
          {
            case -1:
              rotateRight(p);
              p.balance = 0;
              p.right.balance = 0;
              rebalanceRemove(p);
              break;
            case 0:
              rotateRight(p);
              p.balance = 1;
              p.right.balance = -1;
              break;
            case 1:
              balance = p.left.right.balance;
              rotateLeftRight(p);
              p.balance = 0;
              switch (balance)
              {
                case -1:
                  p.right.balance = 1;
                  p.left.balance = 0;
                  break;
                case 0:
                  p.left.balance = 0;
                  break;
                case 1:
                  p.right.balance = 0;
                  p.left.balance = -1;
                  break;
              }
              rebalanceRemove(p);
              break;
          }
          break;
        case 0:
          p.balance = -1;
          break;
        case 1:
          p.balance = 0;
          rebalanceRemove(p);
          break;
      }
    }
  }

  // single left rotation at x; keys are swapped so x stays the subtree root node
  void rotateLeft(AvlNode x)
  {
    AvlNode z = x.right;
    x.setRight(z.right);
    z.setRight(z.left);
    z.setLeft(x.left);
    x.setLeft(z);
    // Example: x holds a with left A, and z holds b with children B and C. Afterwards x holds b
    // with right C, and z, now x.left, holds a with children A and B.
    swapValues(x, z);
  }

  // single right rotation at x; keys are swapped so x stays the subtree root node
  void rotateRight(AvlNode x)
  {
    AvlNode z = x.left;
    x.setLeft(z.left);
    z.setLeft(z.right);
    z.setRight(x.right);
    x.setRight(z);
    swapValues(x, z);
  }

  // double rotation for a left-heavy right child of x
  void rotateRightLeft(AvlNode x)
  {
    AvlNode z = x.right;
    AvlNode y = z.left;
    z.setLeft(y.right);
    y.setRight(y.left);
    y.setLeft(x.left);
    x.setLeft(y);
    // x now holds y's key and keeps z as its right child, and z takes y's old right subtree. Node
    // y moves to x.left, holding x's old key, with x's old left subtree and y's old left subtree
    // as its children.
    swapValues(x, y);
  }

  // double rotation for a right-heavy left child of x
  void rotateLeftRight(AvlNode x)
  {
    AvlNode z = x.left;
    AvlNode y = z.right;
    z.setRight(y.left);
    y.setLeft(y.right);
    y.setRight(x.right);
    x.setRight(y);
    swapValues(x, y);
  }
}
