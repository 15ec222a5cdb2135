package y.layout;

import y.base.YList;
import y.geom.LineSegment;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.geom.YVector;

/**
 * A model for labels of edges that are drawn along the edge itself.
 * This model supports the concept of "free sliders" that allow
 * to slide a label towards the startNode or endNode.
 * <p>
 * The model is parameterized by a floating point value
 * that describes the position of the label along an edge segment
 * and by a byte constant that handles the placement of the label.
 * </p>
 * The byte constants should be interpreted as follows:
 * <ul>
 * <li> Sliders on the center of the edge (CENTER_SLIDER)</li>
 * <li> Sliders on the side (left or right) of the edge (SIDE_SLIDER)</li>
 * </ul>
 * Allowed placement models are SIDE_SLIDER or CENTER_SLIDER.
 * 
 * <p>
 * <strong>Note:</strong> The model parameter created by this labelModel is of type
 * <code>SliderEdgeLabelModel.ModelParameter</code>.
 * </p>
 * @see EdgeLabelLayout
 * @see EdgeLabelModel
 */
public class SliderEdgeLabelModel implements EdgeLabelModel
{
  /** Specifies an edge label model parameter.
   * This parameter places the label in the center of an edge and aligns the label on the center of an edge.
   * */
  public static final byte CENTER_SLIDER = 0;
  /** Specifies an edge label model parameter.
   * This parameter places the label on one side of an edge 
   * and aligns the label on the nearest corner of an edge.
   * */
  public static final byte SIDE_SLIDER = 1;
  /** Specifies an alignment for SliderEdgeLabeling
   * @see #SIDE_SLIDER
   */
  public static final byte CENTER_RATIO = 0;
  /** Specifies an alignment for SliderEdgeLabeling
   * @see #SIDE_SLIDER
   */
  public static final byte TAIL_RATIO = 1;
  /** Specifies an alignment for SliderEdgeLabeling
   * @see #SIDE_SLIDER
   */
  public static final byte HEAD_RATIO = 2;
  /** Specifies an alignment for SliderEdgeLabeling
   * @see #SIDE_SLIDER
   */
  public static final byte LEFT_RATIO = 3;
  /** Specifies an alignment for SliderEdgeLabeling
   * @see #SIDE_SLIDER
   */
  public static final byte RIGHT_RATIO = 4;
  /**
   * distance scales the first sideways shift of a side label, tolerance caps how far retries may
   * push it, and density scales both the number of samples and the shift step.
   */
  private double distance = 1;
  private double tolerance = 1;
  private double density = 1;
  private byte placementModel;


  /**
   * Creates a new model that uses the given placement model.
   * @param placementModel the model to be used
   */
  public SliderEdgeLabelModel ( byte placementModel )
  {
    this.placementModel = placementModel;
  }
  
  /**
   * Read only by getLabelCandidates. Retries stop once the next shift would reach tolerance in
   * length.
   */
  public void setDistances( double distance, double tolerance )
  {
    this.distance = distance;
    this.tolerance = tolerance;
  }
  
  /**
   * Density divides the sideways step in getOffsetVec and scales the sample count, so it must be
   * positive. Whole values keep the sample array and its loop in step.
   */
  public void setDensity( double density )
  {
    this.density = density;
  }
  
  /**
   * SIDE_SLIDER defaults to the start of segment 0 on the HEAD side. CENTER_SLIDER defaults to the
   * middle of segment 0 with no offset.
   */
  public Object getDefaultParameter ()
  {
    if ( placementModel == SIDE_SLIDER )
      return new ModelParameter( 0, 0.0, new YVector( 0.0, 0.0 ), HEAD_RATIO, 0.0 );
    else
      return new ModelParameter( 0, 0.5, new YVector( 0.0, 0.0 ), CENTER_RATIO, 0.0 );
  }
  
