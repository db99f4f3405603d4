package com.melrinia.plaf;

import com.melrinia.swing.MelriniaMenuBar;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicMenuUI;

public class MelriniaMenuUI extends BasicMenuUI {
    @Override
    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor) {

        Container parent = menuItem.getParent();
        // Top-level menus on a MelriniaMenuBar always get a custom frame. Other menus get one only
        // while selected, and otherwise fall back to the basic background.
        if ((parent != null && parent instanceof MelriniaMenuBar) || menuItem.isSelected()) {
            Rectangle r = new Rectangle(menuItem.getBounds());
            r.x = r.y = 0;
            // The selected state wins over the menu-bar header look.
            if (menuItem.isSelected()) {
                DrawUtils.drawPanelFrame(g, r, true);
            } else {
                DrawUtils.drawHeaderFrame(g, r);
            }
        } else {
            super.paintBackground(g, menuItem, bgColor);
        }
    }

    @Override
    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
        Dimension size = super.getPreferredMenuItemSize(c, checkIcon, arrowIcon, defaultTextIconGap);
        // Same 22-pixel minimum as MelriniaMenuItemUI, so menus and items line up.
        if (size.height < 22)
            size.height = 22;
        return size;
    }
}
