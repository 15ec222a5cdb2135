package y.io.gml;

import java.io.IOException;

import y.io.GMLIOHandler;
import y.view.ImageNodeRealizer;
import y.view.NodeRealizer;
import y.view.ShapeNodeRealizer;

/**
 * An object encoder for <code>NodeRealizer</code>s.
 */
public class NodeRealizerObjectEncoder implements ObjectEncoder{

  /**
   * Writes the center and size as floats; x and y are the center, as NodeGraphicsParser reads them
   * with setCenter.
   */
  public void encode(Object object, GMLEncoder encoder) throws IOException {
    NodeRealizer nodeRealizer = (NodeRealizer) object;

    encoder.addAttribute("x", (float) nodeRealizer.getCenterX());
    encoder.addAttribute("y", (float) nodeRealizer.getCenterY());
    encoder.addAttribute("w", (float) nodeRealizer.getWidth());
    encoder.addAttribute("h", (float) nodeRealizer.getHeight());
    String type = "oval";
    if (nodeRealizer instanceof ShapeNodeRealizer) {
      // These names match the NodeGraphicsParser table, so reading them back yields the same code.
      // Code 2 is written as "ellipse", one of its three aliases. Unlisted codes are written as
      // "rectangle" with a warning.
      switch (((ShapeNodeRealizer)nodeRealizer).getShapeType()){
        case 4:
          type = "hexagon";
          break;
        case 2:
          type = "ellipse";
          break;
        case 5:
          type = "triangle";
          break;
        case 0:
          type = "rectangle";
          break;
        case 6:
          type = "rectangle3d";
          break;
        case 1:
          type = "roundrectangle";
          break;
        case 8:
          type = "diamond";
          break;
        case 7:
          type = "octagon";
          break;
        case 3:
          type = "parallelogram";
          break;
        case 9:
          type = "trapezoid";
          break;
        case 10:
          type = "trapezoid2";
          break;
        default:
          System.err.println("gml: shape node type unknown. selecting rectangle..");
          type = "rectangle";
      }
      encoder.addAttribute("type", type);
    }else if(nodeRealizer instanceof ImageNodeRealizer){
      ImageNodeRealizer iNodeRealizer = (ImageNodeRealizer)nodeRealizer;
      // No image attribute is written when the URL is null.
      if(iNodeRealizer.getImageURL() != null)
        encoder.addAttribute("image", iNodeRealizer.getImageURL().toString());
    }
    // "width" is the line width, read back the same way by NodeGraphicsParser.
    encoder.addAttribute("width",
        nodeRealizer.getLineType().getLineWidth());
    // Fill is read back with Color.decode, so convertColor's output must be in a form Color.decode
    // accepts.
    encoder.addAttribute("fill",
        GMLIOHandler.convertColor(nodeRealizer.getFillColor()));
    encoder.addAttribute("outline",
        GMLIOHandler.convertColor(nodeRealizer.getLineColor()));
  }
}
