/*
 * Wires the GML reader and encoders to a Graph2D. Reading builds a root ItemParser whose only
 * child is a HierarchicGraphParser under the key "graph", and the file and URL forms funnel into
 * the stream form after recording the URL on the graph. Writing picks a hierarchic encoder chain
 * when the graph has a HierarchyManager and a flat GraphObjectEncoder otherwise, with the same
 * node and edge encoders in both. convertColor is shared with the encoders for writing colors.
 */
package y.io;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import y.io.gml.EdgeObjectEncoder;
import y.io.gml.EdgeRealizerObjectEncoder;
import y.io.gml.GMLEncoder;
import y.io.gml.GMLReader;
import y.io.gml.GmlObjectEncoder;
import y.io.gml.GraphObjectEncoder;
import y.io.gml.HierarchicGraphEncoderFactory;
import y.io.gml.HierarchicGraphParser;
import y.io.gml.ItemParser;
import y.io.gml.NodeLabelObjectEncoder;
import y.io.gml.NodeObjectEncoder;
import y.io.gml.NodeRealizerObjectEncoder;
import y.io.gml.ObjectEncoder;
import y.view.Graph2D;
import y.view.hierarchy.HierarchyManager;

/**
 * Reads and writes a Graph2D as a GML file: nodes with geometry, shape or image, colors and
 * labels, edges with line, arrows, bends, ports and label text. A graph that has a
 * HierarchyManager is written with the inner graphs of its folder nodes and its inter-edges, and
 * such a file is read back into the same hierarchy. Files are UTF-8.
 */
public class GMLIOHandler {

  /**
   * Replaces the graph's content by the graph in the file. Relative image paths in the file are
   * taken relative to the file.
   */
  public void read(Graph2D graph, String filename) throws IOException {
    // Goes through a URL so that the graph's URL is set just as in the URL form.
    read(graph, new File(filename).toURI().toURL());
  }

  public void read(Graph2D graph, URL url) throws IOException {
    // The URL is stored before parsing; the parsers pass it on to the inner graphs of folder
    // nodes.
    graph.setURL(url);
    InputStream in = url.openStream();
    // The stream is opened here and so closed here, even when reading fails.
    try {
      read(graph, in);
    } finally {
      in.close();
    }
  }

  /**
   * Replaces the graph's content by the graph read from the stream. Edges whose source or target
   * the file does not hold are skipped; text that is no valid GML, or ends early, ends the read
   * with an IOException and leaves what was read so far in the graph.
   */
  public void read(Graph2D graph, InputStream in) throws IOException {
    // Clearing comes first, so reading an empty file leaves an empty graph.
    graph.clear();
    ItemParser root = new ItemParser();
    // Top-level sections other than "graph" have no child parser and are skipped by the reader.
    root.addChild("graph", new HierarchicGraphParser(graph));
    // The post event is sent in the finally block, so every pre event is matched even when the
    // read throws.
    graph.firePreEvent();
    try {
      // The stream is not closed here; it stays with the caller.
      new GMLReader(new BufferedReader(new InputStreamReader(in, "UTF-8"))).read(root);
    } finally {
      graph.firePostEvent();
    }
  }

  public void write(Graph2D graph, String filename) throws IOException {
    OutputStream out = new FileOutputStream(filename);
    try {
      write(graph, out);
    } finally {
      out.close();
    }
  }

  public void write(Graph2D graph, OutputStream out) throws IOException {
    // The writer is flushed at the end but never closed, so the caller's stream stays open;
    // without the flush, buffered output would not reach it.
    Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
    ObjectEncoder nodeEncoder = new NodeObjectEncoder(new NodeRealizerObjectEncoder(), new NodeLabelObjectEncoder());
    ObjectEncoder edgeEncoder = new EdgeObjectEncoder(new EdgeRealizerObjectEncoder(), null);
    ObjectEncoder graphEncoder;
    if (HierarchyManager.getInstance(graph) != null) {
      // null as parent marks the top-level graph of the hierarchy.
      graphEncoder = new HierarchicGraphEncoderFactory(nodeEncoder, edgeEncoder).createGraphEncoder(null);
    } else {
      graphEncoder = new GraphObjectEncoder(nodeEncoder, edgeEncoder);
    }
    new GmlObjectEncoder(graphEncoder).encode(graph, new GMLEncoder(writer));
    writer.flush();
  }

  /**
   * Returns the color as "#RRGGBB", which Color.decode reads back; null (no color) as black.
   */
  public static String convertColor(Color c) {
    if (c == null) {
      return "#000000";
    }
    // The mask drops the alpha bits and the padding restores leading zeros: blue (0,0,255) gives
    // "FF", so "#000000".substring(0, 5) supplies "#0000" and the result is "#0000FF".
    String hex = Integer.toHexString(c.getRGB() & 0xFFFFFF).toUpperCase();
    return "#000000".substring(0, 7 - hex.length()) + hex;
  }
}
