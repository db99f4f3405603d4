/*
 * Tree expander icon of a fixed 10x10 size that draws a collapsed or expanded marker through
 * DrawUtils.drawExpander, using the theme's control shadow colours. The state is fixed when the
 * icon is constructed.
 */
package com.melrinia.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public class MelriniaExpanderIcon implements Icon, UIResource, Serializable {
    private boolean collapsed;

    public MelriniaExpanderIcon(boolean isCollapsed) {
        this.collapsed = isCollapsed;
    }

    /**
     * Both icon dimensions come from this method, so a subclass can override it to resize the
     * icon.
     */
    protected int getControlSize() {
        return 10;
    }

    public int getIconWidth() {
        return getControlSize();
    }

    public int getIconHeight() {
        return getControlSize();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int width = getIconWidth();
        int height = getIconHeight();
        // Drawing happens on a copy of the Graphics, so settings changed by the helper do not
        // reach the caller. The finally block disposes the copy even if drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            // The width - 1 makes the drawn area 9 wide and 10 high.
            Rectangle r = new Rectangle(x, y, width - 1, height);
            DrawUtils.drawExpander(g2, r, collapsed, MelriniaLookAndFeel.getControlShadow(), MelriniaLookAndFeel.getControlDarkShadow());
        } finally {
            g2.dispose();
        }
    }
}
