/*
 * Installs itself as the shared Swing PopupFactory, except on macOS or when already installed, and
 * hands out pooled ShadowPopup wrappers around the standard popups.
 */
package com.melrinia.plaf.init;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public final class ShadowPopupFactory extends PopupFactory {
    /**
     * The given factory is not kept; getPopup builds each delegate through the inherited
     * PopupFactory logic.
     */
    private ShadowPopupFactory(PopupFactory factory) {
    }

    public static void install() {
        if (ThemeSettings.isMac) {
            return;
        }

        PopupFactory f = PopupFactory.getSharedInstance();
        if (f instanceof ShadowPopupFactory) {
            return;
        }

        f = new ShadowPopupFactory(f);
        PopupFactory.setSharedInstance(f);
    }

    @Override
    public final Popup getPopup(Component owner, Component contents, int x, int y) {
        if (owner != null && !(owner instanceof JComboBox)) {
            // Moves popups whose owner is not a combo box 10 pixels left; both the delegate and
            // ShadowPopup receive the shifted x, which becomes screenX.
            x -= 10;
        }

        return ShadowPopup.obtain(owner, contents, x, y, super.getPopup(owner, contents, x, y));
    }
}
