/*
 * Adds separation constraints to a pair of constraint graphs by reducing each face of an
 * orthogonal shape, in turn, towards rectangles. separate stores the shape and both graphs in
 * fields and walks the faces, skipping excluded ones. For each face, collectFaceCorners turns the
 * face's edges into a list of corners built from segments of the two graphs. Pattern rules then
 * repeatedly replace runs of corners at the list's tail with one merged corner, adding a minimum
 * distance of 1 between segments. If more than four corners remain, decomposeCorners merges
 * contours and ThreeCornerRule is applied to the result. The helpers and the non-static rule
 * classes all read the shared fields, so separate must set them before any rule runs.
 */
package y.layout.orthogonal.kandinsky;

import java.util.Vector;

import y.algo.Paths;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.layout.orthogonal.compaction.ConstraintGraph;
import y.layout.orthogonal.compaction.FaceCorner;
import y.layout.orthogonal.compaction.MetaSegment;
import y.layout.orthogonal.compaction.Segment;
import y.layout.orthogonal.compaction.SeparationHeuristic;
import y.layout.orthogonal.general.Direction;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.util.D;

/**
 * <b>Rectangle Decomposition</b>
 */
class RectangleDecomposition implements SeparationHeuristic {
  //Faces, die nicht zerlegt werden
  private YList excludedFaces;
  /**
   * Cast from the shape passed to separate; a shape of another class makes that cast throw
   * ClassCastException.
   */
  private ExtendedQOS shape;
  /**
   * Graph the segment of a non-vertical edge is taken from; rules add minimum-distance constraints
   * to it.
   */
  private ConstraintGraph horizontalGraph;
  /**
   * Graph the segment of a vertical (UP or DOWN) edge is taken from; also receives
   * minimum-distance constraints.
   */
  private ConstraintGraph verticalGraph;

  /**
   * Setzt die Faces, die bei der Zerlegung uebersprungen werden.
   */
  public void setExcludedFaces(YList notFaces){
    // Null means no face is skipped; membership is tested with contains against each face of the
    // shape.
    this.excludedFaces = notFaces;
  }

  /**
   * Main-Methode
   */
  public void separate(QuasiOrthogonalShape s, ConstraintGraph horizontalGraph, ConstraintGraph verticalGraph){
    D.bug(this, "-->> Rectangle Decomposition" );
    this.shape = (ExtendedQOS)s;
    this.horizontalGraph = horizontalGraph;
    this.verticalGraph = verticalGraph;

      //Für alle Faces: decomposeFace
    FaceCursor fc = shape.faces();
    while(fc.ok()){
      // Each face is decomposed independently, but all faces write into the same two graphs.
      if(excludedFaces == null){
        decomposeFace(fc.face());
      }else{
        if(!excludedFaces.contains(fc.face())){
          decomposeFace(fc.face());
        }
      }
      fc.next();
    }
  }

  /**
   * Zerlegung eines Faces
   */
  private void decomposeFace(Face f){
    //Sammle Ecken des Faces
    Vector corners = collectFaceCorners(f);

    //Fasse Konturen des Faces zusammen
    YList rls = new YList();
    // applyRules tries these in list order and stops at the first that changes the list, so on a
    // matching window LeadingZeroRule wins over the others.
    rls.add(new LeadingZeroRule());
    rls.add(new TrailingZeroRule());
    rls.add(new SixCornerRule());
    applyRules(corners, rls);
    // Four remaining corners means contour merging left a rectangle, so corner merging and
    // ThreeCornerRule are skipped.
    if(corners.size() == 4){  //Face ist bereits ein Rechteck
      return;
    }

    //Fasse Ecken des Faces zusammen
    Vector mcs = decomposeCorners(corners);
    YList rls2 = new YList();
    rls2.add(new ThreeCornerRule());
    applyRules(mcs, rls2);
  }

