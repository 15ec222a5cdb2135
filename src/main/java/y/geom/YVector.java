package y.geom;

/**
 * This class represents the mathematical definition of a vector.
 * A vector is stored as a pair of coordinates relative to
 * the origin. So a <b>YVector</b> can directly be constructed
 * from a <b>YPoint</b> and added to a <b>YPoint</b>.
 * 
 * <br>
 * <b>YVector</b> provides functions to compute length, addition, norming and
 * scaling of vectors. 
 *
 */
public class YVector
{
  /**
   * Unlike YPoint, a YVector is mutable: norm, add and scale change it in place.
   */
  private double x;
  private double y;

  /**
   * Constructs a <b>YVector</b> from a pair of coordinates.
   * @param x x coordinate
   * @param y y coordinate
   */
  public YVector(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  /**
   * Constructs a <b>YVector</b> from a <b>YVector</b>
   * @param v <b>YVector</b> to copy.
   */
  public YVector(YVector v)
  {
    this.x = v.getX();
    this.y = v.getY();
  }


  /**
   * Constructs the vector pointing from p2 to p1.
   */
  public YVector(YPoint p1,YPoint p2)
  {
    // The order is p1 minus p2, so p1=(3,4) and p2=(1,1) give (2,3).
    this.x = p1.getX()-p2.getX();
    this.y = p1.getY()-p2.getY();
  }

  /**
   * Constructs a <b>YVector</b> from a <b>YPoint</b> 
   * @param p <b>YPoint</b> to copy.
   */
  public YVector(YPoint p)
  {
    this.x = p.getX();
    this.y = p.getY();
  }

  /**
   * Constructs the vector pointing from (x2,y2) to (x1,y1).
   * 
   * @param x1
   * @param y1
   * @param x2
   * @param y2
   */
  
  public YVector(double x1, double y1, double x2, double y2)
  {
    this.x = x1-x2;
    this.y = y1-y2;
  }

  /**
   * Get x coordinate of this vector
   * @return x coordinate
   */
  public double getX()
  {
    return x;
  }
  
  /**
   * Get y coordinate of this vector
   * @return y coordinate
   */
  public double getY()
  {
    return y;
  }

  /**
   * normalization
   * norm to length 1.
   */
  public void norm()
  {
    // The zero vector is left unchanged instead of dividing 0 by 0. As an example, (3,4) becomes
    // (0.6,0.8).
    if (x==0&&y==0)
    {
      return;
    }
    else
    {
      double length = this.length();
      x = (x/length);
      y = (y/length);
    }
  }

  /**
   * Adds the given vector to this vector.
   */
  public void add(YVector v2)
  {
    this.x = this.x+v2.getX();
    this.y = this.y+v2.getY();
  }

  /**
   * adds two vectors
   * @param v1
   * @param v2
   * @return a new vector, the sum of v1 and v2
   */
  public static YVector add(YVector v1, YVector v2)
  {
    YVector res = new YVector(v1);
    res.add(v2);
    return res;
  }

  public static YPoint add(YPoint v1, YVector v2)
  {
    return new YPoint(v1.getX()+v2.getX(),v1.getY()+v2.getY());
  }

  /**
   * scales vector by the factor factor.
   * @param factor
   */
  public void scale(double factor)
  {
    x = x*factor;
    y = y*factor;
  }
  
  /**
   * length of vector
   * @return the euclidean length
   */
  public double length()
  {
    return Math.sqrt(x*x+y*y);
  }

  /**
   * Returns true if the cross product of v1 and v2 is positive.
   * 
   * @param v1
   * @param v2
   * @return whether v1 is right of v2
   */
  public static boolean rightOf(YVector v1, YVector v2)
  {
    // This is the z-component of the cross product. Parallel or zero vectors give 0 and therefore
    // false.
    return ( v1.getX()*v2.getY() - v1.getY()*v2.getX() ) > 0;
  }

  /**
   * norms a vector
   * @param v1
   * @return a new vector of length 1
   */
  public static YVector getNormal(YVector v1)
  {
    YVector retVal = new YVector(v1.getX(), v1.getY());
    retVal.norm();
    return retVal;
  }

  /**
   * calculates the orthogonal vector by permutation and scaling
   * @param v
   * @return a new orthogonal vector of length 1
   */
  public static YVector orthoNormal(YVector v)
  {
    double length = v.length();
    // The vector is turned a quarter turn counterclockwise and scaled to length 1, so (3,4) gives
    // (-0.8,0.6). There is no zero check here, so a zero vector gives NaN components.
    return new YVector(-(v.getY()/length),(v.getX()/length));
  }
  
  /**
   * calculates the scalar product of a vector v1 and a vector v2
   * @param v1
   * @param v2
   * @return the scalar product
   */
  public static double scalarProduct(YVector v1, YVector v2)
  {
    return (v1.getX()*v2.getX() + v1.getY()*v2.getY());
  }
  

  /**
   * Right-handed, zero-based angle of two vectors
   */
  public static double angle(YVector v1, YVector v2)
  {
    // A zero-length argument makes this 0/0, and the result is NaN.
    double angle = Math.acos(
                         scalarProduct(v1,v2)/
                         (v1.length()*v2.length())
                        );
    // The angle is measured counterclockwise from v1 to v2 with the y axis pointing up, in the
    // range (0, 2*pi]. From (1,0), the angle to (0,1) is pi/2 and to (0,-1) is 3*pi/2. The angle
    // to (1,0) itself is 2*pi, not 0, because a zero cross product fails rightOf.
    if (!rightOf(v1,v2))
    {
      angle = 2*Math.PI - angle;
    }
    return angle;
  }
  
  public String toString()
  {
    return new String("X: " + this.getX() + " Y: " + this.getY());
  }
}
