/*
 * Pairs a JSlider with a text field to edit one number between a minimum and a maximum, either as
 * an integer or as a decimal with a fixed number of fraction digits. The slider holds integer
 * positions equal to (value minus minimum) times scale, and toSliderPosition and toValue convert
 * in both directions. Moving the slider rewrites the text. Pressing Enter in the field, or reading
 * the value, parses the text back onto the slider and can widen the range.
 */
package editor.option;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderTextPanel extends JPanel {
	JSlider slider;
	JTextField textField;
	double minValue;
	double maxValue;
	double offset;
	double range;
	double scale;
	/**
	 * When set, a typed value above the maximum (expandHigh) or below the minimum (expandLow)
	 * stretches the range instead of being rejected.
	 */
	boolean expandHigh;
	boolean expandLow;
	boolean integerMode;
	boolean paintLabels;
	/**
	 * True while the field is blanked to show no value; every updateText clears it.
	 */
	boolean undefined;

	public SliderTextPanel(int minValue, int maxValue, int value) {
		this.paintLabels = true;
		build((double) minValue, (double) maxValue, (double) value, 0, true);
	}

	public SliderTextPanel(int minValue, int maxValue, int value, int width_slider, int width_text) {
		this.paintLabels = true;
		build((double) minValue, (double) maxValue, (double) value, 0, true);
		this.slider.setPreferredSize(new Dimension(width_slider, this.slider.getPreferredSize().height));
		this.textField.setPreferredSize(new Dimension(width_text, this.textField.getPreferredSize().height));
	}

	/**
	 * fraction sets how many decimal digits the slider steps by, since scale becomes ten to that
	 * power.
	 */
	public SliderTextPanel(double minValue, double maxValue, double value, int fraction) {
		this.paintLabels = true;
		build(minValue, maxValue, value, fraction, false);
	}

	/**
	 * Defaults to two fraction digits, so the slider steps by 0.01.
	 */
	public SliderTextPanel(double minValue, double maxValue, double value, int width_slider, int width_text) {
		this(minValue, maxValue, value, width_slider, width_text, 2);
	}

	public SliderTextPanel(double minValue, double maxValue, double value, int width_slider, int width_text,
			int fraction) {
		this.paintLabels = true;
		build(minValue, maxValue, value, fraction, false);
		this.slider.setPreferredSize(new Dimension(width_slider, this.slider.getPreferredSize().height));
		this.textField.setPreferredSize(new Dimension(width_text, this.textField.getPreferredSize().height));
	}

	public void setExpandLow(boolean expandLow) {
		this.expandLow = expandLow;
	}

	public void setExpandHigh(boolean expandHigh) {
		this.expandHigh = expandHigh;
	}

	public void setPaintLabels(boolean paintLabels) {
		this.paintLabels = paintLabels;
		// Rebuilds the range and label table with the current value so the new label setting takes
		// effect.
		setRange(this.minValue, this.maxValue, toValue(this.slider.getValue()));
	}

	public double getDoubleValue() {
		// Commits the typed text first, so a value entered without pressing Enter is still read;
		// invalid text is reverted to the slider's value.
		applyText();
		return toValue(this.slider.getValue());
	}

	public int getIntValue() {
		// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return (int) getDoubleValue();
	}

	public Object getValue() {
		if (this.integerMode) {
			return new Integer(getIntValue());
		}
		return new Double(getDoubleValue());
	}

	public void setValue(double d) {
		// Reapplies the current bounds so the value is placed on the slider through
		// toSliderPosition.
		setRange(this.minValue, this.maxValue, d);
	}

	public void setIntValue(int i) {
		setValue(i);
	}

	public JTextField getTextField() {
		return this.textField;
	}

	public JSlider getSlider() {
		return this.slider;
	}

	private void build(double minValue, double maxValue, double value, int fraction, boolean integerMode) {
		this.integerMode = integerMode;
		this.scale = 1.0D;
		// For example, fraction 2 gives scale 100; integer mode passes 0 and keeps scale 1.
		for (int i = 0; i < fraction; i++)
			this.scale *= 10.0D;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.slider = new JSlider();
		// The slider must exist before setRange, which configures its maximum, value and labels.
		setRange(minValue, maxValue, value);
		// The change listener is attached only here, and the text field is created next, so
		// setRange's earlier setValue cannot reach updateText while textField is still null.
		this.slider.addChangeListener(new SliderChangeListener());
		this.textField = new JTextField(4);
		Dimension d = new Dimension(500, 28);
		this.textField.setMaximumSize(d);
		d = this.slider.getPreferredSize();
		d.width = 100;
		this.slider.setPreferredSize(d);
		updateText();
		this.textField.setEditable(true);
		this.textField.addActionListener(new TextActionListener());
		// Various layout code...
		Box b = new Box(BoxLayout.Y_AXIS);
		b.add(Box.createGlue());
		b.add(this.textField);
		b.add(Box.createGlue());
		add(this.slider);
		add(Box.createHorizontalStrut(10));
		add(b);
	}

	int toSliderPosition(double d) {
		// Truncates. With scale 100 and min 1.5, the value 1.757 maps to 25.7, which becomes
		// position 25 and reads back as 1.75. The small allowance keeps 0.29 (28.999999...) at 29.
		return (int) (d * this.scale - this.scale * this.minValue + 1e-6);
	}

	double toValue(int i) {
		// Inverse of toSliderPosition. setRange always resets offset to zero, so its term adds
		// nothing. For example, scale 100, min 1.5 and position 25 give 1.75.
		return i / this.scale + this.minValue - this.offset / this.scale;
	}

	void setRange(double minValue, double maxValue, double value) {
		this.maxValue = maxValue;
		this.minValue = minValue;
		// For example, min 0, max 2.5 and scale 100 give range 250, so the slider spans positions
		// 0 (the JSlider default minimum) to 250, with labels at both ends.
		this.range = (this.maxValue - this.minValue) * this.scale;
		this.offset = 0.0D;
		this.slider.setPaintLabels(this.paintLabels);
		Hashtable<Integer,JLabel> labels = new Hashtable<Integer,JLabel>(5);
		if (this.integerMode) {
			labels.put(new Integer((int) this.offset),
					new JLabel((new StringBuffer()).append("").append((int) minValue).toString(), JLabel.RIGHT));
			labels.put(new Integer((int) this.range),
					new JLabel((new StringBuffer()).append("").append((int) maxValue).toString(), JLabel.LEFT));
		} else {
			labels
					.put(new Integer((int) this.offset), new JLabel(
							(new StringBuffer()).append("").append(minValue).toString(), JLabel.RIGHT));
			labels.put(new Integer((int) this.range), new JLabel((new StringBuffer()).append("").append(maxValue)
					.toString(), JLabel.LEFT));
		}
		this.slider.setMaximum((int) this.range);
		// Once the listener is attached, a change of position fires it and refreshes the text.
		this.slider.setValue(toSliderPosition(value));
		this.slider.setLabelTable(labels);
	}

	void applyText() {
		String s = this.textField.getText();
		// The slider's current value is a fallback that the parsed value replaces.
		double d = toValue(this.slider.getValue());
		try {
			if (this.integerMode)
				d = Integer.parseInt(s);
			else
				d = Double.parseDouble(s);
			if (d < this.minValue) {
				if (this.expandLow) {
					// The typed value becomes both the new minimum and the current value.
					setRange(d, this.maxValue, d);
				} else {
					// The value is out of range and expansion is off, so the text is reset to the
					// slider's value.
					updateText();
				}
			} else if (d > this.maxValue) {
				if (this.expandHigh) {
					setRange(this.minValue, d, d);
				} else {
					updateText();
				}
			} else {
				this.slider.setValue(toSliderPosition(d));
			}
		} catch (Exception exc) {
			// Unparsable text, such as letters or a decimal in integer mode, is replaced by the
			// slider's value.
			updateText();
		}
	}

	void updateText() {
		double d = toValue(this.slider.getValue());
		// Rounds to the fraction digits to hide floating-point noise: with scale 100, 1.7500000001
		// becomes 175 and then 1.75.
		d = Math.round(d * this.scale) / this.scale;
		if (this.integerMode) {
			this.textField.setText((new StringBuffer()).append("").append((int) d).toString());
		} else {
			this.textField.setText((new StringBuffer()).append("").append(d).toString());
		}
		// Showing a real number ends any undefined state and restores the white background.
		setUndefined(false);
	}

	class SliderChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent changeevent) {
			SliderTextPanel.this.updateText();
		}
	}

	class TextActionListener implements ActionListener {
		public void actionPerformed(ActionEvent actionevent) {
			SliderTextPanel.this.applyText();
		}
	}

	public boolean isUndefined() {
		return undefined;
	}

	public void setUndefined(boolean isUndefined) {
		this.undefined = isUndefined;
		if (this.undefined) {
			// Blank text on COLOR_UNDEFINED marks a value that has not been set.
			textField.setText("");
			textField.setBackground(OptionItem.COLOR_UNDEFINED);
		} else {
			textField.setBackground(Color.white);
		}
	}
}