  /**
   * Sammelt alle Ecken eines Faces.
   */
  private Vector collectFaceCorners(Face f){
    Vector fcs = new Vector();

    EdgeCursor fec = f.edges();
    while(fec.ok()){
      Edge fe = fec.edge();

      //Ignoriere Kanten mit Winkel 2
      if(shape.getAngle(fe) == 2){
        fec.next();
        continue;
      }

      ConstraintGraph hg = horizontalGraph;
      ConstraintGraph vg = verticalGraph;

      // For UP or DOWN edges the graphs swap roles, so the edge's own segment (vs) and the segment
      // through its source node (hs) always come from different graphs.
      if(shape.getDirection(fe) == Direction.UP || shape.getDirection(fe) == Direction.DOWN){
        vg = horizontalGraph;
        hg = verticalGraph;
      }
      Segment vs = vg.segment(fe);

      Node fn = fe.source();
      MetaSegment vms = new MetaSegment(vs);

      Segment hs = hg.segment(fn);
      MetaSegment hms = new MetaSegment(hs);

      // Node type of the corner: 2 by default, 1 for a vertex, 0 for a corner; the corner test
      // comes last, so it wins when both hold.
      int type = 2;
      if(shape.isVertex(fn))
        type = 1;
      if(shape.isCorner(fn))
        type = 0;

      // Angle 1 gives one type-0 corner and angle 3 one type-1 corner; angle 4 gives two type-1
      // corners, the first with its segments swapped and its direction turned counter-clockwise.
      switch(shape.getAngle(fe)){
      case 1:
        fcs.add(new FaceCorner(hms, vms, 0, shape.getDirection(fe), type));
        break;
      case 3:
        fcs.add(new FaceCorner(hms, vms, 1, shape.getDirection(fe), type));
        break;
      case 4:
        Direction d = shape.getDirection(fe).getTurnCCW();
        fcs.add(new FaceCorner(vms, hms, 1, d, type));
        fcs.add(new FaceCorner(hms, vms, 1, shape.getDirection(fe), type));
        break;
      default:
        // Any other angle value adds no corner for this edge.
        System.err.println("Impossible Angle :"+shape.getAngle(fe));
        break;
      }

      fec.next();
    }

    return fcs;
  }