  /**
   * Clips the path the same way getLabelCandidates does, so a segment number stored in a
   * candidate's parameter names the same segment here.
   */
  public YPoint getLabelPlacement 
  ( 
    YDimension dimension, 
    EdgeLayout edge, 
    NodeLayout startNode, 
    NodeLayout targetNode, 
    Object modelParameter 
  )
  {
    ModelParameter par = ( ModelParameter )modelParameter;
    int segmentNumber = par.getSegmentNumber();
    byte labelPosition = par.getLabelPosition();
    double ratio = par.getRatio();
    YVector offsetVector = par.getOffsetVector();
    //get segment
    YPointPath bends =
      LayoutTool.getEdgeClippedOnBB( edge, startNode, targetNode, 10.0);
    // A null segment (no such index) places the label at the start node's x/y.
    LineSegment segment = bends.getLineSegment(segmentNumber);
    if (segment == null)
    {
      return new YPoint( startNode.getX(), startNode.getY() );
    }
    YPoint start = segment.getFirstEndPoint();
    YPoint target = segment.getSecondEndPoint();
    // Result is segment start + position from computeLabelPosition + stored offset.
    // getLabelCandidates builds its points the same way.
    return YPoint.add(YVector.add(computeLabelPosition(ratio, start, target, dimension, labelPosition),offsetVector),start);
  }

  /**
   * For every segment, every placement position and every sample ratio, adds one candidate.
   * SIDE_SLIDER adds up to five pushes outward per position. An empty clipped path gives an empty
   * list.
   */
  public YList getLabelCandidates 
  ( 
    EdgeLabelLayout labelLayout, 
    EdgeLayout edge, 
    NodeLayout startNode, 
    NodeLayout targetNode 
  )
  {
    //describes the the model positions that lay along the edge
    byte [] placementPositions = getPlacementPositions( placementModel );
    //gets the bounding box of the label that should be placed
    YDimension box = labelLayout.getBox();
    //the width of the label
    double width = box.getWidth(); 
    //the height of the label
    double height = box.getHeight(); 

    YList candidates = new YList();
    //get edges segments
    YPointPath bends =
      LayoutTool.getEdgeClippedOnBB( edge, startNode, targetNode, 10.0 );
    
    YPointCursor segmentsCursor = bends.points();
    //if there is no segments 
    if ( !segmentsCursor.ok() )
    {
      YPoint genericPlace = new YPoint( startNode.getX(), startNode.getY() );
      EdgeLabelCandidate genericCandidate = new EdgeLabelCandidate
      (
        genericPlace,
        box,
        labelLayout,
        null
      );
      //and "null" model parameter
      return candidates;
    }
    // One entry per segment. This must come after the empty-path check, or length() - 1 would be
    // negative.
    double [] segmentLengthFraction = new double [ bends.length() - 1 ]; 
    double [] segmentStartFraction = new double [bends.length() - 1 ];
    double lengthSum = computeSegmentLengths( bends, segmentLengthFraction, segmentStartFraction );
    YPoint start = segmentsCursor.point();
    segmentsCursor.next();
    YPoint target;
    //index of the current segment
    int i = 0;
    //to count over the segments of the edge...
    while ( segmentsCursor.ok() ) 
    {
      // "target" holds the earlier point of the segment and "start" the later one, so diffX and
      // diffY point along the edge.
      target = start;
      start = segmentsCursor.point();
      //compute weights for sampling positions on current segment according to label dimensions
      double diffX = start.getX() - target.getX();
	      double diffY = start.getY() - target.getY();
      // Ratios 0..1 lie on the segment. The extra ratios below 0 and above 1 let a label hang past
      // the segment's ends.
      double [] samplePositions = computeSampleRatios( diffX, diffY, width, height );
      //for each model position that allows to place along the side of the edge...  
      for ( int model = 0; model < placementPositions.length; model++ )  //allow different labeling models
      {
        //check if the current placement model is equal to CENTER model
        boolean center = false;
	if ( placementPositions[ model ] == CENTER_RATIO )
          center = true;
        //get offset vector for a label depending on current model position 
        YVector offsetVec = 
        //get offset vec 
        getOffsetVec(diffX, diffY , width, height, placementPositions[ model ]);
        //get weight for the vector 
        YVector weight = YVector.getNormal( offsetVec );
        // Initial sideways shift. Each retry below adds offsetVec to it.
        weight.scale( distance ); //and compute the effective weight of the vec
        int growSet = 0;
        //restrain to 5 places for each model
        do //loop to retry with a larger node displacement if no label position was found
        {
          growSet++;
          // totalRatio turns segment-local ratio into a path-wide one. With segments 30 and 70
          // long (sum 100), ratio 0.5 on the second gives 30/100 + 0.5*0.7 = 0.65.
          for ( int j = 0; j < samplePositions.length; j++ ) //for each sample position...
          {
            //get label position
            double ratio = samplePositions[ j ]; 
            // The earlier point goes first here and is added back afterwards, matching
            // getLabelPlacement.
            YPoint labelPlace = computeLabelPosition( ratio, target, start, box, placementPositions[ model ] );
            //correct the position by vector
            labelPlace = YPoint.add(YVector.add( labelPlace, weight ),target);
            //now save it
            double totalRatio = segmentStartFraction[ i ] / lengthSum  + ratio * segmentLengthFraction[ i ];   
            //the new candidate will be placed to the candidate list
            EdgeLabelCandidate candidate = new EdgeLabelCandidate
            (
              labelPlace,
              box,
              new ModelParameter( i, ratio, weight, placementPositions[ model ], totalRatio ),
              labelLayout,
              center
            );
            candidates.add( candidate );
          }
          // Changing weight here does not alter candidates already made, because ModelParameter
          // copies its offset vector.
          weight.add( offsetVec ); //add the offset to weight for a further attempt to place a label
        }
        //retry with a larger displacement while it stays below the tolerance
        while 
        ( 
          YVector.add( weight, offsetVec ).length() < tolerance && 
          //does SIDE model? and if we shouldn't retry for center, then exit
          !( placementModel == CENTER_SLIDER ) &&
          //more than 5 displacement steps wasn't allowed
	  growSet < 5                  
        ); 
      } // for all placement positions  
      segmentsCursor.next(); //next segment of an edge
      i++;
    } //while segments cursor is ok
    return candidates;
  }

