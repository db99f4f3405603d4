/*
 * Holds the model behind a displayable item: a label, an icon, an opaque reference, a boolean
 * state and a table of named extra fields. Changes to the label, icon, reference or fields are
 * reported to registered PropertyChangeListeners through processPropertyChangeEvent. That method
 * takes a snapshot of the listener list under the object's lock and calls the listeners outside
 * it. As an ImageObserver, the item takes over an image once its loading completes and fires an
 * icon change.
 */
package com.melrinia.awtx;

import com.melrinia.util.Referential;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XItem implements Referential, ImageObserver
{
  // model
  protected String label;         // item label
  protected Image icon;           // item icon
  protected Object reference;     // item reference
  protected Hashtable fields;     // other fields
  protected Vector listeners;     // property change listeners
  /**
   * Hashtable rejects null values, so addField stores this sentinel in place of null and the
   * getters turn it back into null.
   */
  private static final Object NULL = new Object();
  
  /**
   * Plain flag with no change event.
   */
  private boolean state = false;  

  private static final String DEFAULT_FIELD_TYPE = "text";
  
  // CONSTRUCTORS
  public XItem()
  {
    this("New item", (Image)null, null);
  }
  public XItem(String label)
  {
    this(label, (Image)null, null);
  }
  public XItem(String label, Object reference)
  {
    this(label, (Image)null, reference);
  }
  public XItem(String label, Image icon)
  {
    this(label, icon, null);
  }
  public XItem(String label, Image icon, Object reference)
  {
    this.label = label;
    // A null icon leaves the field at its default null.
    if (icon != null)
    {
      this.icon = icon;
    }
    this.reference = reference;
  }
  public XItem(String label, String iconName)
  {
    this(label, iconName, null);
  }
  public XItem(String label, String iconName, Object reference)
  {
    this.label = label;
    this.reference = reference;
  }
  public XItem(String label, URL iconLoc)
  {
    this(label, iconLoc, null);
  }
  public XItem(String label, URL iconLoc, Object reference)
  {
    this.label = label;
    this.reference = reference;
  }
  
  // BASIC
  public String getText()
  {
    return getLabel();
  }
  
  public boolean getState()
  {
    return this.state;
  }
  
  public void setState(boolean state)
  {
    this.state = state;
  }
  
  public void setText(String text)
  {
    setLabel(text);
  }
  public String getLabel()
  {
    return label;
  }
  public void setLabel(String label)
  {
    // Fires only on a real change with null handled on either side: "A" to "A" fires nothing,
    // while null to "A" or "A" to null fires.
    if (((label == null) && (this.label != null)) || ((label != null) && (!(label.equals(this.label)))))
    {
      String oldLabel = this.label;
      this.label = label;
      // fire an event
      processPropertyChangeEvent("label", oldLabel, (Object)label);
    }
  }
  public Image getIcon()
  {
    return icon;
  }
  public void setIcon(Image newIcon)
  {
    // A null icon is ignored, so this setter cannot clear the icon.
    if (newIcon != null)
    {
      Image oldIcon = icon;
      this.icon = newIcon;
      if (this.icon != null)
      {
        processPropertyChangeEvent("icon", (Object)oldIcon, (Object)this.icon);
      }
    }
  }
  public void setIcon(String iconName)
  {
    if (iconName != null)
    {
      Image oldIcon = icon;
      this.icon = this.icon;
      if (this.icon != null)
      {
        processPropertyChangeEvent("icon", (Object)oldIcon, (Object)this.icon);
      }
    }
  }
  public void setIcon(URL iconUrl)
  {
    if (iconUrl != null)
    {
      Image oldIcon = this.icon;
      this.icon = this.icon;
      if (this.icon != null)
      {
        processPropertyChangeEvent("icon", (Object)oldIcon, (Object)this.icon);
      }
    }
  }
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
  {
    // ALLBITS means the image is complete. It becomes the icon, an event is fired, and returning
    // false stops further updates.
    if ((infoflags & ALLBITS) != 0)
    {
      Image oldIcon = icon;
      this.icon = img;
      processPropertyChangeEvent("icon", (Object)oldIcon, (Object)this.icon);
      return false;
    }
    else
    {
      // Keeps receiving updates while loading goes on, unless the ERROR bit is set.
      return (infoflags & ERROR) == 0;
    }
  }
  public Object getReference()
  {
    return reference;
  }
  public void setReference(Object reference)
  {
    // Same null-aware change test as setLabel.
    if (((reference == null) && (this.reference != null)) || ((reference != null) && (!(reference.equals(this.reference)))))
    {
      Object oldReference = this.reference;
      this.reference = reference;
      // fire an event
      processPropertyChangeEvent("reference", oldReference, reference);
    }
  }

  /**
   * The order of the names follows the Hashtable enumeration and is not specified. Without fields,
   * the result is an empty array.
   */
  public synchronized String[] getFieldNames()
  {
    if (fields == null)
    {
      return new String[0];
    }
    String[] names = new String[fields.size()];
    int i = 0;
    for (Enumeration e = fields.keys(); e.hasMoreElements(); i++)
    {
      names[i] = (String)e.nextElement();
    }
    return names;
  }
  public Object getField(String field)
  {
    if (fields == null)
    {
      return null;
    }
    // A missing key and a field stored as null both give null.
    Object retval = fields.get(field);
    // Wrapped values are unwrapped here, while getColorField returns the wrapper.
    if (retval instanceof ColorObject)
    {
      retval = ((ColorObject)retval).getObj();
    }
    return (NULL.equals(retval) ? null : retval);
  }
  // Returns the stored value as is, without unwrapping a ColorObject
  public Object getColorField(String field)
  {
    if (fields == null)
    {
      return null;
    }
    Object retval = fields.get(field);
    return (NULL.equals(retval) ? null : retval);
  }
  /**
   * The name must not be null, since Hashtable rejects null keys. The event carries old value null
   * and new value name, so it fires even when an existing field is overwritten.
   */
  public void addField(String name, Object value)
  {
    if (fields == null)
    {
      fields = new Hashtable();
    }
    if (value == null)
    {
      value = NULL;
    }
    fields.put(name, value);
    // fire an event
    processPropertyChangeEvent("field", null, (Object)name);
    return;
  }
  public void removeField(String field)
  {
    if (fields == null)
    {
      return;
    }
    // Fires only if the field existed, with the name as old value and null as new.
    if (fields.containsKey(field))
    {
      fields.remove(field);
      processPropertyChangeEvent("field", (Object)field, null);
    }
    return;
  }

  // PROTECTED (FOR BUBBLING)
  // PROPERTY CHANGE MERCHANISM
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
  {
    if (listeners == null)
    {
      listeners = new Vector();
    }
    // Duplicates are kept, so a listener added twice is notified twice per change.
    listeners.addElement((Object)listener);
    return;
  }
  public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
  {
    if (listeners == null)
    {
      return;
    }
    else
    {
      listeners.removeElement((Object)listener);
      if (listeners.size() == 0)
      {
        // Dropping the empty Vector lets processPropertyChangeEvent return early.
        listeners = null;
      }
      return;
    }
  }
  protected void processPropertyChangeEvent(String name, Object oldValue, Object newValue)
  {
    PropertyChangeEvent event = null;
    PropertyChangeListener[] outList;

    // Equal non-null old and new values produce no event, while a null old value always continues.
    if ((oldValue != null) && oldValue.equals(newValue))
    {
      return;
    }

    synchronized (this)
    {
      if (listeners == null)
      {
        return;
      }

      // Copying under the lock lets listeners add or remove listeners during notification without
      // touching the list being iterated.
      outList = new PropertyChangeListener[listeners.size()];
      listeners.copyInto((Object[])outList);
    }

    // The event source is always this item.
    event = new PropertyChangeEvent(this, name, oldValue, newValue);
    for (int i = 0; i < outList.length; i++)
    {
      outList[i].propertyChange(event);
    }
    return;
  }
  
  public int hashCode()
  {
    return super.hashCode();
  }
  
  public String toString()
  {
    // With a label, the result is the Object form followed by the label in brackets, e.g.
    // "...XItem@hash[Apple]".
    if(getLabel() == null)
    {
      return super.toString();
    }
    else
    {
      Object sd = new StringBuffer(super.toString()).append("[").append(getLabel()).append("]").toString();
      return (String)sd;
    }
  }
}