  /**
   * Fasst die Ecken der Konturen eines Faces zusammen und gibt die neuen Ecken zurueck.
   */
  Vector decomposeCorners(Vector corners){
    //Suche Startecke
    int s = 0;
    // fc1 always holds the corner taken just before fc0, so the start can take in the segment
    // before it.
    FaceCorner fc0=null, fc1=null;
    // Rotates the list one corner at a time (head to tail) until a start is found; the loop is
    // left only through a break. A type-0 corner sets state 1, and each following type-1 corner
    // advances 1 to 2 to 3 to 4 to 5. Example: types 0,1,0 give states 1,2 and then break on the
    // second type-0 corner. A corner with node type 2 breaks at once with state 0.
    while(s != -4){
      fc1 = fc0;
      fc0 = (FaceCorner)corners.elementAt(0);
      corners.removeElementAt(0);
      corners.addElement(fc0);

      if(fc0.getNodeType() == 2){
        s = 0;
        break;
      }
      if(fc0.getType() == 0 && (s == 2 || s == 4 || s ==5)){
        break;
      }
      if(fc0.getType() == 1 && s == 4){
        s = 5;
        continue;
      }
      if(fc0.getType() == 1 && s == 3){
        s = 4;
        continue;
      }
      if(fc0.getType() == 1 && s == 2){
        s = 3;
        continue;
      }
      if(fc0.getType() == 1 && s == 1){
        s = 2;
        continue;
      }
      if(fc0.getType() == 0){
        s = 1;
        continue;
      }
      s = 0;
    }
    // After the search this corner sits at the list's tail, so the contour loop below stops once
    // it has consumed up to it.
    FaceCorner bendCorner = fc0;

    //Fasse Ecken der Kontur zusammen
    MetaSegment first = null;
    MetaSegment prev = null;
    Direction dir = null;
    MetaSegment current = new MetaSegment();
    // A start found by the pattern (s not 0) also merges the previous corner's prev segment into
    // the first meta segment.
    if(s != 0){
      current.addSegment(fc1.getPrevSegment().getSegment());
    }
    current.addSegment(fc0.getSuccSegment().getSegment());
    // Collects the merged corners; every one is built with node type 2.
    Vector nCorners = new Vector();//normal corners
    int type = -1;
    FaceCorner mc0 = null, mc1 = null; //prev, current
    MetaSegment top = null;

    //für jede Kontur
    while(mc1 != bendCorner){
      int s2 = 0;
      MetaSegment mcp = null;

      //Fasse Konkaven der Kontur zusammen
      while(true){
        mc0 = mc1;
        mc1 = (FaceCorner)corners.elementAt(0);
        corners.removeElementAt(0);
        if(mcp == null){
          mcp = mc1.getSuccSegment();
        }

        if(mc1.getNodeType() == 2){
          s2 = -1;
          break;
        }

        //Segmente der Konkaven zusammenfassen
        int last = s2;
        if(s2 == 0 && mc1.getType() == 0){
          s2 = 1;

        }else if(s2==1 && mc1.getType() == 1){
          s2 = 2;
          current.addSegment(mc1.getSuccSegment().getSegment());

        }else if(s2 == 2 && mc1.getType() == 1){
          s2 = 3;

        }else if(s2 == 3 && mc1.getType() == 0){
          s2 = 0;
          current.addSegment(mc1.getSuccSegment().getSegment());
        }
        if(last == s2){
          break;
        }
      }

      // The first pass only records its meta segment as first and its mcp as top; every later pass
      // emits a corner between the previous and current meta segments, using the type and
      // direction left by the previous pass.
      if(first == null){
        first = current;
        top = mcp;
      }else{
        nCorners.add(new FaceCorner(prev, current, type, dir, 2));
        // Separation is added only when the pass spanned more than one corner, i.e. its first succ
        // segment differs from that of the last corner consumed.
        if(mcp != mc1.getSuccSegment()){
          separateCorner(dir, prev, mcp);
        }
      }

      prev = current;
      current = new MetaSegment();

      // How the next meta segment starts depends on the end state: -1 continues from this corner,
      // 2 joins mc0's prev segment with mc1's succ segment as a type-0 corner, and 3 consumes one
      // more corner. Ending in state 0 or 1 throws.
      if(s2 == -1){
        current.addSegment(mc1.getSuccSegment().getSegment());
        dir = mc1.getDirection();
        type = mc1.getType();

      }else if(s2 == 0 || s2 == 1){
      	  throw new RuntimeException("Consistency error: State == "+s2);

      }else if(s2 == 2){
        current.addSegment(mc0.getPrevSegment().getSegment());
        current.addSegment(mc1.getSuccSegment().getSegment());
        dir = mc1.getDirection();
        type = 0;

      }else if(s2 == 3){
        current.addSegment(mc1.getPrevSegment().getSegment());

        FaceCorner nextCorner = (FaceCorner)corners.elementAt(0);
        corners.removeElementAt(0);
        // A following type-0 corner is merged into the same meta segment. Otherwise an extra
        // corner, turned counter-clockwise, is emitted, and a new meta segment joins mc1's succ
        // segment with that of the corner after it.
        if(nextCorner.getType() == 0){
          current.addSegment(nextCorner.getSuccSegment().getSegment());
          type = 1;
          dir = nextCorner.getDirection();
          mc1 = nextCorner;

        }else{
          type = 1;
          dir = mc1.getDirection();
          Direction dir2 = dir.getTurnCCW();

          nCorners.add(new FaceCorner(prev, current, 1, dir2, 2));
          prev = current;
          current = new MetaSegment();
          current.addSegment(mc1.getSuccSegment().getSegment());
          FaceCorner afterNext = (FaceCorner)corners.elementAt(0);
          corners.removeElementAt(0);
          current.addSegment(afterNext.getSuccSegment().getSegment());
          mc1 = afterNext;
        }
      }
    }

    // Closes the cycle by linking the last meta segment back to the first and separating it from
    // the first pass's top segment.
    nCorners.add(new FaceCorner(prev, first, type, dir, 2));
    separateCorner(dir, prev, top);

    return nCorners;
  }

