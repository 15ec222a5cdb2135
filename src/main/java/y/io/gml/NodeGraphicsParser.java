/*
 * Builds a NodeRealizer from a GML node graphics section. begin() clears the previous result and
 * seeds default fill, type, x and y attributes. end() makes an ImageNodeRealizer when an image
 * attribute is present, or else a ShapeNodeRealizer whose shape comes from the shapeTypes table
 * and whose fill is decoded from fill. Line width, optional w and h, and the center are then
 * applied to either kind, and getNodeRealizer or getItem return the result after end().
 */
package y.io.gml;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import y.view.ImageNodeRealizer;
import y.view.LineType;
import y.view.NodeRealizer;
import y.view.ShapeNodeRealizer;

public class NodeGraphicsParser extends ItemParser {
  private NodeRealizer _nr;
  private URL _baseURL;

  // maps GML shape names to shape type codes of ShapeNodeRealizer
  private static Map shapeTypes = new HashMap();
  static {
    shapeTypes.put("ellipse", new Byte(ShapeNodeRealizer.ELLIPSE));
    shapeTypes.put("oval", new Byte(ShapeNodeRealizer.ELLIPSE));
    shapeTypes.put("circle", new Byte(ShapeNodeRealizer.ELLIPSE));
    shapeTypes.put("rectangle", new Byte(ShapeNodeRealizer.RECT));
    shapeTypes.put("triangle", new Byte(ShapeNodeRealizer.TRIANGLE));
    shapeTypes.put("parallelogram", new Byte(ShapeNodeRealizer.PARALLELOGRAM));
    shapeTypes.put("hexagon", new Byte(ShapeNodeRealizer.HEXAGON));
    shapeTypes.put("diamond", new Byte(ShapeNodeRealizer.DIAMOND));
    shapeTypes.put("octagon", new Byte(ShapeNodeRealizer.OCTAGON));
    shapeTypes.put("roundrectangle", new Byte(ShapeNodeRealizer.ROUND_RECT));
    shapeTypes.put("rectangle3d", new Byte(ShapeNodeRealizer.RECT_3D));
    shapeTypes.put("trapezoid", new Byte(ShapeNodeRealizer.TRAPEZOID));
    shapeTypes.put("trapezoid2", new Byte(ShapeNodeRealizer.TRAPEZOID_2));
  }

  public NodeGraphicsParser(URL baseURL) {
    super();
    _baseURL = baseURL;
  }

  public void begin() {
    super.begin();
    _nr = null;
    addAttribute("fill", "#FF0000");
    addAttribute("type", "rectangle");
    addAttribute("x", new Double(100));
    addAttribute("y", new Double(100));
  }

  public void end() {
    if (attributes.get("image") != null) {
      ImageNodeRealizer inr = new ImageNodeRealizer();
      String imagePath = getString("image");

      // An absolute URL string is used as is, while a relative name such as img/a.png is resolved
      // against _baseURL; if neither parses, null is passed to setImageURL.
      URL imageURL = getURL(imagePath, _baseURL);

      inr.setImageURL(imageURL);
      // Sizing to the image comes before the w and h handling below, so explicit w and h replace
      // the image size.
      inr.setToImageSize();


      _nr = inr;
    } else {
      ShapeNodeRealizer snr = new ShapeNodeRealizer();

      String type = getString("type");
      Byte shapeType = (Byte) shapeTypes.get(type);
      // An unknown type name falls back to ELLIPSE, the same code as ellipse, oval and circle.
      if (shapeType == null) {
        shapeType = new Byte(ShapeNodeRealizer.ELLIPSE);
      }
      snr.setShapeType(shapeType.byteValue());
      // Color.decode throws NumberFormatException on a fill that is not a number, and nothing here
      // catches it.
      snr.setFillColor(Color.decode(getString("fill")));
      _nr = snr;
    }

    // The width attribute is the outline width; it defaults to 1 and is drawn with LINE_STYLE.
    _nr.setLineType(LineType.getLineType(getInt("width", 1), LineType.LINE_STYLE));
    if (attributes.get("w") != null) {
      _nr.setWidth(getDouble("w", 100));
    }
    if (attributes.get("h") != null) {
      _nr.setHeight(getDouble("h", 100));
    }
    // The center is set after width and height, so x and y give the final center.
    _nr.setCenter(getDouble("x", 0), getDouble("y", 0));
  }

  /**
   * Tries the name as an absolute URL first and only on failure as a path relative to baseURL,
   * returning null when both fail.
   */
  protected URL getURL(String filename, URL baseURL) {
    try {
      URL url = new URL(filename);
      return url;
    } catch (MalformedURLException e) {
      //try to take it as a relative path instead

      try {
        URL url = new URL(baseURL, filename);
        return url;
      } catch (MalformedURLException e0) {
        return null;
      }
    }
  }

  public NodeRealizer getNodeRealizer() {
    return _nr;
  }

  public Object getItem() {
    return _nr;
  }
}
