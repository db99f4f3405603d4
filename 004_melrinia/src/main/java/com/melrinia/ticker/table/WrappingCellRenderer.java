/*
 * Renders multiline cells as a word-wrapping text area and grows the table row to fit. The area is
 * sized to the column width to measure its wrapped height, and the row takes the larger of that
 * and the tallest other cell TickerTable recorded for the row.
 */
package com.melrinia.ticker.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Multiline text area. Height of the area (and, respectively, row) is changed according to number
 * of text lines in it.
 */
public final class WrappingCellRenderer extends JTextArea implements TableCellRenderer {

  public WrappingCellRenderer() {

    super();
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(true);
  }

  public final Component getTableCellRendererComponent(JTable table, Object v, boolean isSel,
      boolean hasFocus, int rIndex, int cIndex) {

    TickerColumnModel colModel = (TickerColumnModel)table.getColumnModel();
    TickerColumn column = (TickerColumn)colModel.getColumn(cIndex);

    setText(v == null ? "" : v.toString());
    // Fixing the width first makes getPreferredSize report the wrapped height at that width.
    setSize(column.getWidth(), getPreferredSize().height);

    // Row height
    int curRowHeight = getPreferredSize().height;
    int rowHeight = ((TickerTable)table).getCellHeight(rIndex, cIndex);
    if (rowHeight > curRowHeight) curRowHeight = rowHeight;
    int oldHeight = table.getRowHeight(rIndex);
    if (oldHeight != curRowHeight) {
      table.setRowHeight(rIndex, curRowHeight);
    }

    setBorder(new EmptyBorder(0, 2, 0, 2));
    return this;
  }

}
