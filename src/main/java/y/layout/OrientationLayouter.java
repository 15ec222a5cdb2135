/*
 * Wraps a core layouter that always lays out downward, and rotates or mirrors the graph around its
 * run. doLayout swaps the port constraint providers for wrappers that translate sides into the
 * core frame. It maps every coordinate into that frame, runs the core and puts the original
 * providers back. It then maps the result into the chosen frame and shifts it so its upper-left
 * corner matches the core's. All mappings are axis swaps and sign flips through the origin, so one
 * map serves points, relative ports and boxes alike.
 */
package y.layout;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.transformer.GraphTransformer;
import y.util.DataProviderAdapter;

/**
 * A layout stage that lets a core layouter, which always lays out from top to bottom, produce a
 * layout in any of the four orientations of {@link LayoutOrientation}. Before the core runs, the
 * graph (nodes, bends, ports, and the label boxes under
 * {@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_KEY}) is turned into the top-to-bottom frame and the
 * port constraints under {@link PortConstraintKeys} are translated to it; afterwards the result
 * is turned back into the chosen orientation. The upper-left corner of the core's result stays
 * where the core put it.
 * <p>
 * Left to right maps the core's (x, y) to (y, x), bottom to top to (x, -y), right to left to
 * (-y, x).
 * </p>
 */
public class OrientationLayouter extends AbstractLayoutStage implements LayoutOrientation
{
  private byte orientation = TOP_TO_BOTTOM;

  public OrientationLayouter()
  {
  }

  public OrientationLayouter(byte orientation)
  {
    this.orientation = orientation;
  }

  public void setOrientation(byte orientation)
  {
    this.orientation = orientation;
  }

