package y.geom;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a 2D circle.
 * This class is immutable.
 */
public class YCircle
{
  /**
   * Both fields are set only in the constructors; no method changes them afterwards.
   */
  private YPoint center;
  private double radius;

  /** 
   * Construct a circle with center in the origin of the coordinate system.
   */
  public YCircle(double radius)
  {
    this.center = new YPoint(0.0,0.0);
    this.radius = radius;
  }

  /**
   * Construct a circle with the given radius, that passes through p1 and p2.
   * The resulting circle must have the given radius, therefore its center
   * is undefined, if |p2-p1|>2*radius
   */
  public YCircle(YPoint p1, YPoint p2, double radius)
  {
    // Half of the chord from p1 to p2. With p1=(0,0), p2=(6,0) and radius 5 it is (3,0), the
    // midpoint is (3,0), the offset below is sqrt(25-9)=4, and the center lands at (3,4).
    YVector stratVec = new YVector(p2,p1);
    stratVec.scale(0.5);
    YPoint stratPoint = YVector.add(p1,stratVec);

    // The center is always placed on the side reached by turning the direction p1->p2 a quarter
    // turn counterclockwise, (x,y)->(-y,x), so the other circle with the same radius is never
    // chosen. If p1 equals p2 the length is zero and the center becomes NaN.
    YVector orthoVec = YVector.orthoNormal(stratVec);
    double cathete = stratVec.length();
    // When the chord is longer than 2*radius, the root argument is negative. Math.sqrt then yields
    // NaN, and so does the center; no exception is thrown.
    orthoVec.scale(Math.sqrt(radius*radius-cathete*cathete));
    this.center = YVector.add(stratPoint, orthoVec);
    this.radius = radius;
  }

  /**
   * Constructs a circle that passes through p1,p2 and p3.
   */
  public YCircle(YPoint p1, YPoint p2, YPoint p3)
  {
    double a = p1.getX();
    double b = p1.getY();
    double c = p2.getX();
    double d = p2.getY();
    double e = p3.getX();
    double f = p3.getY();
    
    // These are the circumcenter coordinates as numerator over a shared denominator. For
    // (0,0),(2,0),(0,2): numX=8, numY=8, denom=8, so the center is (1,1) and the radius is
    // sqrt(2).
    double numX = (a*a+b*b)*(d-f)+(c*c+d*d)*(f-b)+(e*e+f*f)*(b-d);
    double numY = -(a*a+b*b)*(c-e)-(c*c+d*d)*(e-a)-(e*e+f*f)*(a-c);
    double denom = 2.0 * ((c-a)*(f-b)-(e-a)*(d-b));
 
    // The zero test is exact. Two equal points also make denom zero. Nearly collinear points pass
    // and give a very distant center and a very large radius.
    if (denom==0)
      throw new IllegalArgumentException("Points are collinear");
    
    this.center = new YPoint(numX/denom,numY/denom);
    // The radius is measured to p1 only; the distances to p2 and p3 agree with it up to rounding.
    this.radius = YPoint.distance(this.center,p1);
  }

  /**
   * Constructs a circle from the given center point and given radius.
   */
  public YCircle(YPoint center, double radius)
  {
    // The given point is stored without a copy; YPoint has no setters.
    this.center = center;
    this.radius = radius;
  }

  /**
   * Return the center of the circle as point.
   */
  public YPoint getCenter()
  {
    return this.center;
  }

  /**
   * Get the radius of the circle.
   */
  public double getRadius()
  {
    return this.radius;
  }

