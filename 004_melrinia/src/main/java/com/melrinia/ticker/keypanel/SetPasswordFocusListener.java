/*
 * Moves keyboard focus to SetPasswordPanel's new-password field each time the panel becomes
 * visible, ready for typing.
 */
package com.melrinia.ticker.keypanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SetPasswordFocusListener extends ComponentAdapter {
    private SetPasswordPanel panel;

    SetPasswordFocusListener(SetPasswordPanel panel){
        this.panel = panel;
    }

    public final void componentShown(ComponentEvent e) {
        this.panel.newPasswordField.requestFocus();
    }
}
