/*
 * Holds static helpers that work directly on node and edge layouts. One clips an edge's absolute
 * path at the boxes of its end nodes, one resets all edges to straight center-to-center lines, and
 * one flips an edge layout to match a reversed edge. Clipping builds the absolute path the same
 * way the layout graph's absolute accessors do. It then trims the path at the source box and,
 * working on the reversed list, at the target box.
 */
package y.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import y.base.EdgeCursor;
import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * Static helpers for layouts.
 */
public class LayoutTool
{
  private LayoutTool()
  {
  }

  /**
   * Returns the absolute path of the edge (source port, bends, target port) clipped at the boxes
   * of its two nodes, each box enlarged by <code>dist</code> on every side. If the enlarged boxes
   * leave nothing of the path, it is clipped at the plain boxes instead; if that leaves nothing
   * either (the nodes overlap), the result is the empty path.
   */
  public static YPointPath getEdgeClippedOnBB(EdgeLayout edge, NodeLayout source,
                                              NodeLayout target, double dist)
  {
    List path = new ArrayList();
    YPoint sp = edge.getSourcePoint();
    YPoint tp = edge.getTargetPoint();
    // Ports are relative to node centers, so each is added to its node's center to get absolute
    // coordinates.
    path.add(new YPoint(source.getX() + source.getWidth() / 2 + sp.getX(),
                        source.getY() + source.getHeight() / 2 + sp.getY()));
    for (int i = 0; i < edge.pointCount(); i++) {
      path.add(edge.getPoint(i));
    }
    path.add(new YPoint(target.getX() + target.getWidth() / 2 + tp.getX(),
                        target.getY() + target.getHeight() / 2 + tp.getY()));

    List clipped = clip(path, source, target, dist);
    // The fallback runs only for a positive dist; with dist 0 the first result already is the
    // plain-box clip.
    if (clipped.size() < 2 && dist > 0) {
      clipped = clip(path, source, target, 0);
    }
    if (clipped.size() < 2) {
      return new YPointPath();
    }
    return new YPointPath(new Vector(clipped));
  }

  private static List clip(List path, NodeLayout source, NodeLayout target, double dist)
  {
    // The end is clipped by reversing, clipping the start and reversing back. clipStart always
    // returns a new list, so the caller's path stays intact for the fallback.
    List l = clipStart(path, source, dist);
    Collections.reverse(l);
    l = clipStart(l, target, dist);
    Collections.reverse(l);
    return l;
  }

  /**
   * Drops the leading points that lie strictly inside the enlarged box and starts the path where
   * it leaves the box.
   */
  private static List clipStart(List path, NodeLayout box, double dist)
  {
    double minX = box.getX() - dist;
    double minY = box.getY() - dist;
    double maxX = box.getX() + box.getWidth() + dist;
    double maxY = box.getY() + box.getHeight() + dist;
    int i = 0;
    // Points on the border are not strictly inside, so a path that starts on the box edge is kept
    // whole.
    while (i < path.size() && inside((YPoint) path.get(i), minX, minY, maxX, maxY)) {
      i++;
    }
    if (i == 0) {
      return new ArrayList(path);
    }
    List result = new ArrayList();
    if (i == path.size()) {
      return result;
    }
    YPoint a = (YPoint) path.get(i - 1);
    YPoint b = (YPoint) path.get(i);
    double dx = b.getX() - a.getX();
    double dy = b.getY() - a.getY();
    // t is the fraction of segment a to b at which it first crosses a side of the box, capped at
    // 1: a box spanning 0 to 10, a (5, 5) and b (15, 5) give t 0.5 and the point (10, 5).
    double t = 1;
    if (dx > 0) {
      t = Math.min(t, (maxX - a.getX()) / dx);
    } else if (dx < 0) {
      t = Math.min(t, (minX - a.getX()) / dx);
    }
    if (dy > 0) {
      t = Math.min(t, (maxY - a.getY()) / dy);
    } else if (dy < 0) {
      t = Math.min(t, (minY - a.getY()) / dy);
    }
    result.add(new YPoint(a.getX() + t * dx, a.getY() + t * dy));
    result.addAll(path.subList(i, path.size()));
    return result;
  }

  private static boolean inside(YPoint p, double minX, double minY, double maxX, double maxY)
  {
    return p.getX() > minX && p.getX() < maxX && p.getY() > minY && p.getY() < maxY;
  }

  /**
   * Removes all bends and moves all ports to the centers of their nodes.
   */
  public static void resetPaths(LayoutGraph graph)
  {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLayout el = graph.getLayout(ec.edge());
      el.clearPoints();
      // A relative port of (0, 0) lies at the node's center.
      el.setSourcePoint(new YPoint(0, 0));
      el.setTargetPoint(new YPoint(0, 0));
    }
  }

  /**
   * Reverses the bend order and swaps source and target port, so the layout fits the edge after
   * it has been reversed.
   */
  public static void reverseEdgeLayout(EdgeLayout el)
  {
    // The bends are copied out first because clearPoints would lose them before they are added
    // back in reverse.
    YPoint[] bends = new YPoint[el.pointCount()];
    for (int i = 0; i < bends.length; i++) {
      bends[i] = el.getPoint(i);
    }
    el.clearPoints();
    for (int i = bends.length - 1; i >= 0; i--) {
      el.addPoint(bends[i].getX(), bends[i].getY());
    }
    YPoint sp = el.getSourcePoint();
    el.setSourcePoint(el.getTargetPoint());
    el.setTargetPoint(sp);
  }
}