  /**
   * Returns intersection points of this circle and the given horizontal.
   * @param yCoord the height of the horizontal line.
   * @return array containing 1 or 2 intersection points, or null if there are none.
   */
  public YPoint[] getXCut(double yCoord)
  {
    YPoint[] result = null;

    // Substituting y=yCoord into (x-cx)^2+(y-cy)^2=r^2 gives x^2+b*x+c=0. Then d equals
    // r^2-(yCoord-cy)^2. For the unit circle at the origin with yCoord=0: b=0, c=-1, d=1, and the
    // points are (-1,0) and (1,0).
    double b = -2.0*this.center.getX();
    double c = center.getX()*center.getX()+
        yCoord*yCoord-2*this.center.getY()*yCoord+
        center.getY()*center.getY()-this.radius*this.radius;
    double d = b*b/4.0 - c;
    if (d < 0)
      return null;
    // The test is exact equality. A tangent line yields one point only when rounding gives exactly
    // zero; otherwise it yields two nearly equal points.
    if (d == 0)
    {
      result = new YPoint[1];
      result[0] = new YPoint((-b/2.0),yCoord);
    }
    else
    {
      result = new YPoint[2];
      double root = Math.sqrt(d);
      // Points are ordered by increasing x.
      result[0] = new YPoint((-b/2.0)-root,yCoord);
      result[1] = new YPoint((-b/2.0)+root,yCoord);
    }
    return result;
  }

  /**
   * Returns intersection points of this circle and the given vertical. 
   * @param xCoord the x-coord of the vertical line
   * @return array containing 1 or 2 intersection points, or null if there are none
   */
  public YPoint[] getYCut(double xCoord)
  {
    YPoint[] result = null;

    // This is getXCut with the axes swapped; the points are ordered by increasing y.
    double b = -2.0*this.center.getY();
    double c = center.getY()*center.getY()+
        xCoord*xCoord-2.0*center.getX()*xCoord+
        center.getX()*center.getX()-this.radius*this.radius;
    double d = b*b/4.0 - c;
    if (d < 0)
      return null;
    if (d == 0)
    {
      result = new YPoint[1];
      result[0] = new YPoint(xCoord,(-b/2));
    }
    else
    {
      result = new YPoint[2];
      double root = Math.sqrt(d);
      result[0] = new YPoint(xCoord,(-b/2)-root);
      result[1] = new YPoint(xCoord,(-b/2)+root);
    }
    return result;
  }

  /**
   * Find intersection point with given affine line.
   */
  public YPoint[] getCut(AffineLine aLine)
  {
    YPoint[] result = null;

    // These are the coefficients of the line a*x+b*y+c=0, as the solving steps below assume.
    double a = aLine.getA();
    double b = aLine.getB();
    double c = aLine.getC();

    double u = center.getX();
    double v = center.getY();

    // treat special cases
    if (aLine.getA() == 0)
    {
      // This is the horizontal line y=-c/b. If b is also zero, the divisions give infinite or NaN
      // values rather than an exception.
      double y = -c/b;
      double e = -2.0*u;
      double f = ((c/b)+v)*((c/b)+v)-this.radius*this.radius+u*u;
      double g = e*e/4.0-f;

      if (g < 0)
        return null;
      if (g == 0)
      {
        result = new YPoint[1];
        result[0] = new YPoint((-e/2),y);
      }
      else
      {
        result = new YPoint[2];
        double root = Math.sqrt(g);
        result[0] = new YPoint((-e/2)-root,y);
        result[1] = new YPoint((-e/2)+root,y);
      }
      return result;
    }

    // general case
    double i=1.0+b*b/(a*a);
    // With a nonzero, x=-(b*y+c)/a is substituted into the circle equation, and the result is
    // divided by i=1+b^2/a^2. This leaves y^2+h*y+j/i=0.
    double h=((2.0*b*c+2.0*b*a*u)/(a*a)-2.0*v)/i;
    double j=c*c/(a*a)+2.0*c*u/a+u*u+v*v-this.radius*this.radius;
    double d = h*h/4.0 - j/i;

    if (d < 0)
      return null;
    if (d == 0)
    {
      result = new YPoint[1];
      double y = -h/2.0;
      double x = (-b*y-c)/a;
      result[0] = new YPoint(x,y);
    }
    else
    {
      result = new YPoint[2];
      double y = -h/2.0;
      double root = Math.sqrt(d);
      // Points are ordered by increasing y, and each x is recomputed from the line.
      double y1  =  y-root;
      double x1 = (-b*y1-c)/a;
      result[0] = new YPoint(x1,y1);

      double y2  =  y+root;
      double x2 = (-b*y2-c)/a;
      result[1] = new YPoint(x2,y2);
    }
    return result;
  }

