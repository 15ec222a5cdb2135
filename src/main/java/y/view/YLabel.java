/*
 * Keeps the text, style, size and place of a label. The place is derived on each request: the
 * subclass's label model turns the model parameter into the upper left corner, and setOffset and
 * setModel go the other way, turning a box into the nearest parameter. The text size is measured
 * once and cached in width, and every change of the text resets that cache. The subclass binds the
 * label to its owner through the package hooks, and without an owner the label sits at (0,0) and
 * ignores offsets.
 */
package y.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * Base of node and edge labels: a line of text drawn in a box whose place comes from a label
 * model and its model parameter. The byte model code chooses the label model; code 4 is the free
 * model, whose parameter is the offset of the box from the owner's reference point.
 */
public abstract class YLabel {
  /** Model code of the free model: the label keeps any offset it is given. */
  public static final byte FREE = 4;

  /**
   * One shared context with anti-aliasing and fractional metrics, so that text measurement does
   * not need a Graphics object.
   */
  static final FontRenderContext FRC = new FontRenderContext(null, true, true);
  static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
  /** Room between the text and the border of the label box. */
  static final double INSET = 2;

  String text = "";
  Color textColor = Color.black;
  Font font = DEFAULT_FONT;
  boolean background;
  byte model;
  /**
   * A position code or an offset, depending on the model; null means that getLocation fills in the
   * default on first use.
   */
  Object modelParameter;

  /**
   * A negative width means the size is not measured yet; calcSize fills in both fields.
   */
  private double width = -1, height;

  YLabel(byte model) {
    this.model = model;
  }

  /**
   * Takes text, colours, font and model of another label.
   */
  void copyFrom(YLabel l) {
    text = l.text;
    textColor = l.textColor;
    font = l.font;
    background = l.background;
    model = l.model;
    modelParameter = l.modelParameter;
    // The size is measured again on first use.
    width = -1;
  }

  // ---------------------------------------------------------------- owner dependent parts

  /**
   * Returns the graph of the element this label belongs to, or null.
   */
  abstract Graph2D getGraph2D();

  /**
   * Returns whether the owner is bound so that the model can place the label.
   */
  abstract boolean isPlaceable();

  /**
   * The point that offsets are relative to.
   */
  abstract YPoint getReferencePoint();

  /**
   * Places a box of the given size with the current model and parameter.
   */
  abstract YPoint placeBox(YDimension size, Object param);

  /**
   * Returns the parameter of the current model that comes closest to the box.
   */
  abstract Object createParameter(YRectangle box);

  /**
   * Installs the label model object for the given model code.
   */
  abstract void installModel(byte model);

  abstract Object getDefaultParameter();

  // ---------------------------------------------------------------- text and style

  public String getText() {
    return text;
  }

  /**
   * Sets the text; the graph's Graph2DListeners hear a "text" event with this label as subject.
   */
  public void setText(String text) {
    if (text == null) {
      // Null becomes the empty string, so text is never null.
      text = "";
    }
    String old = this.text;
    this.text = text;
    width = -1;
    Graph2D g = getGraph2D();
    // An event is fired only when the label is bound to a Graph2D and the text really changed.
    if (g != null && !old.equals(text)) {
      g.fireGraph2DEvent(this, "text", old, text);
    }
  }

  public Color getTextColor() {
    return textColor;
  }

  public void setTextColor(Color c) {
    textColor = c;
  }

  /**
   * Sets whether a filled box is painted behind the text.
   */
  public void setBackground(boolean b) {
    background = b;
  }

  // ---------------------------------------------------------------- geometry

  private void calcSize() {
    if (width < 0) {
      Rectangle2D r = font.getStringBounds(text, FRC);
      // Empty text is measured as a single space, so an empty label still has the height of one
      // line.
      LineMetrics lm = font.getLineMetrics(text.length() == 0 ? " " : text, FRC);
      // The inset is added on both sides: text 40 wide and 14 high gives a 44x18 box.
      width = r.getWidth() + 2 * INSET;
      height = lm.getAscent() + lm.getDescent() + 2 * INSET;
    }
  }

