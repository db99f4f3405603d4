/*
 * Handles clicks on a table header. It first runs an optional interpreter function, then maps the
 * click to a model column. On the left button it advances that column's sort state through
 * ObjectTableModel and restores the selected row. Ctrl or Meta clicks add the column to the
 * existing sort keys, while plain clicks replace them. Columns whose field name was passed to
 * addIgnoredValue are not sorted, but the function still runs before that check.
 */
package com.melrinia.grid;

import com.melrinia.awtx.XItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public final class HeaderClickHandler extends MouseAdapter {
    private final ObjectTableModel model;

    private final RecordTable columnTable;

    private String functionName = null;

    private com.melrinia.lisp.Module module = null;

    private Vector ignoredValues;

    public HeaderClickHandler(ObjectTableModel tableModel,
            RecordTable recordTable) {
        super();

        this.model = tableModel;
        this.columnTable = recordTable;
    }

    /**
     * The function string is split at its first dot into a module name and a function name, so
     * "reports.onSort" looks up module "reports" and calls "onSort". A string without a dot leaves
     * both null, and no function runs on click.
     */
    public HeaderClickHandler(ObjectTableModel tableModel,
            RecordTable recordTable, String function) {
        this(tableModel, recordTable);

        int q = function.indexOf(".");
        if (q != -1) {
            this.module = com.melrinia.lisp.Interpreter.getInstance().getModule(
                    function.substring(0, q++));
            this.functionName = function.substring(q);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (functionName != null) {
            try {
                // Runs with an empty argument list on every click, before the column is resolved.
                // A runtime error is only printed, and the sort still goes ahead.
                com.melrinia.lisp.Interpreter.getInstance().evalFunction(
                        functionName, new Vector(), module);
            } catch (com.melrinia.lisp.RunTimeException ee) {
                ee.printStackTrace();
            }
        }

        int column = columnTable.getColumnModel().getColumnIndexAtX(e.getX());

        int columnIndex = columnTable.convertColumnIndexToModel(column);
        // A click that maps to no model column is ignored.
        if (columnIndex == -1)
            return;
        String fieldName = columnTable.getRecordModel().getFieldName(
                columnIndex);
        if (ignoredValues != null && ignoredValues.contains(fieldName))
            return;
        if (e.getButton() == MouseEvent.BUTTON1 && columnIndex != -1) {
            // The selected row object is captured before sorting, because sorting reorders rows
            // and the old index would then point at another item. With no selection, getRow
            // receives -1 and gives null.
            int index = columnTable.getSelectedRow();
            XItem currentNode = this.model.getRow(index);

            // Computed before any key is cleared, so a plain click still cycles from the column's
            // current state: none, then ascending, then descending, then none.
            int direction = this.model.nextSortState(columnIndex);

            if (e.isControlDown() || e.isMetaDown()) {
                this.model.applySort(columnIndex, direction);
            } else {
                this.model.clearSortKeys();
                this.model.applySort(columnIndex, direction);
            }

            // Восстанавливаем выделение
            if (currentNode != null) {
                int idx = this.model.indexOfRow(currentNode);
                columnTable.getSelectionModel().setSelectionInterval(idx, idx);
            }
            columnTable.getTableHeader().repaint();
        }
    }

    public void addIgnoredValue(String data) {
        if (ignoredValues == null)
            ignoredValues = new Vector();
        ignoredValues.add(data);
    }

    public void removeIgnoredValue(String ignoredValue) {
        if (ignoredValues == null)
            return;
        ignoredValues.remove(ignoredValue);
    }

    public void clearIgnoredValues() {
        if (ignoredValues != null)
            ignoredValues.clear();
        // Dropping the list lets addIgnoredValue create a fresh one on demand.
        ignoredValues = null;
    }

}
