/*
 * Writes a NodeRealizer's attributes into a GML graphics section: center and size as floats, then
 * a shape type name or an image URL, the line width, and the fill and outline colors. The center
 * is written as x and y, the values NodeGraphicsParser passes to setCenter, so position and size
 * read back the same way.
 */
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

  public void encode(Object object, GMLEncoder encoder) throws IOException {
    NodeRealizer nodeRealizer = (NodeRealizer) object;

    // The float casts keep values like 10.25 exactly but drop any precision beyond float.
    encoder.addAttribute("x", (float) nodeRealizer.getCenterX());
    encoder.addAttribute("y", (float) nodeRealizer.getCenterY());
    encoder.addAttribute("w", (float) nodeRealizer.getWidth());
    encoder.addAttribute("h", (float) nodeRealizer.getHeight());
    // The oval default is never written, because type is added only in the ShapeNodeRealizer
    // branch and other realizers never reach it.
    String type = "oval";
    if (nodeRealizer instanceof ShapeNodeRealizer) {
      // These names match the NodeGraphicsParser table, so reading them back yields the same code.
      // ELLIPSE is written as "ellipse", one of its three aliases. Unlisted types are written as
      // "rectangle" with a warning.
      switch (((ShapeNodeRealizer)nodeRealizer).getShapeType()){
        case ShapeNodeRealizer.HEXAGON:
          type = "hexagon";
          break;
        case ShapeNodeRealizer.ELLIPSE:
          type = "ellipse";
          break;
        case ShapeNodeRealizer.TRIANGLE:
          type = "triangle";
          break;
        case ShapeNodeRealizer.RECT:
          type = "rectangle";
          break;
        case ShapeNodeRealizer.RECT_3D:
          type = "rectangle3d";
          break;
        case ShapeNodeRealizer.ROUND_RECT:
          type = "roundrectangle";
          break;
        case ShapeNodeRealizer.DIAMOND:
          type = "diamond";
          break;
        case ShapeNodeRealizer.OCTAGON:
          type = "octagon";
          break;
        case ShapeNodeRealizer.PARALLELOGRAM:
          type = "parallelogram";
          break;
        case ShapeNodeRealizer.TRAPEZOID:
          type = "trapezoid";
          break;
        case ShapeNodeRealizer.TRAPEZOID_2:
          type = "trapezoid2";
          break;
        default:
          System.err.println("gml: shape node type unknown. selecting rectangle..");
          type = "rectangle";
      }
      encoder.addAttribute("type", type);
    }else if(nodeRealizer instanceof ImageNodeRealizer){
      ImageNodeRealizer iNodeRealizer = (ImageNodeRealizer)nodeRealizer;
      // With no image URL the image attribute is left out, so reading the section back builds a
      // ShapeNodeRealizer instead.
      if(iNodeRealizer.getImageURL() != null)
        encoder.addAttribute("image", iNodeRealizer.getImageURL().toString());
    }
    // The line width is written under width, the name NodeGraphicsParser reads as the outline
    // width.
    encoder.addAttribute("width",
        nodeRealizer.getLineType().getLineWidth());
    // The fill is written for every realizer kind, image realizers included.
    encoder.addAttribute("fill",
        GMLIOHandler.convertColor(nodeRealizer.getFillColor()));
    encoder.addAttribute("outline",
        GMLIOHandler.convertColor(nodeRealizer.getLineColor()));
  }
}
