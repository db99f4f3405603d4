/*
 * Opens the given popup menu at the click point, relative to the clicked button; the event source
 * must be a JButton or the cast throws.
 */
package com.melrinia.ticker.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

final class PopupShowListener extends MouseAdapter {

    private JPopupMenu menu;

    PopupShowListener(JPopupMenu menu) {
        this.menu = menu;
    }

    public final void mouseClicked(MouseEvent e) {
        JButton button = (JButton) e.getSource();
        menu.show(button, e.getX(), e.getY());
    }
}
