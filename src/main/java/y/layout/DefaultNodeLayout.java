/*
 * Holds a node's box as a rectangle whose x and y are its top-left corner, built empty, from
 * another node layout, from numbers, or from a point and a dimension; the setters write the
 * inherited fields directly.
 */
package y.layout;

import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * The default implementation of the NodeLayout interface.
 */
public class DefaultNodeLayout extends YRectangle implements NodeLayout
{
  public DefaultNodeLayout()
  {
    super();
  }
  
  /**
   * Copies the four numbers, so later changes to either layout do not affect the other.
   */
  public DefaultNodeLayout(NodeLayout nl)
  {
    this(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
  }

  public DefaultNodeLayout(double x,double y,double width, double height) 
  {
    super(x,y,width,height);
  }
  
  public DefaultNodeLayout(YPoint point, YDimension dimension) 
  {
    super(point, dimension) ;
  }

  public void setLocation(double x,double y) 
  {
    super.x = x;
    super.y = y;
  }

  public void setCenter(double x,double y) 
  {
    // Uses the current size, so call setSize first: width 10 and center x 50 give x 45.
    super.x = x - super.width / 2;
    super.y = y - super.height / 2;
  }

  public void setSize(double width,double height) 
  {
    super.width  = width;
    super.height = height;
  }

}
