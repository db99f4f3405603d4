/*
 * Scroll pane corner panel that paints normally, then draws a light gray line along its top and
 * left edges.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

final class ScrollCornerPanel extends JPanel{
	
	ScrollCornerPanel(MelriniaScrollPaneUI ui){}

	public final void paint(Graphics g){
		
		super.paint(g);
		
		final int width = getWidth();
		final int height = getHeight();
		
		g.setColor(new Color(0xcecece));
		
	    g.drawLine(0, 0, width, 0);
		
		g.drawLine(0, 0, 0, height);
		
	}

}
