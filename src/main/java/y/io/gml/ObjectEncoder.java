/*
 * Common contract for the chained encoders that GMLIOHandler composes when writing.
 */
package y.io.gml;

import java.io.IOException;

/**
 * Writes one object, such as a graph, node, edge or realizer, as GML attributes and sections.
 */
public interface ObjectEncoder {
  void encode(Object object, GMLEncoder encoder) throws IOException;
}
