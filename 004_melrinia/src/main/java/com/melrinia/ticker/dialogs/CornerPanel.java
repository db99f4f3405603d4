/*
 * Fills the scroll pane's lower-right corner with a gradient painted over its visible area after
 * normal painting.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.plaf.DrawUtils;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

final class CornerPanel extends JPanel {

    public final void paint(Graphics g) {
        super.paint(g);
        Rectangle cellBounds = getVisibleRect();
        DrawUtils.drawGrayGradient(g, cellBounds, 0xFFFFFF, 0xFFB4D2F1, 7);
    }
}
