/*
 * Works out, from a quasi-orthogonal shape, a finer grid that divides the given grid size evenly
 * and is small enough for every vertex's side degrees. It then stores, for each vertex, its size
 * in coarse grid units and an offset in fine grid steps. setQuasiOrthogonalShape must run first,
 * because it fills the three node maps that the getters read; dispose frees them through the same
 * shape's graph.
 */
package y.layout.orthogonal.kandinsky;

import java.awt.Dimension;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.orthogonal.general.QuasiOrthogonalShape;
import y.util.D;

class PrescribedSizeModel implements SizeModel {
	
	private QuasiOrthogonalShape shape;
	private NodeMap vertexFlags;
	private NodeMap nodeSizes;
	private NodeMap gridSizes;
	/**
	 * Fine grid steps per coarse grid step, so gridSize divided by ratio gives the fine grid.
	 */
	private int ratio;
	private int gridSize;
	private double scale;

	public PrescribedSizeModel(int gridSize){
		this.gridSize = gridSize;
	}
	
	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#isAdjustable()
	 */
	public boolean isAdjustable() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#setQuasiOrthogonalShape(y.layout.orthogonal.general.QuasiOrthogonalShape)
	 */
	public void setQuasiOrthogonalShape(QuasiOrthogonalShape shape){
		D.bug(this,"Prescribed size model !");
		this.shape = shape;
		LayoutGraph graph = (LayoutGraph) shape.getGraph();
		vertexFlags = graph.createNodeMap();
		nodeSizes = graph.createNodeMap();
		gridSizes = graph.createNodeMap();
		Node node;
		double newGrid = gridSize;
		for(NodeCursor np = graph.nodes();np.ok();np.next()){
			node = np.node();
			if (shape.isVertex(node)){
				vertexFlags.setBool(node,true);
				int[][] degrees = shape.getDetailedDirectionDegrees(node);
				int[] degree = new int[4];
				int degExt,deg;
				for(int dir = 0;dir < 4;dir++){
					degExt = degrees[dir][0];
					deg = degrees[dir][2];
					if (degExt == deg)
						//There is no perpendicular bend 
						degree[dir] = degExt;
					else{
						// When the outer two counts differ, the larger one loses 1 unless the
						// middle entry is 1, and the result is never below zero: {3,0,1} gives 2,
						// {3,1,1} gives 3.
						degree[dir] = Math.max(0,((degExt>deg?degExt:deg)-(1-degrees[dir][1])));
					}
				}
				int vDeg = (degree[1]>degree[3])?degree[1]:degree[3];
				int hDeg = (degree[0]>degree[2])?degree[0]:degree[2];
				double dx = graph.getWidth(node)/2d;
				double dy = graph.getHeight(node)/2d;
				//The new grid size must be small enough that half of each node dimension
				//can hold as many grid steps as the largest degree of the corresponding sides.
				double candVal;
				if (vDeg > 0){
					candVal = dy / vDeg;
				}else{
					// A side with no degree sets no limit on the grid.
					candVal = Integer.MAX_VALUE;
				}
				if (candVal < newGrid)
					newGrid = candVal;
				if (hDeg > 0){
					candVal = dx / hDeg;
				}else{
					candVal = Integer.MAX_VALUE;
				}
				if (candVal < newGrid)
					newGrid = candVal;
			}else{
				vertexFlags.setBool(node,false);
			}
		}
		// A vertex with zero height or width and a nonzero degree gives 0 here, so falling back to
		// 1 keeps the later divisions finite.
		if(newGrid == 0d){
			newGrid = 1d;
		}
		// Values above 1 are rounded down to an integer, and smaller ones to a unit fraction, so
		// 0.4 becomes 1/3.
		if (newGrid > 1){
			newGrid = Math.floor(newGrid);
		}else{
			newGrid = 1/Math.ceil(1/newGrid);
		}
		D.bug(this,"New Grid = "+newGrid);
		// Rounding the ratio up and dividing again makes the fine grid divide gridSize exactly.
		// For example, gridSize 10 with a 30x20 node, hDeg 3 and vDeg 4 gives candidates 5 and
		// 2.5, so the grid is 2, the ratio 5 and the fine grid 2.
		ratio = (int)Math.ceil(gridSize/newGrid);
		newGrid = (double)gridSize/(double)ratio;
		D.bug(this,"Flattened New Grid = "+newGrid);
		D.bug(this,"Ratio = "+ratio);
		for(NodeCursor np = graph.nodes();np.ok();np.next()){
			node = np.node();
			if (shape.isVertex(node)){
				double dx = graph.getWidth(node)/2d;
				double dy = graph.getHeight(node)/2d;
				// Each half-dimension is rounded up to whole coarse steps and then doubled, so the
				// result is even; in the example w=4 and h=2.
				int w = (int)Math.ceil(dx/gridSize)*2;
				int h = (int)Math.ceil(dy/gridSize)*2;
				// Half the coarse size in fine steps minus half the real size in fine steps, which
				// for the example gives 10-7=3 across and 5-5=0 down.
				int gridWidth = (int)((w*ratio)/2-Math.floor(dx/newGrid));
				int gridHeight = (int)((h*ratio)/2-Math.floor(dy/newGrid));
				gridSizes.set(node,new Dimension(gridWidth,gridHeight));
				nodeSizes.set(node,new Dimension(w,h));
			}
		}
		
	}
	
	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#getGridWidth(y.base.Node)
	 */
	public int getGridWidth(Node node){
		return ((Dimension)gridSizes.get(node)).width;
	}
	
	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#getGridHeight(y.base.Node)
	 */
	public int getGridHeight(Node node){
		return ((Dimension)gridSizes.get(node)).height;
	}
	
	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#isVertex(y.base.Node)
	 */
	public boolean isVertex(Node node){
		return vertexFlags.getBool(node);
	}
	
	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#getNodeWidth(y.base.Node)
	 */
	public int getNodeWidth(Node node){
		return ((Dimension)nodeSizes.get(node)).width;
	}
	
	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#getNodeHeight(y.base.Node)
	 */
	public int getNodeHeight(Node node){
		return ((Dimension)nodeSizes.get(node)).height;
	}

	public boolean isGridNode(Node node) {
		return isVertex(node);
	}

	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#getRatio()
	 */
	public double getRatio() {
		return ratio;
	}

	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#getFactor()
	 */
	public int getFactor() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#isEnabled()
	 */
	public boolean isEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see y.layout.orthogonal.kandinsky.SizeModel#dispose()
	 */
	public void dispose() {
		// Relies on setQuasiOrthogonalShape having set the shape and the maps.
		shape.getGraph().disposeNodeMap(vertexFlags);
		shape.getGraph().disposeNodeMap(nodeSizes);
		shape.getGraph().disposeNodeMap(gridSizes);
	}

	

}
