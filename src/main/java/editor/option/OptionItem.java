/*
 * Defines the contract every option type fills in: subclasses keep the typed value and its
 * default, while this base holds the name, an optional tool tip and the undefined mark. The
 * handler asks getEditor for an editor, shows it and then calls adoptEditorValue, which reads that
 * same editor back and clears the undefined mark when it takes a value.
 */
package editor.option;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * One named, typed option. It holds a value and a default value, builds a Swing editor for the
 * value, and copies the editor's content back into the value on request. A value may be marked
 * undefined (for example a mixed value of several objects); its editor then shows no value on a
 * shaded background until the user types into it.
 */
public abstract class OptionItem {
  /**
   * Background of an editor whose value is undefined.
   */
  public static final Color COLOR_UNDEFINED = new Color(224, 224, 224);

  /**
   * The key in the handler's name map; a later item of the same name replaces this one there.
   */
  private String name;
  private String tipText;
  /**
   * Set by callers and cleared by the subclasses' adoptEditorValue once a value is taken from the
   * editor.
   */
  private boolean valueUndefined;

  /**
   * Creates an item with the given name, under which the option handler finds it.
   */
  public OptionItem(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns a name for the kind of value this item holds.
   */
  public abstract String getType();

  public abstract Object getValue();

  public abstract void setValue(Object value);

  /**
   * Copies the content of the editor last returned by getEditor into the value. Returns false,
   * leaving the value as it was, when the content is no valid value.
   */
  public abstract boolean adoptEditorValue();

  /**
   * Sets the value back to the default value.
   */
  public abstract void resetValue();

  /**
   * Returns a new editor that shows the current value.
   */
  public abstract JComponent getEditor();

  public boolean isValueUndefined() {
    return valueUndefined;
  }

  public void setValueUndefined(boolean undefined) {
    this.valueUndefined = undefined;
  }

  /**
   * Sets the text that the item's editor shows as its tool tip.
   */
  public void setTipText(String tipText) {
    this.tipText = tipText;
  }

  public String getTipText() {
    return tipText;
  }
}
