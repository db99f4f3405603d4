/*
 * Paints a 24 by 16 sort marker: a small triangle pointing up for ascending or down for
 * descending. The triangle is drawn twice, first as a translucent lighter copy one row taller and
 * then solid in the look-and-feel's dark shadow color. When order is not negative, the 1-based
 * sort position is printed after it. drawTriangle fills the shape line by line, starting at the
 * apex.
 */
package com.melrinia.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Draws an upward or downward triangle for a table column header,
 * followed by the sort order number**/

public class TriangleIcon implements Icon {

	private final boolean active, ascending;
	private final int order;

	public TriangleIcon(boolean active, boolean ascending, int order) {
		this.active = active;
		this.ascending = ascending;
		this.order = order;
	}


	// Implementation of Icon --------------------------------------

	public int getIconHeight() {
		return 16;
	}

	public int getIconWidth() {
		return 24;
	}

	/**@return whether the icon is marked active **/
	public boolean isActive() {
		return active;
	}

	public void paintIcon(Component component, Graphics graphics, int x, int y) {
		Graphics2D g = (Graphics2D) graphics;
		Point a1 = null, a2 = null, a3 = null;
		if (ascending) {
			// a1 is the apex and a2, a3 are the base ends; ascending puts the apex at y+5 above a
			// base at y+11.
			a1 = new Point(x + 8, y + 5);
			a2 = new Point(x + 4, y + 11);
			a3 = new Point(x + 12, y + 11);
		} else {
			a1 = new Point(x + 8, y + 11);
			a2 = new Point(x + 4, y + 5);
			a3 = new Point(x + 12, y + 5);
		}

		Color dk = UIManager.getColor("controlDkShadow");

		// Moves the apex one pixel outward so the translucent pass is one row taller than the
		// solid pass; the lines below undo the shift.
		a1.y += ascending ? -1 : 1;
		a2.x -= 1;
		Color c = dk.brighter();
		g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 96));
		drawTriangle(g, a1, a2);

		a1.y += ascending ? 1 : -1;
		a2.x += 1;
		g.setColor(dk);
		drawTriangle(g, a1, a2);

		g.setColor(Color.black);
                if(order >= 0) {
    			g.setFont(g.getFont().deriveFont(Font.PLAIN, 10f));
                FontMetrics fontMetrics = g.getFontMetrics();
    			// An order of 0 prints "1", placed 4 pixels right of the triangle's right corner,
    			// with its baseline one ascent below the top.
    			g.drawString(String.valueOf(order + 1), a3.x + 4, y + fontMetrics.getAscent());
                }
	}

	/**
	 * Draws a shaded triangle from the specified points
	 */

	private void drawTriangle(Graphics2D g, Point p1, Point p2) {
		// The height in rows comes only from the two y values, and the apex x is the centre line.
		// For a height of 6 the half-width dx runs 0,1,1,2,2,3, so the row widths from the apex
		// are 1,3,3,5,5,7.
		int type = Math.abs(p1.y - p2.y);
		int x = p1.x;
		int y = Math.min(p1.y, p2.y);

		int dx = 0;
		if (p1.y < p2.y) {
			for (int i = 0; i < type; i++) {
				dx += i % 2;
				g.drawLine(x - dx, y + i, x + dx, y + i);
			}
		} else {
			// A downward triangle is drawn from its wide top row down, ending at the row just
			// above p1.y.
			y--;
			for (int i = type; i > 0; i--) {
				dx += i % 2;
				g.drawLine(x - dx, y + i, x + dx, y + i);
			}
		}
	}

}
