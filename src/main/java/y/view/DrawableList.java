package y.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import y.base.YCursor;
import y.base.YList;

/**
 * List of drawable objects.
 * A helper class which forwards the methods 
 * of the {@link y.view.Drawable} interface to all objects in the list.
 */
class DrawableList extends YList implements Drawable {

	/**
	 * Paint all elements of the list
	 */
	public void paint(Graphics2D gfx) {
		YCursor cursor = cursor();
		while(cursor.ok()) {
			((Drawable)cursor.current()).paint(gfx);
			cursor.next();
		}
	}	
	
	/**
	 * Get bounds of union of list-members
	 */
	public Rectangle getBounds() {
		// An empty list returns width and height -1, meaning no bounds.
		if (isEmpty())
			return new Rectangle(0,0,-1,-1);
		
		YCursor cursor = cursor();
		Rectangle b = ((Drawable)cursor.current()).getBounds();		
		cursor.next();
		while(cursor.ok()) {
			// union returns a new rectangle, so no member's bounds object is modified.
			b = b.union(((Drawable)cursor.current()).getBounds());
			cursor.next();
		}
		return b;
	}	
	
}
