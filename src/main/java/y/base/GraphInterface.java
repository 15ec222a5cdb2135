/*
 * Exposes a graph through plain objects: iterators over nodes and edges, the two ends of an edge,
 * and data providers looked up by key.
 */
package y.base;

import java.util.Iterator;

/**
 * A minimal, object-based view of a graph.
 */
public interface GraphInterface {
  Iterator nodeObjects();

  Iterator edgeObjects();

  Object getSource(Object edge);

  Object getTarget(Object edge);

  DataProvider getDataProvider(Object key);

  Object[] getDataProviderKeys();
}
