package util.priorityqueue;

/**
 * A node in a balanced search tree.
 */
 class AvlNode {

 // the tree position
 AvlNode parent, left, right;
 
 // the object
 Object key;
 /**
  * Balance value kept in a byte; toString() shows it next to the value.
  */
 byte balance;
 
 /**
  * Creates a new AvlNode instance with the given object as the value.
  * @param value the value
  */
 public AvlNode(Object value){
  this.key = value;
 }
 
 /** Sets the left child of this node.
 */
 void setLeft(AvlNode left) {
   this.left = left;
   // Keeps the child's parent link in step. Passing null leaves the old child's parent link
   // unchanged.
   if (left != null) left.parent = this;  
 }
  
 /** Sets the right child of this node.
 */
 void setRight(AvlNode right) {
   this.right = right;
   if (right != null) right.parent = this; 
 }
 
 /** Returns the left child of this node.
 */
 public AvlNode getLeft() {
   return this.left; 
 }
 
 /** Returns the right child of this node.
 */
 public AvlNode getRight() {
   return this.right; 
 }

 public String toString(){
  return this.key.toString() + " / " + this.balance; 
 }
 
}
