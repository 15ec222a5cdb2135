/*
 * Computes a quasi-orthogonal shape for the graph of a QuasiOrthogonalShape by solving a minimum
 * cost flow network. layout() first measures each edge's absolute angle and splits every node's
 * out-edges into angular intervals. buildFlowNetwork then turns plain nodes, bends, intervals and
 * faces into network nodes with source and sink arcs, and records in private edge maps which
 * network arc stands for which graph edge. solveNetwork reads the flow on those recorded arcs back
 * into per-edge bend strings and angles, and applyBestDirection picks the global rotation that
 * stays closest to the input geometry. The private arc maps are created in buildFlowNetwork and
 * disposed in solveNetwork, so the two must run in that order within layout().
 */
package y.layout.orthogonal.mondrian;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.Angle;
import y.geom.YVector;
import y.layout.LayoutGraph;
import y.layout.orthogonal.general.Direction;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.layout.orthogonal.kandinsky.KandinskyMinCostFlow;
import y.layout.orthogonal.kandinsky.Layouter;
import y.layout.orthogonal.kandinsky.NegativeCycle;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.FaceMap;
import y.util.D;
import y.util.DataProviderAdapter;
import y.util.Timer;

/**
 * Works entirely through qShape: setQuasiOrthogonalShape must be called before layout(), and the
 * shape's graph must be a LayoutGraph, because layout() casts it to read edge end points.
 */
public class DynFlowLayouter implements Layouter {
    protected Graph graph;
    protected QuasiOrthogonalShape qShape;
    /**
     * Per node, a YList of EdgeIntervall built by buildEdgeIntervals; nodes with fewer than two
     * laid-out out-edges get an empty list rather than none, so the casts and cursors over it
     * never meet a missing entry during a run.
     */
    protected NodeMap intervallMap;
    /**
     * Absolute angle of each laid-out edge, measured against the vector (0,1); used both for the
     * edge-edge crossing tests at bends and for scoring the four candidate directions.
     */
    protected EdgeMap absAngleMap;
      
    /**
     * Edge predicate read through getBool; an edge answering true is left out of angle and
     * interval computation and out of direction scoring.
     */
    protected DataProvider noLayout;
    
    /**
     * Network arcs keyed by graph edge: the face-to-face arc across the edge, the left and right
     * corner arcs at a plain node, the arc from the edge's out-node into its face, the arc from
     * the hub into the out-node, and the arc from a crossing bend into a corner. All are filled in
     * buildFlowNetwork and read and disposed in solveNetwork.
     */
    private EdgeMap faceLinkMap, rightArcMap, leftArcMap, sourceArcMap, nodeArcMap, reverseArcMap;
    /**
     * Tolerance added before flooring in appendRepeated, so a value lying just below an integer
     * still counts as that integer.
     */
    private static double EPSILON = 0.001 ;
    /**
     * Summed in solveNetwork with every edge visited once per direction, then halved; it is not
     * reset between layout() calls.
     */
    private int bendCount = 0;
    /**
     * Four times the edge count; passed to the solver as its bound and stored as the value of
     * every face-to-face arc, e.g. 10 edges give 40.
     */
    private int capacityBound = 0;
    /**
     * alpha becomes the capacity value of the interval arcs; beta and gamma are combined into c1 =
     * 2(beta+gamma) and cm1 = 2(beta-gamma), so the defaults give c1 = 4 and cm1 = 0.
     */
    private int alpha = 1;
    private int beta = 1;
    private int gamma = 1;
    
    /**
     * Shared boxed values for the capacity and cost map entries.
     */
    private final static Integer ZERO = new Integer(0);
    private final static Integer ONE = new Integer(1);
    private final static Integer TWO = new Integer(2);
    private final static Integer THREE = new Integer(3);
    
    public DynFlowLayouter() {
        // Default predicate that answers false for every key, so every edge takes part in the
        // layout until setNoLayoutEdgeMap replaces it.
        noLayout = new DataProviderAdapter() {
            public boolean getBool(Object stringKey) {return false;}
        };
    }

    /**
     * Sets the QuasiOrthogonalShape class, which are used to layout the Graph.
     *
     *@param qShape
     *            with ports.
     */
    public void setQuasiOrthogonalShape (QuasiOrthogonalShape qShape) {
        this.qShape = qShape;    
        // Taken from the shape so that graph and qShape refer to the same graph.
        this.graph  = qShape.getGraph();
    }

    /**
     *Returns the number of bends in the layout. If the bends are not computed yet, the return value is zero. Usually this method is called after <CODE>layout()</CODE>.
     */
    public int getBendNumber() {
        return bendCount;
    }
    
