/*
 * Hides the ticker dialog as soon as its window is iconified, instead of leaving it minimized.
 */
package com.melrinia.ticker.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class IconifyHideListener extends WindowAdapter {

    private TickerDialog dialog;

    IconifyHideListener(TickerDialog dialog) {
        this.dialog = dialog;
    }

    public final void windowIconified(WindowEvent e) {
        dialog.hide();
    }
}
