/*
 * Stores a choice as an index into a fixed array of names. getValue turns the index into its name,
 * setValue accepts either form, and the combo box that getEditor builds lists the names in array
 * order, so its selected index maps straight back onto the field.
 */
package editor.option;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A choice among fixed names, edited in a combo box. The value is the chosen name.
 */
public class EnumOptionItem extends OptionItem {
  private String[] names;
  private int index;
  private int defaultIndex;
  private JComboBox comboBox;

  public EnumOptionItem(String name, String[] names, int initialIndex) {
    super(name);
    this.names = names;
    this.index = initialIndex;
    this.defaultIndex = initialIndex;
  }

  public String getType() {
    return "enum";
  }

  /**
   * Returns the chosen name.
   */
  public Object getValue() {
    return names[index];
  }

  /**
   * Takes one of the names or an index.
   */
  public void setValue(Object value) {
    // A Number is used as the index as it stands, while a string is looked up by exact match: with
    // names {"a","b"}, "b" gives index 1 and "c" throws.
    if (value instanceof Number) {
      index = ((Number) value).intValue();
    } else {
      int i = OptionHandler.getIndex(names, (String) value);
      if (i < 0) {
        throw new IllegalArgumentException("no choice " + value + " in " + getName());
      }
      index = i;
    }
  }

  public int getIndex() {
    return index;
  }

  public boolean adoptEditorValue() {
    index = comboBox.getSelectedIndex();
    setValueUndefined(false);
    return true;
  }

  public void resetValue() {
    index = defaultIndex;
    if (comboBox != null) {
      comboBox.setSelectedIndex(index);
    }
  }

  public JComponent getEditor() {
    comboBox = new JComboBox(names);
    comboBox.setSelectedIndex(index);
    return comboBox;
  }
}
