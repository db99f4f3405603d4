/*
 * Treats any left-button mouse event as an expand or collapse toggle on a tree row.
 */
package com.melrinia.ticker.client.tree;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalTreeUI;

final class ToggleTreeUI extends MetalTreeUI {

	protected final boolean isToggleEvent(MouseEvent event) {
		return SwingUtilities.isLeftMouseButton(event);
	}
}
