package y.layout.labeling;

import java.util.Random;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.LabelCandidate;
import y.util.D;

/**
 * This class implements a simulated annealing approach for the MIS problem.
 * 
 * Simulated annealing is able to voluntarily accept
 * "bad" solutions in order to escape local optima.
 * Simulated annealing approaches use a so-called temperature parameter
 * that models this effect.
 * In higher temperatures, bad solutions are more likely to be accepted,
 * while for lower temperatures the main search is more like
 * a hill climbing search which does not accept "bad"
 * solutions.
 * @see MISLabelingAlgorithm
 */
public class SALabeling extends MISLabelingAlgorithm{
	
  private Node[][] m_candidates;
	
  // The current labeling
  // layout[i] is the candidate node chosen for item i
  private Node[] m_layout;
  
  //conflict counts[i]= k means, the node chosen for item i has k many neighbors
  //that are also selected as placements
  private int[] m_conflictCounts;
  
  //maps nodes that correspond to selected label candidates to boolean values
  private NodeMap m_selected;
  
  private double m_obj;

  // algorithm parameters
  private double m_temperature = 2.5;
  private int m_maxRounds = 50;

  // m_roundFactor * n iterations in each round of iterateSlow
  private int m_roundFactor = 100;

  Random m_random;
  
  private boolean m_ignoreOverlap = false;

  // Parameters for validity checks
  private boolean m_check1 = false, m_check2 = false;


  /**
   * Implements the labeling technique
   * @param items an array of label items
   */
  protected NodeList solveMIS(LabelItem[] items)
  {
    D.bug(this,"Simulated Annealing !");
    m_layout = new Node[items.length];
    m_selected = conflictGraph.createNodeMap();

    NodeCursor nc = conflictGraph.nodes();
    while (nc.ok())
    {
      // Every node starts unselected. randomLayout then marks one node per item, and the conflict
      // counts read this flag for all neighbors.
      m_selected.setBool(nc.node(),false);
      nc.next();
    }

    // create random number generator
    m_random = new Random();

    // Create initial layout
    if (randomLayout(items,m_layout))
    {
      // Returned when there are no items or no item has a candidate.
      return new NodeList();
    }

    // Compute neighbor count field m_conflictCounts
    m_obj = 0;
    // Must be allocated before computeObjective, which fills it.
    m_conflictCounts = new int[items.length];
    m_obj = computeObjective(items);
        D.bug(this,"Init finished, obj:"+m_obj);
    // Optimize labeling
    iterate(items,m_layout);

    // Convert result to NodeList
    NodeList list = new NodeList();
    for (int i = 0; i < m_layout.length; i++)
      if (m_layout[i] != null)
        list.add(m_layout[i]);
        D.bug(this,"Labeling finished");
    return list;
  }
  
    protected void createNodes(LabelItem[] items)
    {
      m_candidates = new Node[items.length][];
      for (int i = 0; i < items.length; i++)
      {
        YList labels = items[i].getCandidates();
        m_candidates[i] = new Node[labels.size()];
        int count = 0;
        YCursor lc = labels.cursor();
        while (lc.ok())
        {
          LabelCandidate g = (LabelCandidate) lc.current();
          Node n = conflictGraph.createNode();
          nodesToBoxes.set(n,g);
          // Maps each candidate node back to its item index. iterateFast uses this to find which
          // item's conflict count to change.
          nodesToID.setInt(n,i);
          m_candidates[i][count++] = n;
          lc.next();
        }
      }
    }
  /**
   * Creates an initial layout by choosing a random candidate for every item
   * @param items the label items
   * @param layout the Nodes chosen for every item
   * @return true if no item has any candidate
   */
  protected boolean randomLayout(LabelItem[] items, Node[] layout)
  {
    boolean result = true;
    for (int i = 0; i < items.length; i++)
    {
      // Items without candidates keep a null layout entry and are left out of the result.
      if (m_candidates[i].length == 0)
        continue;
        //there are candidates for label[i]
      result = false;	
      int gi = m_random.nextInt(m_candidates[i].length);
      layout[i] = m_candidates[i][gi];
      m_selected.setBool(layout[i],true);
    }
    return result;
  }

