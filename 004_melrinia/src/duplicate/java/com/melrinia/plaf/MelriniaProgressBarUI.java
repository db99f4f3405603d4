/*
 * A progress bar delegate that paints the filled part as a gradient box, sized from the model's
 * value, inside the border insets. It then draws the progress string, when one is enabled, over
 * the whole inner area.
 */
package com.melrinia.plaf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class MelriniaProgressBarUI extends BasicProgressBarUI implements SwingConstants {
    static {
        new MelriniaProgressBarUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Every installation sets a preferred size of 20 by 20 on the bar.
        progressBar.setPreferredSize(new Dimension(20, 20));
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        JProgressBar pb = (JProgressBar) c;
        Rectangle ibounds = pb.getBounds();

        Insets b = c.getInsets(); // area for border
        // This is the inner area without the border insets, in the bar's own coordinates.
        Rectangle r = new Rectangle(b.left, b.top, ibounds.width - b.left - b.right, ibounds.height - b.bottom - b.top);

        ColorUIResource barColor = MelriniaLookAndFeel.getPrimaryControlShadow();

        Rectangle box = null;
        int val = pb.getModel().getValue();
        int minimum = pb.getModel().getMinimum();
        int maximum = pb.getModel().getMaximum();

        switch (pb.getOrientation()) {
        case HORIZONTAL:
            // The fill is (value - min) / (max - min) of the inner width, less a 1-pixel margin on
            // each side. For example, min 0, max 100, value 25 and an inner width of 102 give 0.25
            // * 100 = 25 pixels. Working in doubles avoids int overflow and truncation until the
            // final cast.
            int width = (int) (((double) val - minimum) / ((double) maximum - minimum) * (r.width - 2));
            box = new Rectangle(r.x + 1, r.y + 1, width, r.height - 2);
            break;
        case VERTICAL:
            int height = (int) (((double) val - minimum) / ((double) maximum - minimum) * (r.height - 2));
            // A vertical fill grows upward from the bottom margin.
            box = new Rectangle(r.x + 1, r.height - 2 - height, r.width - 2, height);
            break;
        }

        // Paint the bar
        g.setColor(barColor);
        // Nothing is filled while the value is 0.
        if (val != 0) {
            int horizontal = (pb.getOrientation() == VERTICAL) ? 7 : 1;
            DrawUtils.fillGradientHorizontalOrVertical(g, box, 0xFFA6DDFA, 0xFF517FD5, horizontal); // тут ее рисуем ручками
        }

        // The string is placed over the full inner area, not just the filled box.
        if (progressBar.isStringPainted()) {
            Graphics2D g25g = (Graphics2D) g;
            Insets b1 = progressBar.getInsets(); // area for border
            int barRectWidth = progressBar.getWidth() - (b1.right + b1.left);
            int barRectHeight = progressBar.getHeight() - (b1.top + b1.bottom);

            paintString(g25g, b1.left, b1.top, barRectWidth, barRectHeight, 0, b1);
        }

    }
}
