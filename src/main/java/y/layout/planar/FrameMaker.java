package y.layout.planar;

import java.util.HashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YCursor;
import y.base.YList;
import y.geom.Geom;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.layout.LayoutGraph;

/**
 * Surrounds a graph with a rectangular frame of small nodes, one per graph node on the convex hull
 * plus four corner nodes, chained side by side and each linked to its owning graph node.
 */
public class FrameMaker {

    //stores all nodes created for the frame
    private NodeList frameNodes;

    /**
     * Add the frame as a set of bend-less edges around the graph and remember
     * the new nodes in the field frameNodes.
     */
    public void createFrame(LayoutGraph graph) {

        YPoint tmp;
        Node n;
        Edge e;
        YPointCursor pc;
        //stores node for each point.
        HashMap points2Nodes = new HashMap();

        //stores all points
        // that is node corners and all edge bend points
        YList points = new YList();

        // Replaced on every call, so deleteFrame removes only the frame from the latest
        // createFrame.
        frameNodes = new NodeList();

        double x1, x2, y1, y2;

        // Collect the corner points of the nodes
        for (NodeCursor ci = graph.nodes(); ci.ok(); ci.next()) {
            Node node = ci.node();
            {
                // First handle the node
                x1 = graph.getX(node);
                x2 = graph.getX(node) + graph.getWidth(node);
                y1 = graph.getY(node);
                y2 = graph.getY(node) + graph.getHeight(node);

                // create corner points
                tmp = new YPoint(x1, y1);
                points.add(tmp);
                points2Nodes.put(tmp, node);

                tmp = new YPoint(x1, y2);
                points.add(tmp);
                points2Nodes.put(tmp, node);

                tmp = new YPoint(x2, y1);
                points.add(tmp);
                points2Nodes.put(tmp, node);

                tmp = new YPoint(x2, y2);
                points.add(tmp);
                points2Nodes.put(tmp, node);
            }
        }


        // Do the same for the bends of the edges
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            pc = graph.getPoints(ec.edge()).points();
            while (pc.ok()) {
                points.add(pc.point());
                pc.next();
            }
        }

        // Only hull points matter from here on; bends are included so the box below also encloses
        // edge routes.
        YList hull = Geom.calcConvexHull(points);

        double offset = 50;
        // distance of the frame nodes to the nodes of the graph
        double size = 1; // size of the frame nodes

        double minX = Double.MAX_VALUE,
         maxX = -Double.MAX_VALUE,
         minY = Double.MAX_VALUE,
         maxY = -Double.MAX_VALUE;

        // determine the extreme dimensions of the graph
        for (YCursor hc = hull.cursor(); hc.ok(); hc.next()) {
            YPoint p = (YPoint) hc.current();
            if (p.getX() < minX) {
                minX = p.getX();
            }
            if (p.getX() > maxX) {
                maxX = p.getX();
            }
            if (p.getY() < minY) {
                minY = p.getY();
            }
            if (p.getY() > maxY) {
                maxY = p.getY();
            }
        }

        NodeList phs[] = new NodeList[4]; // nodes per side of frame
        for (int i = 0; i < 4; i++) {
            phs[i] = new NodeList();
        }
        hull.cursor();

        // Sized before any frame node exists and indexed only by original nodes, so every index
        // fits. Each graph node gets at most one frame node; its later hull corners are removed.
        boolean[] hasFrameNode = new boolean[graph.nodeCount()];
        int phase = 0;
        int side = 0;
        // One unit below the minimum, so the first hull point moves forward on both axes and
        // cannot trigger a phase change.
        double lastX = minX - 1, lastY = minY - 1;

