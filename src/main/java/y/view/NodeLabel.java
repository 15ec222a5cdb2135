/*
 * Places node labels. The label stores a model code and a model parameter, and the inner Model
 * class turns the parameter into the label's upper left corner relative to the node's box. The
 * discrete models use a Byte position code, and the free model uses a YPoint offset from the node
 * centre. YLabel asks this class for the reference point, the placement and the nearest parameter
 * through its package hooks, and every one of them needs the owner realizer that
 * NodeRealizer.addLabel sets.
 */
package y.view;

import y.base.Node;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.NodeLabelCandidate;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelModel;
import y.layout.NodeLayout;

/**
 * The label of a node. Its model code chooses the places it may take: {@link #INTERNAL} (inside
 * the node), {@link #CENTERED} (the centre only), {@link #EIGHT_POS} (around the node) or
 * {@link #FREE} (anywhere, as an offset from the node centre). The model parameter of the
 * discrete models is the position code as a Byte.
 */
public class NodeLabel extends YLabel implements NodeLabelLayout {
  /** Model code: the centre and the places inside the node along its border. */
  public static final byte INTERNAL = 0;
  /** Model code: the centre of the node only. */
  public static final byte CENTERED = 1;
  /** Model code: the eight places around the node. */
  public static final byte EIGHT_POS = 5;

  /**
   * Position code for the centre of the node; every discrete model offers it except EIGHT_POS.
   */
  public static final byte CENTER = 100;
  /** Inside, at the top border. */
  public static final byte TOP = 101;
  /** Inside, at the bottom border. */
  public static final byte BOTTOM = 102;
  /** Inside, at the left border. */
  public static final byte LEFT = 103;
  /** Corners: inside the node for {@link #INTERNAL}, outside for the other models. */
  public static final byte TOP_LEFT = 104;
  /**
   * TOP_RIGHT, BOTTOM_RIGHT and BOTTOM_LEFT follow the same rule as TOP_LEFT: inside the box for
   * the internal models and outside the corner for EIGHT_POS.
   */
  public static final byte TOP_RIGHT = 105;
  public static final byte BOTTOM_RIGHT = 106;
  public static final byte BOTTOM_LEFT = 107;
  /** Outside, above the node. */
  public static final byte NORTH = 108;
  /** Outside, below the node. */
  public static final byte SOUTH = 109;
  /** Outside, right of the node. */
  public static final byte EAST = 110;
  /** Outside, left of the node. */
  public static final byte WEST = 111;
  /** Inside, at the right border. */
  public static final byte RIGHT = 112;

  /**
   * Order matters: the first entry is the default parameter, and when two places are equally near,
   * createModelParameter keeps the earlier one.
   */
  private static final byte[] INTERNAL_POSITIONS = {CENTER, TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT};
  private static final byte[] OUTSIDE_POSITIONS = {NORTH, SOUTH, EAST, WEST, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT};

  /**
   * Set by NodeRealizer.addLabel; stays null for a label that was never added, which makes it
   * unplaceable.
   */
  NodeRealizer owner;
  private NodeLabelModel labelModel;

  public NodeLabel() {
    this("");
  }

  public NodeLabel(String text) {
    super(INTERNAL);
    this.text = text;
    installModel(INTERNAL);
    // Starts in the INTERNAL model at its first position, the centre.
    modelParameter = new Byte(CENTER);
  }

  /**
   * Returns a label with the text, style and model of this one, bound to no realizer.
   */
  public NodeLabel createCopy() {
    NodeLabel l = new NodeLabel();
    // copyFrom copies the model code and the parameter, while the model object is shared. The
    // copy's owner stays null until it is added to a realizer.
    l.copyFrom(this);
    l.labelModel = labelModel;
    return l;
  }

  /**
   * Returns the realizer this label belongs to.
   */
  public NodeRealizer getRealizer() {
    return owner;
  }

  /**
   * Returns the node of this label's realizer, or null.
   */
  public Node getNode() {
    return owner == null ? null : owner.getNode();
  }

  Graph2D getGraph2D() {
    return owner == null ? null : owner.getGraph2D();
  }

  boolean isPlaceable() {
    return owner != null;
  }

  YPoint getReferencePoint() {
    // The centre of the owner's box; callers must check isPlaceable first, because a null owner
    // fails here.
    return new YPoint(owner.getCenterX(), owner.getCenterY());
  }

  YPoint placeBox(YDimension size, Object param) {
    return labelModel.getLabelPlacement(size, owner, param);
  }

  Object createParameter(YRectangle box) {
    return labelModel.createModelParameter(box, owner);
  }

  void installModel(byte m) {
    labelModel = new Model(m);
  }

  Object getDefaultParameter() {
    return labelModel.getDefaultParameter();
  }

  public NodeLabelModel getLabelModel() {
    return labelModel;
  }

  /**
   * Sets the model object; the label moves to its place in that model closest to where it was.
   */
  public void setLabelModel(NodeLabelModel m) {
    // The box is read while the old model is still installed, so the new parameter is the place of
    // the new model nearest to where the label was.
    YRectangle box = isPlaceable() ? getBox() : null;
    // The model code in the model field is not changed, so getModel can disagree with the model
    // object installed here.
    labelModel = m;
    modelParameter = box != null ? m.createModelParameter(box, owner) : m.getDefaultParameter();
  }

  /**
   * Sets the position code (e.g. {@link #NORTH}) used by the discrete models.
   */
  public void setPosition(byte position) {
    if (model == FREE) {
      // Leaving the free model, the code picks a model: CENTER gives CENTERED, NORTH to WEST (108
      // to 111) give EIGHT_POS, and all other codes, corners and RIGHT included, give INTERNAL.
      // The code is then stored as is in every case.
      setModel(position == CENTER ? CENTERED : (position >= NORTH && position <= WEST ? EIGHT_POS : INTERNAL));
    }
    modelParameter = new Byte(position);
  }

