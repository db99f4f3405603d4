/*
 * Scroll pane that always shows a vertical scroll bar, never a horizontal one, and drops any
 * column header view, so a JTable placed in it shows no header row.
 */
package com.melrinia.ticker.monitor;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

final class ClippedScrollPane extends JScrollPane {
  public final void setColumnHeaderView(Component column) {
    // Column header view is ignored.
  }

  ClippedScrollPane(OperationsDialog dialog, Component component,
                    int verticalScrollBarPolicy, int horizontalScrollBarPolicy) {
    super(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }
}
