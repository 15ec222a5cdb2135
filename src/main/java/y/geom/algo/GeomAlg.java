package y.geom.algo;

import java.util.Collection;
import java.util.Iterator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.kernel.Kernel;
import y.geom.kernel.YKernel;
import y.layout.planar.SimplePlanarInformation;

/**
 * A class that provides geometric algorithms on top of a given {@link y.geom.kernel.Kernel arithmetic kernel}
 * implementation.
 * As a static class it stores the selected {@link y.geom.kernel.Kernel} and provides
 * some algorithms implemented on top of it. If no other {@link y.geom.kernel.Kernel}
 * was selected then {@link y.geom.kernel.YKernel} is default.
 */
public class GeomAlg {
  private static KernelFilter kernelFilter = null;
  private static Kernel kernel = new YKernel();

  /**
   * The {@link y.geom.kernel.Kernel} that is created by {@link KernelFilter#getTargetKernel()} will
   * be the kernel implementation for further algorithm calls.
   */
  public static void setKernelFilter(KernelFilter filter) {
    // The filter must not be null, because its target kernel is read at once. The active kernel
    // becomes that target kernel, so points and segments converted by the filter match the kernel
    // the algorithms use.
    GeomAlg.kernelFilter = filter;
    kernel = kernelFilter.getTargetKernel();
  }

  /**
   * The given arithmetic kernel will be the kernel for further algorithm calls. All
   * {@link KernelFilter} objects do not influence the algorithm usage.
   */
  public static void setKernel(Kernel kernel) {
    // Clearing the filter turns every conversion helper into an identity. Otherwise data would
    // still be converted for a filter whose target kernel is no longer the active one.
    kernelFilter = null;
    GeomAlg.kernel = kernel;
  }

  /**
   * Gets the source point.
   */
  protected static Object getSourcePoint(Object p) {
    return kernelFilter == null ? p :
           kernelFilter.transformPointToSource(p);
  }

  /**
   * Gets the target point.
   */
  protected static Object getTargetPoints(Object p) {
    return kernelFilter == null ? p :
           kernelFilter.transformPointToTarget(p);
  }

  /**
   * Gets the collection of target points. The collection contains points that are transformed to the
   * target kernel.
   * @param p A collection of source kernel points.
   * @return A collection of points that correspond to kernel.
   */
  protected static Collection getTargetPoints(Collection p) {
    // Without a filter, the caller's own collection is returned, not a copy. With a filter, a new
    // list is built in iteration order.
    if (kernelFilter == null) {
      return p;
    }
    YList pnts = new YList();
    for (Iterator it = p.iterator(); it.hasNext();) {
      pnts.add(kernelFilter.transformPointToTarget(it.next()));
    }
    return pnts;
  }

  /**
   * Gets the collection of source points. The collection contains points that are transformed to the
   * source kernel.
   * @param p A collection of target kernel points.
   * @return A collection of points that correspond to source kernel.
   */
  protected static Collection getSourcePoints(Collection p) {
    // Without a filter, the caller's own collection is returned, not a copy.
    if (kernelFilter == null) {
      return p;
    }
    YList pnts = new YList();
    for (Iterator it = p.iterator(); it.hasNext();) {
      pnts.add(kernelFilter.transformPointToSource(it.next()));
    }
    return pnts;
  }

  /**
   * Gets the source segment.
   */
  protected static Object getSourceSegment(Object s) {
    return kernelFilter == null ? s :
           kernelFilter.transformSegmentToSource(s);
  }

  /**
   * Gets the target segment
   */
  protected static Object getTargetSegment(Object s) {
    return kernelFilter == null ? s :
           kernelFilter.transformSegmentToTarget(s);
  }

  /**
   * Gets the collection of target segments. The collection contains segments that are transformed to the
   * target kernel.
   * @param s A collection of source kernel segments.
   * @return A collection of segments that correspond to kernel.
   */
  protected static Collection getTargetSegments(Collection s) {
    // Without a filter, the caller's own collection is returned, not a copy. With a filter, a new
    // list is built in iteration order.
    if (kernelFilter == null) {
      return s;
    }
    YList pnts = new YList();
    for (Iterator it = s.iterator(); it.hasNext();) {
      pnts.add(kernelFilter.transformSegmentToTarget(it.next()));
    }
    return pnts;
  }