  //-------------------
  // Cost functions for m_selected labels
  //-------------------
  
  /** Cost of a single selected candidate: overlap penalty plus missing profit. */
  private double nodeCost(Node nik)
  {
    if (m_ignoreOverlap)
      return 0.0;

    // Example: an overlapping candidate with profit 0.75 costs 1 + 0.25 = 1.25. With
    // m_ignoreOverlap set, every candidate costs 0 and profit is not counted either.
    double hard = 0;

    LabelCandidate cand = (LabelCandidate) nodesToBoxes.get(nik);
    if (cand.getOverlapPenalty() > 0.0)
      hard = 1.0;

    return hard + (1 - getProfit(cand));
  }

  //-------------------
  // Compute objective function
  //-------------------

  /**
   * Computes the objective for the current layout and
   * recomputes the conflict counts.
   * @return the number of items with conflicts plus the costs of the selected candidates
   */
  private double computeObjective(LabelItem[] items) {
    // cost from selected label candidates
    //------------------------------------
    double obj = 0.0;

    //compute conflictcounts
    for (int i = 0; i < items.length; i++) {
      m_conflictCounts[i] = 0;
      if (m_layout[i] != null) {
        NodeCursor ncur = m_layout[i].neighbors();
        while (ncur.ok()) {
          if (m_selected.getBool(ncur.node())){
            m_conflictCounts[i]++;
          }
          ncur.next();
        }
        // An item adds 1 however many conflicts it has. Example: two selected neighbors and a
        // candidate cost of 1.25 contribute 2.25.
        if (m_conflictCounts[i] > 0) {
          //one for each item with conflicts
          obj += 1;
        }

        //we add nodes individual score
        obj += nodeCost(m_layout[i]);
      }
    }

    return obj;

  }

  /**
   * Runs rounds of annealing until a round finds no improvement
   * or the maximum number of rounds is exceeded.
   * @param items the label items
   * @param layout current layout
   */
  protected void iterate(LabelItem[] items, Node[] layout)
   {
    // temperature should be high enough to accept moves
    // with negative gains at the beginning to explore the
    // search space
    double temp = m_temperature;

    int n = items.length;
    int rounds = 0;
    boolean gainFound = true;
    // Stops after the first round without a strict improvement, or after m_maxRounds + 1 rounds at
    // most (51 with the default).
    while (gainFound) {
      D.bug(this,"Iteration: " + rounds);

        gainFound = iterateFast(items, layout, temp, n);

      // From here on every later round runs at temperature 0, so only moves that do not raise the
      // objective are kept.
      temp *= 0;

      rounds++;
      if(rounds > m_maxRounds){
    	  gainFound = false;
      }
    }
  }


  /**
   * One round of the labeling, recomputing the objective after every move
   * @param items item array
   * @param layout current layout
   * @param temp current temperature
   * @param n number of items
   * @return true iff an improvement was found
   */
  protected boolean iterateSlow(LabelItem[] items, Node[] layout, double temp, int n)
  {
        int iter = 0;

  	boolean improvement = false;

D.bug(this,"==============");
D.bug(this,"New Round :  obj = " + m_obj);

        
  	// A round makes m_roundFactor * n moves, and each move costs a full pass over all items.
  	while (iter < m_roundFactor * n) {

  			// select random candidate/label from random selection
  		int item = m_random.nextInt(n);
  		int lab = m_random.nextInt(m_candidates[item].length);

  			// do not change trivial labels
  			
  		if((m_candidates[item].length)==1){
  				iter++;
  				continue;
  		}
  		Node del = layout[item];
  		Node nnode = m_candidates[item][lab];
  		layout[item] = nnode;
  		m_selected.setBool(del,false);
  		m_selected.setBool(nnode,true);
  		
  		// The objective is recomputed in full below, which rebuilds every item's conflict count.
  		// On undo only this item's count is restored; the rest are rebuilt by the next recompute.
  		double oldObj = m_obj;
  		int oc = m_conflictCounts[item];
  			// Check for new total gain
  			// Part 1: Simulate change, evaluate new layout and objective

  		
  		m_obj = computeObjective(items);
  		
  		double value = m_obj - oldObj;

  			// new gain has lower value -> check if according to simulated anealing
  			// we should restore the initial selection of label for that item
  
  		if (value > 0) {
  	        double delta = m_obj - oldObj;
  	        double p = 1 - Math.exp(-delta / temp);
  	        double randomValue = m_random.nextDouble();
  			if (randomValue < p) {
  						// restore previous layout
  				m_obj = oldObj;
  				m_selected.setBool(del,true);
  				m_selected.setBool(nnode,false);
  				layout[item] = del;
  				m_conflictCounts[item] = oc;
  			}

  		}
				// final check for  validity
		if(oldObj > m_obj){
					improvement = true;
		}
		iter++;
	}
  	printConflicts(items);
      return improvement;
  }
  
