package com.melrinia.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Represents an icon, which is just padded empty space from the top and left.
 */
public class PaddedIcon implements Icon {

    private Icon icon;

    public PaddedIcon(Icon ic, int left, int top) {
        icon = ic;
        // Negative offsets are clamped to zero, so the icon never grows smaller than the wrapped
        // one.
        this.offsetX = left<0?0:left;
        this.offsetY = top <0?0:top;
    }

    private int offsetX, offsetY;

    /**
     * Paints the icon.
     *
     * @param c The component we're painting the icon for
     * @param g the graphics context
     * @param x the icon's x position
     * @param y the icon's y position
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Paints into a clipped copy of the graphics so the offset icon stays inside the padded
        // bounds.
        Graphics g1 = g.create(x, y, getIconWidth(), getIconHeight());
        icon.paintIcon(c, g1, offsetX , offsetY );
        g1.dispose();

    }

    /**
     * Returns the icon's width.
     *
     * @return an int specifying the fixed width of the icon.
     */
    public int getIconWidth() {
        return this.icon.getIconWidth()+offsetX ;
    }


    public int getIconHeight() {
        return this.icon.getIconHeight()+offsetY;
    }

}
