/*
 * Writes an InterEdge's two path references as sourcePath and targetPath, and adds representative
 * only when its index is zero or above.
 */
package y.io.gml;

import java.io.IOException;

public class InterEdgeEncoder implements ObjectEncoder {
  
  private HierarchicGraphObjectEncoder hierarchicEncoder;
  
  public InterEdgeEncoder(HierarchicGraphObjectEncoder hierarchicEncoder) {
    this.hierarchicEncoder = hierarchicEncoder;
  }
  
  public void encode(Object object, GMLEncoder encoder) throws IOException  {
    InterEdge ie = (InterEdge)object;
    encoder.addAttribute("sourcePath", ie.getSourceReference());
    encoder.addAttribute("targetPath", ie.getTargetReference());
    if (ie.getRepresentative()>=0) {
        encoder.addAttribute("representative", ie.getRepresentative());
    }
  }
}
