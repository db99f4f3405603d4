package com.melrinia.ticker.table;

import java.util.Hashtable;

/**
 * Per-row map from column index to rendered cell height.
 */
class CellHeightMap {

  /**
   * Keyed by boxed column index. Integer equals by value, so a lookup with a new Integer matches.
   */
  private Hashtable heights = new Hashtable();

  /** Creates map for a row of the given table; the table is not retained. */
  CellHeightMap(TickerTable table) {}

  public void setHeight(int cellIndex, int height) {

    // Setting a column again replaces its height.
    heights.put(new Integer(cellIndex), new Integer(height));
  }

  public int getHeight(int cellIndex) {

    Integer i = (Integer)heights.get(new Integer(cellIndex));
    // Columns that were never set report 0.
    return i == null ? 0 : i.intValue();
  }

}
