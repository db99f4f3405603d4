/*
 * Button UI that makes a button look like a hyperlink. It sets an empty border and left alignment,
 * draws trimmed text that is underlined while the button is enabled, uses darker blue text on
 * rollover, and shows a hand cursor while the mouse is over the button. One shared instance serves
 * every link button. Cursor handling lives in a per-button listener created through
 * createButtonListener.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;

public class MelriniaLinkButtonUI extends MelriniaButtonUI {
    private static final MelriniaLinkButtonUI melriniaButtonUI = new MelriniaLinkButtonUI();
    /**
     * Blue darkened twice, used only for rollover text.
     */
    private static final Color DARK_BLUE = Color.blue.darker().darker();

    public static ComponentUI createUI(JComponent c) {
        return melriniaButtonUI;
    }

    public void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        b.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 3));
        b.setHorizontalAlignment(SwingConstants.LEFT);
    }

    protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
        // Text is trimmed before it is measured, so leading or trailing spaces neither shift the
        // text nor lengthen the underline.
        String lineText = text.trim();
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        if (model.isEnabled()) {
            if (model.isRollover()) {
                g.setColor(DARK_BLUE);
            } else {
                g.setColor(MelriniaLookAndFeel.getControlTextColor());
            }
        } else {
            g.setColor(getDisabledTextColor());
        }
        int horAlignment = b.getHorizontalAlignment();
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(lineText);

        int x = textRect.x;
        int y = textRect.y + fm.getAscent();

        // LEFT and any other alignment keep x at textRect.x. For RIGHT, with a 100-wide rect and
        // 60-wide text, x becomes textRect.x + 40; CENTER gives textRect.x + 20.
        switch (horAlignment) {
            case SwingConstants.RIGHT:
                x = textRect.x + (textRect.width - textWidth);
                break;
            case SwingConstants.CENTER:
                x = textRect.x + (textRect.width - textWidth) / 2;
                break;
        }

        g.drawString(lineText, x, y);
        if (model.isEnabled()) {
            // The underline runs one pixel below the baseline across the measured text width.
            // Disabled links get no underline.
            g.drawLine(x, y + 1, x + textWidth, y + 1);
        }
    }

    protected BasicButtonListener createButtonListener(AbstractButton b) {
        return new MelriniaLinkButtonUI.MelriniaButtonListener(b);
    }

    protected static class MelriniaButtonListener extends MetalButtonListener {

        public MelriniaButtonListener(AbstractButton b) {
            super(b);
        }

        /**
         * The inherited handler runs first, then the cursor is set. mouseExited restores the
         * default cursor the same way.
         */
        public void mouseEntered(MouseEvent e) {
            super.mouseEntered(e);
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

}
