package com.melrinia.plaf.init;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * The border of a popup with a drop shadow: 10 px strips at the left, right and bottom show the
 * screen captured behind them by ShadowPopup, with a soft shadow along the right and bottom of
 * the popup.
 */
final class ShadowBorder extends AbstractBorder {

    private static final int SIZE = 10;

    private static final int DEPTH = 4;

    /**
     * The border holds no state, so one shared instance serves every popup.
     */
    private static final Border instance = new ShadowBorder();

    private ShadowBorder() {
    }

    static Border create() {
        return instance;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (c instanceof JComponent) {
            JComponent component = (JComponent) c;
            // A client property that is missing or not an Image is skipped, and then only the
            // shadow lines are drawn.
            drawImage(g, component.getClientProperty("jgoodies.vShadowBgL"), x, y);
            drawImage(g, component.getClientProperty("jgoodies.vShadowBgR"), x + width - SIZE, y);
            drawImage(g, component.getClientProperty("jgoodies.hShadowBg"), x, y + height - SIZE);
        }
        int right = x + width - SIZE;
        int bottom = y + height - SIZE;
        // Each edge gets four one-pixel lines with alpha 60, 45, 30 and 15, so the shadow fades
        // outward. Each line is one pixel longer than the one before.
        for (int i = 0; i < DEPTH; i++) {
            g.setColor(new Color(0, 0, 0, 60 - 15 * i));
            g.fillRect(right + i, y + DEPTH, 1, bottom - y - DEPTH + i);
            g.fillRect(x + SIZE + DEPTH, bottom + i, right - x - SIZE - DEPTH + i, 1);
        }
    }

    private static void drawImage(Graphics g, Object image, int x, int y) {
        if (image instanceof Image)
            g.drawImage((Image) image, x, y, null);
    }

    public Insets getBorderInsets(Component c) {
        // A new Insets is returned each time, so a caller may change it.
        return new Insets(0, SIZE, SIZE, SIZE);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(0, SIZE, SIZE, SIZE);
        return insets;
    }
}
