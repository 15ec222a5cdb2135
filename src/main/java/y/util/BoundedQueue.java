/*
 * A fixed-capacity FIFO of objects kept in a circular array with one slot more than the capacity,
 * so that head equal to tail means empty. dequeue and pop are the same operation, as are enqueue
 * and append; each advances its index and wraps it back to first at limit.
 */
package y.util;

public class BoundedQueue
{
  private Object[] elements;
  private int first, limit, head, tail;
  public BoundedQueue(int size)
  {
    elements = new Object[size+1];
    first = 0;
    limit = first + size + 1;
    head = tail = first;
  }

  public Object top() {
    return elements[head];
  }
  public Object dequeue() {
    Object o = elements[head++];
    if (head == limit ) head = first;
    return o;
  }
  public Object pop() {
    Object o = elements[head++];
    if (head == limit ) head = first;
    return o;
  }
  public void enqueue(Object o) {
    elements[tail++] = o;
    if ( tail == limit ) tail = first;
  }
  public void append(Object o) {
    elements[tail++] = o;
    if ( tail == limit ) tail = first;
  }
  public void clear() {
    head = tail = first;
  }
  public int size() {
    int d = tail - head;
    // When tail has wrapped behind head the difference is negative, so the array length is added.
    // For example, with length 4, head 3 and tail 1, -2 + 4 gives 2 elements.
    return d < 0 ? (limit - first) + d : d;
  }
  public int capacity() {
    return elements.length - 1;
  }
  public boolean isEmpty() {
    return head == tail;
  }
}
