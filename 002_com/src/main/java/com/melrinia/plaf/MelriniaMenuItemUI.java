/*
 * Menu item UI that paints its own background, text and check mark. Armed items get a darkened
 * CheckBox.select background with white text; other items get the MenuBar.background colour with
 * black text. paintMenuItem passes a new check icon on each paint in place of the one it receives.
 * The check icon draws a small tick from fixed line segments, only when the item's model is
 * selected.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class MelriniaMenuItemUI extends BasicMenuItemUI {

    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {
        int menuWidth = menuItem.getWidth();
        int menuHeight = menuItem.getHeight();
        if (menuItem.getModel().isArmed()) {
            // Both colours are read from UIManager on each paint, so they follow whatever the
            // installed look and feel stores under these keys. If CheckBox.select is absent,
            // darker() is called on null.
            g.setColor(UIManager.getColor("CheckBox.select").darker());
        } else {
            g.setColor(UIManager.getColor("MenuBar.background"));
        }
        g.fillRect(0, 0, menuWidth, menuHeight);
    }

    protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) {
        if (menuItem.getModel().isArmed()) {
            g.setColor(Color.WHITE);
        } else {
            g.setColor(Color.BLACK);
        }

        FontMetrics fm = g.getFontMetrics();
        // The text is drawn at its baseline, the top of textRect plus the font ascent, with no
        // mnemonic underline.
        g.drawString(text, textRect.x, textRect.y + fm.getAscent());
    }

    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap) {
        // Passes true, so the tick turns white while the item is armed, matching the white text.
        super.paintMenuItem(g, c, new MelriniaMenuItemIconUI(true), arrowIcon, background, foreground, defaultTextIconGap);
    }

    /**
     * Exposes the check icon for other components; with false, the tick stays black even when
     * armed.
     */
    public static Icon getCheckIcon(boolean inverseWhenActive) {
        return new MelriniaMenuItemIconUI(inverseWhenActive);
    }

    private static class MelriniaMenuItemIconUI implements Icon {
        private boolean inverseWhenActive = true;

        private MelriniaMenuItemIconUI(boolean inverseWhenActive) {
            this.inverseWhenActive = inverseWhenActive;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The component is cast to AbstractButton, so this icon can only be painted for
            // buttons and menu items.
            ButtonModel model = ((AbstractButton) c).getModel();
            if (model.isArmed() && inverseWhenActive) {
                g.setColor(Color.WHITE);
            } else {
                g.setColor(Color.BLACK);
            }

            if ( model.isSelected() ) {
                // Shifts the origin up and left by a quarter of the 9-pixel size, which is 2 in
                // integer division. With x = 10, x0 is 8 and the tick spans x 11 to 17.
                int y0 = y - this.getIconHeight() / 4;
                int x0 = x - this.getIconWidth() / 4;

                g.drawLine(x0 + 9, y0 + 3, x0 + 9, y0 + 3);
                g.drawLine(x0 + 8, y0 + 4, x0 + 9, y0 + 4);
                g.drawLine(x0 + 7, y0 + 5, x0 + 9, y0 + 5);
                g.drawLine(x0 + 6, y0 + 6, x0 + 8, y0 + 6);
                g.drawLine(x0 + 3, y0 + 7, x0 + 7, y0 + 7);
                g.drawLine(x0 + 4, y0 + 8, x0 + 6, y0 + 8);
                g.drawLine(x0 + 5, y0 + 9, x0 + 5, y0 + 9);
                g.drawLine(x0 + 3, y0 + 5, x0 + 3, y0 + 5);
                g.drawLine(x0 + 3, y0 + 6, x0 + 4, y0 + 6);
            }
        }

        public int getIconWidth() {
            return 9;
        }

        public int getIconHeight() {
            return 9;
        }
    }
}
