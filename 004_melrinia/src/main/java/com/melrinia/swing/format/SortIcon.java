/*
 * Paints a 24 by 16 sort marker: a triangle pointing up when ascending and down when descending,
 * with an optional one-based priority number to its right. paintIcon picks the apex and the base
 * corners, then draws the triangle twice, first in a faint lighter colour and then solid.
 * drawTriangle fills each triangle row by row with horizontal lines.
 */
package com.melrinia.swing.format;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.UIManager;

public final class SortIcon implements Icon
{
	private final boolean ascending;

	private final int priority;

	public SortIcon(boolean flag, boolean ascending, int priority)
	{
		this.ascending = ascending;
		this.priority = priority;
	}

	public final int getIconHeight()
	{
		return 16;
	}

	public final int getIconWidth()
	{
		return 24;
	}

	public final void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D) g;

		Point p0;
		Point p1;
		Point p2;

		if (ascending)
		{
			p0 = new Point(x + 8, y + 5);
			p1 = new Point(x + 4, y + 11);
			p2 = new Point(x + 12, y + 11);
		}
		else
		{
			p0 = new Point(x + 8, y + 11);
			p1 = new Point(x + 4, y + 5);
			p2 = new Point(x + 12, y + 5);
		}

		Color color = UIManager.getColor("controlDkShadow");
		// The first pass moves the apex one pixel further out and uses a lighter colour at alpha
		// 96 of 255, so the solid pass drawn over it leaves a soft edge.
		p0.y += ascending ? -1 : 1;
		p1.x -= 1;
		Color light = color.brighter();
		g2.setColor(new Color(light.getRed(), light.getGreen(), light.getBlue(), 96));
		drawTriangle(g2, p0, p1);

		p0.y += ascending ? 1 : -1;
		p1.x += 1;
		g2.setColor(color);
		drawTriangle(g2, p0, p1);

		g2.setColor(Color.black);
		// priority is zero-based: a negative value draws no number, and priority 0 is shown as
		// "1".
		if (priority >= 0)
		{
			g2.setFont(g2.getFont().deriveFont(Font.PLAIN, 10.0F));
			FontMetrics fontMetrics = g2.getFontMetrics();
			String msg = String.valueOf(priority + 1);
			g2.drawString(msg, p2.x + 4, y + fontMetrics.getAscent());
		}
	}

	/**
	 * Draws from the apex row by row, and offs grows by one on every second row, so a height of 6
	 * gives half-widths 0, 1, 1, 2, 2, 3. Only the y of p2 is used, as the base row.
	 */
	private static void drawTriangle(Graphics2D g, Point p1, Point p2)
	{
		int h = Math.abs(p1.y - p2.y);
		int x0 = p1.x;
		int y0 = Math.min(p1.y, p2.y);

		int offs = 0;
		if (p1.y < p2.y)
		{
			for (int k = 0; k < h; k++)
			{
				offs += k % 2;
				g.drawLine(x0 - offs, y0 + k, x0 + offs, y0 + k);
			}
		}
		else
		{
			// Shifting up by one makes the downward rows cover y0 to y0+h-1, the same span as the
			// upward case. For example, base y+5 and apex y+11 give rows y+5 to y+10.
			y0 -= 1;
			for (int k = h; k > 0; k--)
			{
				offs += k % 2;
				g.drawLine(x0 - offs, y0 + k, x0 + offs, y0 + k);
			}
		}
	}
}