    /**
     * Sets a map to indicate {@link Edge Edges} that have to be ignored during the layout.
     *
     * @param noLayout
     *            a map that associates the appropriate {@link Edge Edges}
     *            with {@link Boolean#TRUE Boolean.TRUE}
     */
    public void setNoLayoutEdgeMap (EdgeMap noLayout) {
        // Both buildEdgeIntervals and applyBestDirection query this only through getBool;
        // applyBestDirection also checks the reverse of each edge.
        this.noLayout = noLayout;   
    } 
        
    /**
     *Sets an parameter needed by the Minfcostflow
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
    
    /**
     *Returns an parameter needed by the Minfcostflow
     */
    public int getAlpha() {
        return alpha;
    }
    
    /**
     *Sets an parameter needed by the Minfcostflow
     */
    public void setBeta(int beta) {
        this.beta = beta;
    }
    
    /**
     *Returns an parameter needed by the Minfcostflow
     */
    public int getBeta() {
        return beta;
    }
    
    /**
     *Sets an parameter needed by the Minfcostflow
     */
    public void setGamma(int gamma) {
        this.gamma = gamma;
    }    
    
    /**
     *Returns an parameter needed by the Minfcostflow
     */
    public int getGamma() {
        return gamma;
    }  
            
   
    /**
     * The order matters: intervals and absolute angles must exist before the network is built,
     * because buildFlowNetwork and solveNetwork both read intervallMap and absAngleMap, and
     * applyBestDirection still reads absAngleMap, so those maps are disposed only after it.
     */
    public void layout () {
        Timer t = new Timer();
        Timer timer = new Timer();
        
        LayoutGraph g = (LayoutGraph)graph;
       
        intervallMap = graph.createNodeMap();
        absAngleMap = graph.createEdgeMap(); 

        buildEdgeIntervals(g, absAngleMap, noLayout, intervallMap);
                
        // the network to solve
        Graph net = new Graph();
        // capacity and cost hold two integer values per arc, netRef holds the NegativeCycle of
        // each corner node, and labels holds readable node names that are handed to the solver.
        EdgeMap capacity = net.createEdgeMap();
        EdgeMap cost = net.createEdgeMap();
        NodeMap netRef = net.createNodeMap();
        NodeMap labels = net.createNodeMap();
        // Filled by buildFlowNetwork with the source at index 0 and the sink at index 1.
        Node[] source2sink = new Node[2];

        // build network
        int supplyValue = buildFlowNetwork(net, capacity, cost, netRef, source2sink, labels);
        
        // Receives the bend string of each graph edge from solveNetwork; applyBestDirection passes
        // it to qShape.calcShape.
        EdgeMap faceNodeMap = graph.createEdgeMap();
        solveNetwork(net, supplyValue, capacity, cost, source2sink, netRef, faceNodeMap, labels);
        applyBestDirection(faceNodeMap);

        graph.disposeEdgeMap(faceNodeMap);
        graph.disposeEdgeMap(absAngleMap);
        graph.disposeNodeMap(intervallMap);
        
        net.disposeEdgeMap(capacity);
        net.disposeEdgeMap(cost);
        net.disposeNodeMap(netRef);
        net.disposeNodeMap(labels);

        // Runs last, after the direction has been fixed by calcShape.
        qShape.remove180DegreeBends();
    }


