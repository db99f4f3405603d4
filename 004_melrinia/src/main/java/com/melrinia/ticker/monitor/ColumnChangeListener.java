package com.melrinia.ticker.monitor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Any column change in the operations table re-syncs the totals column widths.
 */
final class ColumnChangeListener
  implements TableColumnModelListener
{
  private OperationsDialog self;

  ColumnChangeListener(OperationsDialog self) {
    this.self = self;
  }

  /**
   * Tells listeners that a parameter of the specified column has changed.
   */
  public final void columnMarginChanged(ChangeEvent e) {
    self.syncColumnWidths();
  }

  /**
   * Selection changes don't affect widths.
   */
  public final void columnSelectionChanged(ListSelectionEvent e) {}

  /**
   * Tells listeners that a column was added to the model.
   */
  public final void columnAdded(TableColumnModelEvent e) {
    self.syncColumnWidths();
  }

  /**
   * Tells listeners that a column was repositioned.
   */
  public final void columnMoved(TableColumnModelEvent e) {
    self.syncColumnWidths();
  }

  /**
   * Tells listeners that a column was removed from the model.
   */
  public final void columnRemoved(TableColumnModelEvent e) {
    self.syncColumnWidths();
  }
}
