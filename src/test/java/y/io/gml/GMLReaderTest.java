/*
 * Tests GML reading: GMLReader walks the text and hands each keyed list to the ItemParser
 * registered for that key with addChild, which gathers the list's attributes as typed values,
 * while keys without a parser are skipped whole. A logging ItemParser subclass shows the order of
 * begin, end and childFinished calls, and the other tests cover a GMLEncoder round trip, value
 * conversion and the IOException for broken text.
 */
package y.io.gml;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GMLReaderTest {

  /** Records the calls the reader makes. */
  static class Recorder extends ItemParser {
    String name;
    List log;

    Recorder(String name, List log) {
      this.name = name;
      this.log = log;
    }

    public void begin() {
      // The base begin runs first; the conversion test shows that it empties the attributes, so a
      // reused parser starts each section fresh.
      super.begin();
      log.add(name + ".begin");
    }

    public void end() {
      // The attributes' string form goes into the entry so the test can search it for key=value
      // pairs.
      log.add(name + ".end" + attributes);
    }

    public void childFinished(ItemParser child) {
      // The cast means every child registered under a Recorder must itself be a Recorder.
      log.add(name + ".finished " + ((Recorder) child).name);
    }
  }

  private static void read(String gml, ItemParser root) throws IOException {
    new GMLReader(new StringReader(gml)).read(root);
  }

  @Test
  public void sectionsGoToTheirParsersWithTypedValues() throws IOException {
    List log = new ArrayList();
    Recorder root = new Recorder("root", log);
    Recorder node = new Recorder("node", log);
    root.addChild("node", node);
    // The leading comment hides its bracket and quote up to the line end, the "]" quoted inside
    // "unknown" does not close that list, -2.5e1 reads as the double -25.0, the entities are
    // decoded and the unquoted word becomes a string.
    read("# comment [ \"\nCreator \"a b  c\"\n"
        + "unknown [ x 1 nested [ node [ id 9 ] ] s \"]\" ]\n"
        + "node [ id 1 x -2.5e1 name \"say &quot;hi&quot; &amp; go\" bare word ] # trailing\n"
        + "node [ id 2 ]", root);
    // Expected log: root.begin, then node.begin, node.end and "root.finished node" for each node
    // section, then root.end, eight entries in all.
    assertEquals("root.begin", log.get(0));
    assertEquals("node.begin", log.get(1));
    String first = (String) log.get(2);
    assertTrue(first, first.startsWith("node.end"));
    assertTrue(first, first.contains("id=1") && first.contains("x=-25.0") && first.contains("bare=word"));
    assertTrue(first, first.contains("name=say \"hi\" & go"));
    assertEquals("root.finished node", log.get(3));
    // Both node sections go to the same parser and begin resets it, so only the second section's
    // id 2 is left.
    assertEquals(new Integer(2), node.attributes.get("id"));
    assertEquals(8, log.size()); // the node inside "unknown" is skipped
    assertEquals("a b  c", root.attributes.get("Creator"));
  }

  @Test
  public void writtenStringsReadBack() throws IOException {
    StringWriter w = new StringWriter();
    GMLEncoder enc = new GMLEncoder(w);
    enc.beginSection("s");
    // The text holds a literal "&amp;", quotes and a newline, so it only reads back unchanged if
    // the encoder escapes everything the reader decodes.
    enc.addAttribute("text", "a \"quoted\" &amp; text\nline two");
    enc.addAttribute("n", 3);
    enc.addAttribute("r", 1.5);
    enc.endSection();
    ItemParser root = new ItemParser();
    ItemParser s = new ItemParser();
    root.addChild("s", s);
    read(w.toString(), root);
    assertEquals("a \"quoted\" &amp; text\nline two", s.getString("text"));
    assertEquals(3, s.getInt("n"));
    assertEquals(1.5, s.getDouble("r"), 0);
  }

  @Test
  public void valuesConvertBetweenTypes() {
    ItemParser p = new ItemParser();
    p.attribute("w", 2.75);
    p.attribute("i", 4);
    p.attribute("s", "7.5");
    p.attribute("t", "text");
    // A double is truncated (2.75 gives 2), a numeric string is parsed first ("7.5" gives 7), and
    // text that is no number or an absent key yields the default, 0 where none is passed.
    assertEquals(2, p.getInt("w", 1));
    assertEquals(4.0, p.getDouble("i"), 0);
    assertEquals(7, p.getInt("s"));
    assertEquals(1, p.getInt("t", 1));
    assertEquals(0.0, p.getDouble("absent"), 0);
    assertEquals(5, p.getInt("absent", 5));
    p.begin();
    assertNull(p.getString("w"));
  }

  @Test
  public void brokenTextEndsTheReadWithIOException() {
    String[] broken = {
      "graph [ node [ id 1 ]", // truncated list
      "label \"no end", // truncated string
      "graph [ ] ]", // unmatched bracket
      "graph [ id ]", // key without value
      "x 1.2.3", // bad number
      "[ x 1 ]", // list without key
    };
    for (int i = 0; i < broken.length; i++) {
      try {
        read(broken[i], new ItemParser());
        fail(broken[i]);
      } catch (IOException expected) {
        // Every failure, whatever its cause, carries a message starting with "GML: ".
        assertTrue(expected.getMessage().startsWith("GML: "));
      }
    }
  }
}
