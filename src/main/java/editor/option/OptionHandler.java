/*
 * Collects option items under unique names, groups them into ordered sections and lets a user edit
 * them all at once. Each item lands in whichever section useSection last chose. The name map
 * serves lookups and the typed getters, while the section lists fix the order of editor rows and
 * tabs. showEditor first runs createEditor, which asks every item for a fresh editor, then
 * showDialog, and calls adoptEditorValue only on OK, so each item reads back the editor built for
 * this dialog.
 */
package editor.option;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A named set of options, grouped in sections. Options are added with the add* methods and read
 * back by name; showEditor lets the user edit them in a modal dialog.
 */
public class OptionHandler {
  private String name;
  /**
   * Maps each name to its item; every item here also sits in exactly one section list.
   */
  private Map items = new HashMap();
  /** section name to the list of its items, in the order of their first use */
  private Map sections = new LinkedHashMap();
  private String currentSection;

  /**
   * Creates an empty handler. Items added before the first useSection go into a section named
   * like the handler.
   */
  public OptionHandler(String name) {
    this.name = name;
    this.currentSection = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Items added from now on belong to the given section.
   */
  public void useSection(String section) {
    currentSection = section;
  }

  /**
   * Adds an item to the current section. An item of the same name replaces the earlier one.
   */
  public OptionItem addItem(OptionItem item) {
    // put returns the item it displaces, and removing that item from every section keeps the lists
    // free of items no longer reachable by name. The replacement joins the current section at its
    // end, even if the old item sat elsewhere.
    OptionItem old = (OptionItem) items.put(item.getName(), item);
    if (old != null) {
      for (Iterator it = sections.values().iterator(); it.hasNext();) {
        ((List) it.next()).remove(old);
      }
    }
    List list = (List) sections.get(currentSection);
    if (list == null) {
      list = new ArrayList();
      sections.put(currentSection, list);
    }
    list.add(item);
    return item;
  }

  public OptionItem addBool(String name, boolean value) {
    return addItem(new BoolOptionItem(name, value));
  }

  public OptionItem addInt(String name, int value) {
    return addItem(new NumberOptionItem(name, true, value));
  }

  public OptionItem addInt(String name, int value, int min, int max) {
    return addItem(new NumberOptionItem(name, true, value, min, max));
  }

  public OptionItem addDouble(String name, double value) {
    return addItem(new NumberOptionItem(name, false, value));
  }

  public OptionItem addDouble(String name, double value, double min, double max) {
    return addItem(new NumberOptionItem(name, false, value, min, max));
  }

  public OptionItem addEnum(String name, String[] values, int initialIndex) {
    return addItem(new EnumOptionItem(name, values, initialIndex));
  }

  public OptionItem addString(String name, String value) {
    return addItem(new StringOptionItem(name, value));
  }

  public OptionItem addString(String name, String value, int rows) {
    return addItem(new StringOptionItem(name, value, rows));
  }

  /**
   * Returns the item of that name; throws IllegalArgumentException when there is none.
   */
  public OptionItem getItem(String name) {
    OptionItem item = (OptionItem) items.get(name);
    if (item == null) {
      throw new IllegalArgumentException("No option \"" + name + "\" in " + this.name);
    }
    return item;
  }

  /**
   * Returns the value of the item; the chosen name for an enum item.
   */
  public Object get(String name) {
    return getItem(name).getValue();
  }

  public String getString(String name) {
    Object value = get(name);
    // Gives null only when the item's value is null; an enum item gives its chosen name.
    return value == null ? null : value.toString();
  }

  public int getInt(String name) {
    // The cast throws ClassCastException for an item that holds no number, such as a bool item.
    return ((Number) get(name)).intValue();
  }

  public double getDouble(String name) {
    return ((Number) get(name)).doubleValue();
  }

  public boolean getBool(String name) {
    return ((Boolean) get(name)).booleanValue();
  }

  /**
   * Returns the index of the chosen name of an enum item.
   */
  public int getEnum(String name) {
    // Goes to the item itself, because get returns the name rather than the index; a non-enum item
    // fails the cast.
    return ((EnumOptionItem) getItem(name)).getIndex();
  }

  /**
   * Returns the position of value in names, or -1.
   */
  public static int getIndex(String[] names, String value) {
    for (int i = 0; i < names.length; i++) {
      // Exact, case-sensitive match: the first of several equal names wins, and a null value
      // matches nothing.
      if (names[i].equals(value)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Shows the items' editors in a modal dialog. When the dialog is confirmed, the editors' values
   * are adopted (an editor holding no valid value keeps the item's value) and true is returned;
   * when it is cancelled or closed the items keep their values and false is returned.
   */
  public boolean showEditor(Frame parent) {
    JComponent editor = createEditor();
    if (!showDialog(parent, editor)) {
      return false;
    }
    // Walks the sections rather than the name map, so items are adopted in editor order, each one
    // reading the editor that createEditor just gave it.
    for (Iterator it = sections.values().iterator(); it.hasNext();) {
      for (Iterator ii = ((List) it.next()).iterator(); ii.hasNext();) {
        ((OptionItem) ii.next()).adoptEditorValue();
      }
    }
    return true;
  }

  /**
   * Shows the editor component in a modal OK/Cancel dialog and returns whether it was confirmed.
   */
  protected boolean showDialog(Frame parent, JComponent editor) {
    JOptionPane pane = new JOptionPane(editor, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
    JDialog dialog = pane.createDialog(parent, name);
    dialog.setResizable(true);
    dialog.setVisible(true);
    // Closing the window also ends the modal setVisible call; the answer is read from the pane
    // after the window is disposed.
    dialog.dispose();
    Object value = pane.getValue();
    // The pane holds the Integer of the pressed button, or no Integer when the window was closed,
    // so closing counts as cancel.
    return value instanceof Integer && ((Integer) value).intValue() == JOptionPane.OK_OPTION;
  }

  /**
   * Builds one panel of labelled editors per section, in tabs when there are several sections.
   */
  protected JComponent createEditor() {
    JTabbedPane tabs = new JTabbedPane();
    // Keeps the last panel built, which is the one returned when there is a single section.
    JPanel panel = null;
    for (Iterator it = sections.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      panel = new JPanel(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(2, 4, 2, 4);
      gbc.gridy = 0;
      // gridy moves down after each item, so every item gets its own row, with the label in column
      // 0 and the editor in column 1.
      for (Iterator ii = ((List) entry.getValue()).iterator(); ii.hasNext(); gbc.gridy++) {
        OptionItem item = (OptionItem) ii.next();
        JLabel label = new JLabel(item.getName());
        JComponent editor = item.getEditor();
        if (item.getTipText() != null) {
          setToolTip(label, item.getTipText());
          setToolTip(editor, item.getTipText());
        }
        gbc.gridx = 0;
        // The label keeps its own size and hugs the left edge, while the editor column takes all
        // extra width and stretches to fill it.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(label, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(editor, gbc);
      }
      if (sections.size() > 1) {
        tabs.addTab((String) entry.getKey(), panel);
      }
    }
    // One section gives the bare panel without a tab; no sections give the empty tabbed pane.
    return sections.size() == 1 ? (JComponent) panel : tabs;
  }

  /**
   * Sets the tip on the component and on all components inside it, so that it shows wherever the
   * mouse rests on the editor.
   */
  private static void setToolTip(JComponent c, String tip) {
    // Descends through every level of nesting, not only the direct children.
    c.setToolTipText(tip);
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof JComponent) {
        setToolTip((JComponent) children[i], tip);
      }
    }
  }
}
