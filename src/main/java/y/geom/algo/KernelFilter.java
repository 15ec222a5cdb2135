package y.geom.algo;

import y.geom.kernel.Kernel;

/**
 * Filter strategy that provides a
 * transformation mechanism to approp. internal kernel representation.
 */
public interface KernelFilter {

    /**
     * Returns the internal kernel representation as used by
     * the algorithms.
     */
    public Kernel getTargetKernel();

    /**
     * Returns the external kernel representation as used by
     * the caller.
     */
    public Kernel getSourceKernel();


    /**
     * Transforms a point in external
     * representation to its counterpart
     * in internal representation.
     */
    public Object transformPointToTarget(Object p);


    /**
     * Transforms a point in internal
     * representation to its counterpart
     * in external representation.
     */
    public Object transformPointToSource(Object p);

    /**
     * Transforms a segment in external
     * representation to its counterpart
     * in internal representation.
     */
    public Object transformSegmentToTarget(Object s);


    /**
     * Transforms a segment in internal
     * representation to its counterpart
     * in external representation.
     */
    public Object transformSegmentToSource(Object s);
}