  /**
   * Creates the model parameter for <b>box</b>.
   * @param box the bounds of the label to create a model parameter for
   * @param layout the layout of the edge to which the label belongs
   * @param sourceLayout the layout of the source node of this edge
   * @param targetLayout the layout of the target node of this edge
   * @return the model parameter for <b>box</b>.
   * @see SliderEdgeLabelModel.ModelParameter
   */
  public Object createModelParameter 
  ( 
    YRectangle box, 
    EdgeLayout layout, 
    NodeLayout sourceLayout, 
    NodeLayout targetLayout 
  )
  {
    // Wraps the box in a temporary label layout to reuse candidate generation. The parameter of
    // the candidate picked for the box location is returned, or the default if there is none.
    EdgeLabelLayoutImpl labelLayout = new EdgeLabelLayoutImpl();
    labelLayout.setBox( box );
    YList candidates = getLabelCandidates( labelLayout, layout, sourceLayout, targetLayout );
    if( candidates.isEmpty() )
      return getDefaultParameter();
    else
    {
      EdgeLabelCandidate best = CandidateSelector.selectBest( candidates, box.getLocation() );
      return best.getModelParameter();
    }
  }
  
  
  
  /**
   * Computes offset vector for a case of side placement model on base of labels size and edge orientation
   * parameters width and heights are equal to labels size size
   * @param diffX this is the relative width of the segment of the edge (start.x - target.x)
   * @param diffY this is the relative height of the segment of the edge (start.y - target.y)
   * @param width the width of the label
   * @param height the height of the label
   * @param position the position of the label relative to the edge
   * @return YVector that should be added to position
   */
  
