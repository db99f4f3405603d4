/*
 * Enables or disables toolbar buttons from property-change events: the property name picks a
 * button in the buttons map. The new value "enable" enables that button.
 */
package com.melrinia.swing;

import com.melrinia.awtx.PropertyListener;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The Melrinia Toolbar.
 */
public class Toolbar extends JToolBar implements PropertyListener
{
    /**
     * The buttons map.
     */
    private Hashtable buttons = new Hashtable();

    /* (non-Javadoc)
     * @see com.melrinia.awtx.PropertyListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String buttonName = evt.getPropertyName();
        // Names that are not keys in the map are ignored.
        if (buttons.containsKey(buttonName))
        {
            JButton button = (JButton) buttons.get(evt.getPropertyName());
            // Any other new value, null included, disables the button.
            button.setEnabled("enable".equals(evt.getNewValue()));
        }
    }
}