  /**
   * separate per direction
   */
  private void separateCorner(Direction dir, MetaSegment low, MetaSegment high){

    // Without a direction no constraint is added.
    if(dir == null){
      D.bug("Error: Corner separate: direction == null");
      return;
    }

    // After the counter-clockwise turn, UP and DOWN constrain the horizontal graph and LEFT and
    // RIGHT the vertical one. Opposite directions swap the low and high arguments.
    dir = dir.getTurnCCW();

    if(dir.equals(Direction.UP))
      MetaSegment.setMinDist(horizontalGraph, low, high, 1);
    if(dir.equals(Direction.DOWN))
      MetaSegment.setMinDist(horizontalGraph, high, low, 1);
    if(dir.equals(Direction.LEFT))
      MetaSegment.setMinDist(verticalGraph, high, low, 1);
    if(dir.equals(Direction.RIGHT))
      MetaSegment.setMinDist(verticalGraph, low, high, 1);
  }

  /**
   * Wendet die Regeln auf die rotierende Eckenliste an.
   */
  private void applyRules(Vector corners, YList rls){
    int s = 0;
    // s counts rotations in which no rule fired; a successful rule neither rotates the list nor
    // increases s, so the same tail window is retried. Example: 10 corners allow 17 idle
    // rotations, and s is never reset.
    int limit = corners.size()+7;
    while(s < limit){
      boolean b = false;
      YCursor yc = rls.cursor();
      while(yc.ok() && !b){
        b = ((CornerRule)yc.current()).apply(corners);
        yc.next();
      }

      //rotation der Liste
      if(!b){
        Object o = corners.elementAt(0);
        corners.removeElementAt(0);
        corners.addElement(o);
        s++;
        continue;
      }
    }

    // When exactly four corners remain and all are type 0, the corner whose direction is UP is
    // found, and its segments get a minimum distance to the opposite sides. Example: l = 2 pairs
    // fcs[3]'s succ segment with fcs[2]'s prev segment in the vertical graph, and fcs[1]'s prev
    // segment with fcs[2]'s succ segment in the horizontal graph.
    if(corners.size() == 4){
      FaceCorner[] fcs = new FaceCorner[4];
      fcs[0] = (FaceCorner)corners.elementAt(0);
      fcs[1] = (FaceCorner)corners.elementAt(1);
      fcs[2] = (FaceCorner)corners.elementAt(2);
      fcs[3] = (FaceCorner)corners.elementAt(3);
      if(!(fcs[0].getType() == 0 && fcs[1].getType() == 0 && fcs[2].getType() == 0 && fcs[3].getType() == 0)){
        return;
      }
      int l = 0;
      while(l < 4 && !fcs[l].getDirection().equals(Direction.UP)){
        l++;
      }

      MetaSegment.setMinDist(verticalGraph, fcs[(l+1) % 4].getSuccSegment(), fcs[l].getPrevSegment(), 1);
      MetaSegment.setMinDist(horizontalGraph, fcs[(l+3) % 4].getPrevSegment(), fcs[l].getSuccSegment(), 1);
    }
  }

  /**
   * Test auf Verbundenheit.
   */
  private boolean isConnected(ConstraintGraph hg, Segment low, Segment high){
    // Compares the segments' min-distance nodes; a path between them in the graph's min-distance
    // graph means they are already ordered.
    Node lowNode = low.getMinDistNode();
	Node highNode = high.getMinDistNode();
    return Paths.findPath(hg.getMinDistGraph(), lowNode, highNode, true) != null;
  }




//Rules=========================================================================
  interface CornerRule{
    /**
     * Looks at the tail of the cyclic corner list and returns true only if it changed the list;
     * applyRules relies on a false result leaving the list untouched.
     */
    public boolean apply(Vector corners);
  }

