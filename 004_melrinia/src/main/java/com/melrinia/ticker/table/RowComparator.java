package com.melrinia.ticker.table;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Comparator;

/** Comparator for table rows (see DataRecord.java) */
public final class RowComparator implements Comparator {

  /** Columns, used to sort table rows. */
  private ArrayList sortColumns;

  /**
   * Compares two table rows (see DataRecord.java), using sortColumns record to sort rows.
   */
  public final int compare(Object o1, Object o2) {

    // Starts at the last sort column, which is the most recently clicked one and therefore the
    // primary sort key. An empty list gives index -1, and every row then compares equal.
    return compareFromColumn(o1, o2, sortColumns.size() - 1);
  }

  /**
   * Compares two table rows (see DataRecord.java), using sortColumns record to sort rows.
   * 
   * @param o1 First row
   * @param o2 Second row
   * @param currentColumn Current column to start comparison
   * @return 0 - two rows are equal <br>
   *         positive - the first row sorts after the second <br>
   *         negative - the first row sorts before the second <br>
   */
  private int compareFromColumn(Object o1, Object o2, int currentColumn) {

    // Reached only when the sort column list is empty.
    if (currentColumn == -1) {
      return 0;
    }
    // this column is used for comparison
    TickerColumn column = (TickerColumn)sortColumns.get(currentColumn);

    // get fields that I should compare
    String identifier = (String)column.getIdentifier();
    Object field1 = ((DataRecord)o1).getField(identifier);
    Object field2 = ((DataRecord)o2).getField(identifier);

    int compResult = 0;
    if (field1 == null) {
      // A null field sorts before any non-null field in ascending order.
      compResult = (field2 == null) ? 0 : -1;
    } else if (field1 instanceof java.awt.Image) {
      // Images have no natural order, so they all compare equal and sort after non-image values of
      // other types.
      compResult = (field2 instanceof java.awt.Image) ? 0 : +1;
    } else if (field1 instanceof Comparable) {
      if (field2 == null) {
        compResult = 1;
      } else {
        if (field2 instanceof Comparable) {
          // A Comparable compared with a non-null value of another type keeps 0 unless both fields
          // are Comparable; compareTo may throw if the two types differ.
          compResult = ((Comparable)field1).compareTo(field2);
        }
      }
    }

    // Ties fall through to the next older sort column, toward index 0.
    if ((compResult == 0) && (currentColumn > 0)) {
      return compareFromColumn(o1, o2, currentColumn - 1);
    } else {
      // The direction comes from the column that broke the tie, so each column keeps its own ASC
      // or DESC order.
      boolean bAsc = column.getSortOrder() == TickerColumn.ASC;
      return (bAsc ? compResult : -compResult);
    }
  }

  // /////////////////////////////////////////////////////////////////////////
  // setters/getters
  // /////////////////////////////////////////////////////////////////////////
  // Set new sort columns for comparator.
  public final void setSortColumns(ArrayList sortColumns) {

    // The list is kept by reference, so later changes to the column model's sorted list affect
    // this comparator.
    this.sortColumns = sortColumns;
  }

}
