/*
 * Collects the points of a GML line section into a YList, one YPoint from x and y per finished
 * point child, with a fresh list for each section started by begin().
 */
package y.io.gml;

import y.base.YList;
import y.geom.YPoint;

/**
 * Parses a GML line section
 */
public class LineParser extends ItemParser {

  private YList _points;
  private ItemParser _pp = new ItemParser();

  public LineParser() {
    super();
    addChild("point", _pp);
  }

  public void begin() {
    super.begin();
    _points = new YList();
  }

  public void childFinished(ItemParser child) {
    if (child == _pp) {
      _points.add(new YPoint(_pp.getDouble("x"), _pp.getDouble("y")));
    }
  }

  public YList getPointList() {
    return _points;
  }

  public Object getItem() {
    return _points;
  }

}
