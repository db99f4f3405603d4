package com.melrinia.ticker.table;

import java.util.Hashtable;

/**
 * Per-row map from column index to rendered cell height.
 */
class CellWidthMap {

  private Hashtable widths = new Hashtable();

  /** Creates map for a row of the given table; the table is not retained. */
  CellWidthMap(TickerTable table) {}

  public void setWidth(int cellIndex, int width) {

    widths.put(new Integer(cellIndex), new Integer(width));
  }

  public int getWidth(int cellIndex) {

    Integer i = (Integer)widths.get(new Integer(cellIndex));
    // Columns that were never set report 0.
    return i == null ? 0 : i.intValue();
  }

}
