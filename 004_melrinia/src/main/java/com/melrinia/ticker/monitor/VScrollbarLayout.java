package com.melrinia.ticker.monitor;

import com.melrinia.ticker.table.DotScrollBarUI;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollBar;

/**
 * Vertical scroll bar with both arrow buttons and the thumb collapsed to zero size, so only the
 * track is shown.
 */
public final class VScrollbarLayout extends DotScrollBarUI {

	@Override
	protected final void layoutVScrollbar(JScrollBar sb) {
		// The base layout runs first; every bound it sets for the buttons, thumb and track is then
		// overwritten below.
		super.layoutVScrollbar(sb);

		Dimension sbSize = sb.getSize();
		Insets sbInsets = sb.getInsets();

		/*
		 * Width and Height of the space available to lay out the decrement and
		 * increment buttons, the thumb, and the track in.
		 */
		int itemWidth = sbSize.width - (sbInsets.left + sbInsets.right);
		int itemX = sbInsets.left;
		int decrButtonHeight = this.decrButton.getPreferredSize().height;
		int incrButtonHeight = this.incrButton.getPreferredSize().height;
		// Inner height left for thumb and track, e.g. height 100, insets 2 and 2, buttons 16 and
		// 16 give 64.
		int itemHeight = sbSize.height
				- (sbInsets.top + sbInsets.bottom + (decrButtonHeight + incrButtonHeight));

		// The size of the thumb is the height left over after we
		// subtract the preferredSize of the buttons and the insets,
		// multiplied by the ratio of the visible amount to the total
		// size of the range.
		float min = sb.getMinimum();
		float extent = sb.getVisibleAmount();
		float range = sb.getMaximum() - min;

		int top = sbInsets.top;
		int bottom = sbSize.height - (sbInsets.bottom + incrButtonHeight);
		int left = itemX;

		int size;
		if (range <= 0)
			size = getMaximumThumbSize().height;
		else
			size = ((int) (itemHeight * (extent / range)));
		// Clamp the thumb size; the result is not used further.
		int thumbMin = Math.max(size, getMinimumThumbSize().height);
		int thumbMax = Math.min(thumbMin, getMaximumThumbSize().height);

		decrButton.setBounds(0, 0, 0, 0);
		incrButton.setBounds(0, 0, 0, 0);

		// Buttons and thumb are hidden; the track takes the whole inner area.
		setThumbBounds(0, 0, 0, 0);
		// Height is bottom - top + incrButtonHeight, the full height minus both insets, e.g. 100 -
		// 2 - 2 = 96.
		trackRect.setBounds(left, top, itemWidth, bottom - top
				+ incrButtonHeight);

	}

}
