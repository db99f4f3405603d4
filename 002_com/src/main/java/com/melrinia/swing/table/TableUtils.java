/*
 * Adds header click handlers to a Table whose model is an XItemTableModel, and turns off column
 * selection first. The first variant hands the clicks to a TableSortListener. The second handles
 * each single click itself: it finds the model column under the pointer, ends any cell edit, asks
 * the model to advance that column's sort state, and then selects the previously selected item at
 * its new row.
 */
package com.melrinia.swing.table;

import com.melrinia.awtx.XItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableUtils {

//обработчики событий для заголовков таблицы
//----------------------------------------------
public static void addMouseListenerToHeaderInTable(Table table) {
	final XItemTableModel model = (XItemTableModel) table.getModel();
    table.setColumnSelectionAllowed(false);
    MouseListener listMouseListener = new TableSortListener(model, table);
    table.getTableHeader().addMouseListener(listMouseListener);
}

public static void addMouseListenerToHeaderInTable2(final Table tableView) {
    final XItemTableModel model = (XItemTableModel) tableView.getModel();
    tableView.setColumnSelectionAllowed(false);
    MouseListener listMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = tableView.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            // Converts from view to model order because the user may have reordered the columns;
            // -1 means the click missed every column.
            int column = tableView.convertColumnIndexToModel(viewColumn);

            if (e.getClickCount() == 1 && column != -1) {
               int selRow = tableView.getSelectedRow();
               // The selection is remembered by item, not by row number, because sorting moves
               // rows; with no selection, row -1 gives a null item.
               XItem selRowItem = model.getRow(selRow);
               if (tableView.isEditing()){
                   int editColumn = tableView.getEditingColumn();
                   TableColumn tableColumn = tableView.getColumnModel().getColumn(editColumn);
                   if (tableColumn != null){
                       // Editing is stopped before sorting so the editor is not left on a cell
                       // whose row the sort is about to move.
                       tableView.getCellEditor().stopCellEditing();
                   }
               }


                // This only reorders rows while the model's sorted flag is on; otherwise the click
                // changes nothing.
                model.sort(column);
               
                if(selRowItem != null)
                {
                	int selRownew = model.indexOf(selRowItem);
              		tableView.getSelectionModel().setSelectionInterval(selRownew,selRownew);
                }
            		
            }
        }
    };
    tableView.getTableHeader().addMouseListener(listMouseListener);

}

}
