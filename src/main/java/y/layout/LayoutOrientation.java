/*
 * Names the four main flow directions of a layout as byte codes 0 to 3, set and read by
 * orientation-aware layouters.
 */
package y.layout;

/**
 * The main direction of a layout.
 */
public interface LayoutOrientation
{
  byte TOP_TO_BOTTOM = 0;
  byte LEFT_TO_RIGHT = 1;
  byte BOTTOM_TO_TOP = 2;
  byte RIGHT_TO_LEFT = 3;

  void setOrientation(byte orientation);

  byte getOrientation();
}
