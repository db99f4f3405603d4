/*
 * Listens to the operations table selection. The selected row's record is stopped, which clears
 * its NEW icon, and the totals info cell is rewritten with the outgoing balance and the total and
 * visible counts.
 */
package com.melrinia.ticker.monitor;

import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionHandler implements ListSelectionListener {
  private OperationsDialog self;

  SelectionHandler(OperationsDialog self) {
    this.self = self;
  }

  public final void valueChanged(ListSelectionEvent e) {
    int selectedRow = self.operationsTable.getSelectedRow();
    if (selectedRow == -1)
      return;
    OperationRecord record = (OperationRecord)
      self.operationsModel.getRow(selectedRow);
    record.stop();
    ArrayList rows = self.operationsModel.getRows();
    self.totalModel.updateInfo(
      self.info.getOutgoingBalance(), rows.size(),
      self.countVisible(rows));
  }
}