  /**
   * One round of the labeling, updating the objective incrementally after every move
   * @param items item array
   * @param layout current layout
   * @param temp current temperature
   * @param n number of items
   * @return true iff an improvement was found
   */
  protected boolean iterateFast(LabelItem[] items, Node[] layout, double temp, int n)
  {
    int iter = 0;

    boolean improvement = false;
    Node del;
    Node nnode;
    
    D.bug(this,"==============");
    D.bug(this,"New Round :  obj = " + m_obj);
    // A round makes 50 * n moves, e.g. 500 for 10 items. Draws of an item with no candidates do
    // not count toward this.
    while ((iter) < 50 * n) {

      int item = m_random.nextInt(n);

      if (m_candidates[item].length == 0) {
        continue;
      }

      int lab = m_random.nextInt(m_candidates[item].length);

      // do not change trivial labels
      if((m_candidates[item].length)==1){
        // A single-candidate item uses up a move but cannot change.
        iter++;
    		continue;
      }

      del = layout[item];
      nnode = m_candidates[item][lab];
      layout[item] = nnode;
      m_selected.setBool(del,false);
      m_selected.setBool(nnode,true);

      double oldObj = m_obj;
      int oc = m_conflictCounts[item];

      // Check for new total gain
      // Part 1: Simulate change, evaluate new layout and objective

      // oldNode == layout[item] was previously selected
      // newNode == m_candidates[item][lab] is a new item
      
	  // For the item label being selected:
	  // - we subtract the cost of the old candidate
	  // - for the neighbors all counters also need to be updated
	  // - a neighbor whose counter drops to zero has no conflicts anymore
	  
	  // remove old item
	  m_obj -= nodeCost(del);
	  
      // del is already deselected and nnode selected here. A neighbor whose count falls from 1 to
      // 0 loses its conflict flag of 1. If nnode is del, this loop and the next one cancel out.
      NodeCursor neigh = del.neighbors();
      while (neigh.ok()) {
        Node nn = neigh.node();
        if(m_selected.getBool(nn) && nn != del){
            int ni = nodesToID.getInt(nn);

          if(ni != item){
            m_conflictCounts[ni]--;
            if(m_conflictCounts[ni]==0){
              m_obj-=1;
            }
          }
        }
        neigh.next();
      }
      // add selected item
      m_obj += nodeCost(nnode);
        
      
      // for the new selected item label has new neighbor counters
      // we evaluate the count of selected neighbors and conclude
      // the new overlap count 
      
      int newCount = 0;
      neigh = nnode.neighbors();
      while (neigh.ok()) {
        Node nn = neigh.node();
        if(m_selected.getBool(nn) && nn != nnode){
          int ni = nodesToID.getInt(nn);
          if(ni != item){
          m_conflictCounts[ni]++;
          newCount++;
          if(m_conflictCounts[ni]==1){
            m_obj += 1;
          }
          }
        }
        neigh.next();
      }
      // newCount counts only selected neighbors of other items. It replaces the old count because
      // the item's chosen node changed.
      m_conflictCounts[item]=newCount;
      
      // The item itself counts one if it has conflicts
      
      if(oc == 0 && newCount > 0){
    	  // The item's own conflict flag is handled here, because the neighbor loops only touched
    	  // other items' flags.
    	  m_obj ++;
      }
      if(oc > 0 && newCount == 0){
    	  m_obj --;
      }
      
      
      double value = m_obj - oldObj;
      

      // new gain has lower value -> check if according to simulated anealing
      // we should restore the m_previous selection of label for that item

      if (value > 0) {
        double delta = m_obj - oldObj;
        // p is the chance of undoing a worsening move, not of keeping it. A delta of 1 at
        // temperature 2.5 gives p = 1 - e^-0.4 ≈ 0.33. At temperature 0 the exponent is minus
        // infinity, p is 1, and every worsening move is undone.
        double p = 1 - Math.exp(-delta / temp);
        double randomValue = m_random.nextDouble();
        if (randomValue < p) {
          // restore m_previous layout
          m_obj = oldObj;
          // m_obj is reset straight to oldObj, but the neighbor counts must be reversed by hand.
          // Each selected neighbor of del gets one back, and each selected neighbor of nnode loses
          // one. nnode is cleared first, so a redraw of del leaves it selected.
          m_selected.setBool(nnode,false);
          m_selected.setBool(del,true);
          layout[item] = del;
          m_conflictCounts[item] = oc;
          
          // restore counters of neighbors
          neigh = del.neighbors();
          while(neigh.ok()){
            Node nn = neigh.node();
            int nk = nodesToID.getInt(nn);
            if(nk!=item){
              if(m_selected.getBool(nn)){
                m_conflictCounts[nk]++;
              }
            }
            neigh.next();
          }
          // restore counters of neighbors
          neigh = nnode.neighbors();
          while(neigh.ok()){
            Node nn = neigh.node();
            int nk = nodesToID.getInt(nn);
            if(nk!=item){
              if(m_selected.getBool(nn)){
                m_conflictCounts[nk]--;
              }
            }
            neigh.next();
          }
          
        }

      }
      // final check for  validity
      if(oldObj > m_obj){
    	  // Set only when a kept move lowered the objective strictly. Accepted worsening moves and
    	  // neutral moves do not count.
    	  improvement = true;
      }
      iter++;
    
    // testing
    if(m_check1){
      // Recomputes the full objective after every move to compare it with the incremental value.
      // This also rebuilds m_conflictCounts from scratch.
      if(Math.abs(m_obj - computeObjective(items))>0.0001){
      	D.bug(this,"Alert Incosistency -> Obj:"+m_obj+" evaluate: "+computeObjective(items));
      }
	  }
    }
    // testing
    if(m_check2){
      if(Math.abs(m_obj - computeObjective(items))>0.0001){
        D.bug(this,"Alert Incosistency -> Obj:"+m_obj+" evaluate: "+computeObjective(items));
      }
    }
    
    return improvement;
  }