  public YVector getOffsetVec ( double diffX, double diffY, double width, double height, byte position)
  { //start.y-target.y
    // Returns one step perpendicular to the segment, one label thickness divided by density.
    // HEAD/TAIL are first turned into LEFT/RIGHT from the segment direction. Example: rightward
    // segment, label height 10, density 2 gives (0,-5) for LEFT and (0,5) for RIGHT. A vertical
    // segment (diffX 0) takes the first branch; a zero-length one (NaN ratio) takes the second.
    YVector directionVec;
    //check is edge horizontal or vertical
    if ( Math.abs( diffY / diffX ) > height / width) //vertical
    //check is start over or under to end
    {	if( diffY >= 0) 
	   directionVec = new YVector( width / density, 0);
	   else	
		   directionVec = new YVector (-width / density, 0);   
	   if(diffY > 0 && position == HEAD_RATIO)
		   position = RIGHT_RATIO;   
	   if(diffY <= 0 && position == HEAD_RATIO)
		   position = LEFT_RATIO;
	   if(diffY > 0 && position == TAIL_RATIO)
		   position = LEFT_RATIO;   
	   if(diffY <= 0 && position == TAIL_RATIO)
		   position = RIGHT_RATIO;
    }   
     
    else
    { //check is start to the left from end
	if (diffX <= 0)
		directionVec = new YVector( 0, height / density);
	else	
      	     directionVec = new YVector ( 0, -height / density );          
        if(diffX > 0 && position == HEAD_RATIO)
		position  = LEFT_RATIO;
	if(diffX <= 0  && position == HEAD_RATIO)
		position = RIGHT_RATIO;
	if(diffX > 0 && position == TAIL_RATIO)
		position = RIGHT_RATIO;
	if(diffX <= 0 && position == TAIL_RATIO)
		position = LEFT_RATIO;    
    }
  
    
	  // LEFT and TAIL keep the vector, HEAD and RIGHT flip it, and CENTER gives zero. An unknown
	  // value prints a message and keeps the vector.
	  switch( position)
    {
      case LEFT_RATIO: 
        break;
      case HEAD_RATIO:
	directionVec.scale( -1 );    
        break;
      case TAIL_RATIO:
        break;
      case RIGHT_RATIO:
	directionVec.scale( -1 );
	break;
      case CENTER_RATIO:
	directionVec = new  YVector(0,0);   //no offset should be done
	break;
      default:
        System.out.println( "Unknown position model" );
    }
    return directionVec; 
  } 
  
  /**
   * CENTER_SLIDER yields only CENTER_RATIO and SIDE_SLIDER yields LEFT and RIGHT. Any other value
   * yields null after printing an error.
   */
  private static final byte [] getPlacementPositions ( byte placementModel)
  {
    byte [] availablePositions = null;
    if ( placementModel == CENTER_SLIDER ) //just sit on line
      availablePositions= new byte [ ]{CENTER_RATIO};
    else if ( placementModel == SIDE_SLIDER )
      availablePositions = new byte [ ] { LEFT_RATIO,  RIGHT_RATIO };
     else
      System.err.println( "SliderEdgeLabelModel:: ERROR - placement model " + placementModel + " unknown!" );

    return availablePositions;    
  }
  
  
  /**
   * Calculates the relative label position in respect of the slope of edge corresponding to base slope-dimension ratio
   */
  private double [] computeSampleRatios 
  (
    double width, 
    double height, 
    double labelWidth, 
    double labelHeight
  )        
  {
    // Parameters receive the segment's diffX/diffY. The axis that spans more label lengths decides
    // the count. Example: dx 100, dy 10, label 20x10, density 1 gives count 5, ratios 0, .25, .5,
    // .75, 1, plus -0.2 and 1.2 (deltaExt 20/100).
    width = Math.abs( width );
    height = Math.abs( height );

    double xrel = height / labelHeight;
    double yrel = width / labelWidth;

    int count;
    double delta;
    double deltaExt;
    

    if ( yrel > xrel )
    {
      // way in x direction
      // position of first node
      count = Math.max( ( int )Math.floor( Math.abs( yrel ) ) , 2 );

        // Density adds samples between the existing ones, capped at 20. With count 5 and density 2
        // it gives 9.
        count = Math.min(( int )( count  + ( density - 1 ) * ( count - 1 ) ), 20 );

      delta = 1 / ( double )(count - 1);

      deltaExt = labelWidth / width;
    }
    else
    {
      // way in y direction
      // position of first node
      count = Math.max( ( int )Math.floor( Math.abs( xrel ) ) , 2 );
      
        count = Math.min(( int )( count  + ( density - 1 ) * ( count - 1 ) ), 20 );  

      //the step into which the interval should be partitioned
      delta = 1 / ( double )(count - 1) ; //set step for set count of nodes 
      deltaExt = labelHeight / height; 
    }

    //how much values should be done?
    double [] positions = new double[ ( int )( count + 2 * density  ) ]; //count of positions for labels depending on segment length
    
    //steps to the bend, label sizes by orientation does not regard
    for ( int i = 0; i < count; i++ )
      positions[ i ] = delta * i;
    
    // Reuses count as write index: adds density pairs, each extending one more 1/density label
    // length past either end.
    for ( int i = 1; i <= density; ++i )
      {
        //set some labels over start or over target
        positions[ count++ ] = -( i / density ) * deltaExt;
        positions[ count++ ] = 1 + ( i / density ) * deltaExt;
    
      }
       
    return positions;
   
  }
 
  
  
