/*
 * Unchecked exception, so callers need not declare it; it carries only a message.
 */
package y.base;

/**
 * Thrown when a graph does not have the structure an algorithm requires.
 */
public class WrongGraphStructure extends RuntimeException {
  public WrongGraphStructure(String msg) {
    super(msg);
  }
}
