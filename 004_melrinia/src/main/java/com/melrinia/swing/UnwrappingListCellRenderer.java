package com.melrinia.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.melrinia.awtx.ListItem;

/**
 * The Unwrapping List Cell Renderer.
 */
final class UnwrappingListCellRenderer extends DefaultListCellRenderer
{
    /**
     * Instantiates a new unwrapping list cell renderer.
     */
    UnwrappingListCellRenderer(XList list) {}

    /* (non-Javadoc)
     * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if (value instanceof ListItem)
        {
            // A ListItem is displayed by its name. Other values are passed on unchanged.
            value = ((ListItem) value).getName();
        }
        // The default renderer draws the toString of whatever value it receives.
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