  public double getWidth() {
    calcSize();
    return width;
  }

  public double getHeight() {
    calcSize();
    return height;
  }

  /**
   * Returns the upper left corner of the label box in world coordinates.
   */
  public YPoint getLocation() {
    if (!isPlaceable()) {
      // An unbound label sits at the origin, since there is no owner box to place it against.
      return new YPoint(0, 0);
    }
    Object p = modelParameter;
    if (p == null) {
      // The default is stored, so later calls see the same parameter.
      p = modelParameter = getDefaultParameter();
    }
    return placeBox(new YDimension(getWidth(), getHeight()), p);
  }

  /**
   * Returns the label box in world coordinates.
   */
  public YRectangle getBox() {
    return new YRectangle(getLocation(), new YDimension(getWidth(), getHeight()));
  }

  public double getOffsetX() {
    // Measured from the reference point, which is the node centre for node labels.
    return getLocation().getX() - getReferencePoint().getX();
  }

  public double getOffsetY() {
    return getLocation().getY() - getReferencePoint().getY();
  }

  /**
   * Moves the label box to the given offset from the reference point. The free model takes it as
   * is; other models take the closest place they allow.
   */
  public void setOffset(double ox, double oy) {
    if (!isPlaceable()) {
      // An unbound label ignores offsets instead of storing one.
      return;
    }
    YPoint r = getReferencePoint();
    YRectangle box = new YRectangle(r.getX() + ox, r.getY() + oy, getWidth(), getHeight());
    // With the free model the offset is kept as is; other models snap to the place nearest to the
    // box.
    modelParameter = createParameter(box);
  }

  public boolean contains(double x, double y) {
    YPoint p = getLocation();
    return x >= p.getX() && y >= p.getY() && x <= p.getX() + getWidth() && y <= p.getY() + getHeight();
  }

  // ---------------------------------------------------------------- model

  public byte getModel() {
    return model;
  }

  /**
   * Switches to the model with the given code. The label takes the place of the new model closest
   * to where it was.
   */
  public void setModel(byte m) {
    // The box is read before the model changes, so the label stays as near as the new model allows
    // to where it was.
    YRectangle box = isPlaceable() ? getBox() : null;
    model = m;
    installModel(m);
    modelParameter = box != null ? createParameter(box) : getDefaultParameter();
  }

  public Object getModelParameter() {
    return modelParameter;
  }

  public void setModelParameter(Object p) {
    // Stored without any check, so a parameter of the wrong kind places the label at the centre.
    modelParameter = p;
  }

  // ---------------------------------------------------------------- painting

  /**
   * Paints the text, on a filled box when the background is on.
   */
  public void paint(Graphics2D gfx) {
    if (text.length() == 0) {
      // Empty text paints nothing, not even the background box.
      return;
    }
    YPoint p = getLocation();
    if (background) {
      gfx.setColor(Color.white);
      gfx.fill(new Rectangle2D.Double(p.getX(), p.getY(), getWidth(), getHeight()));
    }
    LineMetrics lm = font.getLineMetrics(text, FRC);
    gfx.setFont(font);
    gfx.setColor(textColor);
    // The baseline sits one inset plus the ascent below the top of the box.
    gfx.drawString(text, (float) (p.getX() + INSET), (float) (p.getY() + INSET + lm.getAscent()));
  }

  /**
   * Adds the label box to the rectangle.
   */
  public void calcUnionRect(Rectangle2D r) {
    // Empty labels add nothing to the bounds, in line with paint drawing nothing for them.
    if (text.length() > 0) {
      YPoint p = getLocation();
      r.add(p.getX(), p.getY());
      r.add(p.getX() + getWidth(), p.getY() + getHeight());
    }
  }

  public String toString() {
    return getClass().getName() + "[" + text + "]";
  }
}