  /**
   * Find intersection points with the rectangle given by location and size.
   */
  public YPoint[] getRectCut(YPoint location, YDimension rect)
  {
    // The top and bottom edges are cut first, then the left and right edges, each filtered to the
    // closed span of that edge. A circle through a corner gets that corner from both a horizontal
    // and a vertical edge, so the corner can appear twice.
    final Vector ret = new Vector(2);
    final Vector horizontalIntersections = new Vector(4);

    YPoint result[] = getXCut(location.getY());
    if (result != null)
      for (int i = 0; i < result.length; i++)
        horizontalIntersections.addElement(result[i]);

    result = getXCut(location.getY()+rect.getHeight());
    if (result != null)
      for (int i = 0; i < result.length; i++)
        horizontalIntersections.addElement(result[i]);

    for (Enumeration elements = horizontalIntersections.elements(); elements.hasMoreElements(); )
    {
      YPoint point = (YPoint)elements.nextElement();
      if (point.getX() < location.getX())
        continue;
      if (point.getX() > location.getX()+rect.getWidth())
        continue;

      ret.addElement(point);
    }

    Vector verticalIntersections = new Vector(4);

    result = getYCut(location.getX());
    if (result != null)
      for (int i = 0; i < result.length; i++)
        verticalIntersections.addElement(result[i]);

    result = getYCut(location.getX()+rect.getWidth());
    if (result != null)
      for (int i = 0; i < result.length; i++)
        verticalIntersections.addElement(result[i]);

    for (Enumeration elements = verticalIntersections.elements(); elements.hasMoreElements(); )
    {
      YPoint point = (YPoint)elements.nextElement();
      if (point.getY() < location.getY())
        continue;
      if (point.getY() > location.getY()+rect.getHeight())
        continue;

      ret.addElement(point);
    }

    // When there is no hit, the result is null rather than an empty array. Counts other than two
    // keep the collection order: edge at location.y, the opposite horizontal edge, then left, then
    // right.
    if (ret.size()==0)
    {
      return null;
    }
    else
    {
      result = new YPoint[ret.size()];
      if (ret.size() != 2)
      {
        for (int i = 0; i<ret.size(); i++)
          result[i] = (YPoint)ret.elementAt(i);
        return result;
      }
    }

    // determine order
    YPoint p1 = (YPoint)ret.elementAt(0);
    YPoint p2 = (YPoint)ret.elementAt(1);
    YVector v0 = new YVector(1.0,0.0);
    YVector v1 = new YVector(location.getX() + rect.getWidth() / 2,
                             location.getY() + rect.getHeight() / 2);
    YVector vp1 = new YVector(p1.getX(),p1.getY());
    YVector vp2 = new YVector(p2.getX(),p2.getY());
    // Only a pair is reordered. The angles of both points and of the rectangle center are taken as
    // directions from the coordinate origin, not from the center. The points are compared after
    // each angle is shifted by the center's angle.
    double al1 = YVector.angle(v0,v1);
    double ap1 = YVector.angle(v0,vp1);
    double ap2 = YVector.angle(v0,vp2);

    // set the results
    if (Angle.addAngle(ap1, -al1) < Angle.addAngle(ap2, -al1))
    {
      result[0] = p1;
      result[1] = p2;
    }
    else
    {
      result[0] = p2;
      result[1] = p1;
    }
    return result;
  }
}
