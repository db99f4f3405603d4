/*
 * Wraps another icon, paints it at a fixed opacity and reports the wrapped icon's size unchanged.
 */
package com.melrinia.swing;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class AlphaIcon implements Icon {
    /**Результирующая прозрачность
     */
    private float alpha = 1.0f;
    private Icon icon; // Исходная иконка

    public AlphaIcon(Icon icon, float alpha) {
        this.alpha = alpha;
        this.icon = icon;
    }

    /**
     * Painting goes through a copy of g, so the SRC_OVER alpha composite never reaches the
     * caller's Graphics; an alpha outside 0..1 makes AlphaComposite.getInstance throw here rather
     * than in the constructor.
     */
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        icon.paintIcon(c, g2, x, y);
        g2.dispose();
    }

    public int getIconHeight() {
        return icon.getIconHeight();
    }

    public int getIconWidth() {
        return icon.getIconWidth();
    }
}
