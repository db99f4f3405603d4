/*
 * Paints like ModernBorder, but always draws the glow image and a reddish outline, whatever the
 * focus or enabled state. The graphics is translated to x, y first so that all drawing uses local
 * coordinates, and it is moved back at the end.
 */
package com.melrinia.swing.border;

import com.melrinia.plaf.DrawUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

public final class ModernInnerBorder extends AbstractBorder implements UIResource {

    private static final Image wrongImage = DrawUtils.loadIcon("rc/border_wrong.png").getImage();

    public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.translate(x, y);
        Graphics2D g2 = (Graphics2D) g;

        super.paintBorder(c, g, x, y, width, height);

        if (c.getParent() != null)
            g.setColor(c.getParent().getBackground());

        g2.fillRect(0, 0, width, 3);
        g2.fillRect(0, height - 3, width, height);
        g2.fillRect(0, 0, 3, height);
        g2.fillRect(width - 3, 0, width, height);

        // The left pieces start at x -3, outside the border, and the right pieces start at
        // width-2. This shifts the nine cells one pixel from where ModernBorder places them.
        g.drawImage(wrongImage, -3, 0, 3, 3, 0, 0, 5, 5, null);
        g.drawImage(wrongImage, 1, 0, width - 3 + 1, 3, 5, 0, 10, 5, null);
        g.drawImage(wrongImage, width - 3 + 1, 0, width, 3, 10, 0, 15, 5, null);
        g.drawImage(wrongImage, -3, 3, 3, height - 3, 0, 5, 5, 10, null);
        g.drawImage(wrongImage, width - 3 + 1, 3, width, height - 3, 10, 5, 15, 10, null);
        // This bottom-left corner is stretched over six rows, from height-6 to height.
        g.drawImage(wrongImage, 0, height - 3 - 3, 3, height, 0, 10, 5, 15, null);
        g.drawImage(wrongImage, 1, height - 3, width - 3 + 1, height, 5, 10, 10, 15, null);
        g.drawImage(wrongImage, width - 3 + 1, height - 3, width, height, 10, 10, 15, 15, null);
        g2.setColor(new Color(214, 103, 103, 255));

        // For a 100x100 border the outline covers x 2 to 97 and y 3 to 96.
        g2.drawRect(2, 3, width - 6 + 1, height - 6 - 1);
        // Restores the caller's origin, since the same Graphics is used after the border is
        // painted.
        g.translate(-x, -y);
    }

    public final Insets getBorderInsets(Component c) {
        return new Insets(4, 4, 4, 4);
    }

    public final Insets getBorderInsets(Component c, Insets newInsets) {
        return newInsets;
    }
}
