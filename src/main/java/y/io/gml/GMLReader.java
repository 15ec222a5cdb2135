/*
 * Tokenizes GML with a one-character pushback and walks it by recursive descent: readList handles
 * one list level, nextToken sets type and text, and read supplies characters while counting lines
 * for error messages. Sections go to the ItemParser found by key; a null parser is passed down to
 * read and drop a section's content. Unquoted values become Integer, Double or String calls on the
 * parser in value.
 */
package y.io.gml;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads GML text and hands it to ItemParsers. The text is a list of key-value pairs; a value is an
 * integer, a real, a string in double quotes (where &amp;quot; and &amp;amp; stand for '"' and
 * '&amp;') or a nested list in square brackets. A '#' outside a string starts a comment up to the
 * end of the line. Nested lists whose key has no child parser are read and skipped.
 */
public class GMLReader {
  /**
   * Token types, stored in type by nextToken.
   */
  private static final int EOF = 0;
  private static final int WORD = 1;
  private static final int STRING = 2;
  private static final int OPEN = 3;
  private static final int CLOSE = 4;

  private Reader in;
  /**
   * A character pushed back by nextToken or entity; -2 means none, since -1 already stands for end
   * of input.
   */
  private int next = -2;
  /**
   * Counts newlines for error messages; starts at 1.
   */
  private int line = 1;

  private int type;
  private String text;

  public GMLReader(Reader in) {
    this.in = in;
  }

  /**
   * Reads the whole text as the content of the root parser's section. Throws an IOException for
   * text that is no valid GML, including text that ends inside a list or string.
   */
  public void read(ItemParser root) throws IOException {
    root.begin();
    // The top level is read as not nested, so it ends only at end of input, and a ']' there is an
    // error.
    readList(root, false);
    root.end();
  }

  private void readList(ItemParser parser, boolean nested) throws IOException {
    while (true) {
      nextToken();
      if (type == EOF) {
        if (nested) {
          throw error("unexpected end of file");
        }
        return;
      }
      if (type == CLOSE) {
        if (!nested) {
          throw error("unmatched ']'");
        }
        return;
      }
      if (type != WORD) {
        throw error("key expected");
      }
      String key = text;
      nextToken();
      switch (type) {
        case OPEN:
          // With no child for the key, the list is still read with null as parser, so its content
          // is consumed and dropped; begin, end and childFinished run only for a real child.
          ItemParser child = parser == null ? null : parser.getChild(key);
          if (child != null) {
            child.begin();
          }
          readList(child, true);
          if (child != null) {
            child.end();
            // childFinished comes after the child's end, so the parent sees the finished section.
            parser.childFinished(child);
          }
          break;
        case STRING:
          if (parser != null) {
            parser.attribute(key, text);
          }
          break;
        case WORD:
          value(parser, key, text);
          break;
        // A '[' is handled above, so this is a ']' or end of input right after a key.
        default:
          throw error("value expected for " + key);
      }
    }
  }

  /**
   * An unquoted value: an int, a real, or else a string.
   */
  private void value(ItemParser parser, String key, String word) throws IOException {
    if (parser == null) {
      return;
    }
    // A WORD token holds at least one character, so charAt(0) is safe.
    char c = word.charAt(0);
    if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') {
      try {
        // Words without '.', 'e' or 'E' try int first; one beyond int range, such as 12345678901,
        // falls through to Double and becomes 1.2345678901E10. A word like "-" or "1x" fails both
        // and ends the read.
        if (word.indexOf('.') < 0 && word.indexOf('e') < 0 && word.indexOf('E') < 0) {
          try {
            // The leading '+' is removed before Integer.parseInt; Double.parseDouble below takes
            // the word as is.
            parser.attribute(key, Integer.parseInt(c == '+' ? word.substring(1) : word));
            return;
          } catch (NumberFormatException tooLong) {
          }
        }
        parser.attribute(key, Double.parseDouble(word));
        return;
      } catch (NumberFormatException nfe) {
        throw error("bad number " + word);
      }
    }
    parser.attribute(key, word);
  }

  private IOException error(String message) {
    return new IOException("GML: " + message + " in line " + line);
  }

  private int read() throws IOException {
    int c;
    // A pushed-back character is served first; it may be -1, so end of input is reported again.
    if (next != -2) {
      c = next;
      next = -2;
    } else {
      c = in.read();
    }
    if (c == '\n') {
      line++;
    }
    return c;
  }

  private void nextToken() throws IOException {
    int c = read();
    while (true) {
      // Whitespace and '#' comments are skipped in turns until a real character or end of input; a
      // comment at the end of input leaves c at -1, which gives EOF.
      while (c != -1 && Character.isWhitespace((char) c)) {
        c = read();
      }
      if (c != '#') {
        break;
      }
      while (c != -1 && c != '\n') {
        c = read();
      }
    }
    text = null;
    if (c == -1) {
      type = EOF;
    } else if (c == '[') {
      type = OPEN;
    } else if (c == ']') {
      type = CLOSE;
    } else if (c == '"') {
      type = STRING;
      StringBuffer b = new StringBuffer();
      for (c = read(); c != '"'; c = read()) {
        if (c == -1) {
          throw error("unterminated string");
        }
        if (c == '&') {
          b.append(entity());
        } else {
          b.append((char) c);
        }
      }
      text = b.toString();
    } else {
      type = WORD;
      StringBuffer b = new StringBuffer();
      // A word stops at whitespace, a bracket or a quote, so key"text" splits into a word and a
      // string.
      while (c != -1 && !Character.isWhitespace((char) c) && c != '[' && c != ']' && c != '"') {
        b.append((char) c);
        c = read();
      }
      // The stopping character is pushed back; a newline was already counted by read and will be
      // counted again when reread, hence the decrement.
      if (c == '\n') {
        line--;
      }
      next = c;
      text = b.toString();
    }
  }

  /**
   * After a '&' in a string: "&quot;" and "&amp;" stand for their characters; any other '&' is
   * taken as it is.
   */
  private String entity() throws IOException {
    StringBuffer b = new StringBuffer("&");
    int c = read();
    // At most five characters after the '&' are collected, enough for "quot"; the scan also stops
    // at a quote, another '&' or end of input, which are left for the caller.
    while (c != -1 && c != '"' && c != '&' && c != ';' && b.length() < 6) {
      b.append((char) c);
      c = read();
    }
    if (c == ';') {
      String name = b.toString();
      if (name.equals("&quot")) {
        return "\"";
      }
      if (name.equals("&amp")) {
        return "&";
      }
      // Unknown names keep their text with the ';', e.g. "&lt;" stays "&lt;".
      return name + ";";
    }
    // Without a ';' the stopping character is pushed back as in nextToken; a pushed-back '"' then
    // ends the string, and a pushed-back -1 makes the caller report it unterminated.
    next = c;
    if (c == '\n') {
      line--;
    }
    return b.toString();
  }
}
