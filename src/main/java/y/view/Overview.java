package y.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JScrollPane;

/**
 * An <code>Overview</code> implementation that displays an overview over a given
 * <code>Graph2DView</code>.
 * A rectangle marks the portion of the graph that is visible in the main view;
 * dragging it pans the main view.
 */
public class Overview extends Graph2DView 
                      implements PropertyChangeListener {
    private Graph2DView mainView;
    private RectangleDrawable viewRect;
    
    private boolean needsFitContent = false;
    
    /**
     * Creates an Overview component for the specified <code>Graph2DView</code>.
     * @param view the related main <code>Graph2DView</code> instance.
     */
    public Overview(final Graph2DView view) {
        //call super as we want the original view's graph
        super(view.getGraph2D(),null);
        addViewMode(new RectanglePanMode(this));
        mainView = view;
        
        // we want to act upon changes to the main view
        mainView.getCanvasComponent().addPropertyChangeListener(this);
        mainView.addPropertyChangeListener(this);
        
        // this rectangle will show the main view's visible part in the overview
        viewRect = new RectangleDrawable();
        addDrawable(viewRect);
        
        // no scrollbars
        setScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setPaintDetailThreshold(Double.MAX_VALUE);
        setSecureDrawingMode(false);
    }
    
    public void updateView(){
        // The super constructor runs before mainView is assigned, so this may be called while it
        // is still null.
        if(mainView==null){
            return;
        }
        java.awt.Rectangle rect = mainView.getVisibleRect();
        // may still be unset while the super constructor runs
        if(viewRect!=null){
            viewRect.setRect(
                    rect.getX(),
                    rect.getY(),
                    rect.getWidth(),
                    rect.getHeight());
        }
        
        // Fitting is deferred to the next paint, so several updates before a repaint cause only
        // one fitContent call.
        needsFitContent = true;
        super.updateView();
    }
    
    public void paint(java.awt.Graphics graphics){
        if(needsFitContent){
            fitContent();
            // Clear the flag so later paints keep the current zoom until the next updateView.
            needsFitContent=false;
        }
        super.paint(graphics);
    }
    
    public void reshape(int x, int y, int width, int height){
        super.reshape(x,y,width,height);
        updateView();
    }
    
    /**
     * Listen to property changes of the main view and update the overview
     * accordingly.
     * @param ev a PropertyChangeEvent describing the property change
     */
    public void propertyChange(PropertyChangeEvent ev){
        // When the main view shows a different graph, the overview switches to that graph as well.
        if(ev.getPropertyName().equals("Graph2D")){
            setGraph2D(mainView.getGraph2D());
        }
        updateView();
    }
    
    /**
     * A <code>Drawable</code> implementation that displays an instance of
     * <code>java.awt.geom.Rectangle2D.Double</code>.
     */
    public class RectangleDrawable implements Drawable {
        private Rectangle2D.Double rect = new Rectangle2D.Double();

        /**
         * Alpha 100 of 255 keeps the graph visible beneath the rectangle.
         */
        private Color fillColor = new Color(100,100,100,100);
        
        public void setRect(double x, double y, double width, double height){
        rect.setRect(x,y,width,height);    
        }
        
        public void paint(java.awt.Graphics2D context){
            // Restore the previous color so drawing after this one is not tinted.
            java.awt.Color c = context.getColor();
            context.setColor(fillColor);
            context.fill(rect);
            context.setColor(c);
        }
        
        public boolean contains(double x, double y) {
            return rect.contains(x,y);
        }
        
        public void setCenter(double x, double y) {
        }
        
        public java.awt.Rectangle getBounds(){
            return rect.getBounds();
        }
    }
    
    class RectanglePanMode extends ViewMode{
        double lastX = 0;
        double lastY = 0;
        boolean dragging = false;

        public RectanglePanMode(ViewContainer vca){
            super(vca);
        }
        
        public void mouseClicked(double x, double y){
            // A click centers the main view on the clicked point.
            mainView.setCenter(x,y);
            mainView.updateView();
            Overview.this.updateView();
        }
        
        public void mousePressedLeft(double x, double y){
            if(!viewRect.contains(x,y)){
                return;
            }
            lastX = x;
            lastY = y;
            dragging = true;
        }
        
        public void mouseDraggedLeft(double x, double y){
            // Drags that began outside the rectangle are ignored.
            if(!dragging) return;
            
            // The delta runs from the current point back to the last one, so the main view point
            // moves with the mouse. For example, dragging from x=10 to x=15 gives dx=-5 and moves
            // the view point 5 units right.
            double dx=lastX-x;
            double dy=lastY-y;
            mainView.setViewPoint2D(
                    mainView.getViewPoint2D().getX()-dx,
                    mainView.getViewPoint2D().getY()-dy);
            
            // Store the current point so each drag event applies only the movement since the
            // previous one.
            lastX = x;
            lastY = y;
            
            Overview.this.updateView();
            mainView.updateView();
        }
        
        public void mouseReleasedLeft(double x, double y){
            dragging = false;
        }
    }
}
