/*
 * Forwards the confirm button's action event to KeyChoicePanel.loadTokenKeys, which reads key
 * names from the selected token.
 */
package com.melrinia.ticker.keypanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmTokenListener implements ActionListener {
    private KeyChoicePanel panel;

    ConfirmTokenListener(KeyChoicePanel panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        this.panel.loadTokenKeys();
    }
}
