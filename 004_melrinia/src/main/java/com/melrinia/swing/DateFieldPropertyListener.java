package com.melrinia.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The Date Field Property Listener.
 */
final class DateFieldPropertyListener implements PropertyChangeListener
{
    /**
     * The Date Field {@link MelriniaDateField}.
     */
    private MelriniaDateField dateField;

    /**
     * Instantiates a new date field property listener.
     * 
     * @param dateField the Date Field {@link MelriniaDateField}
     */
    DateFieldPropertyListener(MelriniaDateField dateField)
    {
        this.dateField = dateField;
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public final void propertyChange(PropertyChangeEvent pce)
    {
        String property = pce.getPropertyName();
        // Both the enabled and editable flags change how the field is shown, so either one
        // triggers a refresh. Other properties are ignored.
        if ("enabled".equals(property) || "editable".equals(property))
        {
            dateField.updateEnabledState();
        }
    }
}
