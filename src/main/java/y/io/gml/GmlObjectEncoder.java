package y.io.gml;

import java.io.IOException;

/**
 * Writes the top-level header attributes, then the graph section when a graph encoder is set.
 */
public class GmlObjectEncoder implements ObjectEncoder {

  private ObjectEncoder graphEncoder;
  
  /**
   * Creates a new Instance of GmlObjectEncoder
   */
  public GmlObjectEncoder() {
    this(null);
  }
  
  public GmlObjectEncoder(ObjectEncoder graphEncoder) {
    this.graphEncoder = graphEncoder;
  }
  
  /* (non-Javadoc)
   * @see y.io.gml.ObjectEncoder#encode(java.lang.Object, y.io.gml.GMLEncoder)
   */
  public void encode(Object object, GMLEncoder encoder) throws IOException {
    // Header attributes are written at the current level, before the graph section opens.
    encoder.addAttribute("Creator", "yFiles");
    encoder.addAttribute("Version", 2.0d);
    if (graphEncoder != null) {
      encoder.beginSection("graph");
        graphEncoder.encode(object, encoder);
      encoder.endSection();
    }
  }

  /**
   * @return Returns the graphEncoder.
   */
  public ObjectEncoder getGraphEncoder() {
    return graphEncoder;
  }
  /**
   * @param graphEncoder The graphEncoder to set.
   */
  public void setGraphEncoder(ObjectEncoder graphEncoder) {
    this.graphEncoder = graphEncoder;
  }
}
