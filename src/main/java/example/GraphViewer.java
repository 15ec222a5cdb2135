/*
 * Builds a Swing panel and menu bar that show one Graph2D four ways at once: the main Graph2DView,
 * an Overview of that view, a TreeView, and a HierarchyJTree driven by the HierarchyManager on the
 * same graph. The constructor wires everything up in order: the manager first, then a sample graph
 * that needs it for its folder node, then the views, the layout and the menus. Every view holds
 * the same graph instance, so open() and the layout actions change all of them together. main
 * builds the frame on the Swing event thread and can load a GML file before the window is shown.
 */
package example;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;

import y.base.Edge;
import y.base.Node;
import y.io.GMLIOHandler;
import y.module.CircularLayoutModule;
import y.module.GraphTransformerModule;
import y.module.HierarchicLayoutModule;
import y.module.LaunchModuleAction;
import y.module.OrganicLayoutModule;
import y.view.Arrow;
import y.view.EdgeLabel;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.Overview;
import y.view.ShapeNodeRealizer;
import y.view.TreeView;
import y.view.ViewControl;
import y.view.hierarchy.DefaultNodeChangePropagator;
import y.view.hierarchy.HierarchyJTree;
import y.view.hierarchy.HierarchyManager;
import y.view.hierarchy.HierarchyMoveSelectionMode;
import y.view.hierarchy.HierarchyTreeCellRenderer;

/**
 * Shows a small graph, or the GML file named as first argument, in a {@link Graph2DView}, with an
 * {@link Overview}, a {@link TreeView} and a {@link HierarchyJTree} of the same graph beside it.
 * Nodes are moved by dragging them; dropped on a folder node they are folded into it. The File
 * menu saves the graph as GML, the Layout menu runs the layout modules.
 */
public class GraphViewer {
  /**
   * Final and shared by every view and action below; open() reads into this instance rather than
   * replacing it.
   */
  final Graph2D graph;
  final Graph2DView view;
  final Overview overview;
  final TreeView treeView;
  final ViewControl viewControl;
  final JPanel content;
  final HierarchyManager hierarchy;
  final HierarchyJTree hierarchyTree;
  final JMenuBar menuBar;

  public GraphViewer() {
    graph = new Graph2D();
    // Must exist before createGraph, which creates its folder node through this manager.
    hierarchy = new HierarchyManager(graph);
    graph.addGraph2DListener(new DefaultNodeChangePropagator());
    hierarchyTree = new HierarchyJTree(hierarchy);
    createGraph(graph, hierarchy);
    view = new Graph2DView(graph);
    view.setPreferredSize(new Dimension(600, 500));
    viewControl = new ViewControl(view);
    // Replaces the default view mode with one that knows the hierarchy manager.
    viewControl.setMode(new HierarchyMoveSelectionMode(hierarchy));

    overview = new Overview(view);
    overview.setPreferredSize(new Dimension(200, 200));
    treeView = new TreeView(graph);
    // Both trees show label text: the hierarchy tree's renderer wraps a LabelRenderer rather than
    // using it directly.
    treeView.getJTree().setCellRenderer(new LabelRenderer());
    hierarchyTree.setCellRenderer(new HierarchyTreeCellRenderer(new LabelRenderer()));

    JTabbedPane trees = new JTabbedPane();
    trees.addTab("Graph", new JScrollPane(treeView.getJTree()));
    trees.addTab("Hierarchy", new JScrollPane(hierarchyTree));
    JSplitPane side = new JSplitPane(JSplitPane.VERTICAL_SPLIT, overview, trees);
    // 200 matches the overview's preferred height, and the horizontal divider below matches its
    // width.
    side.setDividerLocation(200);
    JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side, view);
    main.setDividerLocation(200);
    content = new JPanel(new BorderLayout());
    content.add(main, BorderLayout.CENTER);
    // Called once the sample graph exists, so the whole graph is in view at start.
    view.fitContent();

