/*
 * Draws a node as an image loaded from a URL and stretched over the node's box, or as a grey box
 * with a border in the line colour when there is no image. setImageURL reads the image at once,
 * and setToImageSize can then size the node to it. The copy constructor carries the URL and the
 * loaded image over only from another image realizer.
 */
package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A node realizer that draws an image, read from a URL, scaled to the node's box.
 */
public class ImageNodeRealizer extends NodeRealizer {
  private URL imageURL;
  /**
   * Null when no URL is set, when reading failed, or when ImageIO found no reader for the data.
   */
  private Image image;

  public ImageNodeRealizer() {
  }

  public ImageNodeRealizer(NodeRealizer r) {
    super(r);
    if (r instanceof ImageNodeRealizer) {
      imageURL = ((ImageNodeRealizer) r).imageURL;
      // The copy refers to the same Image object as the source; the image is not read again.
      image = ((ImageNodeRealizer) r).image;
    }
  }

  public NodeRealizer createCopy() {
    return new ImageNodeRealizer(this);
  }

  /**
   * Sets the URL and reads the image from it; an unreadable URL leaves no image.
   */
  public void setImageURL(URL url) {
    imageURL = url;
    // Cleared first so that a failed read never leaves the image of the previous URL.
    image = null;
    if (url != null) {
      try {
        image = ImageIO.read(url);
      } catch (IOException ex) {
        image = null;
      }
    }
  }

  public URL getImageURL() {
    return imageURL;
  }

  /**
   * Sets the node size to the size of the image, if there is one.
   */
  public void setToImageSize() {
    if (image != null) {
      // Does nothing without an image, so the node keeps its current size.
      setSize(image.getWidth(null), image.getHeight(null));
    }
  }

  /**
   * Draws the image into the box, or a grey box when there is no image.
   */
  protected void paintNode(Graphics2D gfx) {
    if (image != null) {
      // Coordinates are rounded to whole pixels, and the image is scaled to fill the box exactly.
      gfx.drawImage(image, (int) Math.round(x), (int) Math.round(y), (int) Math.round(width), (int) Math.round(height), null);
    } else {
      Rectangle2D r = new Rectangle2D.Double(x, y, width, height);
      gfx.setColor(Color.lightGray);
      gfx.fill(r);
      gfx.setColor(lineColor);
      gfx.draw(r);
    }
  }
}
