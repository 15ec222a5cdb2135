package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Vector;

import y.base.Node;

/**
 * Implements a background renderer that draws a grid 
 * in the style of a dart board into the background of the
 * <code>Graph2DView</code>.
 */
public class RadialBackgroundRenderer 
  extends DefaultBackgroundRenderer
{

  Node centerNode;
  Vector radials;
  Color startColor, endColor, ringColor;

  /**
   * Initializes the renderer for the given <code>Graph2DView</code>.
   * @param v the view this renderer will be the background of. 
   */
  public RadialBackgroundRenderer(Graph2DView v) {
    this(v, Color.white);
  }

  /**
   * Initializes the renderer for the given <code>Graph2DView</code>.
   * @param v the view this renderer will be the background of. 
   * @param c the background color.
   */
  public RadialBackgroundRenderer(Graph2DView v, Color c) {
    super(v);
    setColor(c);
    radials = new Vector(10);
  }

  public void addRadial(double length) {
    radials.add(new Double(length));
  }

  /**
   * Elements must be Double values in ascending order. The vector itself is kept, not copied.
   */
  public void setRadials(Vector d) {
    radials = d;
  }

  /**
   * Appends maxRadials + 1 radii to any already present: maxRadials 2 with radBase 50 adds 50, 100
   * and 150.
   */
  public void setRadials(int maxRadials, int radBase) {
    for (int i = 0; i <= maxRadials; i++) {
      addRadial((i + 1) * radBase);
    }
  }

  public void setRadialColors(Color start, Color end) {
    startColor = start;
    endColor = end;
  }

  public void setCenterNode(Node n) {
    centerNode = n;
  }

  /**
   * Draws the grid.
   */
  public void paint(Graphics2D gfx, int x, int y, int width, int height) 
  {
    super.paint(gfx,x,y,width,height);  
    
    // Nothing is drawn unless the center node is set and still belongs to a graph.
    if (centerNode != null && centerNode.getGraph() != null) { 
      gfx.setColor(Color.black);
      NodeRealizer nrC = view.getGraph2D().getRealizer(centerNode);  
      int cX = (int)nrC.getCenterX();
      int cY = (int)nrC.getCenterY(); 
        
      // Without radials, nine default rings with diameters 100 to 900 are outlined.
      if (radials.size() == 0) {
        for(int x1 = 100; x1 < 1000; x1 += 100) {
          gfx.drawOval(cX - x1/2, cY - x1/2, x1, x1);
        }
      }
      else {
        // outermost ring first, so inner rings are painted on top
        for (int i = radials.size() - 1; i >= 0; i--)
        {
          int radius = (int)(((Double)radials.get(i)).doubleValue());
          // Filled rings need both colors; otherwise each ring is only outlined in black.
          if (startColor != null && 
              endColor != null) {
            // Index 0 gets the start color and the last index the end color; with three radials,
            // the middle ring is the halfway mix. A single radial uses the start color.
            double fraction = 0.0d;
            if (radials.size() != 1)
              fraction = ((double)i)/(radials.size() - 1);
            int rv = (int)(fraction * ((double)endColor.getRed()) + 
                           (1.0d-fraction) * ((double)startColor.getRed()));
            int gv = (int)(fraction * ((double)endColor.getGreen()) + 
                           (1.0d-fraction) * ((double)startColor.getGreen()));
            int bv = (int)(fraction * ((double)endColor.getBlue()) + 
                           (1.0d-fraction) * ((double)startColor.getBlue()));
            gfx.setColor(new Color(rv, gv, bv));
            gfx.fillOval(cX - radius,cY - radius, 2 * radius, 2 * radius);
          }
          else {
            gfx.setColor(Color.black);           
            gfx.drawOval(cX - radius, cY - radius, 2 * radius, 2 * radius);
          }
        }
      }
    }
  }
  
}
