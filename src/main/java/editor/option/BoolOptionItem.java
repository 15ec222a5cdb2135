/*
 * Keeps a boolean value with the default it was built with, and mirrors it in a check box that
 * getEditor creates anew on each call; adoptEditorValue reads the last such box back and always
 * succeeds.
 */
package editor.option;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A yes/no option, edited in a check box.
 */
public class BoolOptionItem extends OptionItem {
  private boolean value;
  private boolean defaultValue;
  private JCheckBox checkBox;

  public BoolOptionItem(String name, boolean initialValue) {
    super(name);
    this.value = initialValue;
    this.defaultValue = initialValue;
  }

  public String getType() {
    return "bool";
  }

  public Object getValue() {
    return Boolean.valueOf(value);
  }

  public void setValue(Object value) {
    this.value = ((Boolean) value).booleanValue();
  }

  /**
   * Reads the box made by the latest getEditor call, so getEditor must run first; a check box can
   * hold no invalid value.
   */
  public boolean adoptEditorValue() {
    value = checkBox.isSelected();
    setValueUndefined(false);
    return true;
  }

  public void resetValue() {
    value = defaultValue;
    if (checkBox != null) {
      checkBox.setSelected(value);
    }
  }

  public JComponent getEditor() {
    checkBox = new JCheckBox();
    checkBox.setSelected(value);
    return checkBox;
  }
}
