/*
 * Paints a border four pixels wide. It first clears a three-pixel frame with the parent's
 * background. When the component owns focus, it draws a glow cut from a 15-pixel-square region of
 * an image split into nine 5-pixel cells. Finally it draws a one-pixel outline whose colour
 * depends on focus, then on the enabled state.
 */
package com.melrinia.swing.border;

import com.melrinia.awtx.Theme;
import com.melrinia.plaf.DrawUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

public class ModernBorder extends AbstractBorder implements UIResource {

    private static final Image wrongImage = DrawUtils.loadIcon("rc/border.png").getImage();

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g;

        super.paintBorder(c, g, x, y, width, height);

        // Without a parent the frame is filled with whatever colour the graphics already holds.
        if (c.getParent() != null) {
            g.setColor(c.getParent().getBackground());
        }

        // The frame is measured from the graphics origin, not from x and y.
        g2.fillRect(0, 0, width, 3);
        g2.fillRect(0, height - 3, width, height);
        g2.fillRect(0, 0, 3, height);
        g2.fillRect(width - 3, 0, width, height);



        if (c.isFocusOwner()) {
            // Each 5x5 corner cell is scaled into a 3x3 corner, and each edge cell is stretched
            // along its side; for example, the top edge stretches source cell x 5..10, y 0..5
            // across x 3 to width-3.
            g.drawImage(wrongImage, 0, 0, 3, 3, 0, 0, 5, 5, null);
            g.drawImage(wrongImage, 3, 0, width - 3, 3, 5, 0, 10, 5, null);
            g.drawImage(wrongImage, width - 3, 0, width, 3, 10, 0, 15, 5, null);
            g.drawImage(wrongImage, 0, 3, 3, height - 3, 0, 5, 5, 10, null);
            g.drawImage(wrongImage, width - 3, 3, width, height - 3, 10, 5, 15, 10, null);
            g.drawImage(wrongImage, 0, height - 3, 3, height, 0, 10, 5, 15, null);
            g.drawImage(wrongImage, 3, height - 3, width - 3, height, 5, 10, 10, 15, null);
            g.drawImage(wrongImage, width - 3, height - 3, width, height, 10, 10, 15, 15, null);
            g.setColor(new Color(103, 176, 214));
        } else if (c.isEnabled()) {
            g.setColor(Theme.getInstance().getBorderColor());
        } else {
            g.setColor(Color.LIGHT_GRAY);
        }

        // drawRect covers width+1 pixels, so for a width of 100 the outline runs from x 3 to 96,
        // just inside the cleared frame.
        g2.drawRect(3, 3, width - 6 - 1, height - 6 - 1);
    }

    public Insets getBorderInsets(Component c) {
        // Four pixels per side: three for the cleared frame and one for the outline.
        return new Insets(4, 4, 4, 4);
    }

    public Insets getBorderInsets(Component c, Insets newInsets) {
        return newInsets;
    }
}
