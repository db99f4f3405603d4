/*
 * Single-selection list backed by a DefaultListModel, drawn through UnwrappingListCellRenderer.
 */
package com.melrinia.swing;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The Melrinia List.
 */
public class XList extends JList
{
    /**
     * Instantiates a new melrinia list.
     */
    public XList()
    {
        super(new DefaultListModel());
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // That renderer shows a ListItem by its getName() value.
        this.setCellRenderer(new UnwrappingListCellRenderer(this));
    }
}