    /**
     * Builds the network in five passes (bends, plain nodes with their intervals, faces, face
     * links, corner nodes at plain nodes) and returns the source supply, which is the sum of the
     * cost-map values on the source's out-arcs.
     */
    private int buildFlowNetwork(Graph net, EdgeMap capacity, EdgeMap cost, // the output
                                 NodeMap netRef, Node[] source2sink, NodeMap labels) {

        // create the EdgeMaps
        sourceArcMap = graph.createEdgeMap();
        nodeArcMap = graph.createEdgeMap();
        faceLinkMap = graph.createEdgeMap();
        rightArcMap  = graph.createEdgeMap();
        leftArcMap   = graph.createEdgeMap();
        reverseArcMap= graph.createEdgeMap();
        EdgeMap nodeLinkMapOut = graph.createEdgeMap();

        // Face to network node; read by both the face-link pass and the corner pass.
        FaceMap faceNodeMap = qShape.createFaceMap();

        // "infinite" capacities
        capacityBound = graph.edgeCount() * 4;
        int shift = 2 * capacityBound;
        Integer c1= new Integer(2 * (beta + gamma));
        Integer cm1 = new Integer(2 * (beta - gamma));
        Integer cAlpha = new Integer(alpha);
        
        // ---------------------------------------
        // create artificial source and sink nodes
        // ---------------------------------------
        Node source = net.createNode();
        labels.set(source, "S");
        Node sink = net.createNode();
        labels.set(sink, "T");
        source2sink[0] = source;  source2sink[1] = sink;
        

        // initialize labels and capacities of crossings
        NodeMap nodeLinkMapIn = graph.createNodeMap();
        {
            NodeCursor nc = graph.nodes(); // for all nodes of g do
            while (nc.ok()) {
                // copy the node view
                Node v = nc.node();
                Edge crossEdge = null;

                boolean testFlag = false;
                // Determine if the node is a bend
                if (qShape.isBend(v)) {

                    // Collect (outgoing) edges.
                    Edge[] bendEdge = new Edge[2];
                    {
                        // A bend is expected to have exactly two out-edges, matching the two-slot
                        // array.
                        int index = 0;  EdgeCursor ec = v.outEdges();
                        while (ec.ok()) {
                            bendEdge[index++] = ec.edge();
                            if (!qShape.isBend(ec.edge().target() ))
                                testFlag = true;
                            ec.next();
                        }
                    }

                    // ---------------------------------------------
                    // check if this bend covers an edge-edge crossing
                    // ---------------------------------------------
                    {
                        // For each interval, if the angle from its first to its last edge, as
                        // given by Angle.addAngle, is below PI, the interval's last edge becomes
                        // crossEdge; with several qualifying intervals the last one wins.
                        YCursor ic = ((YList)intervallMap.get(v)).cursor();
                        while (ic.ok()) {
                            EdgeCursor ec = ((EdgeIntervall)ic.current()).edges();
                            Edge first = ec.edge(); ec.toLast();
                            Edge last = ec.edge();
                            if (Angle.addAngle(absAngleMap.getDouble(last),
                                               -absAngleMap.getDouble(first)) < Math.PI)
                                crossEdge = last;
                            ic.next();
                        }
                    }
                    // -------------------------------------------
                    // insert source edges and vertices for arcs
                    // -------------------------------------------
                    Node arcNode[] = new Node[2];			  
                    // Each out-edge of the bend gets its own arc node, registered as that edge's
                    // out-node in nodeLinkMapOut for the face-link pass.
                    for (int i = 0; i < 2; ++i) {
                        Edge e = bendEdge[i];
                        arcNode[i] = net.createNode();

                        // link arcs together if they cover an edge-edge crossing
                        if (crossEdge != null && crossEdge != e) {
                            Edge ee = net.createEdge(source, arcNode[i]);
                            capacity.set(ee, ZERO);
                            cost.set(ee,TWO);
                        }
                        // arcs, that cover no edge-edge crossing have a very small weight
                        if (crossEdge == null) {
                            Edge ee = net.createEdge(source, arcNode[i]);
                            capacity.set(ee, ZERO);
                            cost.set(ee, ONE);
                        }
                        nodeLinkMapOut.set(e, arcNode[i]);
                    }

                    // link edge-edge crossing arcs with high capacities
                    if (crossEdge == bendEdge[0]) {
                        Edge ee = net.createEdge(arcNode[1], arcNode[0]);
                        capacity.set(ee, cm1);
                        cost.set(ee, ONE);
                    }
                    if (crossEdge == bendEdge[1]) {
                        Edge ee = net.createEdge(arcNode[0], arcNode[1]);
                        capacity.set(ee, cm1);
                        cost.set(ee, ONE);
                    }
                   
                    // save only edges of relevant bends (bends with an out-edge
                    // to a non-bend node)
                    if (testFlag) {
                        if (crossEdge != null)
                            nodeLinkMapIn.set(v, crossEdge);
                        else
                            nodeLinkMapIn.set(v, null);
                    } 
                }
                nc.next();
            }
        }
        // ---------------------------------------------------------------------
        // create nodes that represent nodes of g, vertex split those nodes
        // ---------------------------------------------------------------------
        {
            NodeCursor nc = graph.nodes(); // for all nodes of g do
            for (; nc.ok(); nc.next()) {
                Node vert = nc.node();
                // Covers plain nodes and crossings alike; only bends are excluded here.
                if (!qShape.isBend(vert)) {

                    Node networkVert = net.createNode();
                    labels.set(networkVert, "V(" + vert + ")");
                    
                    // Worked case: a degree-3 node with no no-layout edges and intervals of 90, 90
                    // and 180 degrees has preferred angles 0, 0 and 1, so 4 - 3 - 1 = 0 and no
                    // residual arc is created.
                    int faceEntryCapacity = 4 - vert.inDegree(); // e.g. a crossing has 4 adjacent faces
                    YCursor ic = ((YList)intervallMap.get(vert)).cursor(); // for all intervals of v do
                    // Each interval gets a node joined to the vertex node in both directions, with
                    // value inDegree towards the vertex and THREE away from it.
                    while (ic.ok()) {
                        EdgeIntervall interval = (EdgeIntervall)ic.current();
                        Node intervalNode = net.createNode();
                        Edge e1 = net.createEdge(intervalNode, networkVert);
                        capacity.set(e1, cAlpha);
                        cost.setInt(e1, vert.inDegree());
                        Edge e2 = net.createEdge(networkVert, intervalNode);
                        capacity.set(e2, cAlpha);
                        cost.set(e2, THREE);  // THREE == weight for edge bends
                          
                        faceEntryCapacity -= interval.getPreferredAngle();

                        // A positive preferred angle is supplied from the source and a negative
                        // one drained into the sink, both by its absolute value.
                        if (interval.getPreferredAngle() > 0.0) {
                            Edge e3= net.createEdge(source, intervalNode);
                            capacity.set(e3, ZERO);
                            cost.setInt(e3, (int)interval.getPreferredAngle());
                        }
                        if (interval.getPreferredAngle() < 0.0) {
                            Edge e3 = net.createEdge(intervalNode, sink);
                            capacity.set(e3, ZERO);
                            cost.setInt(e3, (int)-interval.getPreferredAngle());
                        }
                        // The first edge of an interval is the last edge of the previous one, so
                        // skipping it maps every interval edge to exactly one interval node: the
                        // one it closes.
                        EdgeCursor eic = interval.edges();
                        eic.next();
                        for ( ; eic.ok(); eic.next()) // initialize all out-edges but the first
                            nodeLinkMapOut.set(eic.edge(), intervalNode);

                        ic.next();
                    }

                    // ---------------------------------------------------------------
                    // initialize all none-initialized out-edges for non-bend v
                    // ---------------------------------------------------------------
                    {
                        // Catches out-edges no interval claimed, which is every out-edge when the
                        // node has fewer than two laid-out edges.
                        EdgeCursor ec = vert.outEdges();
                        while (ec.ok()) {
                            Edge e = ec.edge(); 
                            Node n0 = (Node)nodeLinkMapOut.get(e);
                            if (n0 == null)
                                nodeLinkMapOut.set(e, networkVert);
                            ec.next();
                        }
                    }
                    // Whatever the rounded interval angles leave over (positive or negative) is
                    // balanced at the vertex node itself.
                    if (faceEntryCapacity > 0) {
                        Edge e = net.createEdge(source, networkVert);
                        capacity.set(e, ZERO);
                        cost.setInt(e, faceEntryCapacity);
                    }
                    if (faceEntryCapacity < 0) {
                        Edge e = net.createEdge(networkVert, sink);
                        capacity.set(e, ZERO);
                        cost.setInt(e, -faceEntryCapacity);
                    }

                }
            }
        }
        // ------------------------
        // create Face - nodes
        // ------------------------
        {
            int fnc = 0;   // face nodes counter;
            for (FaceCursor fc = qShape.faces(); fc.ok(); fc.next()) { // for all faces of shape do
                Face f = fc.face();
                Node faceNode = net.createNode();
                labels.set(faceNode, "F(" + (fnc++) +")");

                // ---------------
                // L label
                // ---------------
                if (f.edges().size() < 4 && qShape.getOuterFace() != f) {
                    Edge e = net.createEdge(source, faceNode);
                    capacity.set(e, ZERO);
                    cost.setInt(e, 4- f.edges().size());
                }
                
                // ---------------
                // U label
                // ---------------
                if (f.edges().size() > 4 && qShape.getOuterFace() != f) {
                    Edge e = net.createEdge(faceNode, sink);
                    capacity.set(e, ZERO);
                    cost.setInt(e, f.edges().size() - 4);
                }
                
                // ---------------
                // outer face
                // ---------------
                if (qShape.getOuterFace() == f) {
                    Edge e = net.createEdge(faceNode, sink);
                    capacity.set(e, ZERO);
                    cost.setInt(e, f.edges().size() + 4);
                }
                faceNodeMap.set(f, faceNode);
            }
        }

        // ------------------------
        // create Face - links
        // ------------------------
        {
            FaceCursor fc = qShape.faces();
            for (; fc.ok(); fc.next()) { // for all faceNodes of graph do
                Face f = fc.face();
                Node faceNode = (Node)faceNodeMap.get(f);
                EdgeCursor ec = f.edges();
                while (ec.ok()) {
                    Edge e;
                    e = ec.edge();
                    // Arc from this face into the face on the other side of e; its flow becomes
                    // the '<' bends of e and the '>' bends of the reverse edge in solveNetwork.
                    Edge e1 = net.createEdge(faceNode,
                                             (Node)faceNodeMap.get(qShape.faceOf(qShape.getReverse(e))));
                    capacity.set(e1, c1);
                    faceLinkMap.set(e, e1);
                    cost.setInt(e1, capacityBound);
                    // link out-nodes (!!: do not use "ec.node().inEdges()" to avoid bendedges
                    Edge e4 = net.createEdge((Node)nodeLinkMapOut.get(e), faceNode);
                    capacity.set(e4, ZERO);
                    if (qShape.isCrossing(e.source()))
                        cost.set(e4, ZERO);
                    else
                        cost.set(e4, THREE);
                    sourceArcMap.set(e, e4);        
                    ec.next();
                }

            }
        }


         // capsall is shift plus c1 and bounds the face-to-corner arcs; upperLowz is shift and
         // bounds the arcs from crossing bends into corners.
         Integer capsall = new Integer(shift + c1.intValue());
         Integer upperLowz = new Integer(shift);
         // ------------------------
         // create Node - links
         // ------------------------
         {
             // Temporary map from each out-edge of a plain node to its hub node, so corner nodes
             // can find the hub of eL and of e.
             EdgeMap nodeEdgeMap =  graph.createEdgeMap(); // helping map with the hub node of each edge
             NodeCursor nc = graph.nodes();
             for (; nc.ok(); nc.next()) { // for all nodes of g do
                 Node vert = nc.node();
                // only nodes that are neither crossings nor bends
                if (!isCrossingOrBend(vert)) {
                    
                    EdgeCursor ec = vert.outEdges(); // (cyclic) incident edges
                    while(ec.ok()) {
                        Edge e = ec.edge();
                        // Hub per out-edge, feeding the edge's out-node; the flow on this arc is
                        // subtracted when the edge's angle is read back.
                        Node hubNode = net.createNode();
                        Node bend = (Node)nodeLinkMapOut.get(e);
                        labels.set(hubNode, "H(" + vert + "," + labels.get(faceNodeMap.get(qShape.faceOf(e))) + ")");
                        // an edge between the hub node and the out-node
                        nodeEdgeMap.set(e, hubNode);
                        Edge e2 = net.createEdge(hubNode, bend);
                        capacity.set(e2, ZERO);
                        cost.set(e2, ONE);
                        nodeArcMap.set(e, e2);
                        ec.next();
                    }

                    // Cyclic walk with eL the previous and e the next out-edge: the first step
                    // pairs the first and second edge, the last wraps from the last edge to the
                    // first, so each out-edge is eL exactly once and gets one left and one right
                    // arc.
                    ec.toFirst();
                    Edge e = ec.edge();
                    Node vL, vR;
                    Edge eL;
                    for (int i = 0; i < vert.outDegree(); i++) {
                        ec.cyclicNext();
                        eL = e;
                        e = ec.edge();

                        Face fLout = qShape.faceOf(e);
                        Face fLin  = qShape.faceOf(eL);

                        // create left and right corner nodes
                        vL = net.createNode();
                        vR = net.createNode();
                        
                        labels.set(vL, "NC-L"+ " (" + eL.target() + "," + vert + ")");
                        labels.set(vR, "NC-R" + " (" + eL.target() + "," + vert + ")");
                        
                        // create negative cycle and add to the net reference
                        NegativeCycle negCycle = new NegativeCycle(vL, vR, shift);
                        netRef.set(vL, negCycle);
                        netRef.set(vR, negCycle);

                        // connect nodes to faces
                        Edge ne = net.createEdge((Node)faceNodeMap.get(fLout), vL);
                        capacity.set(ne, capsall);
                        cost.set(ne, ONE);
                        ne = net.createEdge((Node)faceNodeMap.get(fLin), vR);
                        capacity.set(ne, capsall);
                        cost.set(ne, ONE);
                        
                        ne = net.createEdge(vL, (Node)nodeEdgeMap.get(eL));                          
                        capacity.set(ne, ZERO);
                        cost.set(ne, ONE);
                        leftArcMap.set(eL, ne); 
                        
                        ne = net.createEdge(vR, (Node)nodeEdgeMap.get(e));
                        capacity.set(ne, ZERO);
                        cost.set(ne, ONE);
                        // Keyed by eL like the left arc although it leads to e's hub; solveNetwork
                        // reads both under the same key.
                        rightArcMap.set(eL, ne);  
                                               
                        // Take care of reverses
                        ne = (Edge)nodeLinkMapIn.get(eL.target());
                        if (ne != null) {
                            if (ne.equals(qShape.getReverse(eL))) {
                                Edge revEdge = net.createEdge((Node)nodeLinkMapOut.get(ne), vL);
                                capacity.set(revEdge, upperLowz);
                                cost.set(revEdge, ONE);
                                reverseArcMap.set(qShape.getReverse(eL), revEdge);
                            } else {
                                Edge revEdge = net.createEdge((Node)nodeLinkMapOut.get(ne), vR);
                                capacity.set(revEdge, upperLowz);
                                cost.set(revEdge, ONE);
                                reverseArcMap.set(qShape.getReverse(eL), revEdge);
                            }
                        }
                    }
                }
            }
            graph.disposeEdgeMap(nodeEdgeMap);  
        }

        graph.disposeEdgeMap(nodeLinkMapOut);
        graph.disposeNodeMap(nodeLinkMapIn);

        // get the supply of the source node
        int supply = 0;
        // Sums the values on all source arcs (crossing bends, intervals, vertices and small faces)
        // into the supply that the flow must carry.
        EdgeCursor ec = source.outEdges();
        while (ec.ok()) {
            supply += cost.getInt(ec.edge());
            ec.next();
        }
        
        return supply;
    } 

