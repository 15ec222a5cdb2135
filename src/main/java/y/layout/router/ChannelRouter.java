package y.layout.router;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import y.base.ListCell;
import y.base.YList;
import y.geom.YPoint;

public class ChannelRouter
{
  private double maxCoord,minCoord;
  private double midCoord;
  private byte direction;
  private int maxRank;
  private HashMap segments=new HashMap(11);

  public static final byte ROUTE_VERTICAL=0;
  public static final byte ROUTE_HORIZONTAL=1;

  public ChannelRouter(double minCoord,double maxCoord,byte direction)
  {
    setChannel(minCoord,maxCoord,direction);
  }

  public ChannelRouter(double minCoord,double maxCoord)
  {
    this(minCoord,maxCoord,ROUTE_HORIZONTAL);
  }

  public void setChannel(double c1,double c2,byte direction)
  {
    this.minCoord=Math.min(c1,c2);
    this.maxCoord=Math.max(c1,c2);
    this.midCoord=(c1+c2)/2;
    this.direction=direction;
    // Adding segments after this call needs route() again; until then the sub-channel count is 0.
    if(!this.segments.isEmpty()) this.segments.clear();
    this.maxRank=-1;
  }

  public void addSegment(Object handle,YPoint left,YPoint right)
  {
    if(this.direction==ROUTE_VERTICAL)
    {
      // Vertical channels swap x and y, so all further logic works along x.
      left=YPoint.swap(left);
      right=YPoint.swap(right);
    }
    // Stored segments always have left x no greater than right x.
    if(left.getX()>right.getX())
    {
      this.segments.put(handle,new Segment(handle,right,left));
    }
    else
    {
      this.segments.put(handle,new Segment(handle,left,right));
    }
  }

  public Iterator segmentKeys()
  {
    return this.segments.keySet().iterator();
  }

  public void route()
  {
    Segment[] segs;
    segs=new Segment[this.segments.size()];
    Iterator iter=this.segments.values().iterator();
    double xWidthLo=Double.MAX_VALUE,xWidthHi=-Double.MAX_VALUE;
    for(int i=0;i<segs.length;++i)
    {
      segs[i]=(Segment)iter.next();
      xWidthHi=Math.max(xWidthHi,segs[i].right.getX());
      xWidthLo=Math.min(xWidthLo,segs[i].left.getX());
    }
    // Placement order matters: segments are grouped by how their ends lie against midCoord, and
    // each group is sorted by one key of its end x values.
    Arrays.sort(segs,new SegmentComparator());
    YList list=new YList();
    // Two sentinels at level -1 cover the full x range, so the first placed segment gets rank 0.
    list.addFirst(new YPoint(xWidthLo,-1));
    list.addLast(new YPoint(xWidthHi,-1));
    for(int i=0;i<segs.length;++i)
    {
      placeSegment(list,segs[i]);
    }
  }

  public double getCoord(Object handle)
  {
    // A single sub-channel sits in the middle; otherwise ranks spread linearly. Example: channel
    // 0..30 with maxRank 3 puts rank 1 at 10.
    return this.maxRank==0?
      (this.minCoord+this.maxCoord)/2:
    this.minCoord+(((double)findSegment(handle).rank)/this.maxRank)*(this.maxCoord-this.minCoord);
  }

  public int getSubChannelCount()
  {
    return this.maxRank+1;
  }

  public int getSubChannelRank(Object handle)
  {
    return findSegment(handle).rank;
  }

