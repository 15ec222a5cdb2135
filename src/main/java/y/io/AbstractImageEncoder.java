package y.io;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * This class is the base class for ImageEncoders.
 * It implements the {@link java.awt.image.ImageConsumer} interface, so its callback methods are called
 * by an {@link java.awt.image.ImageProducer} while it produces the image. Instances that
 * extend this class have to implement the methods {@link #writeHeader(int, int)},
 * {@link #writePixels(int, int, int, int, int[], int, int)} and {@link #finish()} to write the
 * encoded image data to the underlying stream.
 */
abstract class AbstractImageEncoder implements ImageConsumer {
  /** The currently active output stream, that is used for writing data in the actual encoder. */
  protected OutputStream output;

  /**
   * Source of the pixel data. encode() starts production on it and imageComplete() detaches from
   * it.
   */
  private ImageProducer producer;
  
  /**
   * Both stay -1 until the producer calls setDimensions, which it must do before the first
   * setPixels call.
   */
  private int width = -1;
  private int height = -1;
  /**
   * Delivery hints from the producer. Only TOPDOWNLEFTRIGHT is checked, to decide whether pixels
   * must be buffered.
   */
  private int hints = 0;
  private boolean started = false;
  
  private boolean producing;
  /**
   * Failure raised on the producer's side, kept here so encode() can rethrow it in the caller's
   * thread.
   */
  private IOException error;
  
  private static final ColorModel defaultColorModel = ColorModel.getRGBdefault();

  /**
   * Stored but never read in this class.
   */
  private Hashtable properties = null;
  
  /**
   * True from the first pixel delivery without the TOPDOWNLEFTRIGHT hint until flushBuffer()
   * writes the whole image.
   */
  private boolean buffered = false;
  private int[] buffer;

  /**
   * Initializes the ImageEncoder to get the pixel data from the given <code>image</code>
   * and write the encoded image to the specified <code>OutputStream</code>
   * @param image <code>Image</code> to encode.
   * @param os <code>OutputStream</code> to write the encoded image to.
   * @throws IOException if an I/O error occurs.
   */
  protected AbstractImageEncoder(Image image, OutputStream os) throws IOException {
    this(image.getSource(), os);
  }
  
  /**
   * Initializes the ImageEncoder to retrieve pixel data from the given <code>producer</code>
   * and write the encoded image to the specified <code>OutputStream</code>.
   * @param producer <code>ImageProducer</code> to get pixel data from.
   * @param os <code>OutputStream</code> to write the encoded image to.
   * @throws IOException if an I/O error occurs.
   */
  protected AbstractImageEncoder(ImageProducer producer, OutputStream os) throws IOException {
    this.producer = producer;
    output = os;
  }
  
  /**
   * This method has to be implemented by subclasses to write a header, which
   * contains information about dimensions of the image, to the underlying stream.
   * @param width The width of the image.
   * @param height The height of the image.
   * @throws IOException if an I/O error occurs.
   */
  protected abstract void writeHeader(int width, int height) throws IOException;

  /**
   * This method has to be implemented by subclasses to write pixel data to the underlying stream.
   * @param x The X origin of the pixel data buffer.
   * @param y The Y origin of the pixel data buffer.
   * @param w The width of the pixel data buffer.
   * @param h The height of the pixel data buffer.
   * @param rgbPixels The pixel color data buffer.
   * @param off The offset into the pixel color data buffer.
   * @param scan The scanline stride.
   * @throws IOException if an I/O error occured.
   * @see #writeHeader(int, int)
   */
  protected abstract void writePixels(int x, int y, int w, int h, int[] rgbPixels, int off, int scan) throws IOException;
  
  /**
   * This method has to be implemented by subclasses to write the last block of data to the underlying file.
   * @throws IOException if there occurs an error during writing to the output stream.
   */
  protected abstract void finish() throws IOException;

  /**
   * This method causes the specified <code>Image</code> to be encoded.
   * If an error occurs during encoding, or if notification of
   * abortion of the image generation occurs, then appropriate
   * <code>IOException</code> objects are thrown.
   * @throws IOException if an I/O error occurs.
   */
  public synchronized void encode() throws IOException {
    // Both fields are reset before production starts, so an error left from an earlier run is
    // never rethrown.
    producing = true;
    error = null;
    producer.startProduction(this);
    // Blocks until notifyDone() runs, after imageComplete or after the first write error.
    // Interrupts are swallowed and waiting simply resumes.
    while(producing) {
      try {
        wait();
      } catch(InterruptedException ie) {
      }
    }
    if (error != null) {
      throw error;
    }
  }

  /**
   * Always takes default-RGB pixels. The header goes out on the first delivery, after
   * setDimensions and setHints have been seen.
   */
  private void storePixels(int x, int y, int w, int h, int[] rgbPixels,
                             int off, int scansize) throws IOException {
    if (!started) {
      started = true;
      writeHeader(width, height);
      // pixels not delivered top-down are collected and written at once when the image is complete
      if ((hints & TOPDOWNLEFTRIGHT) == 0) {
        buffered = true;
        // One int per pixel of the full image, e.g. 100x50 gives 5000 entries.
        buffer = new int[width*height];
      }
    }
    
    if (buffered) {
      // Copies row by row, because the source stride (scansize) and the target stride (width) can
      // differ. For width 100, x=10, y=2 the first row lands at index 210.
      int src = off;
      int dst= (y*width+x);
      for(int c=0;c<h;c++) {
        System.arraycopy(rgbPixels,src, buffer, dst, w);
        src += scansize;
        dst += width;
      }
    } else {
      writePixels(x, y, w, h, rgbPixels, off, scansize);
    }
  }
  
  /**
   * Writes the collected image as a single block at origin 0,0 with stride width, then drops the
   * buffer.
   */
  private void flushBuffer() throws IOException {
    if (buffered) {
      writePixels(0, 0, width, height, buffer, 0, width);
      buffer = null;
      buffered = false;
    }
  }

  /**
   * Synchronized so notifyAll() holds the monitor that encode() is waiting on.
   */
  private synchronized void notifyDone() {
    producing = false;
    notifyAll();
  }

  /**
   * Sets the dimension of the image.
   * This method is called on the ImageConsumer interface, when the dimension of the image is available.
   * @param width The width of the image.
   * @param height The height of the image.
   */
  public void setDimensions(int width, int height) {
    this.width = width;
    this.height = height;
  }
  
  /**
   * Sets the property hashtable.
   * This method is called on the ImageConsumer interface, when the hashtable
   * is available.
   * @param properties Properties of the image.
   */
  public void setProperties(Hashtable properties) {
    this.properties = properties;
  }
  
  /**
   * The ColorModel may differ between setPixels calls, so it is passed with each of them.
   * This method is called on the ImageConsumer interface, when the ColorModel is available.
   * In this implementation it is ignored.
   * @param model The ColorModel described in the incoming setPixels() calls.
   */
  public void setColorModel(ColorModel model) {
  }
  
  /**
   * Describes how the pixels of the image will be delivered, when incoming calls to setPixels.
   * This method is called on the ImageConsumer interface, when the pixels will be delivered.
   * @param hints The hints of the image.
   */
  public void setHints(int hints) {
    this.hints = hints;
  }
  
  /**
   * Sets a rectangular area of pixels.
   * This method is called on the ImageConsumer interface, when a pixel data buffer is available.
   * This method converts all pixels in the buffer to the default ColorModel (RGB) and calls the
   * abstract method writePixels() for further processing.
   * @param x The X origin of the pixel data buffer.
   * @param y The Y origin of the pixel data buffer.
   * @param w The width of the pixel data buffer.
   * @param h The height of the pixel data buffer.
   * @param model The color model
   * @param pixels The pixel color data buffer.
   * @param off The offset into the pixel color data buffer.
   * @param scansize The scanline stride.
   */
  public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize) {
    // A single row is reused for every line, so storePixels is called with h=1 once per line.
    int rgbPixels[] = new int[w];
    for(int j = 0; j < h; j++) {
      int pos = off + j * scansize;
      for(int i = 0; i < w; i++) {
        // The mask turns the signed byte into a palette index from 0 to 255. Byte -1 becomes 255.
        rgbPixels[i] = model.getRGB(pixels[pos+i]&0xff);
      }
      try {
        storePixels(x, y + j, w, 1, rgbPixels, 0, w);
      } catch(IOException ioe) {
        error = ioe;
        notifyDone();
        return;
      }
    }
  }

  /**
   * Sets a rectangular area of pixels.
   * This method is called on the ImageConsumer interface, when a pixel data buffer is available.
   * If the given ColorModel is not the default ColorModel (RGB), then all pixels in the buffer are converted
   * to the default ColorModel line by line before they are processed.
   * Otherwise, the buffer is processed as it is.
   * @param x The X origin of the pixel data buffer.
   * @param y The Y origin of the pixel data buffer.
   * @param w The width of the pixel data buffer.
   * @param h The height of the pixel data buffer.
   * @param model The color model.
   * @param pixels The pixel color data buffer.
   * @param off The offset into the pixel color data buffer.
   * @param scansize The scanline stride.
   */
  public void setPixels(int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize) {
    // Identity check against the shared default instance. Any other model, even an equivalent one,
    // is converted row by row.
    if(model != defaultColorModel) {
      int rgbPixels[] = new int[w];
      for(int j = 0; j < h; j++) {
        int pos = off + j * scansize;
        for(int i = 0; i < w; i++) {
          rgbPixels[i] = model.getRGB(pixels[pos+i]);
        }
        try {
          storePixels(x, y + j, w, 1, rgbPixels, 0, w);
        } catch(IOException ioe) {
          error = ioe;
          notifyDone();
          return;
        }
      }
    } else {
      try {
        // Pixels already in default RGB are handed on with the producer's own offset and stride,
        // without copying.
        storePixels(x, y, w, h, pixels, off, scansize);
      } catch(IOException ioe) {
        error = ioe;
        notifyDone();
        return;
      }
    }
  }

  /**
   * Invoked when an image has been completely loaded.
   * This method removes itself from receiving calls to setPixels from the producing ImageProducer,
   * and, unless the image was aborted or failed, flushes any buffered data and calls the abstract method <code>finish()</code>.
   * This method is called on the ImageConsumer interface, when the image is complete.
   * @param status The status of the image loading operation.
   */
  public void imageComplete(int status) {
    // Detaches before flushing, so the producer sends no more pixels while the image is written
    // out.
    producer.removeConsumer(this);
    // After an abort or an image error, neither the buffer nor finish() is written.
    if (status == IMAGEABORTED || status == IMAGEERROR) {
      error = new IOException("image aborted");
    } else {
      try {
        flushBuffer();
        finish();
      } catch (IOException e) {
        error = e;
      }
    }
    // Always runs, so encode() is released whether the image completed, aborted or failed.
    notifyDone();
  }
}
