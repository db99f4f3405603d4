/*
 * Password field UI that registers a focus listener while installed. It paints the background from
 * PasswordField.background when the field is enabled and editable, and from
 * PasswordField.inactiveBackground otherwise.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.text.JTextComponent;

public class MelriniaPasswordFieldUI extends BasicPasswordFieldUI {
    /**
     * Each UI instance owns its own listener. uninstallListeners detaches it by removing this same
     * object.
     */
    private FocusRepainter listener = new FocusRepainter();

    public static ComponentUI createUI(JComponent c) {
        // A new UI is made for each field because each one holds its own listener.
        return new MelriniaPasswordFieldUI();
    }

    protected void installListeners() {
        super.installListeners();
        getComponent().addFocusListener(listener);
    }

    protected void uninstallListeners() {
        super.uninstallListeners();
        getComponent().removeFocusListener(listener);
    }

    protected void paintBackground(Graphics g) {
        JTextComponent c = getComponent();
        String prefix = "PasswordField";
        String suffix = (c.isEnabled() && c.isEditable() ? ".background" : ".inactiveBackground");
        Color color = UIManager.getColor(prefix + suffix);
        // Falls back to the component's own background when the UIManager key has no colour.
        if (color == null) {
            g.setColor(c.getBackground());
        } else {
            g.setColor(color);
        }        
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
    }

}
