/*
 * Paints a separator as a one-pixel gray line whose ten-pixel ends are covered by end-cap images.
 * The images are loaded once, when the class is initialized. The preferred size it reports is one
 * pixel thick.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class MelriniaSeparatorUI extends BasicSeparatorUI {
    private static final Color borderColor = new Color(0xbe, 0xbd, 0xbf);
    private static final Image leftImage = DrawUtils.loadIcon("rc/liner_left.png").getImage();
    private static final Image rightImage = DrawUtils.loadIcon("rc/liner_right.png").getImage();
    private static final Image topImage = DrawUtils.loadIcon("rc/liner_top.png").getImage();
    private static final Image bottomImage = DrawUtils.loadIcon("rc/liner_bottom.png").getImage();

    public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D)g;
        Dimension size = c.getSize();
        c.setOpaque(false);
        g2.setColor(borderColor);
        if (((JSeparator)c).getOrientation() == JSeparator.VERTICAL) {
            // The line runs from 10 to the length minus 10, and each image is scaled into a 1 by
            // 10 strip at one end; e.g. a height of 50 draws the line from y 10 to 40 and the caps
            // over 0–9 and 40–49.
            g2.drawLine(0, 10, 0, size.height - 10);
            g2.drawImage(topImage, 0, 0, 1, 10, null);
            g2.drawImage(bottomImage, 0, size.height - 10, 1, 10, null);
        } else {
            g2.drawLine(10, 0, size.width - 10, 0);
            g2.drawImage(leftImage, 0, 0, 10, 1, null);
            g2.drawImage(rightImage, size.width - 10, 0, 10, 1, null);
        }
    }

    /**
     * A zero length lets the layout choose how long the separator is.
     */
    public Dimension getPreferredSize(JComponent c) {
        if (((JSeparator)c).getOrientation() == JSeparator.VERTICAL) {
            return new Dimension(1, 0);
        } else {
            return new Dimension(0, 1);
        }
    }
}