    /**
     * Solves the min cost flow problem represented by the network graph.
     * @param net The network graph
     * @param supplyValue The flow demand of the source
     * @param capacity Edge capacities
     * @param cost Edge costs
     * @param source2sink The source and sink node
     * @param netRef negative cycle information of the network nodes
     * @param e2cyc result: the bend string of each edge
     * @param labels node labels for debugging
     */
    protected void solveNetwork(Graph net, int supplyValue, // the input 
                      EdgeMap capacity, EdgeMap cost, Node[] source2sink, // the input
                      NodeMap netRef, EdgeMap e2cyc, NodeMap labels) {

        // Measures the solve and parse steps for the debug output.
        Timer timer = new Timer();
        EdgeMap flow = net.createEdgeMap();
               
        KandinskyMinCostFlow solver = new KandinskyMinCostFlow();
    
        solver.setLabels(labels);

        solver.calcMinCostFlow(net,
                                source2sink[0], source2sink[1], // source, target
                                cost, capacity,
                                supplyValue,      // supply
                                netRef,
                                flow, capacityBound);        // max. flow value

        D.bug(this, "---> Solving Network took " + timer);
        timer.reset();

        // parse the Network solution
        {
            // Every graph edge is visited, and since its reverse is visited too, each bend string
            // is built once per direction.
            EdgeCursor ec = graph.edges();
            while (ec.ok()) {
                Edge g_e = ec.edge();
                Edge g_re = qShape.getReverse(ec.edge());
                StringBuffer sb = new StringBuffer();
            
                // Bends at the source corner exist only when the source is a plain node: right-arc
                // flow gives '<', left-arc flow gives '>'.
                if (!isCrossingOrBend(g_e.source())) {
                    int left = flow.getInt(leftArcMap.get(g_e));
                    int right = flow.getInt(rightArcMap.get(g_e));

                    appendRepeated(sb, right, '<');
                    appendRepeated(sb, left, '>');

                }

                // The flow across the edge from each side: flow from the reverse's face becomes
                // '>' and flow from this edge's face becomes '<'.
                int r = flow.getInt(faceLinkMap.get(g_e));
                int rr = flow.getInt(faceLinkMap.get(g_re));
                appendRepeated(sb, rr, '>');
                appendRepeated(sb, r, '<');
                
                // The target corner is read from the reverse edge's arcs, with the symbols
                // mirrored.
                if (!isCrossingOrBend(g_e.target())) {
                    int lr = flow.getInt(leftArcMap.get(g_re));
                    int rr1 = flow.getInt(rightArcMap.get(g_re));

                    appendRepeated(sb, lr,  '<');
                    appendRepeated(sb, rr1, '>');
                }

                // Counts each physical edge twice (once per direction), which the halving after
                // the bend pass undoes.
                bendCount += sb.length();

                // store the calculated bend string of this edge
                e2cyc.set(g_e, sb.toString());   
                
                // read the calculated edge angle
                int sumFlowIncEdge = flow.getInt(sourceArcMap.get(g_e));
                int sumFlowOutEdge = 0;

                if (!isCrossingOrBend(g_e.source()))
                    sumFlowOutEdge = flow.getInt(nodeArcMap.get(g_e));

                qShape.setAngle(g_e, sumFlowIncEdge - sumFlowOutEdge + 1);
                
                ec.next();
            }
        }
            
        // now parse the bend angle
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            Node vert = nc.node();
            if (qShape.isBend(vert)) {
                
                EdgeCursor ec = vert.outEdges();
                while(ec.ok()) {
                    
                    // edge-edge crossing test
                    Edge crossEdge = null;
                    // Repeats the crossing test of buildFlowNetwork so the same crossEdge is
                    // found.
                    YCursor ic = ((YList)intervallMap.get(vert)).cursor();
                    while (ic.ok()) {
                        EdgeCursor eic = ((EdgeIntervall)ic.current()).edges();
                        Edge first = eic.edge(); eic.toLast();
                        Edge last = eic.edge();
                        if (Angle.addAngle(absAngleMap.getDouble(last),
                                           -absAngleMap.getDouble(first)) < Math.PI)
                            crossEdge = last;
                        ic.next();
                    }
                    if (crossEdge !=null) {
                        Edge dir = ec.edge();
                        Edge arc = (Edge)reverseArcMap.get(dir);
                        if (arc != null) {
                            int turn = flow.getInt(arc);
                            qShape.setAngle(crossEdge, qShape.getAngle(crossEdge) + turn);
                        } 
                    }
                    ec.next();
                }
            }
            nc.next();
        }
        	
