/*
 * Repaints the whole ticker table on every scrollbar adjustment; TableSupport attaches it to the
 * horizontal scrollbar only.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.ticker.table.TickerTable;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class RepaintOnScrollListener implements AdjustmentListener {

    private TickerTable table;

    RepaintOnScrollListener(TickerTable table) {
        this.table = table;
    }

    public final void adjustmentValueChanged(AdjustmentEvent e) {
        table.repaint();
    }
}
