/*
 * Checks the discrete and slider edge label models on one bent edge between two fixed node boxes.
 * Every candidate from getLabelCandidates must be reproduced by getLabelPlacement from its own
 * model parameter, and createModelParameter must map a box back to the parameter of the candidate
 * it sits at. Positions are checked against the clipped path in the class comment, and a path
 * clipped away entirely must give no candidates and a zero-ratio default.
 */
package y.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * Candidates on an edge from the box (0,0,20,20) over the bend (10,110) to the box
 * (200,100,20,20). Clipped 10 away from the nodes, the path runs (10,30) - (10,110) - (190,110);
 * the horizontal segment is the longest.
 */
public class LabelModelTest {

  private static final double EPS = 1e-9;

  private final DefaultNodeLayout s = new DefaultNodeLayout(0, 0, 20, 20);
  private final DefaultNodeLayout t = new DefaultNodeLayout(200, 100, 20, 20);
  /**
   * The edge has no ports set, so it runs between the node centers (10,10) and (210,110).
   */
  private final DefaultEdgeLayout e = new DefaultEdgeLayout();
  private final EdgeLabelLayoutImpl label = new EdgeLabelLayoutImpl();

  public LabelModelTest() {
    // The single bend turns the vertical first segment into the horizontal second one.
    e.addPoint(10, 110);
    // Only the 30 by 10 size matters here; the models choose the location.
    label.setBox(new YRectangle(0, 0, 30, 10));
  }

  /**
   * Shared check for every model: each candidate's location must equal the placement recomputed
   * from its parameter, and its width must stay the label's 30.
   */
  private YList candidates(EdgeLabelModel m) {
    YList list = m.getLabelCandidates(label, e, s, t);
    for (YCursor c = list.cursor(); c.ok(); c.next()) {
      EdgeLabelCandidate cand = (EdgeLabelCandidate) c.current();
      assertEquals(cand.getLocation(), m.getLabelPlacement(cand, e, s, t, cand.getModelParameter()));
      assertEquals(30, cand.getWidth(), EPS);
    }
    return list;
  }

  /** Job 6: the six side positions of the discrete model on a bent edge. */
  @Test
  public void discreteModelGivesSixPositions() {
    DiscreteEdgeLabelModel m = new DiscreteEdgeLabelModel();
    YList list = candidates(m);
    int[] flags = {DiscreteEdgeLabelModel.SHEAD, DiscreteEdgeLabelModel.HEAD,
                   DiscreteEdgeLabelModel.THEAD, DiscreteEdgeLabelModel.STAIL,
                   DiscreteEdgeLabelModel.TAIL, DiscreteEdgeLabelModel.TTAIL};
    // Without arguments the model offers exactly the six side positions, in the order of flags.
    assertEquals(6, list.size());
    EdgeLabelCandidate[] c = new EdgeLabelCandidate[6];
    for (int i = 0; i < 6; i++) {
      c[i] = (EdgeLabelCandidate) list.elementAt(i);
      assertEquals(new Integer(flags[i]), c[i].getModelParameter());
      assertFalse(c[i].isInternal());
    }
    // HEAD above and TAIL below the middle of the longest segment
    assertEquals(100, c[1].getX() + 15, EPS);
    // The HEAD box bottom (y + 10) stays above the segment at y 110 and the TAIL box top below it.
    assertTrue(c[1].getY() + 10 < 110 && c[4].getY() > 110);
    // at the source end, on both sides of the vertical segment
    assertTrue(c[0].getX() + 30 < 10 && c[3].getX() > 10);
    // The top sits one below the clipped start (10,30).
    assertEquals(31, c[0].getY(), EPS);
    // at the target end
    assertTrue(c[2].getX() + 30 <= 190 && c[2].getX() > 150);

    // a box near the TAIL position is given the TAIL parameter
    YRectangle near = new YRectangle(c[4].getX() + 3, c[4].getY() + 2, 30, 10);
    assertEquals(new Integer(DiscreteEdgeLabelModel.TAIL), m.createModelParameter(near, e, s, t));
    assertTrue(m.isParameterValid(new Integer(DiscreteEdgeLabelModel.HEAD)));
    // CENTER is not one of the six positions of the default model.
    assertFalse(m.isParameterValid(new Integer(DiscreteEdgeLabelModel.CENTER)));
    assertEquals(new Integer(DiscreteEdgeLabelModel.TAIL), m.getDefaultParameter());
  }

