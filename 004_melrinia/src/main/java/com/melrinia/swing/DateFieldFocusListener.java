package com.melrinia.swing;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * The Date Field Focus Listener.
 */
final class DateFieldFocusListener implements FocusListener
{
    /**
     * The Date Field {@link MelriniaDateField}.
     */
    private MelriniaDateField dateField;

    /**
     * Instantiates a new date field focus listener.
     * 
     * @param dateField the Date Field {@link MelriniaDateField}
     */
    DateFieldFocusListener(MelriniaDateField dateField)
    {
        this.dateField = dateField;
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    @Override
    public final void focusGained(FocusEvent fe)
    {
        // Only an empty field gets its caret moved. A field with text keeps the caret where focus
        // left it.
        if (dateField.getText() == null || "".equals(dateField.getText()))
        {
            // The caret starts at the first position, so typing fills the field from its
            // beginning.
            dateField.setCaretPosition(0);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public final void focusLost(FocusEvent fe) {}
}
