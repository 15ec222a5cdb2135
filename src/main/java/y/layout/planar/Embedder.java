/*
 * Callers must call setPlanarInformation before embed(), which writes its result into that object.
 */
package y.layout.planar;

/**
 * Computes a planar embedding, planarizing the graph if needed, and stores it in the
 * {@link PlanarInformation} assigned before {@link #embed()} is called.
 */
public interface Embedder {
  void setPlanarInformation(PlanarInformation p);

  void embed();
}
