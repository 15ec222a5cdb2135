package y.layout;

import y.base.YList;
import y.geom.LineSegment;
import y.geom.YDimension;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.geom.YVector;

/**
 * Implements a fixed predefined set of edge label positions.
 */
public class DiscreteEdgeLabelModel implements EdgeLabelModel{

  //flags to denote the possible placements
  public static final int SHEAD   =  1;   //at the source end, head side
  public static final int HEAD    =  2;   //on the longest segment, head side
  public static final int THEAD   =  4;   //at the target end, head side
  public static final int STAIL   =  8;   //at the source end, tail side
  public static final int TAIL    = 16;   //on the longest segment, tail side
  public static final int TTAIL   = 32;   //at the target end, tail side
  public static final int SCENTER = 64;   // on center, at the source end
  public static final int CENTER = 128;   // on center, on the longest segment
  public static final int TCENTER = 256;  // on center, at the target end

  /**
   * Flags are single bits so masks combine them with |.
   */
  public static final int TWO_POS      = HEAD|TAIL;
  public static final int SIX_POS      = SHEAD|HEAD|THEAD|STAIL|TAIL|TTAIL;
  public static final int CENTERED     = CENTER;
  /**
   * SCENTER*7 = 64 + 128 + 256 = 448, that is SCENTER|CENTER|TCENTER.
   */
  public static final int THREE_CENTER = SCENTER*7;

  private static final double RATIO_START = 0;
  private static final double RATIO_END  = 1;
  private static final double RATIO_MIDDLE = 0.5d;

  /**
   * This order decides the order of candidates returned by getLabelCandidates.
   */
  static final Integer [] positionFlags = {
    new Integer(SHEAD),
    new Integer(HEAD),
    new Integer(THEAD),
    new Integer(STAIL),
    new Integer(TAIL),
    new Integer(TTAIL),
    new Integer(SCENTER),
    new Integer(CENTER),
    new Integer(TCENTER)
  };

  
  
  /**
   * Current model mask to allow adjustment of selection criterias.
   */
   private int modelMask = SIX_POS;

   private SliderEdgeLabelModel sliderModel;

   private double distance = 2.0d;

  /**
   * Creates a discrete EdgeLabelModel instance.
   * Uses the six positions of SIX_POS.
   */
  public DiscreteEdgeLabelModel(){
    this(SIX_POS);
  }

  /**
   * Creates a discrete EdgeLabelModel instance.
   * @param modelMask an or'ed combination of the model's flags.
   */
  public DiscreteEdgeLabelModel(int modelMask){
    this.modelMask = modelMask;
    // The slider model is built with CENTER_SLIDER only when the mask is exactly CENTERED or
    // THREE_CENTER; any other mask, even one mixing center and side flags, gets SIDE_SLIDER.
    if (modelMask == CENTERED || modelMask == THREE_CENTER) {
      sliderModel = new SliderEdgeLabelModel(SliderEdgeLabelModel.CENTER_SLIDER);
    } else {
      sliderModel = new SliderEdgeLabelModel(SliderEdgeLabelModel.SIDE_SLIDER);
    }
  }

  /**
   * Gap between edge and label; the offset vector is rescaled to this length.
   */
  public void setDistance(double d) {
      this.distance = d;
  }
  /**
   * Returns a default parameter that represents a typical placement.
   */
  public Object getDefaultParameter()
  {
    // Precedence is CENTER, SCENTER, TAIL, STAIL; TWO_POS (HEAD|TAIL) therefore yields TAIL.
    // Without any of these, CENTER is returned.
    if ((modelMask & CENTER) != 0) {
      return new Integer(CENTER);
    } else if ((modelMask & SCENTER) != 0) {
      return new Integer(SCENTER);
    } else if ((modelMask & TAIL) != 0) {
      return new Integer(TAIL);
    } else if ((modelMask & STAIL) != 0) {
      return new Integer(STAIL);
    } else {
      return new Integer(CENTER);
    }
  }

  /**
   * Creates a parameter object that represents the current
   * placement of the given label related to the provided graph context.
   * If no candidate can be created, the default parameter is returned.
   * @param label The current label.
   * @param edge The given edge.
   * @param source The layout of the source node.
   * @param target The layout of the target node.
   * @return The model parameter of the candidate chosen for the label's location.
   */
  public Object createModelParameter(YRectangle label,
                                     EdgeLayout edge,
                                     NodeLayout source,
                                     NodeLayout target)
  {
    EdgeLabelLayoutImpl lll = new EdgeLabelLayoutImpl();
    lll.setBox(label);
    YList candidates = getLabelCandidates(lll,edge,source,target);
    //if we could not create candidates we simply return the default
    if (candidates.isEmpty()) {
      return getDefaultParameter();
    } else {
      return CandidateSelector.selectBest(candidates,label.getLocation()).getModelParameter();
    }
  }

  public boolean isParameterValid(Object param)
  {
    // Param must be an Integer. Any bit shared with the mask counts, so 3 (SHEAD|HEAD) is valid
    // when the mask contains HEAD.
    int pos = ((Integer)param).intValue();
    return (modelMask & pos) != 0;
  }

  public YPoint getLabelPlacement(YDimension newLabel, EdgeLayout edge, NodeLayout source, NodeLayout target, Object param)
  {
    return getLabelPlacement(
      newLabel, edge, source, target,      
      ((Integer)param).intValue());
  }

