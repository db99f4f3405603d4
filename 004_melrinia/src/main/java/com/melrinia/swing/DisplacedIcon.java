/*
 * Icon wrapper that paints another icon shifted right and down, inside an area enlarged by the
 * same shift; FlatButton uses it as its pressed icon.
 */
package com.melrinia.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * "Сдвинутая" модификация иконки
 */
public class DisplacedIcon implements Icon
{
    private Icon icon;
    private int offsetX;
    private int offsetY;

    public DisplacedIcon(Icon icon, int offsetX, int offsetY)
    {
        this.icon = icon;
        this.offsetX = 1;
        this.offsetY = 1;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // Painting goes to a child Graphics clipped to this icon's size, so the shifted image
        // stays within getIconWidth by getIconHeight; the child is disposed after use.
        Graphics cg = g.create(x, y, getIconWidth(), getIconHeight());
        icon.paintIcon(c, cg, offsetX, offsetY);
        cg.dispose();
    }

    public int getIconHeight()
    {
        return icon.getIconHeight() + offsetY;
    }

    public int getIconWidth()
    {
        return icon.getIconWidth() + offsetX;
    }
}