    menuBar = new JMenuBar();
    JMenu file = new JMenu("File");
    file.add(new AbstractAction("Save as GML...") {
      public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        // Only a confirmed choice saves; cancelling the dialog does nothing.
        if (chooser.showSaveDialog(view) == JFileChooser.APPROVE_OPTION) {
          try {
            new GMLIOHandler().write(graph, chooser.getSelectedFile().getPath());
          } catch (IOException ex) {
            // A write failure is reported in a dialog over the view and leaves the graph
            // unchanged.
            JOptionPane.showMessageDialog(view, ex.getMessage(), "Save as GML", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    JMenu layout = new JMenu("Layout");
    // Each action runs its module on the graph of this view.
    layout.add(new LaunchModuleAction(view, new HierarchicLayoutModule()));
    layout.add(new LaunchModuleAction(view, new OrganicLayoutModule()));
    layout.add(new LaunchModuleAction(view, new CircularLayoutModule()));
    layout.add(new LaunchModuleAction(view, new GraphTransformerModule()));
    menuBar.add(file);
    menuBar.add(layout);
  }

  /**
   * Shows each node by its label text.
   */
  static class LabelRenderer extends DefaultTreeCellRenderer {
    /**
     * Tree values that are nodes of a Graph2D are replaced by their label text; any other value,
     * such as the root graph, goes to the default renderer unchanged.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
        boolean leaf, int row, boolean focus) {
      Object shown = value;
      if (value instanceof Node && ((Node) value).getGraph() instanceof Graph2D) {
        shown = ((Graph2D) ((Node) value).getGraph()).getLabelText((Node) value);
      }
      return super.getTreeCellRendererComponent(tree, shown, sel, expanded, leaf, row, focus);
    }
  }

  /**
   * Replaces the graph by the graph of the GML file. The views are updated even if the read fails.
   */
  public void open(String gmlFile) throws IOException {
    // Once the read succeeds, the view is fitted to the new content; the finally block repaints
    // all views even when the read throws part-way, and the exception still reaches the caller.
    try {
      new GMLIOHandler().read(graph, gmlFile);
      view.fitContent();
    } finally {
      graph.updateViews();
    }
  }

  /**
   * Four labelled nodes of different shapes and an empty folder node; one edge has a bend and a
   * label.
   */
  static void createGraph(Graph2D g, HierarchyManager hierarchy) {
    // Set before any edge is created, so all four edges below get standard arrows.
    EdgeRealizer er = g.getDefaultEdgeRealizer();
    er.setArrow(Arrow.STANDARD);
    // Start sits at (0,0), Left and Right one row down at x -120 and 120, and End at (0,240).
    Node a = node(g, "Start", ShapeNodeRealizer.ROUND_RECT, 0, 0, new Color(0xFFCC00));
    Node b = node(g, "Left", ShapeNodeRealizer.ELLIPSE, -120, 120, new Color(0x99CCFF));
    Node c = node(g, "Right", ShapeNodeRealizer.HEXAGON, 120, 120, new Color(0xCCFF99));
    Node d = node(g, "End", ShapeNodeRealizer.DIAMOND, 0, 240, new Color(0xFF9999));
    g.createEdge(a, b);
    g.createEdge(a, c);
    g.createEdge(b, d);
    Edge cd = g.createEdge(c, d);
    // With the bend at (120,240), the edge c-d runs straight down from Right (120,120) and then
    // left to End (0,240), a right angle.
    g.getRealizer(cd).appendBend(120, 240);
    g.getRealizer(cd).addLabel(new EdgeLabel("bend"));
    // The empty folder node is centred at (240,240), on End's row and to the right of the edge
    // c-d.
    g.getRealizer(hierarchy.createFolderNode(g)).setCenter(240, 240);
  }

  /**
   * Makes an 80 by 40 node of the given shape, centred at (x,y).
   */
  private static Node node(Graph2D g, String label, byte shape, double x, double y, Color fill) {
    ShapeNodeRealizer r = new ShapeNodeRealizer(shape);
    r.setSize(80, 40);
    r.setCenter(x, y);
    r.setFillColor(fill);
    r.setLabelText(label);
    return g.createNode(r);
  }

  public JComponent getContentPane() {
    return content;
  }

  public JMenuBar getMenuBar() {
    return menuBar;
  }

  public static void main(final String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame("GraphViewer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        GraphViewer viewer = new GraphViewer();
        if (args.length > 0) {
          try {
            // The file is read before the frame is packed, so the window opens showing whatever
            // the graph holds afterwards; a read failure is only printed to standard error and the
            // window still opens.
            viewer.open(args[0]);
          } catch (IOException ex) {
            System.err.println("Cannot read " + args[0] + ": " + ex.getMessage());
          }
        }
        frame.setJMenuBar(viewer.getMenuBar());
        frame.getContentPane().add(viewer.getContentPane());
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
      }
    });
  }
}