  /**
   * Returns the position code, or {@link #CENTER} for the free model.
   */
  public byte getPosition() {
    // A free label's YPoint parameter and a missing parameter both read as CENTER.
    return modelParameter instanceof Byte ? ((Byte) modelParameter).byteValue() : CENTER;
  }

  /**
   * The node label model for one model code.
   */
  static class Model implements NodeLabelModel {
    /**
     * A model code such as EIGHT_POS or FREE; any code other than CENTERED and EIGHT_POS is served
     * by the internal positions in positions().
     */
    final byte model;

    Model(byte model) {
      this.model = model;
    }

    /**
     * The free model is handled apart by every caller, so its case here only lists the internal
     * positions.
     */
    byte[] positions() {
      switch (model) {
        case CENTERED:
          return new byte[]{CENTER};
        case EIGHT_POS:
          return OUTSIDE_POSITIONS;
        default:
          return INTERNAL_POSITIONS;
      }
    }

    public Object getDefaultParameter() {
      if (model == FREE) {
        return new YPoint(0, 0);
      }
      // The first entry of the list: CENTER for the internal and centred models, and NORTH for
      // EIGHT_POS.
      return new Byte(positions()[0]);
    }

    /**
     * Free parameters are offsets of the upper left corner from the node centre; the others are
     * position codes.
     */
    public YPoint getLabelPlacement(YDimension size, NodeLayout node, Object param) {
      double w = size.getWidth(), h = size.getHeight();
      double x = node.getX(), y = node.getY(), nw = node.getWidth(), nh = node.getHeight();
      if (param instanceof YPoint) {
        YPoint p = (YPoint) param;
        // The free offset is added to the node centre: for a node at (0,0) of size 30x30, the
        // offset (5,-10) puts the corner at (20,5).
        return new YPoint(x + nw / 2 + p.getX(), y + nh / 2 + p.getY());
      }
      // A parameter that is neither a point nor a Byte, null included, places the label at the
      // centre.
      byte pos = param instanceof Byte ? ((Byte) param).byteValue() : CENTER;
      boolean inside = model != EIGHT_POS;
      double cx = x + (nw - w) / 2, cy = y + (nh - h) / 2;
      // For the corner codes, left, right, top and bottom lie inside the box in every model except
      // EIGHT_POS. With a node at (0,0) of size 30x30 and a 20x10 label, TOP_LEFT is (0,0) in
      // INTERNAL and (-20,-10) in EIGHT_POS.
      double left = inside ? x : x - w, right = inside ? x + nw - w : x + nw;
      double top = inside ? y : y - h, bottom = inside ? y + nh - h : y + nh;
      switch (pos) {
        case TOP:
          return new YPoint(cx, y);
        case BOTTOM:
          return new YPoint(cx, y + nh - h);
        case LEFT:
          return new YPoint(x, cy);
        case RIGHT:
          return new YPoint(x + nw - w, cy);
        case TOP_LEFT:
          return new YPoint(left, top);
        case TOP_RIGHT:
          return new YPoint(right, top);
        case BOTTOM_RIGHT:
          return new YPoint(right, bottom);
        case BOTTOM_LEFT:
          return new YPoint(left, bottom);
        case NORTH:
          // The side codes do not depend on the model; in the example above, NORTH gives (5,-10)
          // and TOP gives (5,0).
          return new YPoint(cx, y - h);
        case SOUTH:
          return new YPoint(cx, y + nh);
        case EAST:
          return new YPoint(x + nw, cy);
        case WEST:
          return new YPoint(x - w, cy);
        default:
          return new YPoint(cx, cy);
      }
    }

    /**
     * The free model offers the label's current place; the others each of their positions.
     */
    public YList getLabelCandidates(NodeLabelLayout label, NodeLayout node) {
      YList result = new YList();
      YRectangle box = label.getBox();
      if (model == FREE) {
        // The only candidate of the free model is the label's current box.
        result.add(new NodeLabelCandidate(box.getLocation(), box, createModelParameter(box, node), label));
        return result;
      }
      byte[] ps = positions();
      for (int i = 0; i < ps.length; i++) {
        Byte p = new Byte(ps[i]);
        // The box is passed as the size, so every candidate has the label's current width and
        // height.
        result.add(new NodeLabelCandidate(getLabelPlacement(box, node, p), box, p, label));
      }
      return result;
    }

    /**
     * Returns the offset of the box (free model) or the position whose place is nearest to it.
     */
    public Object createModelParameter(YRectangle box, NodeLayout node) {
      if (model == FREE) {
        // This is the inverse of the point branch of getLabelPlacement: with a node at (0,0) of
        // size 30x30, a box at (20,5) gives the offset (5,-10).
        return new YPoint(box.getX() - node.getX() - node.getWidth() / 2, box.getY() - node.getY() - node.getHeight() / 2);
      }
      Object best = null;
      double bestDist = Double.MAX_VALUE;
      byte[] ps = positions();
      for (int i = 0; i < ps.length; i++) {
        Byte p = new Byte(ps[i]);
        // Compares upper left corners only; because the comparison is strict, the earlier of two
        // equally near positions wins. The list is never empty, so the result is never null.
        double d = YPoint.distance(getLabelPlacement(box, node, p), box.getLocation());
        if (d < bestDist) {
          bestDist = d;
          best = p;
        }
      }
      return best;
    }
  }
}
