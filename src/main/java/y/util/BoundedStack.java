/*
 * A fixed-capacity LIFO stack over an array. top holds the index of the last pushed element, or -1
 * when empty, so size is top+1, push pre-increments and pop post-decrements.
 */
package y.util;

public class BoundedStack  {
  private Object[] elements;
  private int top;
  public BoundedStack(int size) {
    elements = new Object[size];
    top = -1;
  }

  public Object top() { return elements[top]; }
  public Object pop() { return elements[top--]; }
  public void push(Object o) {  elements[++top] = o; }
  public void clear() { top = -1; }
  public int size() { return top+1; }
  public int capacity() { return elements.length; }
  public boolean isEmpty() { return top<0; }

}