  public byte getOrientation()
  {
    return orientation;
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph)
  {
    if (orientation == TOP_TO_BOTTOM) {
      doLayoutCore(graph);
      return;
    }
    // The original providers are kept so they can be registered again once the core has finished.
    DataProvider spc = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    DataProvider tpc = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    if (spc != null) {
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new CorePortConstraints(spc));
    }
    if (tpc != null) {
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, new CorePortConstraints(tpc));
    }
    transform(graph, false);
    // The finally block puts the original providers back even when the core layouter throws.
    try {
      doLayoutCore(graph);
    } finally {
      if (spc != null) {
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, spc);
      }
      if (tpc != null) {
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, tpc);
      }
    }
    // bounds yields only the upper-left corner; after mapping back, the graph is shifted so that
    // corner returns to where the core left it. For left to right, a core corner at (10, 40) maps
    // to (40, 10) and is moved by (-30, 30).
    YRectangle before = bounds(graph);
    transform(graph, true);
    YRectangle after = bounds(graph);
    if (before != null) {
      translate(graph, before.getX() - after.getX(), before.getY() - after.getY());
    }
  }

  /**
   * Maps a point or vector from the core frame to the final frame (toFinal) or back.
   */
  private YPoint map(double x, double y, boolean toFinal)
  {
    // Left to right and bottom to top are their own inverses, so toFinal makes no difference for
    // them. Right to left needs the opposite quarter turn on the way back: (x, y) goes to (-y, x)
    // and returns by (y, -x).
    switch (orientation) {
      case LEFT_TO_RIGHT:
        return new YPoint(y, x);
      case BOTTOM_TO_TOP:
        return new YPoint(x, -y);
      case RIGHT_TO_LEFT:
        return toFinal ? new YPoint(-y, x) : new YPoint(y, -x);
      default:
        return new YPoint(x, y);
    }
  }

  private YRectangle map(YRectangle r, boolean toFinal)
  {
    // Mapping two opposite corners and taking the minimum and the absolute difference gives the
    // box again, since every map sends boxes to axis-aligned boxes: for left to right, (10, 20,
    // 30, 40) becomes (20, 10, 40, 30).
    YPoint p = map(r.getX(), r.getY(), toFinal);
    YPoint q = map(r.getX() + r.getWidth(), r.getY() + r.getHeight(), toFinal);
    return new YRectangle(Math.min(p.getX(), q.getX()), Math.min(p.getY(), q.getY()),
                          Math.abs(p.getX() - q.getX()), Math.abs(p.getY() - q.getY()));
  }

  private void transform(LayoutGraph graph, boolean toFinal)
  {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeLayout nl = graph.getLayout(nc.node());
      YRectangle r = map(new YRectangle(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight()), toFinal);
      // setSize keeps the old corner, which the next line then moves to the mapped one.
      nl.setSize(r.getWidth(), r.getHeight());
      nl.setLocation(r.getX(), r.getY());
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = graph.getLayout(ec.edge());
      YPoint[] bends = new YPoint[el.pointCount()];
      for (int i = 0; i < bends.length; i++) {
        bends[i] = map(el.getPoint(i).getX(), el.getPoint(i).getY(), toFinal);
      }
      el.clearPoints();
      for (int i = 0; i < bends.length; i++) {
        el.addPoint(bends[i].getX(), bends[i].getY());
      }
      // Ports are offsets from the node center; because the maps are linear and pass through the
      // origin, mapping the offset agrees with mapping the node's box.
      el.setSourcePoint(map(el.getSourcePoint().getX(), el.getSourcePoint().getY(), toFinal));
      el.setTargetPoint(map(el.getTargetPoint().getX(), el.getTargetPoint().getY(), toFinal));
      LabelLayoutData[] labels = labelData(graph, ec);
      for (int i = 0; labels != null && i < labels.length; i++) {
        labels[i].setBounds(map(labels[i].getBounds(), toFinal));
      }
    }
  }

  private static LabelLayoutData[] labelData(LayoutGraph graph, EdgeCursor ec)
  {
    DataProvider dp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    // Without a label provider there are no label boxes, and the callers skip null.
    return dp == null ? null : (LabelLayoutData[]) dp.get(ec.edge());
  }

  /**
   * Returns the bounding box of nodes, bends and label boxes, or null for an empty graph.
   */
  private static YRectangle bounds(LayoutGraph graph)
  {
    // An empty graph gives null, and doLayout then skips the final shift.
    if (graph.isEmpty()) {
      return null;
    }
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      minX = Math.min(minX, graph.getX(nc.node()));
      minY = Math.min(minY, graph.getY(nc.node()));
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = graph.getLayout(ec.edge());
      for (int i = 0; i < el.pointCount(); i++) {
        minX = Math.min(minX, el.getPoint(i).getX());
        minY = Math.min(minY, el.getPoint(i).getY());
      }
      LabelLayoutData[] labels = labelData(graph, ec);
      for (int i = 0; labels != null && i < labels.length; i++) {
        minX = Math.min(minX, labels[i].getBounds().getX());
        minY = Math.min(minY, labels[i].getBounds().getY());
      }
    }
    return new YRectangle(minX, minY, 0, 0);
  }

  private static void translate(LayoutGraph graph, double dx, double dy)
  {
    // Label boxes held by the label provider are shifted here by the same offset as the graph.
    GraphTransformer.translate(graph, dx, dy);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      LabelLayoutData[] labels = labelData(graph, ec);
      for (int i = 0; labels != null && i < labels.length; i++) {
        labels[i].setLocation(labels[i].getBounds().getX() + dx, labels[i].getBounds().getY() + dy);
      }
    }
  }

  /**
   * Hands out the port constraints of a provider given in the final frame as constraints of the
   * core frame.
   */
  class CorePortConstraints extends DataProviderAdapter
  {
    private final DataProvider delegate;

    CorePortConstraints(DataProvider delegate)
    {
      this.delegate = delegate;
    }

    public Object get(Object edge)
    {
      // Null and any-side constraints need no translation and pass through as they are.
      PortConstraint pc = (PortConstraint) delegate.get(edge);
      if (pc == null || pc.isAtAnySide()) {
        return pc;
      }
      // The side becomes a unit vector (east (1, 0), west (-1, 0), south (0, 1), north (0, -1)),
      // which is mapped back to the core frame and read off as a side again. For left to right,
      // east becomes (0, 1), that is south, the core's downward flow.
      double x = pc.isAtEast() ? 1 : pc.isAtWest() ? -1 : 0;
      double y = pc.isAtSouth() ? 1 : pc.isAtNorth() ? -1 : 0;
      YPoint d = map(x, y, false);
      byte side = d.getX() > 0 ? PortConstraint.EAST : d.getX() < 0 ? PortConstraint.WEST
        : d.getY() > 0 ? PortConstraint.SOUTH : PortConstraint.NORTH;
      return PortConstraint.create(side);
    }
  }
}