  // the list holds a step profile of occupied ranks along the channel;
  // the segment gets the rank just above the highest rank it overlaps
  private void placeSegment(YList list,
                             Segment seg)
  {
    // Widens the span by 5 on each side, so segments whose ends lie less than 5 apart never share
    // a rank.
    final YPoint left=new YPoint(seg.left.getX()-5,seg.left.getY());
    final YPoint right=new YPoint(seg.right.getX()+5,seg.right.getY());
    ListCell cellIter=list.firstCell();
    YPoint segIter=(YPoint)cellIter.getInfo();
    double segBegin=segIter.getY();
    while(left.getX()>segIter.getX())
    {
      segBegin=segIter.getY();
      cellIter=cellIter.succ();
      segIter=(YPoint)cellIter.getInfo();
    }
    double segEnd=segBegin;
    // Steps that begin in the widening left of the segment are folded in but stay in the profile.
    while(seg.left.getX()>segIter.getX())
    {
      segBegin=Math.max(segIter.getY(),segBegin);
      segEnd=segIter.getY();
      cellIter=cellIter.succ();
      segIter=(YPoint)cellIter.getInfo();
    }
    ListCell lcell=list.insertBefore(left,cellIter);
    // Every profile cell inside the segment is removed, and its level is folded into
    // segBegin. The last cell stays, so later segments never walk off the profile.
    while(seg.right.getX()>=segIter.getX())
    {
      segBegin=Math.max(segIter.getY(),segBegin);
      if(cellIter.succ()==null)
      {
        break;
      }
      segEnd=segIter.getY();
      list.removeCell(cellIter);
      cellIter=cellIter.succ();
      segIter=(YPoint)cellIter.getInfo();
    }
    // Steps that begin in the widening right of the segment are folded in but stay in the profile.
    for(ListCell c=cellIter;c!=null&&right.getX()>=((YPoint)c.getInfo()).getX();c=c.succ())
    {
      segBegin=Math.max(((YPoint)c.getInfo()).getY(),segBegin);
    }
    lcell.setInfo(new YPoint(seg.left.getX(),segBegin+1));
    list.insertAfter(new YPoint(seg.right.getX(),segEnd),lcell);
    // The rank is one above the highest level the widened span overlaps; the profile gets the new
    // level at the left end and falls back to the old level at the right end.
    seg.rank=(int)Math.round(segBegin+1);
    this.maxRank=Math.max(this.maxRank,seg.rank);
  }

  private Segment findSegment(Object handle)
  {
    return (Segment)this.segments.get(handle);
  }

  static class Segment
  {
    static final byte BOTH_ABOVE=0;
    static final byte START_ABOVE_END_BELOW=1;
    static final byte START_BELOW_END_ABOVE=2;
    static final byte BOTH_BELOW=3;

    int rank;
    Object key;
    YPoint left,right;

    Segment(Object handle,YPoint p1,YPoint p2)
    {
      key = handle;
      left = p1;
      right = p2;
    }

    byte classify(double midcoord)
    {
      // A y value below midcoord counts as above.
      if(left.getY()<midcoord) return right.getY()<midcoord?BOTH_ABOVE:START_ABOVE_END_BELOW;
      else return right.getY()<midcoord?START_BELOW_END_ABOVE:BOTH_BELOW;
    }
  }

  private class SegmentComparator implements Comparator
  {
    public int compare(Object obj1,Object obj2)
    {
      Segment a=(Segment)obj1;
      Segment b=(Segment)obj2;
      byte aClass=a.classify(midCoord);
      byte bClass=b.classify(midCoord);
      // Different groups are ordered by their constant values, BOTH_ABOVE first.
      if(aClass != bClass) return aClass - bClass;
      int c;
      switch(aClass)
      {
      case Segment.BOTH_ABOVE:
      case Segment.START_BELOW_END_ABOVE:
        // right x ascending, ties by left x descending: nested segments come before their hosts
        c=Double.compare(a.right.getX(),b.right.getX());
        return c!=0?c:Double.compare(b.left.getX(),a.left.getX());
      case Segment.START_ABOVE_END_BELOW:
        // right x descending, ties by left x ascending
        c=Double.compare(b.right.getX(),a.right.getX());
        return c!=0?c:Double.compare(a.left.getX(),b.left.getX());
      case Segment.BOTH_BELOW:
        // left x ascending, ties by right x descending: hosts come before their nested segments
        c=Double.compare(a.left.getX(),b.left.getX());
        return c!=0?c:Double.compare(b.right.getX(),a.right.getX());
      }
      return 0;
    }
  }
}