  /**
   * Calculates for an edge, slope and relative position on it a absolute position for a label.
   */
  private YPoint computeLabelPosition 
  (
    double ratio, 
    YPoint start, 
    YPoint target, 
    YDimension labelSize, 
    byte position
  )
  {
    // Returns the label box corner relative to start, where start is the earlier segment point.
    double diffX = target.getX() - start.getX();
    double diffY = target.getY() - start.getY();
    double width = Math.abs( diffX );
    double height = Math.abs( diffY );
    double slope = diffY / diffX;
    // Keeps the label size nonzero so the ratio below can be divided.
    double labelWidth = Math.max(0.01, labelSize.getWidth() );
    double labelHeight = Math.max(0.01, labelSize.getHeight() );
    //slope threshold given by the aspect ratio of the label
    double orientationFactor = labelHeight / labelWidth;
    
       double rel; 

    // Maps ratio 0 to one unit past start and ratio 1 to one unit before the end minus the label
    // size. Example: width 100, label 20, ratio 1 gives rel 0.79, so the label spans 79..99.
    if ( width/labelWidth > height/labelHeight )
    {
      double lw = 1/width;
      rel = ratio * ( 1 - 2 * lw - labelWidth/width ) + lw ;
       
    }
    else
    {
      double lh = 1/height;
      rel = ratio * ( 1 - 2 * lh - labelHeight/height ) + lh ;      
    }
    
    //correct the initial transformation value by the orientation of segment
    double relativeX = diffX * rel;
    double relativeY = diffY * rel;
    //this means that the transfomation vector will be increased for the central position of the label
    
    if ( position == CENTER_RATIO )
    {
      // The box is centered across the line and extends from the sampled point in the direction of
      // travel.
      if ( Math.abs( slope ) < orientationFactor ) //labels top left corner should come by transformation to the center
     {
        if ( diffX < 0 ) //by above ratio the diffX and diffY are negative - thus we should increase to get to the right side
          relativeX = relativeX - labelWidth; //
        relativeY = relativeY - labelHeight / 2;
     }
      else
      { //here, the relative coordinates should come to center   
        if ( diffY < 0 )
          relativeY -= labelHeight; 
        relativeX -=  labelWidth / 2; 
        }
      return new YPoint( relativeX, relativeY );
    }


    // For side labels, "aligned" puts the box above (x-dominant) or left (y-dominant) of the line,
    // depending on its sign checks. The slope checks then push the box clear of a slanted line.
    if ( Math.abs( slope ) < orientationFactor )
    { // if the x axis is predominant
      boolean aligned = isAlignedStart( position, diffX, diffY );
      // the port on the startNode side
      if ( diffX < 0 )
        relativeX = relativeX - labelWidth;
      // start point has to be transformed to the left top
      if ( aligned )
        relativeY = relativeY - labelHeight;
      // upper or lower rectangle of the node
      // aligned <=> startNode : upper rectangle, !aligned <=> : lower rectangle

      // shows the way from x to y dimension
      if ( slope > 0 ) //if start is left down to target 
      {
        // Shift equals the line's rise across the label width. Slope 0.5, width 20 gives 10.
        if ( diffX > 0 && !aligned )
          relativeY = relativeY + Math.abs( slope ) * labelWidth;
        if ( diffX < 0 && aligned )
          relativeY = relativeY - Math.abs( slope ) * labelWidth;
      }
      if ( slope < 0 )
      {
        if ( diffX > 0 && aligned )
          relativeY = relativeY - Math.abs( slope ) * labelWidth;
        if ( diffX < 0 && !aligned )
          relativeY = relativeY + Math.abs( slope ) * labelWidth;
      }
    }
    else
    { 
      // the y axis is predominant
      boolean aligned = isAlignedEnd( position, diffX, diffY );
      // the port on the end side
      if( diffY < 0 )
        relativeY = relativeY - labelHeight;
      // lower line of node
      if ( aligned )
        relativeX = relativeX - labelWidth;
      // right line of node

      // shows the way from y to x dimension
      double i = 1 / slope;
      // i is the same the slope, but not in the way,
      // that x is now free variable and y depends from x,
      // whereas it was the other way before
      if ( i > 0 )
      { // don't confuse i and slope, 
        // For a vertical segment slope is infinite, so i is 0 and neither slant correction
        // applies.
        if ( diffY > 0 && !aligned )
          relativeX = relativeX + Math.abs( i ) * labelHeight;
        if ( diffY < 0 && aligned )
          relativeX = relativeX - Math.abs( i ) * labelHeight;
      }

      if ( i < 0 )
      {
        if ( diffY > 0 && aligned )
          relativeX = relativeX - Math.abs( i) * labelHeight;
        if ( diffY < 0 && !aligned )
          relativeX = relativeX + Math.abs( i ) * labelHeight;
       }
    } // y is predominant
    
    return new YPoint( relativeX, relativeY );
  }


