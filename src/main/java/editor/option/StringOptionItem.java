package editor.option;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * StringOptionItem encapsulates a single, String option that is configured
 * initally with a String.
 */
public class StringOptionItem extends OptionItem {
  
  /**
   * gives a string representation of the type of this class.
   */
  public String getType() { return "String"; }
  
  
  /**
   * Created only by getEditor; adoptEditorValue and resetValue use it, so getEditor must have run
   * before either is called.
   */
  JTextComponent textComponent;
  
  String value;
  String defaultValue;
  boolean editable;
  int rows;
  
  /**
   * Creates a new StringOptionItem object.
   *
   * @param description passed on to the OptionItem constructor.
   * @param initialValue the inital value for this StringOptionItem.
   * @param rows number of rows this items editor occupies.
   */
  public StringOptionItem(String description, String initialValue, int rows) {
    super(description);
    this.defaultValue = initialValue;
    this.value = initialValue;
    this.rows = rows;
    editable = true;
  }
  
  /**
   * Creates a new StringOptionItem object.
   *
   * @param description passed on to the OptionItem constructor.
   * @param initialValue the inital value for this StringOptionItem.
   */
  public StringOptionItem(String description, String initialValue) {
    this(description, initialValue, 1);
  }
  
  /**
   * Returns the current value of this StringOptionItem.
   *
   * @return the current value of this StringOptionItem.
   */
  public Object getValue() {
    return value;
  }
  
  public void setValue(Object value) {
    this.value = (String)value;
  }
  
  public boolean adoptEditorValue() {
    // Any text is a valid string, so the editor content is always accepted.
    value = textComponent.getText(); return true;
  }
  
  public void resetValue() {
    value = defaultValue;
    // Also rewrites the editor so the shown text matches the restored default.
    textComponent.setText(value);
  }
  
  /**
   * Returns the visual representation for this StringOptionItem.
   *
   * @return the visual representation for this StringOptionItem.
   */
  public JComponent getEditor() {
    if (rows > 1) {
      textComponent = new JTextArea(rows, 5);
      ((JTextArea)textComponent).setLineWrap(true);
      ((JTextArea)textComponent).setWrapStyleWord(true);
      Dimension d = textComponent.getPreferredSize();
      // A large maximum width lets a box layout stretch the area sideways while its height stays
      // at the preferred row count.
      d.width = 1000;
      textComponent.setMaximumSize(d);
    } else {
      textComponent = new JTextField(5);
    }
    textComponent.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        // The first keystroke ends the undefined state and clears the shading.
        if (isValueUndefined()) {
          setValueUndefined(false);
          textComponent.setBackground(Color.white);
        }
      }
    });
    // An undefined value leaves the field empty and shaded instead of showing the stored string.
    if (isValueUndefined()) {
      textComponent.setBackground(COLOR_UNDEFINED);
    } else {
      textComponent.setText(value);
    }
    textComponent.setEditable(editable);
    if (rows > 1) {
      JScrollPane jscp = new JScrollPane(textComponent);
      // Sizing the pane from the area makes it request room for the configured rows.
      jscp.setPreferredSize(textComponent.getPreferredSize());
      
      return jscp;
    } else {
      return textComponent;
    }
  }
}
