/*
 * Moves keyboard focus to KeyChoicePanel's password field each time the panel becomes visible, so
 * the user can type at once.
 */
package com.melrinia.ticker.keypanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class KeyChoiceFocusListener extends ComponentAdapter {
    private KeyChoicePanel keyChoicePanel;

    KeyChoiceFocusListener(KeyChoicePanel panel){
        this.keyChoicePanel = panel;
    }

    public final void componentShown(ComponentEvent e) {
        this.keyChoicePanel.passwordField.requestFocus();
    }
}
