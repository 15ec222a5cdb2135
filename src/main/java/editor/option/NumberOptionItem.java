/*
 * Stores the number as a double whatever its kind, and the integer flag decides how getType,
 * getValue and the editors present it. getEditor builds a slider panel when a range was given, or
 * a text field otherwise, and keeps it in a field. adoptEditorValue later reads that same
 * component back, so the two calls must come in that order. An undefined value shows as an empty,
 * shaded text field until a key is pressed in it.
 */
package editor.option;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An int or double option. With a range it is edited in a SliderTextPanel, which keeps the value
 * within the range; without one in a text field.
 */
public class NumberOptionItem extends OptionItem {
  private boolean integer;
  private boolean ranged;
  private double min;
  private double max;
  /**
   * Held as a double for both kinds; an int item's value is cut to an int only when it is read.
   */
  private double value;
  private double defaultValue;

  private SliderTextPanel slider;
  private JTextField textField;

  /**
   * An item without a range.
   */
  public NumberOptionItem(String name, boolean integer, double initialValue) {
    super(name);
    this.integer = integer;
    this.value = initialValue;
    this.defaultValue = initialValue;
  }

  /**
   * An item whose editor offers the values from min to max.
   */
  public NumberOptionItem(String name, boolean integer, double initialValue, double min, double max) {
    this(name, integer, initialValue);
    this.ranged = true;
    this.min = min;
    this.max = max;
  }

  public String getType() {
    return integer ? "int" : "double";
  }

  /**
   * Returns an Integer for an int item, else a Double.
   */
  public Object getValue() {
    if (integer) {
      // The cast drops the fraction toward zero, so 2.7 set through setValue reads back as 2.
      return new Integer((int) value);
    }
    return new Double(value);
  }

  public void setValue(Object value) {
    this.value = ((Number) value).doubleValue();
  }

  /**
   * Text that is no number leaves the value as it was: the slider editor puts its own value back
   * into the text field, the text field gets the current value again and false is returned.
   */
  public boolean adoptEditorValue() {
    JTextField field = ranged ? slider.getTextField() : textField;
    // An undefined value that the user left empty stays undefined and counts as accepted.
    if (isValueUndefined() && field.getText().length() == 0) {
      return true;
    }
    if (ranged) {
      value = slider.getDoubleValue();
    } else {
      try {
        // An int item rejects "2.5", which lands in the catch below and puts the current value
        // back as text.
        value = integer ? Integer.parseInt(field.getText().trim()) : Double.parseDouble(field.getText());
      } catch (NumberFormatException nfe) {
        field.setText(String.valueOf(getValue()));
        return false;
      }
    }
    setValueUndefined(false);
    return true;
  }

  public void resetValue() {
    value = defaultValue;
    if (slider != null) {
      slider.setValue(value);
    }
    if (textField != null) {
      textField.setText(String.valueOf(getValue()));
    }
  }

  public JComponent getEditor() {
    if (ranged) {
      slider = integer
          ? new SliderTextPanel((int) min, (int) max, (int) value)
          : new SliderTextPanel(min, max, value, 2);
      if (isValueUndefined()) {
        slider.setUndefined(true);
      }
      return slider;
    }
    // The text comes from getValue, so an int item shows "3" where a double item shows "3.0".
    textField = new JTextField(String.valueOf(getValue()), 6);
    if (isValueUndefined()) {
      textField.setText("");
      textField.setBackground(COLOR_UNDEFINED);
      textField.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
          textField.setBackground(Color.white);
        }
      });
    }
    return textField;
  }
}
