package y.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

/**
 * A extended properties class which notifies listeners of changes.
 */
public class GlobalProperties extends Properties{
  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
 
  /**
   * Created when the class loads, so getInstance never returns null and needs no locking.
   */
  private static GlobalProperties instance = new GlobalProperties();
  
  private GlobalProperties(){
  }

  /**
   * Adds a property change listener to this properties instance. 
   * see {@link java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)}.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener){
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Removes a property change listener from this properties instance. 
   * see {@link java.beans.PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)}.
   */
  public void removePropertyChangeListener(PropertyChangeListener listener){
    propertyChangeSupport.removePropertyChangeListener(listener);
  }
  
  /**
   * Returns the one and <i>only</i> instance of this class
   *
   * @return a shared GlobalProperties Instance.
   */
  public static GlobalProperties getInstance(){
    return instance;
  }
  
  /**
   * Sets the property value for <code>key</code> value <code>value</code>.
   * Also fires a property change for the old and the new value.
   * 
   * see {@link java.util.Properties#setProperty(String, String)}.
   */
  public Object setProperty(String key, String value){
    // Read before the store below overwrites it, because listeners receive it as the old value.
    String oldValue = getProperty(key); 
    Object o = super.setProperty(key, value);
    // Fired after the store, so listeners already see the new value; no event is sent when old and
    // new values are equal and non-null.
    propertyChangeSupport.firePropertyChange(key, oldValue, value);
    return o;
  } 
}
