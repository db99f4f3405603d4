/*
 * Forwards Enter in the key store path field to KeyChoicePanel.submitKeyStore, which loads keys
 * for the current mode.
 */
package com.melrinia.ticker.keypanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class KeyStorePathListener implements ActionListener {
    private KeyChoicePanel panel;

    KeyStorePathListener(KeyChoicePanel panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        this.panel.submitKeyStore();
    }
}
