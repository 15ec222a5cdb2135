/*
 * Gives sections a store of values by key and a table of child parsers by key; GMLReader drives
 * both, and the typed getters read the stored values back with conversion and defaults. begin
 * clears only the values, so child registrations last for the life of the parser.
 */
package y.io.gml;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the sections of one kind while a {@link GMLReader} walks a GML file. For each section
 * the reader calls begin, then attribute for each key and value and, for each nested section,
 * the child registered under its key, followed by childFinished; end comes last. One instance
 * handles every section of its kind, so begin resets it. Integers are kept as Integer, reals as
 * Double and strings as String.
 */
public class ItemParser {
  /** The values of the current section, by key. */
  protected Map attributes = new HashMap();

  /**
   * Child parsers by section key; a later addChild with the same key replaces the earlier one.
   */
  private Map children = new HashMap();

  /**
   * Called when a section starts: forgets the values of the last section.
   */
  public void begin() {
    attributes.clear();
  }

  /**
   * Called when the section ends.
   */
  public void end() {
  }

  /**
   * Called after a nested section has ended, with the parser that handled it.
   */
  public void childFinished(ItemParser child) {
  }

  public void attribute(String key, String value) {
    attributes.put(key, value);
  }

  public void attribute(String key, int value) {
    attributes.put(key, new Integer(value));
  }

  public void attribute(String key, double value) {
    attributes.put(key, new Double(value));
  }

  /**
   * Sets a value directly, typically a default after begin.
   */
  public void addAttribute(String key, Object value) {
    attributes.put(key, value);
  }

  /**
   * Nested sections with this key are handled by the child; sections without a child are
   * skipped.
   */
  public void addChild(String key, ItemParser child) {
    children.put(key, child);
  }

  /**
   * Returns the parser for nested sections with this key, or null.
   */
  public ItemParser getChild(String key) {
    return (ItemParser) children.get(key);
  }

  public String getString(String key) {
    Object value = attributes.get(key);
    // Values that are not strings are turned into text, e.g. an Integer 5 gives "5".
    return value == null ? null : value.toString();
  }

  public int getInt(String key) {
    return getInt(key, 0);
  }

  /**
   * Returns the value as int (a real is truncated), or dflt when it is absent or no number.
   */
  public int getInt(String key, int dflt) {
    Object value = attributes.get(key);
    if (value instanceof Number) {
      // Numbers are cut toward zero, e.g. 3.7 gives 3 and -3.7 gives -3; strings are parsed as
      // doubles first, so "3.7" also gives 3 and "abc" gives dflt.
      return ((Number) value).intValue();
    }
    if (value != null) {
      try {
        return (int) Double.parseDouble(value.toString());
      } catch (NumberFormatException nfe) {
      }
    }
    return dflt;
  }

  /**
   * Returns the value as double, or 0 when it is absent or no number.
   */
  public double getDouble(String key) {
    return getDouble(key, 0.0);
  }

  /**
   * Same conversion as getInt without truncation: a number or numeric string is returned as a
   * double, anything else gives dflt.
   */
  public double getDouble(String key, double dflt) {
    Object value = attributes.get(key);
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value != null) {
      try {
        return Double.parseDouble(value.toString());
      } catch (NumberFormatException nfe) {
      }
    }
    return dflt;
  }

  /**
   * Returns what the last section built, if anything.
   */
  public Object getItem() {
    return null;
  }
}
