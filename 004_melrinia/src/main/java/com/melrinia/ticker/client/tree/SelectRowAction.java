package com.melrinia.ticker.client.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Bound to Enter only so that the key is consumed. The tree argument is ignored.
 */
final class SelectRowAction extends AbstractAction {


	SelectRowAction( final AccountTree tree) {
	}

	public final void actionPerformed(ActionEvent e) {
		// Нажатие Enter на строке дерева ничего не делает
	}
}
