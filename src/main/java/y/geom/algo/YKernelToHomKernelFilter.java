package y.geom.algo;

import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.kernel.HomKernel;
import y.geom.kernel.HomPoint;
import y.geom.kernel.HomSegment;
import y.geom.kernel.Kernel;
import y.geom.kernel.YKernel;

/**
 * This kernel filter bridges between the 2D floating point kernel and the
 * homogeneous kernel. Points and line segments are
 * exchanged from the source kernel to the target kernel and back.
 * @see y.geom.kernel.YKernel
 * @see y.geom.kernel.HomKernel
 */
public class YKernelToHomKernelFilter implements KernelFilter
{
    private YKernel sourceKernel;
    private HomKernel targetKernel;

    /**
     * Creates a new filter with the default 2D floating point kernel
     * {@link y.geom.kernel.YKernel#getYKernel()} as the source kernel and given
     * homogenous kernel as the target kernel.
     */
    public YKernelToHomKernelFilter(final HomKernel homKernel)
    {
        // Uses the shared kernel from YKernel.getYKernel() as the source.
        this(YKernel.getYKernel(), homKernel);
    }

    /**
     * Creates a new filter with the specified kernels
     */
    public YKernelToHomKernelFilter(final YKernel yKernel, final HomKernel homKernel)
    {
        this.sourceKernel = yKernel;
        this.targetKernel = homKernel;
    }

    /**
     * Returns the 2D floating point kernel. This is the one supplied in the
     * constructor.
     * 
     * @return the 2D floating point kernel
     * @see YKernelToHomKernelFilter#YKernelToHomKernelFilter(HomKernel)
     * @see YKernelToHomKernelFilter#YKernelToHomKernelFilter(YKernel,
     *      HomKernel)
     */
    public Kernel getSourceKernel()
    {
        return sourceKernel;
    }

    /**
     * Returns the homogeneous kernel. This is the one supplied in the
     * constructor.
     * 
     * @return the kernel supplied in the constructor
     * @see YKernelToHomKernelFilter#YKernelToHomKernelFilter(HomKernel)
     * @see YKernelToHomKernelFilter#YKernelToHomKernelFilter(YKernel,
     *      HomKernel)
     */
    public Kernel getTargetKernel()
    {
        return targetKernel;
    }

    /**
     * Instantiates a corresponding point from the target kernel given a
     * floating point point instance. A homogeneous point is generated from the
     * given floating point point.
     * 
     * @param object a floating point point
     * @return a corresponding homogeneous point instance
     */
    public Object transformPointToTarget(final Object object)
    {
        // A non-YPoint argument fails here with a ClassCastException; null passes the cast and
        // fails on the following getX call.
        YPoint p = (YPoint) object;
        return targetKernel.createPoint(p.getX(), p.getY());
    }

    /**
     * Instantiates a corresponding point from the source kernel given a
     * homogeneous point instance. The homogeneous point is simply converted
     * into a floating point point.
     * 
     * @param object a homogeneous point
     * @return a corresponding floating point point instance
     */
    public Object transformPointToSource(final Object object)
    {
        // A non-HomPoint argument fails here with a ClassCastException.
        HomPoint point = (HomPoint) object;
        // Homogeneous coordinates are divided by w to get Cartesian ones, e.g. (6, 4, 2) becomes
        // (3, 2). A w of zero yields infinite or NaN coordinates under double arithmetic rather
        // than an exception.
        return new YPoint(point.getDoubleX() / point.getDoubleW(), point.getDoubleY() / point.getDoubleW());
    }

    /**
     * Instantiates a corresponding line segment from the target kernel given a
     * floating point line segment instance. A homogeneous line segment is
     * generated from the given floating point line segment. The end points are created
     * by delegating to {@link #transformPointToTarget(Object)}.
     * 
     * @param object a floating point line segment
     * @return a corresponding homogeneous line segment instance
     */
    public Object transformSegmentToTarget(final Object object)
    {
        LineSegment segment = (LineSegment) object;
        // The first end point is passed first, so the segment's orientation is kept; the casts
        // rely on transformPointToTarget returning the target kernel's HomPoint.
        return targetKernel.createSegment(
        	(HomPoint) transformPointToTarget(segment.getFirstEndPoint()),
        	(HomPoint) transformPointToTarget(segment.getSecondEndPoint()));
    }

    /**
     * Instantiates a corresponding line segment from the source kernel given a
     * homogeneous line segment instance. The homogeneous line segment is simply
     * converted into a floating point line segment. The end points are created
     * by delegating to {@link #transformPointToSource(Object)}.
     * 
     * @param object a homogeneous line segment
     * @return a corresponding floating point line segment instance
     */
    public Object transformSegmentToSource(final Object object)
    {
        HomSegment segment = (HomSegment) object;
        // Source maps to the first end point and target to the second, matching the order used in
        // transformSegmentToTarget, so a round trip keeps the segment's direction.
        return new LineSegment((YPoint) transformPointToSource(segment.getSource()), (YPoint) transformPointToSource(segment.getTarget()));
    }

}
