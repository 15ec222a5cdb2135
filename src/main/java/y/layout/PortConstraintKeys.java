package y.layout;

/**
 * Data provider keys for {@link PortConstraint}s of edge ends.
 */
public interface PortConstraintKeys
{
  /** Key of the provider that returns the PortConstraint of an edge's source end. */
  Object SOURCE_PORT_CONSTRAINT_KEY = "y.layout.PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY";

  /** Key of the provider that returns the PortConstraint of an edge's target end. */
  Object TARGET_PORT_CONSTRAINT_KEY = "y.layout.PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY";
}
