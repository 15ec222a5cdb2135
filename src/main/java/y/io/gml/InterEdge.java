/*
 * Immutable record of one inter-edge: the path references of its source and target and the index
 * of a representative edge. The two-argument constructor sets that index to -1, which
 * InterEdgeEncoder treats as having no representative.
 */
package y.io.gml;

public final class InterEdge {
    private String sourceReference;
    private String targetReference;
    private int representative;
    
    public InterEdge(String sourceReference, String targetReference) {
        this(sourceReference, targetReference, -1);
    }
    
    public InterEdge(String sourceReference, String targetReference, int representative) {
        this.sourceReference = sourceReference;
        this.targetReference = targetReference;
        this.representative = representative;
    }
    
    public String getSourceReference() {
        return sourceReference;
    }
    
    public String getTargetReference() {
        return targetReference;
    }
    
    public int getRepresentative() {
        return representative;
    }
}