  class LeadingZeroRule implements CornerRule{

    public boolean apply(Vector corners){
      if(corners.size() < 4){
        return false;
      }

      FaceCorner fc3 = (FaceCorner)corners.elementAt(corners.size()-1);
      FaceCorner fc2 = (FaceCorner)corners.elementAt(corners.size()-2);
      FaceCorner fc1 = (FaceCorner)corners.elementAt(corners.size()-3);
      FaceCorner fc0 = (FaceCorner)corners.elementAt(corners.size()-4);

      // Matches corner types 0,0,0,1 at the tail, with fc1 and fc2 on node type 1 and fc3 on node
      // type 2.
      if(fc0.getType() != 0 || fc1.getType() != 0 ||
         fc2.getType() != 0 || fc3.getType() != 1){
        return false;
      }

      if(fc3.getNodeType() != 2 ||
         fc1.getNodeType() != 1 || fc2.getNodeType() != 1){
        return false;
      }

      // Replaces fc1, fc2 and fc3 with one type-0 corner spanning fc0's succ segment to fc3's succ
      // segment, so the list shrinks by two and fc0 stays in place.
      corners.removeElementAt(corners.size()-1);
      corners.removeElementAt(corners.size()-1);
      corners.removeElementAt(corners.size()-1);
      corners.insertElementAt(new FaceCorner(fc0.getSuccSegment(),
                            fc3.getSuccSegment(),
                            0,
                            fc3.getDirection(),2),
                      corners.size());

      MetaSegment prev = fc0.getPrevSegment();
      MetaSegment succ = fc3.getSuccSegment();
      // Separates fc0's prev segment from fc3's succ segment; fc2's direction picks the graph and
      // the argument order. Any other direction adds no constraint.
      if(fc2.getDirection().equals(Direction.LEFT)){
        MetaSegment.setMinDist(horizontalGraph, prev, succ, 1);
      }else if(fc2.getDirection().equals(Direction.RIGHT)){
        MetaSegment.setMinDist(horizontalGraph, succ, prev, 1);
      }else if(fc2.getDirection().equals(Direction.DOWN)){
        MetaSegment.setMinDist(verticalGraph, succ, prev, 1);
      }else if(fc2.getDirection().equals(Direction.UP)){
        MetaSegment.setMinDist(verticalGraph, prev, succ, 1);
      }else{
         D.bug("Consistency Error in rect decomp.");
      }
      return true;
    }
  }


