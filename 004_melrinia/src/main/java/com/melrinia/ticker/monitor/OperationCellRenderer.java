/*
 * Renders cells of the totals table. A HashMap value goes to a shared TwoLineCellRenderer, and any
 * other value goes to the inherited label, aligned as its TickerColumn says. Both paths get two
 * pixels of left and right padding and black text.
 */
package com.melrinia.ticker.monitor;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import com.melrinia.ticker.table.TickerColumn;
import com.melrinia.ticker.table.TickerColumnModel;

public final class OperationCellRenderer
  extends DefaultTableCellRenderer
{
  private TwoLineCellRenderer detailRenderer;
  public OperationCellRenderer() {
    super();
    detailRenderer = new TwoLineCellRenderer();
  }
  public final Component
    getTableCellRendererComponent(JTable table, Object value,
                                  boolean isSelected, boolean hasFocus,
                                  int row, int column)
  {
    // The cast assumes the table uses a TickerColumnModel, as the TickerTable built by
    // OperationsDialog does; any other column model would throw ClassCastException.
    TickerColumnModel columnModel =
      (TickerColumnModel) table.getColumnModel();
    TickerColumn tickerColumn =
      (TickerColumn) columnModel.getColumn(column);
    Component cellRenderer;
    Color color = Color.black;
    // TotalTableModel puts a HashMap only in the info column. Before its first updateInfo that
    // column holds an empty string, so it takes the label path instead.
    if (value instanceof HashMap) {
      cellRenderer = detailRenderer.
        getTableCellRendererComponent(table, value, isSelected,
                                      hasFocus, row,
                                      column);
      ((JPanel) cellRenderer).setBorder(
        new EmptyBorder(0, 2, 0, 2)
      );
    }
    else {
      JLabel label =
        (JLabel) super.
        getTableCellRendererComponent(table, value, isSelected,
                                      hasFocus, row, column);
      label.setHorizontalAlignment(tickerColumn.getAlign());
      label.setVerticalAlignment(TOP);
      label.setBorder(new EmptyBorder(0, 2, 0, 2));
      cellRenderer = label;
    }
    cellRenderer.setForeground(color);
    return cellRenderer;
  }
}