  private void printConflicts(LabelItem[] items) {
    D.bug(this,"---------- Conflicts: ----------");

    //compute conflictcounts
    int conflicts = 0;
    for (int i = 0; i < items.length; i++) {
	    m_conflictCounts[i] = 0;
	    NodeCursor ncur = m_layout[i].neighbors();
	    while (ncur.ok()) {
	      if (m_selected.getBool(ncur.node()))
	    	  m_conflictCounts[i]++;
	      ncur.next();
	    }
	    // Each conflict is counted from both items, so Total Overlaps is twice the number of
	    // conflicting pairs. This also overwrites m_conflictCounts.
	    conflicts += m_conflictCounts[i];
	    D.bug(this,"Label: " + items[i] + " Conflict count: " + m_conflictCounts[i]);
    }
    D.bug(this,"Total Overlaps: " + conflicts);
  }

  
  private void propagateLabels(LabelItem[] items) {
	try {
	    for (int i = 0; i < items.length; i++) {
	    	LabelCandidate cand = (LabelCandidate) nodesToBoxes.get(m_layout[i]);
	    	cand.propagate();
	    }
      // Blocks until input arrives on standard input. Every exception in this block is ignored.
      System.in.read();
    }
    catch (Exception ex) {}
  }
  private void propagateLabel(LabelItem[] items, int i) {
	try {
	    	LabelCandidate cand = (LabelCandidate) nodesToBoxes.get(m_layout[i]);
	    	cand.propagate();
      System.in.read();
    }
    catch (Exception ex) {}
  }
  
}