  class TrailingZeroRule implements CornerRule{
    public boolean apply(Vector corners){
      if(corners.size() < 4){
        return false;
      }

      FaceCorner fc3 = (FaceCorner)corners.elementAt(corners.size()-1);
      FaceCorner fc2 = (FaceCorner)corners.elementAt(corners.size()-2);
      FaceCorner fc1 = (FaceCorner)corners.elementAt(corners.size()-3);
      FaceCorner fc0 = (FaceCorner)corners.elementAt(corners.size()-4);

      // Mirror of LeadingZeroRule: corner types 1,0,0,0 with fc0 on node type 2 and fc1 and fc2 on
      // node type 1.
      if(fc0.getType() != 1 || fc1.getType() != 0 ||
         fc2.getType() != 0 || fc3.getType() != 0){
        return false;
      }

      if(fc0.getNodeType() != 2 ||
         fc1.getNodeType() != 1 || fc2.getNodeType() != 1){
        return false;
      }

      // Removing index size-2 three times deletes fc2, fc1 and fc0 while fc3 stays last; the
      // merged corner is inserted just before fc3.
      corners.removeElementAt(corners.size()-2);
      corners.removeElementAt(corners.size()-2);
      corners.removeElementAt(corners.size()-2);
      corners.insertElementAt(new FaceCorner(fc0.getPrevSegment(),
                            fc2.getSuccSegment(),
                            0,
                            fc2.getDirection(),2),
                      corners.size()-1);

      MetaSegment prev = fc0.getPrevSegment();
      MetaSegment succ = fc3.getSuccSegment();
      // Here fc0's direction picks the graph and order for separating fc0's prev segment from
      // fc3's succ segment.
      if(fc0.getDirection().equals(Direction.LEFT)){
        MetaSegment.setMinDist(horizontalGraph, prev, succ, 1);
      }else if(fc0.getDirection().equals(Direction.RIGHT)){
        MetaSegment.setMinDist(horizontalGraph, succ, prev, 1);
      }else if(fc0.getDirection().equals(Direction.DOWN)){
        MetaSegment.setMinDist(verticalGraph, succ, prev, 1);
      }else if(fc0.getDirection().equals(Direction.UP)){
        MetaSegment.setMinDist(verticalGraph, prev, succ, 1);
      }else{
         D.bug("Consistency Error in rect decomp.");
      }
      return true;
    }
  }


  class SixCornerRule implements CornerRule{
    private OuterRemovalRule outerRemovalRule;
    private InnerRemovalRule innerRemovalRule;

    public SixCornerRule(){
      outerRemovalRule = new OuterRemovalRule();
      innerRemovalRule = new InnerRemovalRule();
    }