  /** Center positions lie on the edge path. */
  @Test
  public void discreteCenterPositionsLieOnTheEdge() {
    // THREE_CENTER yields three candidates, all on the path and so internal.
    YList list = candidates(new DiscreteEdgeLabelModel(DiscreteEdgeLabelModel.THREE_CENTER));
    assertEquals(3, list.size());
    for (YCursor c = list.cursor(); c.ok(); c.next()) {
      EdgeLabelCandidate cand = (EdgeLabelCandidate) c.current();
      assertTrue(cand.isInternal());
      assertTrue(onPath(cand));
    }
  }

  /** Job 6: slider candidates run along every segment, on the edge or beside it. */
  @Test
  public void sliderModelsSlideAlongEachSegment() {
    YList center = candidates(new SliderEdgeLabelModel(SliderEdgeLabelModel.CENTER_SLIDER));
    // One flag per segment of the two-segment path, set by each center candidate's segment number.
    boolean[] segments = new boolean[2];
    for (YCursor c = center.cursor(); c.ok(); c.next()) {
      EdgeLabelCandidate cand = (EdgeLabelCandidate) c.current();
      SliderEdgeLabelModel.ModelParameter p = (SliderEdgeLabelModel.ModelParameter) cand.getModelParameter();
      segments[p.getSegmentNumber()] = true;
      assertTrue(cand.isInternal());
      assertTrue(onPath(cand));
    }
    assertTrue(segments[0] && segments[1]);

    SliderEdgeLabelModel side = new SliderEdgeLabelModel(SliderEdgeLabelModel.SIDE_SLIDER);
    YList list = candidates(side);
    // The side slider gives two candidates, one per side, for each center slider position.
    assertEquals(2 * center.size(), list.size());
    for (YCursor c = list.cursor(); c.ok(); c.next()) {
      EdgeLabelCandidate cand = (EdgeLabelCandidate) c.current();
      SliderEdgeLabelModel.ModelParameter p = (SliderEdgeLabelModel.ModelParameter) cand.getModelParameter();
      assertFalse(cand.isInternal());
      if (p.getSegmentNumber() == 0) {
        // Segment 0 is vertical at x 10, so a side box lies wholly right or wholly left of that
        // line.
        assertTrue(cand.getX() > 10 || cand.getX() + 30 < 10);
      } else {
        // Segment 1 is horizontal at y 110, so a side box lies wholly below or above it.
        assertTrue(cand.getY() > 110 || cand.getY() + 10 < 110);
      }
    }

    // a box at a candidate gets that candidate's parameter back
    EdgeLabelCandidate some = (EdgeLabelCandidate) list.elementAt(25);
    SliderEdgeLabelModel.ModelParameter p = (SliderEdgeLabelModel.ModelParameter)
      side.createModelParameter(new YRectangle(some.getX(), some.getY(), 30, 10), e, s, t);
    assertEquals(some.getLocation(), side.getLabelPlacement(some, e, s, t, p));
  }

  /** Nothing is left of an edge between overlapping nodes: no candidates, default parameter. */
  @Test
  public void sliderModelWithoutPath() {
    SliderEdgeLabelModel m = new SliderEdgeLabelModel(SliderEdgeLabelModel.SIDE_SLIDER);
    // The big box covers the whole source box, so clipping leaves no path.
    DefaultNodeLayout big = new DefaultNodeLayout(-100, -100, 300, 300);
    assertEquals(0, m.getLabelCandidates(label, new DefaultEdgeLayout(), s, big).size());
    Object p = m.createModelParameter(new YRectangle(5, 5, 30, 10), new DefaultEdgeLayout(), s, big);
    // With no path the parameter has ratio 0, and placement falls back to (0,0).
    assertEquals(0, ((SliderEdgeLabelModel.ModelParameter) p).getRatio(), EPS);
    assertEquals(new YPoint(0, 0), m.getLabelPlacement(label.getBox(), new DefaultEdgeLayout(), s, big, p));
  }

  /** Whether the box meets the unclipped path (10,10) - (10,110) - (210,110). */
  private static boolean onPath(YRectangle r) {
    // Vertical segment: the box spans x 10 and overlaps y 10 to 110. Horizontal: it spans y 110
    // and reaches x 10; no right-hand bound is checked.
    boolean vertical = r.getX() <= 10 && r.getX() + r.getWidth() >= 10 && r.getY() <= 110 && r.getY() + r.getHeight() >= 10;
    boolean horizontal = r.getY() <= 110 && r.getY() + r.getHeight() >= 110 && r.getX() + r.getWidth() >= 10;
    return vertical || horizontal;
  }
}
