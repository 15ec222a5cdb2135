/*
 * Tests the OptionHandler dialog round trip without showing a window. A subclass replaces
 * showDialog: it finds each editor by the label beside it, puts scripted text into it and then
 * confirms or cancels. The tests check several cases: values that are adopted on confirm and
 * dropped on cancel, text that is no number and is rejected, the undefined state, and name and
 * index lookups.
 */
package editor.option;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class OptionHandlerTest {

  /** A handler whose dialog types given texts into the editors and then confirms or cancels. */
  static class ScriptedHandler extends OptionHandler {
    boolean confirm;
    /**
     * Even positions hold option names and odd positions the text for them, so the length must be
     * even or typed[i + 1] runs past the end.
     */
    String[] typed; // pairs of option name and text
    /**
     * Holds the editor of the last dialog so that a test can look at its components after
     * showEditor has returned.
     */
    JComponent shown;

    ScriptedHandler(String name) {
      super(name);
    }

    /**
     * The result becomes what showEditor reports, as the tests assert: false leaves every value as
     * it was.
     */
    protected boolean showDialog(Frame parent, JComponent editor) {
      shown = editor;
      for (int i = 0; i < typed.length; i += 2) {
        Component c = editorFor(editor, typed[i]);
        // A slider editor takes its text through its inner text field. A check box becomes true
        // only for text that Boolean.valueOf accepts, such as "true" in any case.
        if (c instanceof SliderTextPanel) {
          ((SliderTextPanel) c).getTextField().setText(typed[i + 1]);
        } else if (c instanceof JTextField) {
          ((JTextField) c).setText(typed[i + 1]);
        } else if (c instanceof JComboBox) {
          ((JComboBox) c).setSelectedItem(typed[i + 1]);
        } else if (c instanceof JCheckBox) {
          ((JCheckBox) c).setSelected(Boolean.valueOf(typed[i + 1]).booleanValue());
        }
      }
      return confirm;
    }
  }

  /** The editor placed right after the label with the given text. */
  static Component editorFor(Container root, String name) {
    // Depth-first search in component order. The first label whose text equals name returns the
    // sibling right after it, and null means no match. The name must not be null.
    Component[] cs = root.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof JLabel && name.equals(((JLabel) cs[i]).getText()) && i + 1 < cs.length) {
        return cs[i + 1];
      }
      // A JLabel is itself a Container, so labels are searched too; they hold no components.
      if (cs[i] instanceof Container) {
        Component c = editorFor((Container) cs[i], name);
        if (c != null) {
          return c;
        }
      }
    }
    return null;
  }

  /**
   * Defaults: Distance 20 in [0, 100], Factor 0.29 in [0.1, 0.9], Seconds 5 with no bounds, Style
   * at index 0 ("One"), Flag false and Title "old".
   */
  private ScriptedHandler handler() {
    ScriptedHandler oh = new ScriptedHandler("Test");
    oh.useSection("A");
    oh.addInt("Distance", 20, 0, 100).setTipText("room between nodes");
    oh.addDouble("Factor", 0.29, 0.1, 0.9);
    oh.addInt("Seconds", 5);
    oh.useSection("B");
    oh.addEnum("Style", new String[] {"One", "Two", "Three"}, 0);
    oh.addBool("Flag", false);
    oh.addString("Title", "old");
    return oh;
  }

  @Test
  public void typedValuesAreAdoptedOnConfirmAndDroppedOnCancel() {
    String[] typed = {"Distance", "42", "Seconds", "7", "Style", "Three", "Flag", "true", "Title", "new"};
    ScriptedHandler oh = handler();
    oh.typed = typed;
    oh.confirm = false;
    assertFalse(oh.showEditor(null));
    assertEquals(20, oh.getInt("Distance"));
    assertEquals(5, oh.getInt("Seconds"));
    assertEquals("One", oh.get("Style"));
    assertFalse(oh.getBool("Flag"));
    assertEquals("old", oh.getString("Title"));

    oh.confirm = true;
    assertTrue(oh.showEditor(null));
    assertEquals(42, oh.getInt("Distance"));
    assertEquals(7, oh.getInt("Seconds"));
    assertEquals("Three", oh.get("Style"));
    // An enum can be read as its string or by its index: "Three" sits at 2 in {"One", "Two",
    // "Three"}.
    assertEquals("Three", oh.getString("Style"));
    assertEquals(2, oh.getEnum("Style"));
    assertTrue(oh.getBool("Flag"));
    assertEquals("new", oh.getString("Title"));
    // an untouched slider keeps its value exactly
    assertEquals(0.29, oh.getDouble("Factor"), 1e-9);
    // the tip shows on the editor and inside it
    SliderTextPanel slider = (SliderTextPanel) editorFor(oh.shown, "Distance");
    assertEquals("room between nodes", slider.getTextField().getToolTipText());
  }

  @Test
  public void textThatIsNoNumberKeepsTheValue() {
    ScriptedHandler oh = handler();
    oh.confirm = true;
    // "abc" and "x7" do not parse, so both keep their values, while 0.5 lies inside Factor's range
    // and is taken.
    oh.typed = new String[] {"Distance", "abc", "Seconds", "x7", "Factor", "0.5"};
    assertTrue(oh.showEditor(null));
    assertEquals(20, oh.getInt("Distance"));
    // The rejected text is replaced in the field by the value that was kept.
    assertEquals("20", ((SliderTextPanel) editorFor(oh.shown, "Distance")).getTextField().getText());
    assertEquals(5, oh.getInt("Seconds"));
    assertEquals(0.5, oh.getDouble("Factor"), 1e-9);
    // out of range without expansion: the slider's value stays
    oh.typed = new String[] {"Distance", "500"};
    oh.showEditor(null);
    assertEquals(20, oh.getInt("Distance"));
  }

  @Test
  public void undefinedValueStaysUntilTyped() {
    ScriptedHandler oh = handler();
    OptionItem item = oh.getItem("Distance");
    // When nothing is typed, confirming leaves the item undefined and its field keeps
    // COLOR_UNDEFINED. Typing a value is what clears the flag.
    item.setValueUndefined(true);
    oh.confirm = true;
    oh.typed = new String[0];
    oh.showEditor(null);
    assertTrue(item.isValueUndefined());
    assertEquals(OptionItem.COLOR_UNDEFINED,
        ((SliderTextPanel) editorFor(oh.shown, "Distance")).getTextField().getBackground());
    oh.typed = new String[] {"Distance", "30"};
    oh.showEditor(null);
    assertFalse(item.isValueUndefined());
    assertEquals(30, oh.getInt("Distance"));
  }

  @Test
  public void lookups() {
    OptionHandler oh = handler();
    // getIndex returns the position of the first equal string, or -1 if there is none.
    assertEquals(1, OptionHandler.getIndex(new String[] {"a", "b"}, "b"));
    assertEquals(-1, OptionHandler.getIndex(new String[] {"a", "b"}, "c"));
    try {
      oh.getInt("Missing");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // Setting the item's value to "Two" makes getEnum return its index, 1.
    oh.getItem("Style").setValue("Two");
    assertEquals(1, oh.getEnum("Style"));
  }
}