    public boolean apply(Vector corners){
      // Needs six corners because the two corners before the matched window are inspected as well.
      if(corners.size() < 6){
        return false;
      }

      FaceCorner fc3 = (FaceCorner)corners.elementAt(corners.size()-1);
      FaceCorner fc2 = (FaceCorner)corners.elementAt(corners.size()-2);
      FaceCorner fc1 = (FaceCorner)corners.elementAt(corners.size()-3);
      FaceCorner fc0 = (FaceCorner)corners.elementAt(corners.size()-4);

      if(fc0.getType() != 1 || fc1.getType() != 0 ||
         fc2.getType() != 0 || fc3.getType() != 1){
        return false;
      }

      if(fc0.getNodeType() != 2 ||
         fc1.getNodeType() != 1 || fc2.getNodeType() != 1 ||
         fc3.getNodeType() != 2){
        return false;
      }

      CornerRule a = innerRemovalRule;
      FaceCorner fcb0 = (FaceCorner)corners.elementAt(corners.size()-5);
      FaceCorner fcb1 = (FaceCorner)corners.elementAt(corners.size()-6);
      // Unless the two preceding corners are both type 0 on node type 1, the window is reduced by
      // InnerRemovalRule.
      if(fcb1.getType() != 0 || fcb0.getType() != 0 ||
         fcb1.getNodeType() != 1 || fcb0.getNodeType() != 1){
        return a.apply(corners);
      }

      //2. Paar
      Segment bVSegment = fcb1.getPrevSegment().getSegment();
      Segment tVSegment = fc3.getSuccSegment().getSegment();
      if(fc3.getDirection().equals(Direction.LEFT)){
        if(isConnected(verticalGraph, bVSegment, tVSegment)){
          a = outerRemovalRule;
        }else{
          a =  innerRemovalRule;
        }
      }else if(fc3.getDirection().equals(Direction.RIGHT)){
        if(isConnected(verticalGraph, tVSegment, bVSegment)){
          a = outerRemovalRule;
        }else{
          a =  innerRemovalRule;
        }
      }else if(fc3.getDirection().equals(Direction.DOWN)){
        if(isConnected(horizontalGraph, tVSegment, bVSegment)){
          a = outerRemovalRule;
        }else{
          a =  innerRemovalRule;
        }
      }else if(fc3.getDirection().equals(Direction.UP)){
        if(isConnected(horizontalGraph, bVSegment, tVSegment)){
          a = outerRemovalRule;
        }else{
          a =  innerRemovalRule;
        }
      }else{
         D.bug("Consistency Error in rect decomp.");
      }
      return a.apply(corners);
    }
  }


// InnerRemoval
  class InnerRemovalRule implements CornerRule{
    /**
     * Only SixCornerRule calls this, after matching the same pattern.
     */
    public boolean apply(Vector corners){
      if(corners.size() < 4){
        return false;
      }

      FaceCorner fc3 = (FaceCorner)corners.elementAt(corners.size()-1);
      FaceCorner fc2 = (FaceCorner)corners.elementAt(corners.size()-2);
      FaceCorner fc1 = (FaceCorner)corners.elementAt(corners.size()-3);
      FaceCorner fc0 = (FaceCorner)corners.elementAt(corners.size()-4);

      if(fc0.getType() != 1 || fc1.getType() != 0 ||
         fc2.getType() != 0 || fc3.getType() != 1){
        return false;
      }

      if(fc0.getNodeType() != 2 ||
         fc1.getNodeType() != 1 || fc2.getNodeType() != 1 ||
		 fc3.getNodeType() != 2){
        return false;
      }

      // Keeps fc3 and replaces fc0, fc1 and fc2 with one corner spanning fc0's prev segment to
      // fc2's succ segment.
      corners.removeElementAt(corners.size()-2);
      corners.removeElementAt(corners.size()-2);
      corners.removeElementAt(corners.size()-2);
      corners.insertElementAt(new FaceCorner(fc0.getPrevSegment(),
                            fc2.getSuccSegment(),
                            0,
                            fc2.getDirection(), 2),
                      corners.size()-1);

      MetaSegment prev = fc0.getPrevSegment();
      MetaSegment succ = fc3.getSuccSegment();
      // The argument order is reversed against LeadingZeroRule for the same direction of fc2.
      if(fc2.getDirection().equals(Direction.LEFT)){
        MetaSegment.setMinDist(horizontalGraph, succ, prev, 1);
      }else if(fc2.getDirection().equals(Direction.RIGHT)){
        MetaSegment.setMinDist(horizontalGraph, prev, succ, 1);
      }else if(fc2.getDirection().equals(Direction.DOWN)){
        MetaSegment.setMinDist(verticalGraph, prev, succ, 1);
      }else if(fc2.getDirection().equals(Direction.UP)){
        MetaSegment.setMinDist(verticalGraph, succ, prev, 1);
      }else{
         D.bug("Consistency Error in rect decomp.");
      }
      return true;
    }
  }


 // OuterRemoval
  class OuterRemovalRule implements CornerRule{
    /**
     * Only SixCornerRule calls this, when the outer segments are already connected.
     */
    public boolean apply(Vector corners){
          if(corners.size() < 4){
            return false;
          }

          FaceCorner fc3 = (FaceCorner)corners.elementAt(corners.size()-1);
          FaceCorner fc2 = (FaceCorner)corners.elementAt(corners.size()-2);
          FaceCorner fc1 = (FaceCorner)corners.elementAt(corners.size()-3);
          FaceCorner fc0 = (FaceCorner)corners.elementAt(corners.size()-4);

          if(fc0.getType() != 1 || fc1.getType() != 0 ||
             fc2.getType() != 0 || fc3.getType() != 1){
            return false;
          }

          if(fc0.getNodeType() != 2 ||
             fc1.getNodeType() != 1 || fc2.getNodeType() != 1 ||
             fc3.getNodeType() != 2){
            return false;
          }

          // Keeps fc0 and replaces fc1, fc2 and fc3 with one corner spanning fc0's succ segment to
          // fc3's succ segment, appended at the tail.
          corners.removeElementAt(corners.size()-1);
          corners.removeElementAt(corners.size()-1);
          corners.removeElementAt(corners.size()-1);
          corners.insertElementAt(new FaceCorner(fc0.getSuccSegment(),
                       fc3.getSuccSegment(),
                       0,
                       fc3.getDirection(),2),
					  corners.size());

          MetaSegment prev = fc0.getPrevSegment();
          MetaSegment succ = fc3.getSuccSegment();
          if(fc2.getDirection().equals(Direction.LEFT)){
            MetaSegment.setMinDist(horizontalGraph, prev, succ, 1);
          }else if(fc2.getDirection().equals(Direction.RIGHT)){
            MetaSegment.setMinDist(horizontalGraph, succ, prev, 1);
          }else if(fc2.getDirection().equals(Direction.DOWN)){
            MetaSegment.setMinDist(verticalGraph, succ, prev, 1);
          }else if(fc2.getDirection().equals(Direction.UP)){
            MetaSegment.setMinDist(verticalGraph, prev, succ, 1);
          }else{
            D.bug("Consistency Error in rect decomp.");
          }
		  return true;
		}
	}


