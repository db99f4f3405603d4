/*
 * Handles a click on a column menu item. It shows or hides the matching column in the table's
 * column model and writes the new state into the current user's settings XML as VISIBLE "1" or
 * "0". It then raises TableSupport's dirty flag so that TableSupport.saveIfDirty persists the
 * change later.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.table.TickerColumnModel;
import com.melrinia.ticker.table.TickerTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ColumnVisibilityListener implements ActionListener {

    private TickerTable table;

    public ColumnVisibilityListener(TickerTable table) {
        this.table = table;
    }

    public final void actionPerformed(ActionEvent e) {

        // The source must be a ColumnMenuItem; createColumnMenu attaches this listener only to
        // such items.
        ColumnMenuItem item = (ColumnMenuItem) e.getSource();
        String identifier = item.getIdentifier();
        boolean selected = item.isSelected();
        TickerColumnModel columnModel = (TickerColumnModel) table.getColumnModel();
        columnModel.setColumnVisible(identifier, selected);
        SettingsStorage storage = SettingsStorage.getInstance();
        ConfigData user = storage.getCurrent();
        XmlElement users = user.getUsers();
        // The settings node is found by the table's component name, so that name must equal the ID
        // the table node was stored under.
        XmlElement tableNode = users.selectElement("table[@ID=" + table.getName() + "]");
        XmlElement columnNode = tableNode.selectElement("column[@ID=" + identifier + "]");
        columnNode.setAttribute("VISIBLE", selected ? "1" : "0");
        TableSupport.dirty = true;
    }
}
