/*
 * Lays out vertical scroll bars so that a thumb which fills or overflows the track is hidden, in
 * the first case with the arrow buttons as well. It paints the thumb as a tab background with a
 * small two-tone dot. layoutVScrollbar reruns the superclass layout and then recomputes the thumb
 * height to decide whether to override the button, thumb and track bounds; paintThumb skips the
 * zero-sized thumb this leaves.
 */
package com.melrinia.ticker.table;

import com.melrinia.plaf.MelriniaScrollBarUI;
import com.melrinia.plaf.DrawUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;

public class DotScrollBarUI extends MelriniaScrollBarUI {
    protected void layoutVScrollbar(JScrollBar scrollbar) {
        super.layoutVScrollbar(scrollbar);
        Dimension size = scrollbar.getSize();
        Insets insets = scrollbar.getInsets();
        int width = size.width - (insets.left + insets.right);
        int x = insets.left;
        int decrH = decrButton.getPreferredSize().height;
        int incrH = incrButton.getPreferredSize().height;
        // For example, a height of 100 with 16-pixel buttons and no insets gives a track of 68.
        float trackH = size.height - (incrH + decrH + (insets.top + insets.bottom));
        float min = scrollbar.getMinimum();
        float extent = scrollbar.getVisibleAmount();
        float range = scrollbar.getMaximum() - min;
        int y = insets.top;
        int yBot = size.height - (insets.bottom + incrH);
        // The thumb scales with the visible fraction: an extent of 20 in a range of 100 over a
        // 68-pixel track gives 13, which is then clamped to the minimum and maximum sizes. An
        // empty range uses the maximum.
        int thumbH = range <= 0.0F ? getMaximumThumbSize().height : (int)(trackH * (extent / range));
        if (thumbH < getMinimumThumbSize().height) thumbH = getMinimumThumbSize().height;
        if (thumbH > getMaximumThumbSize().height) thumbH = getMaximumThumbSize().height;
        y += decrH;
        int trackActiveH = yBot - y;
        // When the thumb would fill or exceed the track, hide the thumb and let the track take the whole height.
        if (thumbH == (int)trackH) {
            decrButton.setBounds(0, 0, 0, 0);
            incrButton.setBounds(0, 0, 0, 0);
            setThumbBounds(0, 0, 0, 0);
            y = insets.top;
            trackActiveH = yBot - y + incrH;
        } else if (thumbH > (int)trackH) {
            decrButton.setBounds(x, y, width, decrH);
            incrButton.setBounds(x, yBot, width, incrH);
            setThumbBounds(0, 0, 0, 0);
            y = insets.top;
            trackActiveH = yBot - y + incrH;
        }
        // In the ordinary case the track lies between the two buttons and the thumb keeps the
        // bounds set by the superclass.
        trackRect.setBounds(x, y, width, trackActiveH);
    }

    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        Rectangle thumbBounds1;
        // The zero rectangle is the value layoutVScrollbar sets to hide the thumb; the check reads
        // the stored bounds, not the parameter.
        if ((thumbBounds1 = getThumbBounds()).equals(new Rectangle(0, 0, 0, 0))) {
            return;
        } else {
            DrawUtils.drawTabBackground(g, thumbBounds, ((JScrollBar)c).getOrientation() == JScrollBar.VERTICAL ? DrawUtils.VERTICAL : DrawUtils.HORIZONTAL, c.isEnabled());
            // A 5x5 dot is centred in the thumb; for a thumb 16 wide at x 0 it starts at x 5.
            Rectangle dot = new Rectangle(thumbBounds.x + (thumbBounds.width - 5) / 2, thumbBounds.y + (thumbBounds.height - 5) / 2, 5, 5);
            g.setColor(UIManager.getColor("ScrollBar.thumbDarkShadow"));
            // The dark half arc runs clockwise from 225 to 45 degrees over the upper left, and the
            // light half covers the lower right, so the dot looks pressed in.
            g.drawArc(dot.x, dot.y, dot.width, dot.height, 225, -180);
            g.setColor(UIManager.getColor("ScrollBar.thumbHighlight"));
            g.drawArc(dot.x, dot.y, dot.width, dot.height, 45, -180);
        }
    }
}