  class ThreeCornerRule implements CornerRule{
    public boolean apply(Vector corners){
      if(corners.size() < 4){
        return false;
      }

      FaceCorner fc3 = (FaceCorner)corners.elementAt(corners.size()-1);
      FaceCorner fc2 = (FaceCorner)corners.elementAt(corners.size()-2);
      FaceCorner fc1 = (FaceCorner)corners.elementAt(corners.size()-3);
      FaceCorner fc0 = (FaceCorner)corners.elementAt(corners.size()-4);

      // Matches corner types 1,0,0 with no check on fc3 or on node types; it runs only on the list
      // returned by decomposeCorners.
      if(fc0.getType() != 1 || fc1.getType() != 0 ||
         fc2.getType() != 0){
        return false;
      }

      // As in TrailingZeroRule, fc0, fc1 and fc2 become one type-0 corner inserted before fc3.
      corners.removeElementAt(corners.size()-2);
      corners.removeElementAt(corners.size()-2);
      corners.removeElementAt(corners.size()-2);

      corners.insertElementAt(new FaceCorner(fc0.getPrevSegment(),
                            fc2.getSuccSegment(),
                            0,
                            fc2.getDirection(), 2),
                      corners.size()-1);

      MetaSegment a = fc0.getPrevSegment();
      MetaSegment b = fc3.getSuccSegment();
      MetaSegment c = fc0.getSuccSegment();
      MetaSegment d = fc2.getSuccSegment();
      MetaSegment e = fc1.getSuccSegment();
      // Adds three constraints: fc0's prev segment against fc3's succ segment and against fc1's
      // succ segment in one graph, and fc0's succ segment against fc2's succ segment in the other.
      // fc0's direction picks the graphs and the orders.
      if(fc0.getDirection().equals(Direction.LEFT)){
        MetaSegment.setMinDist(horizontalGraph, a, b, 1);
        MetaSegment.setMinDist(horizontalGraph, e, a, 1);
        MetaSegment.setMinDist(verticalGraph, c, d, 1);
      }else if(fc0.getDirection().equals(Direction.RIGHT)){
          MetaSegment.setMinDist(horizontalGraph, b, a, 1);
          MetaSegment.setMinDist(horizontalGraph, a, e, 1);
          MetaSegment.setMinDist(verticalGraph, d, c, 1);
        }else if(fc0.getDirection().equals(Direction.DOWN)){
          MetaSegment.setMinDist(verticalGraph, b, a, 1);
          MetaSegment.setMinDist(verticalGraph, a, e, 1);
          MetaSegment.setMinDist(horizontalGraph, c, d, 1);
        }else if(fc0.getDirection().equals(Direction.UP)){
          MetaSegment.setMinDist(verticalGraph, a, b, 1);
          MetaSegment.setMinDist(verticalGraph, e, a, 1);
          MetaSegment.setMinDist(horizontalGraph, d, c, 1);
      }else{
         D.bug("Consistency Error in rect decomp.");
      }
      return true;
    }
  }
}
