package com.melrinia.swing.border;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EtchedBorder;

/**
 * Etched border whose sides are drawn selectively; each UNCLOSE_* bit that is set draws that side,
 * despite the name. 15 is 1|2|4|8, so all four sides.
 */
public class EncloseBorder extends EtchedBorder {

    public final static int UNCLOSE_UP = 1;
    public final static int UNCLOSE_DOWN = 2;
    public final static int UNCLOSE_LEFT = 4;
    public final static int UNCLOSE_RIGHT = 8;
    private int enclose = 15;

    public EncloseBorder(int enclose) {
        this.enclose = enclose;
    }

    public EncloseBorder() {
        this(15);
    }

    public void setEnclose(int e) {
        enclose = e;
    }

    /**
     * Paints the border for the specified component with the specified
     * position and size.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int w = width;
        int h = height;

        // The drawing works in the border's local coordinates; the final translate restores g for
        // later painting.
        g.translate(x, y);
        // Each side is two 1 px lines: the first colour on the outer line, then the swapped colour
        // on the offset line, giving the etched effect. For width 10, the top lines run x 0..8 at
        // y 0, then x 1..7 at y 1.
        g.setColor(etchType == EtchedBorder.LOWERED?getShadowColor(c):getHighlightColor(c));

        if ((enclose & UNCLOSE_UP) == UNCLOSE_UP) {
            g.drawLine(0, 0, w - 2, 0);
        }
        if ((enclose & UNCLOSE_DOWN) == UNCLOSE_DOWN) {
            g.drawLine(0, h - 2, w - 2, h - 2);
        }
        if ((enclose & UNCLOSE_LEFT) == UNCLOSE_LEFT) {
            g.drawLine(0, h - 2, 0, 0);
        }
        if ((enclose & UNCLOSE_RIGHT) == UNCLOSE_RIGHT) {
            g.drawLine(w - 2, h - 2, w - 2, 0);
        }

        g.setColor(etchType == EtchedBorder.LOWERED?getHighlightColor(c):getShadowColor(c));

        if ((enclose & UNCLOSE_UP) == UNCLOSE_UP) {
            g.drawLine(1, 1, w - 3, 1);
        }
        if ((enclose & UNCLOSE_DOWN) == UNCLOSE_DOWN) {
            g.drawLine(0, h - 1, w - 1, h - 1);
        }
        if ((enclose & UNCLOSE_LEFT) == UNCLOSE_LEFT) {
            g.drawLine(1, h - 3, 1, 1);
        }
        if ((enclose & UNCLOSE_RIGHT) == UNCLOSE_RIGHT) {
            g.drawLine(w - 1, h - 1, w - 1, 0);
        }
        g.translate(-x, -y);
    }
}