  /**
   * HEAD is always aligned and TAIL never. LEFT is aligned only on rightward segments, RIGHT only
   * on leftward ones. A zero diffX gives false.
   */
  private static boolean isAlignedStart( byte model, double diffX,  double diffY )
  {
    if ( model == HEAD_RATIO ) //head model
      return true;
    else if ( model == TAIL_RATIO ) //tail model
      return false;
    
    if ( diffX > 0 && model == LEFT_RATIO ) //check is left model
      return true;
    if ( diffX < 0 && model == RIGHT_RATIO )
      return true;
    return false;
  }
  

  /**
   * Like isAlignedStart, but uses diffY: RIGHT is aligned when diffY > 0, LEFT when diffY < 0.
   */
  private static boolean isAlignedEnd( byte model, double diffX,  double diffY )
  {
    if ( model == HEAD_RATIO ) //head model
      return true;
    else if ( model == TAIL_RATIO ) //tail model
      return false;
    
    if ( diffY > 0 && model == RIGHT_RATIO )
      return true;
    if ( diffY < 0 && model == LEFT_RATIO )
      return true;
    return false;
  }
  
  /**
   * Computes the total length of the given path and stores for each segment
   * its fraction of the total length and its start offset.
   * @param bends given edge segments
   * @param fraction receives the length fraction of each segment
   * @param start receives the start offset of each segment
   * @return the total length of the path.
  */
  private double computeSegmentLengths( YPointPath bends, double [] fraction, double [] start )
  {
    Object x1 = null;
    Object y1 = null;
    
    YPointCursor segmentsCursor = bends.points();
    if ( !segmentsCursor.ok() ) //there is no segments!
      return 0;
  
    // First pass sums the lengths, because the fractions in the second pass need the total.
    // Example: (0,0),(30,0),(30,70) gives 100, start {0,30}, fraction {0.3,0.7}.
    double lengthSum = 0;
    YPoint end = segmentsCursor.point();
    segmentsCursor.next();
    while ( segmentsCursor.ok() ) //go through segments 
    {  
      YPoint beg = end;    
      end = segmentsCursor.point();
      //compute length of segment by start and end point coordinates
      double diffX = beg.getX() - end.getX();
      double diffY = beg.getY() - end.getY();
      lengthSum += Math.sqrt( diffX * diffX + diffY * diffY );
      segmentsCursor.next();
    } //while 
    //now compute the length of each segment - all length fraction and segment start point
    //in fraction massive 
    double begin = 0;
    int segment = 0;
    segmentsCursor = bends.points();
    YPoint s = segmentsCursor.point();
    segmentsCursor.next();
    while ( segmentsCursor.ok() ) //go through segments 
    {
      YPoint target = s;
      s = segmentsCursor.point();
      //compute length of segment by X, Y
      double diffX = target.getX() - s.getX();
      double diffY = target.getY() - s.getY();
      double segment_len = Math.sqrt( diffX * diffX + diffY * diffY );
      // start holds absolute offsets, not fractions. The caller divides them by the returned
      // total.
      start[ segment ] = begin;
      fraction[ segment ] = segment_len / lengthSum;
      begin = begin + segment_len;
      segment++;
      segmentsCursor.next();
    }
    return lengthSum;
  }

/**
 * This class describes model parameter for SliderEdgeLabelModel
 */
  public static class ModelParameter
  {

