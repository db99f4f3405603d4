/*
 * A password field delegate that repaints on focus changes through a FocusRepainter and fills its
 * background with the UIManager color for its current state.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.text.JTextComponent;

public class MelriniaPasswordFieldUI extends BasicPasswordFieldUI {
    /**
     * The same instance is added in installListeners and removed in uninstallListeners, so removal
     * finds the listener that was added.
     */
    private FocusRepainter focusListener = new FocusRepainter();

    @Override
    protected void installListeners() {
        super.installListeners();
        getComponent().addFocusListener(focusListener);
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        getComponent().removeFocusListener(focusListener);
    }

    @Override
    protected void paintBackground(Graphics g) {
        JTextComponent c = getComponent();
        String propName = c.isEnabled() && c.isEditable() ? "PasswordField.background" // active
                : "PasswordField.inactiveBackground"; // disabled or read-only
        Color col = UIManager.getColor(propName);
        // If the key holds no color, the field's own background is used;
        // PasswordField.inactiveBackground is set by MelriniaLookAndFeel.
        if (col == null) {
            g.setColor(c.getBackground());
        } else {
            g.setColor(col);
        }
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
    }
}
