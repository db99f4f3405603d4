/*
 * Handles header clicks by editing the column model's shared sorted-column list and then
 * re-sorting the rows. A plain click leaves only the clicked column sorted, while Control keeps
 * the others.
 */
package com.melrinia.ticker.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/** Mouse listener for table header (to sort table records). */
final class HeaderClickListener extends MouseAdapter {

  private TickerTableModel model;

  HeaderClickListener(TickerTableModel model) {

    super();
    this.model = model;
  }

  public void mouseClicked(MouseEvent e) {

    int columnIndex = model.columnModel.getColumnIndexAtX(e.getX());
    TickerColumn column = (TickerColumn)model.columnModel.getColumn(columnIndex);

    ArrayList sortedColumns = model.columnModel.getSortedColumns();
    if (sortedColumns.contains(column)) {
      if (e.isControlDown()) {
        sortedColumns.remove(column);
      } else {
        sortedColumns.clear();
      }
      // change sort order
      int currentState = TickerColumn.nextSortState(column.getSortOrder());
      // A column that cycles back to NONE stays off the list; otherwise it goes to the end, which
      // the comparator uses as its primary key.
      column.setSortOrder(currentState);
      if (currentState != TickerColumn.NONE) {
        sortedColumns.add(column);
      }
    } else {
      if (!e.isControlDown()) {
        sortedColumns.clear();
      }
      sortedColumns.add(column);
      column.setSortOrder(TickerColumn.ASC);
    }

    // sort
    model.sortRows();
  }

}
