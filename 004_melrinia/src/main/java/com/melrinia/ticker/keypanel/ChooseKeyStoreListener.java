/*
 * Forwards the Choose button's action event to KeyChoicePanel.chooseKeyStore, which opens the key
 * store file chooser.
 */
package com.melrinia.ticker.keypanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChooseKeyStoreListener implements ActionListener {
    private KeyChoicePanel panel;

    ChooseKeyStoreListener(KeyChoicePanel panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        this.panel.chooseKeyStore();
    }
}
