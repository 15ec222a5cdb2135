/*
 * Stores LabelGraphics values with ItemParser's plain behavior, adding nothing.
 */
package y.io.gml;

/**
 * Reads a LabelGraphics section: text, fill (text color), anchor and type of a node label.
 */
public class LabelGraphicsParser extends ItemParser {
  public LabelGraphicsParser() {
    super();
  }
}
