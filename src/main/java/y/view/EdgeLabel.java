/*
 * Places an edge label through a label model chosen either by a byte code in installModel or set
 * directly; the model turns a parameter into a box position relative to the edge and its end
 * nodes, and a box back into a parameter. A label can be placed only once it is owned by a
 * realizer whose edge sits in a Graph2D, because the models need both end node realizers. The
 * nested FreeModel positions the label by an offset from the source port point.
 */
package y.view;

import y.base.Edge;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DiscreteEdgeLabelModel;
import y.layout.EdgeLabelCandidate;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelModel;
import y.layout.EdgeLayout;
import y.layout.NodeLayout;
import y.layout.SliderEdgeLabelModel;

/**
 * The label of an edge. Its model code chooses the label model: the discrete models
 * {@link #TWO_POS}, {@link #CENTERED}, {@link #SIX_POS}, {@link #THREE_CENTER}, the sliders
 * {@link #CENTER_SLIDER} and {@link #SIDE_SLIDER}, or {@link #FREE} (anywhere, as an offset from
 * the edge's source point).
 */
public class EdgeLabel extends YLabel implements EdgeLabelLayout {
  public static final byte TWO_POS = 0;
  public static final byte CENTERED = 1;
  public static final byte SIX_POS = 2;
  public static final byte THREE_CENTER = 3;
  public static final byte CENTER_SLIDER = 5;
  public static final byte SIDE_SLIDER = 6;

  /**
   * Set by EdgeRealizer.addLabel; a new or copied label has none.
   */
  EdgeRealizer owner;
  private EdgeLabelModel labelModel;
  private byte preferredPlacement;

  public EdgeLabel() {
    this("");
  }

  public EdgeLabel(String text) {
    super(SIX_POS);
    this.text = text;
    installModel(SIX_POS);
    modelParameter = labelModel.getDefaultParameter();
  }

  /**
   * Returns a label with the text, style and model of this one, bound to no realizer.
   */
  public EdgeLabel createCopy() {
    EdgeLabel l = new EdgeLabel();
    l.copyFrom(this);
    // The model object is shared with the source label, not copied; owner stays null until the
    // copy is added to a realizer.
    l.labelModel = labelModel;
    l.preferredPlacement = preferredPlacement;
    return l;
  }

  /**
   * Returns the realizer this label was added to, or null.
   */
  public EdgeRealizer getOwner() {
    return owner;
  }

  /**
   * Returns the edge of the owner, or null.
   */
  public Edge getEdge() {
    return owner == null ? null : owner.getEdge();
  }

  Graph2D getGraph2D() {
    return owner == null ? null : owner.getGraph2D();
  }

  boolean isPlaceable() {
    // Both end realizers are non-null only when the owner's edge is in a Graph2D.
    return owner != null && owner.getSourceRealizer() != null && owner.getTargetRealizer() != null;
  }

  YPoint getReferencePoint() {
    NodeRealizer sr = owner.getSourceRealizer();
    // Callers must check isPlaceable first, as owner is used here without a null check.
    return new YPoint(owner.getSourcePort().getX(sr), owner.getSourcePort().getY(sr));
  }

  YPoint placeBox(YDimension size, Object param) {
    return labelModel.getLabelPlacement(size, owner, owner.getSourceRealizer(), owner.getTargetRealizer(), param);
  }

  Object createParameter(YRectangle box) {
    return labelModel.createModelParameter(box, owner, owner.getSourceRealizer(), owner.getTargetRealizer());
  }

  void installModel(byte m) {
    switch (m) {
      case TWO_POS:
        labelModel = new DiscreteEdgeLabelModel(DiscreteEdgeLabelModel.TWO_POS);
        break;
      case CENTERED:
        labelModel = new DiscreteEdgeLabelModel(DiscreteEdgeLabelModel.CENTERED);
        break;
      case THREE_CENTER:
        labelModel = new DiscreteEdgeLabelModel(DiscreteEdgeLabelModel.THREE_CENTER);
        break;
      case FREE:
        labelModel = new FreeModel();
        break;
      case CENTER_SLIDER:
        labelModel = new SliderEdgeLabelModel(SliderEdgeLabelModel.CENTER_SLIDER);
        break;
      case SIDE_SLIDER:
        labelModel = new SliderEdgeLabelModel(SliderEdgeLabelModel.SIDE_SLIDER);
        break;
      // Any code not listed above, SIX_POS included, falls back to the six-position model.
      default:
        labelModel = new DiscreteEdgeLabelModel(DiscreteEdgeLabelModel.SIX_POS);
    }
  }

  Object getDefaultParameter() {
    return labelModel.getDefaultParameter();
  }

  public EdgeLabelModel getLabelModel() {
    return labelModel;
  }

  /**
   * Sets the model object; the label moves to its place in that model closest to where it was.
   */
  public void setLabelModel(EdgeLabelModel m) {
    // The box is read before the model is replaced and then expressed as a parameter of the new
    // model, so the label stays near its old spot; an unplaced label takes the new model's default
    // parameter.
    YRectangle box = isPlaceable() ? getBox() : null;
    labelModel = m;
    modelParameter = box != null ? createParameter(box) : m.getDefaultParameter();
  }

  public byte getPreferredPlacement() {
    return preferredPlacement;
  }

  public void setPreferredPlacement(byte p) {
    preferredPlacement = p;
  }

  /**
   * The free edge label model: the parameter is the offset of the upper left corner of the label
   * from the edge's source point.
   */
  static class FreeModel implements EdgeLabelModel {
    public Object getDefaultParameter() {
      return new YPoint(0, 0);
    }

    public YPoint getLabelPlacement(YDimension size, EdgeLayout edge, NodeLayout source, NodeLayout target, Object param) {
      // A parameter of another type counts as a zero offset.
      YPoint off = param instanceof YPoint ? (YPoint) param : YPoint.ORIGIN;
      YPoint sp = edge.getSourcePoint();
      // Upper left corner = source centre + source port offset + parameter; e.g. a source at
      // (100,50) sized 40 by 20, port offset (10,0) and parameter (5,-8) give (135,52).
      return new YPoint(source.getX() + source.getWidth() / 2 + sp.getX() + off.getX(),
          source.getY() + source.getHeight() / 2 + sp.getY() + off.getY());
    }

    public YList getLabelCandidates(EdgeLabelLayout label, EdgeLayout edge, NodeLayout source, NodeLayout target) {
      YList result = new YList();
      YRectangle box = label.getBox();
      // Yields a single candidate: the current box with its own parameter.
      result.add(new EdgeLabelCandidate(box.getLocation(), box, createModelParameter(box, edge, source, target), label));
      return result;
    }

    public Object createModelParameter(YRectangle box, EdgeLayout edge, NodeLayout source, NodeLayout target) {
      YPoint sp = edge.getSourcePoint();
      // Inverse of getLabelPlacement: a box at (135,52) in the example above gives back (5,-8).
      return new YPoint(box.getX() - source.getX() - source.getWidth() / 2 - sp.getX(),
          box.getY() - source.getY() - source.getHeight() / 2 - sp.getY());
    }
  }
}