        // Undoes the double count from visiting both directions of every edge.
        D.bug(this, 1, "Number of bends: " + bendCount/2);
    	bendCount /= 2;
        D.bug(this, 3, "---> Parsing Network solution took " + timer );
            
        // dispose everything
        graph.disposeEdgeMap(sourceArcMap);
        graph.disposeEdgeMap(nodeArcMap);

        graph.disposeEdgeMap(faceLinkMap);
        graph.disposeEdgeMap(rightArcMap);
        graph.disposeEdgeMap(leftArcMap);
        graph.disposeEdgeMap(reverseArcMap);
    }
    
    
    
    /**
     * Appends c floor(times + EPSILON) times, e.g. 2 copies for times = 2 or 1.9995, and none for
     * zero or a negative value.
     */
    private static void appendRepeated(StringBuffer sb, double times, char c) {
        int  i = (int) Math.floor(times+EPSILON);
        while (--i >= 0) 
            sb.append(c);
    }
    
    /**
     * Tries all four directions for a reference edge, scores each resulting shape by the summed
     * angular deviation from the input angles, and keeps the cheapest.
     */
    private void applyBestDirection(EdgeMap shape) {
        Direction bestDir = null;
        double minCost = Double.MAX_VALUE;

        // The first edge of the graph is the reference: calcShape fixes its direction and derives
        // the others from the bend strings.
        Edge e = graph.edges().edge();
        // calculate the scaling cost of all directions and pick the direction with minimal cost.
        for (int i = 0; i < 4; i++) {
            Direction dir = Direction.createDirection(i);
            qShape.calcShape(shape, e, dir);
            double d = 0;
            
            EdgeCursor ec = graph.edges();
            while (ec.ok()) {
                Edge g_e = ec.edge();
                // skip omitted edges
                if (!noLayout.getBool(g_e) && !noLayout.getBool(qShape.getReverse(g_e))) {
                	// Drawn direction after getTurnCW(2), as a multiple of PI/2.
                	double drawAng = qShape.getDirection(g_e).getTurnCW(2).toInt() * Math.PI / 2;
                	double flowAng = absAngleMap.getDouble(g_e);
                    // Edges without a measured angle give NaN and are left out of the score.
                    if (!Double.isNaN(flowAng)) {
                    	double diff = Angle.addAngle(drawAng, -flowAng);
                    	// Folds the difference into [0, PI], e.g. 5.0 becomes 2PI - 5.0, about
                    	// 1.28.
                    	if (diff > Math.PI) {
                    		diff = (2*Math.PI)-diff;
                    	}
                        d += diff;
                    }    
                }
                ec.next();
            }
            
            // Strict comparison: on equal cost the direction tried first is kept.
            if (d < minCost) {
                minCost = d;
                bestDir = dir;
            }
        }
        // Recomputed because the loop left the shape in the last direction tried.
        qShape.calcShape(shape, e, bestDir);
        qShape.checkConsistency();
    }

    /**
     * True for nodes without hub and corner nodes in the network.
     */
    private boolean isCrossingOrBend(Node n) {
        return qShape.isCrossing(n) || qShape.isBend(n);
    }

    private static boolean isSourceBeforeTarget(Edge e) {
        return e.source().index() < e.target().index();
    }


    /**
     * Fills absAngle for every laid-out edge and, for every node, a list of intervals between
     * consecutive laid-out out-edges, each with a preferred angle in right angles minus one.
     */
    private static void buildEdgeIntervals(LayoutGraph graph, 
                                    EdgeMap absAngle, // the output
                                    DataProvider noLayout,
                                    NodeMap intervall // The output: The value list contains elements of class EdgeIntervall
                                    ) {
        // first, the angle is calculated for each edge

        // angle of each edge, by edge index
        double az[] = new double[graph.edgeCount()];
        YVector nvec = new YVector(0, 1);

        {
            EdgeCursor ec = graph.edges(); // for all edges of g_ do
            while (ec.ok()) {
                Edge e = ec.edge();
                
                // skip omitted edges
                if (!noLayout.getBool(e)) {
                	// calculation of the angle 
                	double ang = YVector.angle(nvec,new YVector(
                		graph.getTargetPointAbs(e), graph.getSourcePointAbs(e)));
                	// assign angle to edge
                	az[e.index()] = ang;
                	absAngle.setDouble(e, ang);
                } 
                ec.next();
            }
        }
        {
            NodeCursor nc = graph.nodes(); // for all nodes in g_ do
            while (nc.ok()) {
                Node v = nc.node();
                YList yl = new YList();
                
                // count only non-layout out-edges
                int degree = 0;
                // Only laid-out out-edges count towards the interval threshold.
                EdgeCursor ec = v.outEdges();
                while (ec.ok()) {
                    if (!noLayout.getBool(ec.edge()))
                        ++degree;
                    ec.next();
                }
                
                // if this node has < 2 non-layout edges, don't create intervals
                if (degree >= 2) {

                    // create all angle intervals
                    // a. find one valid starting edge

                    ec = v.outEdges();
                    // Skips to the first laid-out out-edge, which exists because degree is at
                    // least 2.
                    while (noLayout.getBool(ec.edge()))
                        ec.next();
                    EdgeIntervall interval = new EdgeIntervall();
                    interval.addEdge(ec.edge());
                    Edge e1,e2;
                    e1 = ec.edge();
                    ec.next();
                    // Runs outDegree steps with cyclic stepping, so the walk returns to the
                    // starting edge and closes the last interval with it; each laid-out edge ends
                    // one interval and starts the next, and no-layout edges are kept inside the
                    // interval they lie in.
                    for (int i = 0; i < v.outDegree(); ++i) {
                        e2 = ec.edge();
                        interval.addEdge(e2);
                        // skip no-layout edges
                        if (!noLayout.getBool(e2)) {
                            
                            // b. have an edge, have also an intervall
                            double innerAngle = Angle.addAngle(az[e2.index()], -az[e1.index()]);
                            
                            int bendAngle;
                            
                            
                            // Overlapping edges: -1 if e2's source point lies right of e1's,
                            // otherwise 3.
                            if (innerAngle == 0) {     
                                graph.getCenter(v);
                                if (YVector.rightOf(new YVector(graph.getSourcePointAbs(e1)), new YVector(graph.getSourcePointAbs(e2)))) {
                                    bendAngle = -1;
                                } else {
                                	bendAngle = 3;
                                }
                            } else {
                            	// Rounds to whole right angles and subtracts one: PI/2 gives 0, PI
                            	// gives 1, 3PI/2 gives 2, and 1.745 (about 100 degrees) gives
                            	// floor(1.61) - 1 = 0.
                            	bendAngle = (int) Math.floor(innerAngle * 2.0 / Math.PI + 0.5)-1;
                            }
                            	
                            interval.setPreferredAngle(bendAngle);
                            yl.add(interval);

                            // c. start a new intervall
                            interval = new EdgeIntervall();
                            interval.addEdge(e2);
                            e1 = e2;
                        }
                        ec.cyclicNext();
                    }
                }
                // Stored for every node, even when empty, so later lookups always find a list.
                intervall.set(v, yl);
                
                nc.next();
            }
        }
    }

    
    
}
