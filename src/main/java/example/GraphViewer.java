package example;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;

import y.base.Edge;
import y.base.Node;
import y.view.Arrow;
import y.view.EdgeLabel;
import y.view.EdgeRealizer;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.MoveSelectionMode;
import y.view.Overview;
import y.view.ShapeNodeRealizer;
import y.view.TreeView;
import y.view.ViewControl;

/**
 * Shows a small graph in a {@link Graph2DView}, with an {@link Overview} and a {@link TreeView} of
 * the same graph beside it. Nodes are moved by dragging them.
 */
public class GraphViewer {
  final Graph2D graph;
  final Graph2DView view;
  final Overview overview;
  final TreeView treeView;
  final ViewControl viewControl;
  final JPanel content;

  public GraphViewer() {
    graph = createGraph();
    view = new Graph2DView(graph);
    view.setPreferredSize(new Dimension(600, 500));
    viewControl = new ViewControl(view);
    viewControl.setMode(new MoveSelectionMode());

    overview = new Overview(view);
    overview.setPreferredSize(new Dimension(200, 200));
    treeView = new TreeView(graph);
    treeView.getJTree().setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
          boolean leaf, int row, boolean focus) {
        Object shown = value instanceof Node ? graph.getLabelText((Node) value) : value;
        return super.getTreeCellRendererComponent(tree, shown, sel, expanded, leaf, row, focus);
      }
    });

    JSplitPane side = new JSplitPane(JSplitPane.VERTICAL_SPLIT, overview, new JScrollPane(treeView.getJTree()));
    side.setDividerLocation(200);
    JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side, view);
    main.setDividerLocation(200);
    content = new JPanel(new BorderLayout());
    content.add(main, BorderLayout.CENTER);
    view.fitContent();
  }

  /**
   * Four labelled nodes of different shapes; one edge has a bend and a label.
   */
  static Graph2D createGraph() {
    Graph2D g = new Graph2D();
    EdgeRealizer er = g.getDefaultEdgeRealizer();
    er.setArrow(Arrow.STANDARD);
    Node a = node(g, "Start", ShapeNodeRealizer.ROUND_RECT, 0, 0, new Color(0xFFCC00));
    Node b = node(g, "Left", ShapeNodeRealizer.ELLIPSE, -120, 120, new Color(0x99CCFF));
    Node c = node(g, "Right", ShapeNodeRealizer.HEXAGON, 120, 120, new Color(0xCCFF99));
    Node d = node(g, "End", ShapeNodeRealizer.DIAMOND, 0, 240, new Color(0xFF9999));
    g.createEdge(a, b);
    g.createEdge(a, c);
    g.createEdge(b, d);
    Edge cd = g.createEdge(c, d);
    g.getRealizer(cd).appendBend(120, 240);
    g.getRealizer(cd).addLabel(new EdgeLabel("bend"));
    return g;
  }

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

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame("GraphViewer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new GraphViewer().getContentPane());
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
      }
    });
  }
}