 /**
   * Returns an EdgeLabelCandidate object for every viable labelpoint combination
   *
   * @param labelLayout the current labellayout.
   * @param edge the layout of the edge
   * @param source bounding box of the source Node
   * @param target bounding box of the target Node
   * @return a list of labellayout candidates.
   */
  public YList getLabelCandidates(EdgeLabelLayout labelLayout, 
                                    EdgeLayout edge, 
                                    NodeLayout source, 
                                    NodeLayout target)
  {
    YList candidates = new YList();
    YRectangle newAnchored = labelLayout.getBox();
    //calculate all viable options
    for (int i = 0; i < positionFlags.length; i++) {
      final int currentFlag = positionFlags[i].intValue();
      //only Flags viable are eligible for use ...
      if ((modelMask & currentFlag) != 0){

        // Marks the three center flags for EdgeLabelCandidate; all side flags pass false.
        boolean onCenter = false;
        if (currentFlag == CENTER) {
          onCenter = true;
        } else if (currentFlag == SCENTER) {
          onCenter = true;
        } else if (currentFlag == TCENTER) {
          onCenter = true;
        }

        YPoint p             = getLabelPlacement(newAnchored,edge,source,target,currentFlag);
        EdgeLabelCandidate e = new EdgeLabelCandidate(
                                  p,
                                  newAnchored,
                                  positionFlags[i],
                                  labelLayout,
                                  onCenter
                               );
        candidates.add(e);
      }
    }
    return candidates;
  }

  protected YPoint getLabelPlacement(YDimension newLabel, EdgeLayout edge, NodeLayout source, NodeLayout target, int placementFlag)
  {
    YPoint result = null;
    // The path is clipped at the node bounds so segment lengths and endpoints refer to the visible
    // part of the edge.
    final YPointPath ePath = y.layout.LayoutTool.getEdgeClippedOnBB(edge, source, target, 10);
    int position  = 0;
    int maxIndex  = 0;
    double maxDist = 0;
    int index     = -1;
    YLineSegmentCursor lc = ePath.lineSegments();
    //get the big line
    while(lc.ok()) {
      index++;
      LineSegment l = lc.lineSegment();
      double dist = l.length();
      // Strict comparison keeps the first of several equally long segments. After the loop index
      // is the last segment's index, -1 for a path without segments.
      if (dist > maxDist) {
        maxDist       = dist;
        maxIndex      = index;
      }
      lc.next();
    }


    //compute preparing data
    int segment = 0;
    double ratio = 0;
    // CENTER_RATIO is centered, TAIL_RATIO tail side, HEAD_RATIO head side, as in the flag
    // comments. An unknown flag matches no case and keeps segment 0, ratio 0 and alignment 3.
    int alignation = 3;

    switch(placementFlag) {
      case SHEAD:
        segment = 0;
        ratio = RATIO_START;
        alignation = SliderEdgeLabelModel.HEAD_RATIO;
        break;
      case STAIL:
        segment = 0;
        ratio = RATIO_START;
        alignation = SliderEdgeLabelModel.TAIL_RATIO;
        break;
      case SCENTER:
        segment = 0;
        ratio = RATIO_START;
        alignation = SliderEdgeLabelModel.CENTER_RATIO;
        break;
      case HEAD:
        segment = maxIndex;
        ratio = RATIO_MIDDLE;
        alignation = SliderEdgeLabelModel.HEAD_RATIO;
        break;
      case TAIL:
        segment = maxIndex;
        ratio = RATIO_MIDDLE;
        alignation = SliderEdgeLabelModel.TAIL_RATIO;
        break;
      case CENTER:
        segment = maxIndex;
        ratio  = RATIO_MIDDLE;
        alignation = SliderEdgeLabelModel.CENTER_RATIO;
        break;
      case THEAD:
        segment = index;
        ratio = RATIO_END;
        alignation = SliderEdgeLabelModel.HEAD_RATIO;
        break;
      case TTAIL:
        segment = index;
        ratio = RATIO_END;
        alignation = SliderEdgeLabelModel.TAIL_RATIO;
        break;
      case TCENTER:
        segment = index;
        ratio = RATIO_END;
        alignation = SliderEdgeLabelModel.CENTER_RATIO;
        break;
    }

    LineSegment l = ePath.getLineSegment(segment);
    if (l==null) {
      //should not happen ...
      result = new YPoint(source.getX(), source.getY() - newLabel.getHeight());
    } else {
      YPoint p1 = l.getFirstEndPoint();
      YPoint p2 = l.getSecondEndPoint();
      double edgeDirX, edgeDirY;
      // Segment direction from first to second endpoint; the slider model derives the side of the
      // offset from it.
      edgeDirX = p2.getX() - p1.getX();
      edgeDirY = p2.getY() - p1.getY();
      //we got to compute the offset vector here
      YVector offset = sliderModel.getOffsetVec(edgeDirX, edgeDirY, newLabel.getWidth(), newLabel.getHeight(),(byte)alignation);
      // The offset keeps its direction but is scaled to distance, so the gap does not depend on
      // label size.
      offset.norm();
      offset.scale(distance);

      SliderEdgeLabelModel.ModelParameter p = new SliderEdgeLabelModel.ModelParameter(
        segment,ratio,offset,(byte)alignation, ratio
      );
      result = sliderModel.getLabelPlacement(newLabel, edge, source, target, p);
    }

    return result;
  }
}
