/*
 * Turns a double into a NumberType of some implementation.
 */
package y.geom.kernel;

public interface NumberTypeFactory {

  NumberType createNumber(double value);

}