        // nodes at top-left corner are added later
        NodeList over = new NodeList();
        for (ListCell lc = hull.firstCell(); lc
                != null;
                lc = hull.succCell(lc)) {
            YPoint p = (YPoint) hull.getInfo(lc);

            // get the node that owns this hull point
            n = (Node) points2Nodes.get(p);

            // Points with no owning node, the edge bends, are taken out of the hull so they get no
            // frame node.
            if (n == null) {
                hull.removeCell(lc);
            } else {
                int ni = n.index();

                // Determine the phase and the side
                if ((phase == 0) && (p.getX() - lastX < 0)) {
                    phase = 2;
                }
                if ((phase == 0) && (p.getY() - lastY < 0)) {
                    phase = 1;
                }
                if ((phase == 1) && (p.getY() - lastY > 0)) {
                    phase = 3;
                }
                if ((phase == 1) && (p.getX() - lastX < 0)) {
                    phase = 2;
                }
                if ((phase == 2) && (p.getY() - lastY > 0)) {
                    phase = 3;
                }
                // Within a phase, the side is whichever of the two candidate box edges lies nearer
                // to the point. In phase 0 that compares the distance to minX against the distance
                // to maxY.
                if (phase == 0) {
                    if (p.getX() - minX < maxY - p.getY()) {
                        side = 0;
                    } else {
                        side = 1;
                    }
                }
                if (phase == 1) {
                    if (maxX - p.getX() < maxY - p.getY()) {
                        side = 2;
                    } else {
                        side = 1;
                    }
                }
                if (phase == 2) {
                    if (maxX - p.getX() < p.getY() - minY) {
                        side = 2;
                    } else {
                        side = 3;
                    }
                }
                if (phase == 3) {
                    if (p.getX() - minX < p.getY() - minY) {
                        side = 0;
                    } else {
                        side = 3;
                    }
                }

                if (!hasFrameNode[ni]) {
                    // if this graph node has no frame node yet
                    // create one
                    hasFrameNode[ni] = true;

                    // create the frame node
                    Node nn = graph.createNode();
                    frameNodes.add(nn);
                    graph.setSize(nn, size, size);

                    // keep top-left corner for later
                    if ((phase == 0) && (side == 0)) {
                        // Held back so these nodes come after side-0 nodes from later phases,
                        // ahead of the corner node appended below.
                        over.add(nn);
                    } else {
                        phs[side].addLast(nn);
                    }

                    // Put the node at the correct side
                    if (side == 0) {
                        graph.setCenter(nn, minX - offset, p.getY());
                    }
                    if (side == 1) {
                        graph.setCenter(nn, p.getX(), maxY + offset);
                    }
                    if (side == 2) {
                        graph.setCenter(nn, maxX + offset, p.getY());
                    }
                    if (side == 3) {
                        graph.setCenter(nn, p.getX(), minY - offset);
                    }

                    // Connect it to the node, ending at the hull point
                    e = graph.createEdge(nn, n);
                    // The connecting edge ends exactly at the hull corner rather than at the node
                    // center.
                    graph.setTargetPointAbs(e, p);
                } else {
                    hull.removeCell(lc);
                }
            }
            // Updated for removed points too, so direction changes are measured between
            // consecutive hull points.
            lastX = p.getX();
            lastY = p.getY();
        }

        // nodes kept back for the top-left corner are appended to the left side
        YCursor over2 = over.cursor();
        while (over2.ok()) {
            phs[0].add(over2.current());
            over2.next();
        }

        // add corners
        for (int i = 0; i < 4; i++) {
            Node nn = graph.createNode();
            frameNodes.add(nn);
            graph.setSize(nn, size, size);
            // Each corner ends side i and starts side i+1, so every side list holds at least two
            // nodes and the four chains close into one cycle. Corner 0 sits at (minX - 50, maxY +
            // 50).
            phs[i].addLast(nn);
            phs[(i + 1) % 4].addFirst(nn);
            if (i == 0) {
                graph.setCenter(nn, minX - offset, maxY + offset);
            }
            if (i == 1) {
                graph.setCenter(nn, maxX + offset, maxY + offset);
            }
            if (i == 2) {
                graph.setCenter(nn, maxX + offset, minY - offset);
            }
            if (i == 3) {
                graph.setCenter(nn, minX - offset, minY - offset);
            }
        }

        // Create the edges of the frame
        for (int i = 0; i < 4; i++) {
            NodeCursor nc = phs[i].nodes();
            // Safe because the corners guarantee each side list is non-empty.
            n = nc.node();
            nc.next();
            while (nc.ok()) {
                Node lastN = n;
                n = nc.node();
                graph.createEdge(lastN, n);
                nc.next();
            }
        }
    }

    /**
     * Remove the frame from the graph
     */
    public void deleteFrame(LayoutGraph g) {
        // Frame edges disappear with their frame nodes, since each has a frame node as an
        // endpoint.
        for (NodeCursor nc = frameNodes.nodes(); nc.ok(); nc.next()) {
            g.removeNode(nc.node());
        }
    }
}
