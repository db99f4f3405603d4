/*
 * A menu item delegate that paints an armed item with DrawUtils' panel frame instead of the basic
 * background, and keeps every item at least 22 pixels tall.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class MelriniaMenuItemUI extends BasicMenuItemUI {
    @Override
    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {

        if (menuItem.isArmed()) {
            // The bounds are copied and moved to 0,0 because painting uses the item's own
            // coordinates; only the width and height are kept.
            Rectangle r = new Rectangle(menuItem.getBounds());
            r.x = r.y = 0;
            DrawUtils.drawPanelFrame(g, r, false);
        } else {
            super.paintBackground(g, menuItem, bgColor);
        }
    }

    @Override
    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
        Dimension size = super.getPreferredMenuItemSize(c, checkIcon, arrowIcon, defaultTextIconGap);
        if (size.height < 22)
            size.height = 22;
        return size;
    }

}
