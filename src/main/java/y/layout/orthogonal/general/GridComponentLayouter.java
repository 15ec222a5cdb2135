/*
 * Places a layout graph's components either in one row or column with 40-unit gaps, or packed into
 * rows whose overall shape approaches a given aspect ratio. For packing, bounding boxes are
 * padded, sorted by height and split greedily into bands; shiftComponent then moves each
 * component, rounding its translation up to the grid and returning the surplus so the caller can
 * advance past it.
 */
package y.layout.orthogonal.general;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.geom.YVector;
import y.layout.ComponentLayouter;
import y.layout.LayoutGraph;
import y.util.D;

/**
 * GridComponentLayouter is a component layouter which snaps all
 * components on a grid.
 */

public class GridComponentLayouter extends ComponentLayouter {

  /**
   * Step used by shiftComponent; at 1, offsets are rounded up to whole units.
   */
  private int grid = 1;

  public GridComponentLayouter() {
  }

  public void setGrid(int grid) {
    this.grid = grid;
  }

  /**
   * Linear arrangement of the components with a minimum distance of 40px in the specified direction.
   *
   * @param components the nodes of each component
   * @param edges the edges of each component
   * @param boxes the bounding box of each component calculated in the
   *  previous pass.
   */
  protected void arrangeComponentGraphs(LayoutGraph graph, NodeList[] components, EdgeList[] edges, YRectangle[] boxes, boolean horizontal) {
    // Running offset along the chosen axis; box widths 100 and 50 place components at 0 and 140,
    // and a third at 230.
    double width = 0;

    D.bug(this,"Linear arrangement");

    for (int i = 0; i < components.length; i++) {
      D.bug(this,"Calc bb");

      YRectangle box = boxes[i];

      D.bug(this,"BB: " + box);

      if (horizontal) {
        D.bug(this,"Leftbound: " + width);
        setOrigin(graph, components[i], edges[i], new YPoint(width, 0), boxes[i]);
        width += box.getWidth() + 40;
      } else {
        setOrigin(graph, components[i], edges[i], new YPoint(0, width), boxes[i]);
        width += box.getHeight() + 40;
      }
    }
  }


