/*
 * Edits table cells with a FormattedField. Each time editing starts, it clears the field, blocks
 * typing when a configured field of the row is non-empty, and disables the editor for rows the
 * ObjectTableModel marks non-editable. After editing stops, it selects the edited row again.
 */
package com.melrinia.grid;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import com.melrinia.ui.FormattedField;

/**
 * редактор ячейки таблицы (использует FormattedField в качестве редактора и
 * разбирается с редактируемостью строк)
 */
public class RowCellEditor extends DefaultCellEditor {
    /**
     * Holds the row index being edited, which stopCellEditing selects again.
     */
    private int column;

    protected JTable table;

    private String fieldName;

    public RowCellEditor(FormattedField tf) {
        super(tf);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        this.table = table;
        this.column = row;
        ObjectTableModel model = (ObjectTableModel) table.getModel();
        ((FormattedField) editorComponent).setText("");
        // With a field name set, the editor accepts typing only when that row's value for the
        // field is an empty string. The value is cast to String.
        if (this.fieldName != null)
            ((FormattedField) editorComponent)
                    .setEditable(((String) model.getRow(row).getField(fieldName))
                            .length() == 0);
        editorComponent.setEnabled(model.isRowEditableAt(row));
        return super.getTableCellEditorComponent(table, value, isSelected, row,
                column);
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            JTable table = (JTable) ((MouseEvent) e).getSource();
            // A click starts editing only on the row that is already selected, or on a double
            // click. Non-mouse events such as keystrokes always start it.
            return (table.getSelectedRow() == table.rowAtPoint(((MouseEvent) e)
                    .getPoint()))
                    || (((MouseEvent) e).getClickCount() >= 2);
        }
        return true;
    }

    public boolean stopCellEditing() {
        boolean valueChanged = super.stopCellEditing();
        if (table != null)
            table.getSelectionModel().setSelectionInterval(column, column);
        return valueChanged;
    }

}