    private int segmentNumber;
    private double ratio;
    /**
     * Path-wide position. Sample ratios outside 0..1 push it past 0 or 1.
     */
    private double absRatio;
    private YVector offsetVector;
    private byte labelPosition; 

    /**
     * Creates ModelParameter of the SliderEdgeLabelModel
     * @param segmentNumber the number of the segment on which the label is placed
     * @param ratio the ratio of the location of the label on the edge given by the segmentNumber
     * @param offsetVector vector that corrects the placement in a direction of orientation of the edge segment
     * @param position the position of the label in the respect of orientation of the bounding box in respect of the edge
     * @param absRatio the absolute ratio of the location of the label on the edge 
     * */
    public ModelParameter 
    ( 
      int segmentNumber, double ratio, 
      YVector offsetVector , byte position, 
      double absRatio 
    )
    {
      this.segmentNumber = segmentNumber;
      this.ratio = ratio;
      // Copied so the caller can keep changing its vector.
      this.offsetVector = new YVector( offsetVector );
      labelPosition = position;
      this.absRatio = absRatio;
    }

    /**
     * Number of the segment on which the label is placed.
     * @return Number of the segment on which the label is placed.
     * */
    public int getSegmentNumber()
    {
      return segmentNumber;
    }

    /**
     * Ratio of the location of the label on the edge
     * @return Ratio of the location of the label on the edge
     * */
    public double getRatio()
    {
      return ratio;
    }

    /**
     * Vector that corrects the placement in a direction of orientation of the edge segment
     * @return Vector that corrects the placement in a direction of orientation of the edge segment
     * */
    public YVector getOffsetVector() 
    {
      // Returns the stored instance itself.
      return offsetVector;
    }

    /**
     *Position of the label in the respect of orientation in respect of the edge
     * @return Position of the label in the respect of orientation in respect of the edge
     */
    public byte getLabelPosition()
    {
      return labelPosition;
    }

    /**
     * Absolute ratio of the location of the label on the edge
     * @return Absolute ratio of the location of the label on the edge
     * */
    public double getAbsRatio()
    {
      return absRatio;
    }

  }
}