  /**
   * Arranges the components in rows whose width is derived from the given aspect ratio.
   */
  protected void arrangeComponentGraphs(LayoutGraph graph, NodeList[] components, EdgeList[] edges, YRectangle[] bbs, double aspectRatio) {
    D.bug(this,"New arrangement !");
    // With at most one component there is nothing to pack, so the row arrangement is used.
    if (components.length <= 1) {
      D.bug(this,"Switch to linear arrangement");
      arrangeComponentGraphs(graph, components, edges, bbs, true);
      D.bug(this,"Arrangement finished !");
      return;
    }

    // Maps each padded rectangle back to its component index, since sorting loses the original
    // order.
    Hashtable map = new Hashtable();

    YList rectangles = new YList();
    int area = 0;
    int arg = 0;

    D.bug(this,"Init Datastructures");

    for (int i = 0; i < components.length; i++) {
      double x = bbs[i].getX();
      double y = bbs[i].getY();
      // The 40-unit padding enters every width, height and the area, so packed components keep a
      // gap.
      double w = bbs[i].getWidth() + 40;
      double h = bbs[i].getHeight() + 40;
      IndexedRectangle r = new IndexedRectangle(arg++, x, y, w, h);
      rectangles.add(r);
      map.put(r, new Integer(i));
      area += r.getWidth() * r.getHeight();
    }

    // Sorts by decreasing height, so the first rectangle in each band is its tallest.
    rectangles.sort(
      new java.util.Comparator() {
        public int compare(Object o1, Object o2) {
          YRectangle r1 = (YRectangle)o1;
          YRectangle r2 = (YRectangle)o2;
          return ((int)r2.getHeight() - (int)r1.getHeight());
        }
      }
    );
    // Equals the square root of area times aspect ratio; area 10000 with ratio 1 gives 100.
    int idealWidth = (int)(aspectRatio * Math.sqrt(area / aspectRatio));

    int width = 0;
    int prevWidth = 0;
    int x = 0;
    int m = 0;
    int t = idealWidth;
    int oldWidth = 0;

    D.bug(this,"Calculate raster");
    YList bands = new YList();
    // Bands are filled greedily up to limit t; a rectangle crossing t starts a new band, unless
    // the current band is still empty.
    do {
      YList temp = new YList();
      bands.add(temp);
      width = 0;
      int height = 0;
      x = 0;
      YRectangle r;
      YCursor c = rectangles.cursor();
      while (c.ok()) {
        r = (YRectangle)c.current();
        if (x + r.getWidth() > t && temp.size() > 0) {
          width = Math.max(width, x);
          temp = new YList();
          temp.add(r);
          bands.add(temp);
          x = (int)r.getWidth();
        } else {
          temp.add(r);
          x += r.getWidth();
        }
        // Only each band's first, tallest rectangle adds to the total height.
        if (temp.size() == 1) {
          height += ((YRectangle)temp.first()).getHeight();
        }
        c.next();
      }
      width = Math.max(width, x);

      // If the result is too tall for the ratio and the width changed since the last pass, the
      // bands are discarded and t grows by 10 percent, e.g. 100 to 110.
      if (height * aspectRatio > width && oldWidth != width) {
        bands.clear();
        t *= 1.1;
        oldWidth = width;
      }
    } while (bands.isEmpty());

    D.bug(this,"displace");

    YRectangle r;
    int y = 0;
    YCursor c = bands.cursor();
    while (c.ok()) {
      YList band = (YList)c.current();
      x = 0;
      int h = 0;
      YCursor c1 = band.cursor();
      while (c1.ok()) {
        r = (YRectangle)c1.current();
        m = ((Integer)map.get(r)).intValue();

        // The snapping surplus is added to the advance so the next component does not overlap the
        // rounded-up position.
        YVector t1 = shiftComponent(graph, components[m], edges[m], new YPoint(x, y), bbs[m]);
        x += r.getWidth() + t1.getX();
        h = (int)Math.max(h, r.getHeight() + t1.getY());
        c1.next();
      }
      y+=h;
      c.next();
    }
    D.bug(this,"Arrangement finished !");
  }

  private YVector shiftComponent(LayoutGraph graph, NodeList component, EdgeList edges, YPoint pos, YRectangle bb) {
    double x = -bb.getX() + pos.getX();
    double y = -bb.getY() + pos.getY();


    // Rounds the translation up to the grid, e.g. grid 10 and offset 23 give 30.
    double dx = Math.ceil(x / grid) * grid;
    double dy = Math.ceil(y / grid) * grid;

    for (NodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
      YPoint p = graph.getLocation(nc.node());
      graph.setLocation(nc.node(), new YPoint(p.getX() + dx, p.getY() + dy));
    }

    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      Vector bends = new Vector();

      for (YCursor yc = graph.getPoints(e).cursor(); yc.ok(); yc.next()) {
        YPoint p = (YPoint)yc.current();
        bends.addElement(new YPoint(p.getX() + dx, p.getY() + dy));
      }
      graph.setPoints(e, new YPointPath(bends));
    }

    // Returns how far rounding moved past the requested position, 7 in the example above.
    return new YVector(dx - x, dy - y);
  }

  class IndexedRectangle extends YRectangle {
    int i;

    IndexedRectangle(int i, double x, double y, double w, double h) {
      super(x, y, w, h);
      this.i = i;
    }

    /**
     * Equality depends only on the index, not on coordinates.
     */
    public boolean equals(Object o) {
      if (o instanceof IndexedRectangle) {
        IndexedRectangle r = (IndexedRectangle)o;
        return i == r.i;
      } else {
        return false;
      }
    }
  }
}
