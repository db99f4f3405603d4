/*
 * Static helpers for configurable ticker tables. loadTable returns a table's settings node from
 * the current user's XML; when the node is absent, it seeds it from the caller's rc/table.xml
 * resource and saves the profile. createScrollPane wraps a table with a column-picker button whose
 * popup lists the optional columns. ColumnVisibilityListener edits the settings and sets the
 * shared dirty flag, which saveIfDirty clears when it writes the profile.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.TickerLog;
import com.melrinia.ticker.table.ColumnPickerButton;
import com.melrinia.ticker.table.DotScrollBarUI;
import com.melrinia.ticker.table.TickerColumn;
import com.melrinia.ticker.table.TickerColumnModel;
import com.melrinia.ticker.table.TickerTable;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public final class TableSupport {

    /**
     * Marks unsaved column visibility changes; ColumnVisibilityListener sets it and saveIfDirty
     * clears it.
     */
    static boolean dirty = false;

    public static XmlElement loadTable(String tableId, Class caller) {
        SettingsStorage storage = SettingsStorage.getInstance();
        ConfigData user = storage.getCurrent();
        XmlElement users = user.getUsers();
        // The node is looked up by ID under the users element; the bundled definition is consulted
        // only when it is missing.
        XmlElement table = users.selectElement("table[@ID=" + tableId + "]");

        if (table == null) {
            try {
                String tableConfPath = "rc/table.xml";
                // The path is relative, so it resolves against the caller's package: a caller in
                // com.melrinia.ticker.dialogs reads com/melrinia/ticker/dialogs/rc/table.xml.
                InputStream stream = caller.getResourceAsStream(tableConfPath);
                InputStreamReader reader = new InputStreamReader(stream);
                XmlElement rootElem;
                try {
                    rootElem = XmlElement.parse(reader);
                } finally {
                    reader.close();
                }
                table = rootElem.selectElement("table[@ID=" + tableId + "]");
                if (table == null) {
                    String msg = "Table with ID '" + tableId + "' was not found in table definition file";
                    throw new Exception(msg);
                }
                // The definition is stored in the user's settings and saved at once, so later
                // calls find it there without reading the resource again.
                users.addElement(table);
                storage.saveProfile(TickerApplication.getInstance().getCurrentUser());
            } catch (Exception e) {
                TickerLog.logException(e);
                JOptionPane.showMessageDialog(TickerApplication.getInstance().getDialog(), e.getMessage());
                throw new RuntimeException(e);
            }
        }
        return table;
    }

    /**
     * Saves the current user's profile only after a recorded change. The flag is cleared before
     * the save is attempted.
     */
    public static void saveIfDirty() {
        if (!dirty) return;
        dirty = false;

        SettingsStorage storage = SettingsStorage.getInstance();
        storage.saveProfile(TickerApplication.getInstance().getCurrentUser());
    }


    public static JScrollPane createScrollPane(TickerTable table) {
        // Keeping the vertical scrollbar always present keeps the right-hand corners, which hold
        // the picker button and the CornerPanel, in place.
        JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();
        // Horizontal scrolling triggers a full table repaint through RepaintOnScrollListener.
        horizontalScrollBar.addAdjustmentListener(new RepaintOnScrollListener(table));
        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        verticalScrollBar.setUI(new DotScrollBarUI());

        JButton pickerButton = new ColumnPickerButton();
        pickerButton.setBorder(null);
        JPopupMenu columnMenu = createColumnMenu(table);
        pickerButton.addMouseListener(new PopupShowListener(columnMenu));

        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, pickerButton);
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new CornerPanel());
        return scrollPane;
    }


    /**
     * Builds one check item for each column that is not required, checked when that column is
     * currently visible, so required columns never appear here. Each item carries the column
     * identifier, so its listener can find both the model column and its settings node.
     */
    private static JPopupMenu createColumnMenu(TickerTable table) {
        JPopupMenu menu = new JPopupMenu();

        TickerColumnModel columnModel = (TickerColumnModel) table.getColumnModel();
        List<TickerColumn> allColumns = columnModel.getAllColumns();
        for (int i = 0; i < allColumns.size(); i++) {
            TickerColumn column = allColumns.get(i);
            if (column.isRequired()) continue;

            // Identifier and header are cast to String, so every optional column must use String
            // values for both.
            String identifier = (String) column.getIdentifier();
            String header = (String) column.getHeaderValue();
            ColumnMenuItem item = new ColumnMenuItem();
            item.setText(header);
            item.setIdentifier(identifier);
            item.setSelected(columnModel.isColumnVisible(column));
            item.addActionListener(new ColumnVisibilityListener(table));
            menu.add(item);
        }
        return menu;
    }
}
