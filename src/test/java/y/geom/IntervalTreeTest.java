/*
 * Tests IntervalTree with intervals inserted and removed after the tree is built, either from the
 * items' bounds or from explicit split values. Queries report each stored interval that overlaps
 * the query to a handler, which collects names in a sorted set. Results therefore print in name
 * order whatever the report order, and a second report of the same interval fails the test.
 */
package y.geom;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import y.base.YList;

public class IntervalTreeTest {
  /**
   * Wraps one interval that carries the item's name and index.
   */
  private static class Item implements IntersectionAlgorithm.Item {
    final IntersectionAlgorithm.Interval interval;

    Item(String name, double start, double end, int index) {
      interval = new IntersectionAlgorithm.Interval(start, end, name, index);
    }

    public IntersectionAlgorithm.Interval getInterval() {
      return interval;
    }
  }

  private final Set found = new TreeSet();

  /**
   * The query interval is named "q" with index -1, and the handler receives the query's name first
   * and a stored name second.
   */
  private String find(IntervalTree tree, double start, double end) {
    found.clear();
    tree.findIntersections(new IntersectionAlgorithm.Interval(start, end, "q", -1),
        new IntersectionAlgorithm.IntersectionHandler() {
          public void checkIntersection(Object a, Object b) {
            assertEquals("q", a);
            // each stored interval is reported once
            assertEquals(true, found.add(b));
          }
        });
    return found.toString();
  }

  @Test
  public void insertRemoveAndFindOverlappingIntervals() {
    Item[] items = {new Item("a", 0, 4, 0), new Item("b", 2, 6, 1), new Item("c", 5, 9, 2),
                    new Item("d", 7, 8, 3), new Item("e", 10, 12, 4), new Item("f", 1, 8, 5)};
    IntervalTree tree = new IntervalTree(new YList(items));
    // Before any insert, the overlap count is -1.
    assertEquals(-1, tree.getMaxOverlap());
    for (int i = 0; i < items.length; i++) tree.insert(items[i].getInterval());

    // touching end points count
    assertEquals("[a, b, c, f]", find(tree, 3, 5));
    // 9 is c's end and 10 is e's start.
    assertEquals("[c, e]", find(tree, 9, 10));
    assertEquals("[c, d, f]", find(tree, 7.5, 7.6));
    assertEquals("[]", find(tree, 12.5, 20));
    assertEquals("[a, b, c, d, e, f]", find(tree, -1, 13));
    // a and b share the node of split value 3, c and f the root
    assertEquals(2, tree.getMaxOverlap());

    tree.remove(items[2].getInterval());
    tree.remove(items[5].getInterval());
    // With c and f gone, only d [7, 8] reaches [6.5, 7.5], because b ends at 6.
    assertEquals("[d]", find(tree, 6.5, 7.5));
    assertEquals("[a, b]", find(tree, 3, 5));
    tree.insert(items[2].getInterval());
    // A point query at 6 meets b at its end and c inside.
    assertEquals("[b, c]", find(tree, 6, 6));
  }

  @Test
  public void equalBoundsAreToldApartByIndex() {
    // x and y have identical bounds; only the index keeps them apart in the tree.
    Item x = new Item("x", 1, 3, 0), y = new Item("y", 1, 3, 1);
    IntervalTree tree = new IntervalTree(new double[]{1, 2, 3});
    tree.insert(x.getInterval());
    tree.insert(y.getInterval());
    assertEquals("[x, y]", find(tree, 0, 1));
    assertEquals(2, tree.getMaxOverlap());
    tree.remove(x.getInterval());
    // After x is removed, y is still found, so removal takes only the matching index.
    assertEquals("[y]", find(tree, 3, 4));
    tree.remove(y.getInterval());
    assertEquals("[]", find(tree, 0, 4));
  }
}
