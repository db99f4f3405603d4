/*
 * Renders a text field on a fixed grid: each '.' takes the font's width of '.', and every other
 * character takes the width of '#', whatever its real width. drawMasked paints both selected and
 * unselected runs character by character on that grid. modelToView and viewToModel convert between
 * offsets and x positions on a grid of ten cells with dots at offsets 2 and 5, so the caret and
 * clicks line up with the painted characters.
 */
package com.melrinia.swing.text;

import com.melrinia.plaf.DrawUtils;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Position;

final public class MaskedFieldView
	extends FieldView
{
	
	public MaskedFieldView(Element elem)
	{
		super(elem);
	}
	
	protected final int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) 
		throws BadLocationException
	{
		return drawMasked(g, x, y, p0, p1);
	}
	
	protected final int drawSelectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException
	{
		return drawMasked(g, x, y, p0, p1);
	}
	
	private int drawMasked(Graphics g, int x, int y, int p0, int p1) throws BadLocationException
	{
		Document doc = getDocument();
		// p0 and p1 are document offsets, and the text between them is painted starting at x.
		String txt = doc.getText(p0, p1 - p0);
		int curX = 0;
		final int HASH = g.getFontMetrics().charWidth('#');
		final int DOT = g.getFontMetrics().charWidth('.');
		int width;
		
		// Selected and unselected runs both use the container's foreground, so selected text gets
		// no separate colour.
		g.setColor(getContainer().getForeground());
		char c;
		for(int i = 0; i < txt.length(); i++)
		{
			c = txt.charAt(i);
			DrawUtils.drawText((JComponent) getContainer(), g, 
					Character.toString(c), x + curX, y);
			
			// The cell width depends on the actual character here, whereas the two mapping methods
			// below place dots by offset.
			width = (c == '.') ? DOT : HASH;
			curX += width;
		}
		
		// Returns the x just past the last cell, where FieldView continues with the next run.
		return curX + x;
	}
	
	
	public final Shape modelToView(int pos, Shape a, Position.Bias b)
	{
		Container c = getContainer();
		FontMetrics fM = c.getFontMetrics(c.getFont());
		Rectangle r = adjustAllocation(a).getBounds();

		final int HASH = fM.charWidth('#');
		final int DOT = fM.charWidth('.');
		
		// The offset is made relative to the element start, and the cells at 2 and 5 get the dot
		// width. With '#' 8 px and '.' 3 px, pos 4 gives 8+8+3+8 = 27.
		pos -= getStartOffset();
		
		int curX = 0;
		for(int i = 0; i < pos; i++)
			curX += (i == 2 || i == 5) ? DOT : HASH;
		
		r.x += curX;
		// The result is a one-pixel-wide caret rectangle at that x, with the allocation's height.
		r.width = 1;
		return r;
	}
	

	public final int viewToModel(float fx, float fy, Shape a, Position.Bias[] r)
	{
		Container c = getContainer();
		FontMetrics fM = c.getFontMetrics(c.getFont());
		Shape alloc = adjustAllocation(a);
		Rectangle rect = alloc instanceof Rectangle ?
			(Rectangle) alloc : alloc.getBounds();
		
		int x = (int) fx;
		final int HASH = fM.charWidth('#');
		final int DOT = fM.charWidth('.');
		
		int ost = x - rect.x;
		
		int hashes = 0;
		int curX = 0;
		
		// Walks the cells until it reaches the click x, capped at the full ten-cell width of
		// 8*HASH + 2*DOT. With '#' 8 px and '.' 3 px, a click 20 px in passes 8, 16, 19 and 27 and
		// stops at 4, so a click inside a cell maps to the offset after that cell. A click left of
		// the field gives 0.
		int endX = Math.min(HASH * 8 + 2 * DOT, ost);
		while(curX < endX)
		{
			curX += (hashes == 2 || hashes == 5) ? DOT : HASH;
			hashes++;
		}
		
		
		int len = getDocument().getLength();
		int offs = getStartOffset();
		
		if(hashes < 0)
    	{
    		hashes = 0;
    	}
    	else if(hashes > len + offs)
    	{
    		hashes = len - offs;
    	}
		
		return offs + hashes;
	}
}
