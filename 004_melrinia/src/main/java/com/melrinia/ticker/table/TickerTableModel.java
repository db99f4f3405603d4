package com.melrinia.ticker.table;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/** Table model over DataRecord rows with sorting support. */
public final class TickerTableModel extends AbstractTableModel {

  /** Rows. */
  private ArrayList rows = new ArrayList();

  /** Columns for table. */
  TickerColumnModel columnModel;

  /** Comparator for table records. */
  private RowComparator comparator = new RowComparator();

  /** Creates table model, using supplied columns model. */
  public TickerTableModel(TickerColumnModel columnModel) {

    super();
    this.columnModel = columnModel;
  }

  public int getColumnCount() {

    return columnModel.getColumnCount();
  }

  public int getRowCount() {

    return rows.size();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {

    DataRecord row = (DataRecord)rows.get(rowIndex);
    // The column index is resolved through allColumns, so it is treated as a model index.
    return row.getField(columnModel.getColumnIdentifier(columnIndex));
  }

  public void setRows(ArrayList rows) {

    // Keeps the caller's list; sortRows later sorts it in place.
    this.rows = rows;
    fireTableChanged(new TableModelEvent(this));
  }

  public ArrayList getRows() {

    return rows;
  }

  public DataRecord getRow(int rowIndex) {

    return (DataRecord)rows.get(rowIndex);
  }

  /** Creates mouse listener for table header (to sort table records). */
  public MouseAdapter createHeaderListener() {

    // Each call creates a new listener; TickerTable adds one.
    return new HeaderClickListener(this);
  }

  /** Sorts rows, according to information from columnModel. */
  public void sortRows() {

    // prepare sort columns
    ArrayList sortColumns = columnModel.getSortedColumns();
    // Shares the live list of sorted columns.
    comparator.setSortColumns(sortColumns);

    // sort
    Collections.sort(rows, comparator);

    // fire event
    fireTableChanged(new TableModelEvent(this));
  }

}