  /**
   * Gets the collection of source segments. The collection contains segments that are transformed to the
   * source kernel.
   * @param s A collection of target kernel segments.
   * @return A collection of segments that correspond to source kernel.
   */
  protected static Collection getSourceSegments(Collection s) {
    // Without a filter, the caller's own collection is returned, not a copy.
    if (kernelFilter == null) {
      return s;
    }
    YList pnts = new YList();
    for (Iterator it = s.iterator(); it.hasNext();) {
      pnts.add(kernelFilter.transformSegmentToSource(it.next()));
    }
    return pnts;
  }

  /**
   * Calculates the segment intersections of given segments and stores them in a graph.
   * @param segments A collection of source kernel segments.
   * @param object A graph
   * @param nodeMap A map that assigns points (nodes) to the graph.
   * @param edgeMap A map that assigns source Kernel segments to the graph.
   */
  public static void calcSegmentIntersection(Collection segments, Graph object, NodeMap nodeMap, EdgeMap edgeMap) {
    calcSegmentIntersection(segments, object, nodeMap, edgeMap, null, false);
  }

  /**
   * Calculates the segment intersections of given segments and stores them in a planar information.
   * @param segments A collection of source kernel segments.
   * @param object A planar information
   * @param nodeMap A map that assigns points (nodes) to the graph.
   * @param edgeMap A map that assigns source Kernel segments to the graph.
   */
  public static void calcSegmentIntersection(Collection segments, SimplePlanarInformation object, NodeMap nodeMap, EdgeMap edgeMap) {
    calcSegmentIntersection(segments, object, nodeMap, edgeMap, null, false);
  }

  /**
   * Calculates the segment intersections of given segments and stores them in a graph
   * or a planar information.
   * @param segments A collection of source kernel segments.
   * @param object A graph or a planar information
   * @param nodeMap A map that assigns points (nodes) to the graph.
   * @param edgeMap A map that assigns source Kernel segments to the graph.
   * @param event Event handling for segment intersections
   * @param check Whether the result is checked afterwards
   */
  public static void calcSegmentIntersection(Collection segments,
                                             Object object,
                                             NodeMap nodeMap,
                                             EdgeMap edgeMap,
                                             SweepLineSegmentIntersection.EventHandler event,
                                             boolean check) {
    // transform the Kernel to the internally used one.
    segments = getTargetSegments(segments);
    // The segments have already been converted, so the sweep works only with values of the active
    // kernel. A null handler is passed on unchanged.
    SweepLineSegmentIntersection strategy = new SweepLineSegmentIntersection();
    strategy.setEventHandler(event);
    Graph sg;
    if (object instanceof Graph) {
      sg = (Graph) object;
      strategy.intersect(kernel, segments, sg, nodeMap, edgeMap);
      if (check) {
        strategy.check(kernel, segments, sg, nodeMap, edgeMap, false);
      }
    } else if (object instanceof SimplePlanarInformation) {
      SimplePlanarInformation pinfo = (SimplePlanarInformation) object;
      sg = pinfo.getGraph();
      strategy.intersect(kernel, segments, pinfo, nodeMap, edgeMap);
      if (check) {
        strategy.check(kernel, segments, sg, nodeMap, edgeMap, true);
      }
    } else {
      // Any object that is neither a graph nor a planar information is rejected before either map
      // is written.
      throw new RuntimeException("wrong parameter: " + object);
    }
    // transform the result to the source Kernel
    for (NodeCursor nc = sg.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      nodeMap.set(n, getSourcePoint(nodeMap.get(n)));
    }
    for (EdgeCursor lc = sg.edges(); lc.ok(); lc.next()) {
      Edge e = lc.edge();
      edgeMap.set(e, getSourceSegment(edgeMap.get(e)));
    }
  }

  /**
   * The convex hull is calculated using a simple sweep line algorithm.
   * The returned collection holds the hull points in hull order.
   */
  public static Collection calcConvexHull(Collection points) {
    points = getTargetPoints(points);
    Collection result = SweepLineConvexHull.buildHull(kernel, points);
    // transform the result to the source Kernel
    return getSourcePoints(result);
  }

  /**
   * The convex hull is calculated with the given kernel using a simple sweep line algorithm.
   * The returned collection holds the hull points in hull order.
   */
  public static Collection calcConvexHull(Kernel kernel, Collection polygon) {
    // The given kernel is used directly and no filter conversion happens. The points must already
    // belong to that kernel.
    return SweepLineConvexHull.buildHull(kernel, polygon);
  }
}
