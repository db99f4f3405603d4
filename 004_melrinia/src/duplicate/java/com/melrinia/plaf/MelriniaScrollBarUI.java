/*
 * A Metal-based scroll bar delegate that replaces both arrow buttons with the same non-focusable
 * button type, paints the track and thumb as gradients, and fixes the bar's thickness at 10
 * pixels. A package-private highlighted flag, read at paint time, adds an edge line to the track
 * and moves the thumb one pixel off that edge.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class MelriniaScrollBarUI extends MetalScrollBarUI {

    /**
     * Only setHighlighted changes this flag, and setting it does not repaint; paintTrack and
     * paintThumb read it on their next paint.
     */
    private boolean highlighted = false;

    /**
     * Устанавливает флаг выделения: у трэка рисуется линия по краю, бегунок смещается на пиксель
     * 
     * @param value выделено ли
     */
    final void setHighlighted(boolean value) {
        this.highlighted = value;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        JButton b = new ZeroSizeButton(this);
        // Not focusable, so keyboard focus traversal skips the button.
        b.setFocusable(false);
        return b;
    }

    /**
     * В нашем виде кнопка декременирования и инкрементирования - одно и то же
     * 
     * @see javax.swing.plaf.basic.BasicScrollBarUI#createIncreaseButton(int)
     */
    @Override
    protected JButton createIncreaseButton(int orientation) {
        // Each call returns a new instance, so the two ends never share one button object.
        return createDecreaseButton(orientation);
    }

    /**
     * Рисуем трэк (место, по которому ездит бегунок)
     * 
     * @see javax.swing.plaf.basic.BasicScrollBarUI#paintTrack(java.awt.Graphics, javax.swing.JComponent, java.awt.Rectangle)
     */
    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        Graphics2D g2d = (Graphics2D) g;
        JScrollBar sb = (JScrollBar) c;
        final int orientation = sb.getOrientation();
        final boolean isVertical = orientation == JScrollBar.VERTICAL;

        // Рисуем градиент
        Color start = new Color(0xF4F4F4);
        Color end = new Color(0xEDEDED);

        float x = (float)trackBounds.getX();
        float y = (float)trackBounds.getY();
        float w = (float)trackBounds.getWidth();
        float h = (float)trackBounds.getHeight();

        GradientPaint gp = null;
        if (isVertical) {
            // A vertical track shades across its width, toward the point w, and a horizontal track
            // shades down its height, toward the point h.
            gp = new GradientPaint(x, y, start, w, y, end);
        } else {
            gp = new GradientPaint(x, y, start, x, h, end);
        }
        Rectangle2D.Float r2d = new Rectangle2D.Float(x, y, w, h);

        g2d.setPaint(gp);
        g2d.fill(r2d);

        if (highlighted) { // рисуем линию для эффекта "выделения"
            g2d.setColor(new Color(0xCECECE));
            if (isVertical) {
                // The line runs along the left edge of a vertical track or the top edge of a
                // horizontal one.
                g2d.drawLine((int)x, (int)y, (int)x, (int)h);
            } else {
                g2d.drawLine((int)x, (int)y, (int)w, (int)y);
            }
        }
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // Antialiasing, switched on below, stays set on this Graphics for any later drawing
        // through it.
        Graphics2D g2d = (Graphics2D) g;
        JScrollBar sb = (JScrollBar) c;
        final int orientation = sb.getOrientation();
        final boolean isVertical = orientation == JScrollBar.VERTICAL;

        // Enabling anti-aliasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        float x = (float)thumbBounds.getX();
        float y = (float)thumbBounds.getY();
        float w = (float)thumbBounds.getWidth();
        float h = (float)thumbBounds.getHeight();

        Color start = new Color(0xEAE9E9);
        Color end = new Color(0xB7B7B7);

        GradientPaint gp = null;
        if (isVertical) {
            if (highlighted) {
                // This moves the thumb off the track's highlight line and shrinks it by the same
                // pixel: x 0 and w 10 become x 1 and w 9, so the far edge stays at 10.
                x += 1;
                y += 0;
                w -= 1;
            }
            gp = new GradientPaint(x, y, start, w, y, end);
        } else {
            if (highlighted) {
                x += 0;
                y += 1;
                h -= 1;
            }
            gp = new GradientPaint(x, y, start, x, h, end);
        }

        // The corner arcs are 10 pixels wide and 10 pixels high.
        RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(x, y, w, h, 10, 10);

        g2d.setPaint(gp);
        g2d.fill(r2d);
    }

    /**
     * Возвращает размер полосы прокрутки
     * 
     * @return preferred size
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        final JScrollBar sb = (JScrollBar) c;
        final int orientation = sb.getOrientation();
        final boolean isVertical = orientation == JScrollBar.VERTICAL;

        // Only the thickness is fixed at 10; the length along the bar comes from Metal's preferred
        // size.
        Dimension ps = super.getPreferredSize(c);

        if (isVertical) {
            return new Dimension(10, (int)ps.getHeight());
        } else {
            return new Dimension((int)ps.getWidth(), 10);
        }
    }

}
