/*
 * Flips the dialog's shared advancedMode flag on each click and reapplies the account tree filter
 * with the new value.
 */
package com.melrinia.ticker.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AdvancedModeToggle implements ActionListener {

    private TickerDialog dialog;

    AdvancedModeToggle(TickerDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.advancedMode = !dialog.advancedMode;
        dialog.table.applyFilter(dialog.advancedMode);
    }
}
