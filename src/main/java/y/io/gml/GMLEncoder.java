/*
 * Writes GML text to a Writer. A section is written as its name, an opening bracket, its nested
 * lines one level deeper, and a closing bracket. An attribute is written as a key, a tab and a
 * value. level holds the nesting depth, so every beginSection must be paired with an endSection.
 * The addAttribute overloads choose the textual form for each value type.
 */
package y.io.gml;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

public class GMLEncoder {
  private int level;

  private Writer writer;

  /**
   * A tab string that grows on demand and is shared by all indentation; it starts with four tabs.
   */
  private StringBuffer indentation = new StringBuffer(100);
  
  /**
   * Creates a new Instance of GMLEncoder
   */
  public GMLEncoder(Writer writer) {
    indentation.append("\t\t\t\t");
    this.level = 0;
    this.writer = writer;
  }
  
  protected void writeIndentation() throws IOException {
    int l = this.level;
    // The tabs are doubled until there are at least level of them, and then exactly level are
    // written. At level 5, four tabs become eight and five are written.
    while (indentation.length() < l) {
      indentation.append(indentation.toString());
    }
    writer.write(indentation.toString(), 0, l);
  }
  
  /**
   * The name and the opening bracket sit at the current level, and ++level indents the section's
   * contents one tab deeper.
   */
  public void beginSection(String section) throws IOException {
    writeIndentation();
    writer.write(section);
    writer.write('\n');
    writeIndentation();
    writer.write("[\n");
    ++level;    
  }
  
  protected void writeAttribute(String key, String value) throws IOException {
    writeIndentation();
    writer.write(key);
    writer.write('\t');
    writer.write(value);
    writer.write('\n');
  }
  
  public void addAttribute(String key, double value) throws IOException {
    writeAttribute(key, Double.toString(value));
  }

  public void addAttribute(String key, int value) throws IOException {
    writeAttribute(key, Integer.toString(value));
  }

  public void addAttribute(String key, Number value) throws IOException {
    writeAttribute(key, value.toString());
  }

  public void addAttribute(String key, boolean value) throws IOException {
    // Booleans are written as 1 or 0.
    writeAttribute(key, value ? "1" : "0");
  }

  public void addAttribute(String key, String value) throws IOException {
    // String values are always quoted, through sanatize.
    writeAttribute(key, sanatize(value));
  }

  /**
   * Double and Integer keep their own formats, and any other Number is written as a double. A
   * Collection becomes a section with one "item" attribute per element. Anything else is written
   * as its quoted toString, and null is written as the quoted text "null".
   */
  public void addAttribute(String key, Object value) throws IOException {
    if (value != null) {
      if (value instanceof Double) {
        addAttribute(key, ((Double) value).doubleValue());
      } else if (value instanceof Integer) {
        addAttribute(key, ((Integer) value).intValue());
      } else if (value instanceof Number) {
        addAttribute(key, ((Number) value).doubleValue());
      } else if (value instanceof Collection) {
        addAttributes(key, "item", (Collection) value);
      } else {
        addAttribute(key, value.toString());
      }
    } else {
      addAttribute(key, "null");
    }
  }
  
  public void addAttributes(String key, String itemKey, Collection list) throws IOException {
    beginSection(key);
    for (Iterator i = list.iterator(); i.hasNext();) {
      Object val = i.next();
      addAttribute(itemKey, val);
    }
    endSection();
  }
  
  /**
   * The value is wrapped in double quotes, with '"' escaped as &quot; and '&' as &amp;, while
   * newlines stay as they are. For example, a"b becomes "a&quot;b".
   */
  protected String sanatize(String value) {
    if (value.indexOf('\n') >= 0 || value.indexOf('&') >= 0 || value.indexOf('"') >= 0) {
      StringBuffer b = new StringBuffer(value.length()+5);
      b.append('"');
      for (int i = 0; i < value.length(); ++i) {
        char chr = value.charAt(i);
        switch (chr) {
          case '"':
            b.append("&quot;");
            break;
          case '&':
            b.append("&amp;");
            break;
          default:
            b.append(chr);
            break;
        }
      }
      b.append('"');
      return b.toString();
    } else {
      return new StringBuffer().append('"').append(value).append('"').toString();
    }
  }
  
  public void endSection() throws IOException {
    // The level is decremented before indenting so that the closing bracket lines up with the
    // section name.
    --level;
    writeIndentation();
    writer.write("]\n");    
  }
  
  public int getLevel() {
    return level;
  }
}
