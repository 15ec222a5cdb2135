package y.geom;

import java.util.Comparator;
import java.util.Vector;

/**
 * This Vector maintains an order for its elements defined by <tt>Comparator
 * </tt> which is specified at
 * construction time or the element's interface <tt>Comparable</tt>.
 * Elements that compare equal to an element already contained are not added.
 * This structure provides quick access to the elements by binary search.
 * <br>
 * The initial capacity of the Vector is 1.
 * <br>
 * Note that the order maintained by this Vector should be <i>consistent
 * with equals</i> if it is to correctly implement the <tt>List</tt>
 * interface, because a <tt>SortedVector</tt> performs all
 * element comparisons using its <tt>Comparator</tt>,
 * which may consider elements <i>equal</i> which are <i>unequal</i> under
 * <tt>equals</tt>.
 */

class SortedVector extends Vector {
    /**
     * Only addSorted keeps the order. The inherited add and set methods insert anywhere and break
     * binarySearch.
     */
    private static final int 	INITIAL_CAPACITY = 1;
    private Comparator	  		comparator;

    /**
     * Creates a <tt>SortedVector</tt> with default initial capacity and
     * order defined by the objects' <tt>Comparable</tt> interface.
     */
    public SortedVector() {
    	super(INITIAL_CAPACITY);
    	comparator = null;
    }

    /**
     * Creates a <tt>SortedVector</tt> with order defined by <tt>aComparator
     * </tt>.
     */
    public SortedVector(Comparator aComparator) {
    	super(INITIAL_CAPACITY);
    	comparator = aComparator;
    }

    /** Adds an object sorted. */
    public boolean addSorted(Object anObject) {
    	int index = binarySearch(anObject);
    	if (index < 0) {	//the object is not in the vector yet.
    		// index is -(insertion point + 1). Searching 4 in [1, 3, 5] returns -3, so it inserts
    		// at 2.
    		add(-(index + 1), anObject);
    		return true;
    	}
    	// A comparator-equal element is already present.
    	return false;
    }

    /** Removes the specified object. */
    public boolean remove(Object anObject) {
    	// Overrides Vector.remove(Object) and matches by comparator, not equals. remove(i)
    	// resolves to Vector.remove(int).
    	int i = binarySearch(anObject);
    	if (i > -1) {
    		remove(i);
    		return true;
    	}
    	return false;
    }

    /** Returns index of anObject in the Vector if the Vector contains anObject,
     *  otherwise -(insertion point + 1). */
    public int binarySearch(Object anObject) {
    	int low = 0;
      	int high = this.size()-1;
 		int mid;
 		Object midVal;

 		while (low <= high) {
 			mid = (low+high)/2;
 			midVal = this.get(mid);
 			int cmp;
 			if (comparator != null)
 				cmp = comparator.compare(midVal, anObject);
			else
				cmp = ((Comparable)midVal).compareTo(anObject);
 			if (cmp < 0)		// midVal lt key
 	   			low = mid + 1;
 			else if (cmp > 0)	//midVal gt key
 				high = mid - 1;
 			else
 				return mid;		//key found
 		}
 		// low is where the key would be inserted.
 		return -(low + 1);  	//key not found
    }
}
