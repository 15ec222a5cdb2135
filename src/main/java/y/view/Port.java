package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Defines the paintable attachment point of edges.
 * Ports can be used to terminate and initiate edges. They are aligned relatively
 * to {@link EdgeRealizer}.
 */
public class Port 
{

  /**
   * The offsets in x and y-direction from the center of the node.
   */
  protected double xoff,yoff;

  /**
   * The <code>EdgeRealizer</code> this port refers to.
   */
  protected EdgeRealizer realizer;

  /**
   * Constructs an instance of this class with default values.
   */
  public Port()
  {
    this(0,0);
  }

  /**
   * Constructs a port with an offset from the center of the <code>NodeRealizer</code>.
   */
  public Port(double offsetX, double offsetY)
  {
    xoff = offsetX;
    yoff = offsetY;
  }

  /**
   * Constructs a new port instance copying the specified port.
   */
  public Port( final Port p )
  {
    // Only the offsets are copied. The copy has no owner realizer until one is set.
    this( p.xoff, p.yoff );
  }

  /**
   * Creates and returns a copy of itself.
   * Subclasses should override this method to ensure
   * type consistency.
   */
  public Port createCopy()
  {
    return new Port( xoff, yoff );
  }

  /**
   * Creates and returns a rotated version of itself.
   * Returns a new <code>Port</code> instance
   * that is rotated by 90 degrees
   * about <em>(0,0)</em> from the configuration
   * in which this port was created.<br>
   * Subclasses should override this method to ensure
   * type consistency.
   */
  public Port createRotatedPort()
  {
    // Maps the current offsets (x, y) to (y, -x); for example, (10, 5) becomes (5, -10).
    return new Port(getOffsetY(),-getOffsetX());
  }

  /**
   * Sets the owner realizer of this port.
   */
  void setRealizer( EdgeRealizer er )
  {
    realizer = er;
  }

  /**
   * @return The (edge) realizer where this port is used.
   */
  public EdgeRealizer getOwner()
  {
    return realizer;
  }

  /**
   * Finds the intersection point between a straight line from
   * <code>(sourceX,sourceY)</code> to <code>(targetX,targetY)</code>
   * and the border of the given <code>NodeRealizer</code>.
   * @param realizer the <code>NodeRealizer</code> to intersect.
   * @param sourceX the x-coordinate of the starting point of the line
   *                segment.
   * @param sourceY the y-coordinate of the starting point of the line
   *                segment.
   * @param targetX the x-coordinate of the terminating point of the line
   *                segment.
   * @param targetY the y-coordinate of the terminating point of the line
   *                segment.
   * @param intersection the returned intersection point.
   * @return <code>true</code> if an intersection point could be found;
   * <code>false</code> otherwise.
   */
  public boolean findIntersection( NodeRealizer realizer, double sourceX, double sourceY, double targetX, double targetY, Point2D intersection )
  {
    // The port offset plays no part here; only the border of the node realizer decides the point.
    return realizer.findIntersection(sourceX,sourceY,targetX,targetY,intersection);
  }

  /**
   * Paints this port in its current position.
   * This port is painted only if the respective <code>EdgeRealizer</code> is selected.
   * @param gfx the <code>Graphics2D</code> context to be used for drawing.
   * @param nr the <code>NodeRealizer</code> the port position is relative to.
   */
  public void paint( Graphics2D gfx, NodeRealizer nr)
  {
    // Needs an owner realizer. The marker is a 6 by 6 square around the truncated port position.
    if( realizer.isSelected() )
    {
      final int x = (int)getX(nr);
      final int y = (int)getY(nr);
      gfx.setColor(Color.black);
      gfx.fillRect(x-3,y-3,6,6);
    }
  }

  /**
   * Marks the owning edge realizer as dirty.
   */
  protected void setDirty()
  {
    if(realizer != null)
      realizer.setDirty();
  }

  /**
   * Returns true if the specified point is inside this port. This port
   * is visible if the owner edge is selected.
   */
  public boolean contains( double x, double y )
  {
    if( realizer.isSelected() )
    {
      // The node is chosen by identity: the source node if this is the owner's source port,
      // otherwise the target node.
      NodeRealizer nr = (realizer.getSourcePort() == this) ? realizer.getSourceRealizer() : realizer.getTargetRealizer();
      final double xx = getX(nr);
      final double yy = getY(nr);
      // The hit box is inclusive on all sides: a port at (100, 50) matches x from 97 to 103 and y
      // from 47 to 53.
      return xx-3 <= x && xx+3 >= x && yy-3 <= y && yy+3 >= y;
    }
    return false;
  }

  /**
   * Determines the union of Rectangle2D <code>bbox</code> and
   * the position of this port.
   */
  public void calcUnionRect( Rectangle2D bbox, NodeRealizer nr )
  {
    bbox.add( getX(nr),getY(nr) );
  }

  /**
   * Returns the offset in x-direction from the center of the node.
   * @return the offset in x-direction from the center of the node.
   */
  public double getOffsetX()
  {
    return xoff;
  }

  /**
   * Returns the offset in y-direction from the center of the node.
   * @return the offset in y-direction from the center of the node.
   */
  public double getOffsetY()
  {
    return yoff;
  }

  /**
   * Calculates the absolute x-position of this port.
   */
  public double getX( NodeRealizer nr )
  {
    // Offsets are relative to the node center: a center x of 40 with xoff 5 gives 45.
    return nr.getCenterX() + xoff;
  }

  /**
   * Calculates the absolute y-position of this port.
   */
  public double getY( NodeRealizer nr )
  {
    return nr.getCenterY() + yoff;
  }

  /**
   * Sets the offset in x-direction from the center of the node.
   * @param offX the offset in x-direction from the center of the node.
   */
  public void setOffsetX( double offX )
  {
    // The owner is marked dirty before the change; with no owner, nothing is marked.
    setDirty();
    xoff = offX;
  }

  /**
   * Sets the offset in y-direction from the center of the node.
   * @param offY the offset in y-direction from the center of the node.
   */
  public void setOffsetY( double offY )
  {
    setDirty();
    yoff = offY;
  }

  /**
   * Sets the offsets in x and y-direction from the center of the node.
   * @param offX the offset in x-direction from the center of the node.
   * @param offY the offset in y-direction from the center of the node.
   */
  public void setOffsets( double offX, double offY )
  {
    setDirty();
    xoff = offX;
    yoff = offY;
  }

  public void write( ObjectOutputStream out ) throws IOException
  {
    // Format tag 1, then both offsets as floats, so double precision is not kept.
    out.writeByte(1);
    out.writeFloat((float)xoff);
    out.writeFloat((float)yoff);
  }

  public void read( ObjectInputStream in ) throws IOException, ClassNotFoundException
  {
    // An unknown tag reads nothing further and leaves the offsets unchanged.
    switch( in.readByte() )
    {
      // Tag 1 is the format that write() produces.
      case 1:
        xoff = in.readFloat();
        yoff = in.readFloat();
        break;
      // Tag 0 has one extra byte before the offsets, which is read and ignored.
      case 0:
        in.readByte();
        xoff = in.readFloat();
        yoff = in.readFloat();
        break;
    }
  }

  public String toString()
  {
    return new StringBuffer().append("Port: (").append(getOffsetX()).append(',').append(getOffsetY()).append(')').toString();
  }

}
