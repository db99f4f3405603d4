package com.melrinia.swing.table;

import com.melrinia.awtx.XItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ListSelectionModel;

/**
 * A listener that sorts the table model when a table header is clicked. Clicking on a
 * table header sorts by that column; holding Ctrl or Meta retains any previous sorts.
 * Columns registered as excluded are not sorted.
 */
public final class TableSortListener extends MouseAdapter {
    private final XItemTableModel sorter;
    private final Table tableView;

    private Vector excludedIndices;

    public TableSortListener(XItemTableModel theSorter, Table theTableView) {
        sorter = theSorter;
        tableView = theTableView;
    }

    /**
     * Left click sorts, with Ctrl or Meta kept the earlier sort columns. Excluded column ids are
     * ignored. The selected item is kept selected at its new position.
     */
    public void mouseClicked(MouseEvent e) {
        int viewColumn = tableView.getColumnModel().getColumnIndexAtX(e.getX());
        int column = tableView.convertColumnIndexToModel(viewColumn);

        if (column == -1) {
            return;
        }

        String columnId = tableView.getItemModel().getColumnId(column);

        if ((excludedIndices != null) && (excludedIndices.contains(columnId))) {
            return;
        }

        if ((e.getButton() == MouseEvent.BUTTON1) && (column != -1)) {
            int selRow = tableView.getSelectedRow();
            // The item is captured before sorting because row indices change.
            XItem selItem = sorter.getRow(selRow);
            int ss = sorter.getNextSortState(column);
            if (e.isControlDown() || e.isMetaDown()) {
                // keep previous sort columns
                sorter.sort(column, ss);
            } else {
                // sort by this column only
                sorter.clearSortIndices();
                sorter.sort(column, ss);
            }
            if (selItem != null) {
                int newRow = sorter.indexOf(selItem);
                ListSelectionModel lsm = tableView.getSelectionModel();
                lsm.setSelectionInterval(newRow, newRow);
            }
            tableView.getTableHeader().repaint();
        }
    }

    public void addExcludedIndex(String s) {
        if (excludedIndices == null) {
            excludedIndices = new Vector();
        }
        excludedIndices.add(s);
    }

    public void removeExcludedIndex(String s) {
        if (excludedIndices != null) {
            excludedIndices.remove(s);
        }
    }

    public void removeAllExcludedIndexes() {
        if (excludedIndices != null) {
            excludedIndices.clear();
        }
        // Setting the list to null makes addExcludedIndex build a fresh list later.
        excludedIndices = null;
    }
}
