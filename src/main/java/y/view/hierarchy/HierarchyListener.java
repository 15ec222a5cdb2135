/*
 * Declares the one callback through which a HierarchyManager reports its hierarchy changes.
 */
package y.view.hierarchy;

import java.util.EventListener;

/**
 * Receives the hierarchy events of a {@link HierarchyManager}.
 */
public interface HierarchyListener extends EventListener {
  void hierarchyChange(HierarchyEvent event);
}
