/*
 * Header panel that paints a white-to-light-gray vertical gradient when opaque and otherwise
 * paints normally. The constructor ignores its argument.
 */
package com.melrinia.swing.calendar;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

final class HeaderPanel extends JPanel {
    HeaderPanel(CalendarPopup ownerCalendar) {
    }

    protected final void paintComponent(Graphics g) {
        if (!isOpaque()) {
            super.paintComponent(g);

            return;
        }
        Graphics2D g0 = (Graphics2D) g;
        int w = getWidth();
        int h = getHeight();
        Color topColor = Color.WHITE;
        Color bottomColor = Color.LIGHT_GRAY;
        GradientPaint gradientBackground = new GradientPaint(0, 0, topColor, 0, h, bottomColor);
        g0.setPaint(gradientBackground);
        g0.fillRect(0, 0, w, h);
        // Opacity is off while the superclass paints, so it does not fill over the gradient with
        // the background color; it is switched back on afterwards.
        setOpaque(false);
        super.paintComponent(g);
        setOpaque(true);
    }
}
