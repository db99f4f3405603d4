package com.melrinia.security.du.tree;

import com.melrinia.security.du.tree.node.BaseNode;

import javax.swing.SwingUtilities;

/**
 * Worker that loads a node's children and hands the model refresh back to the event thread.
 */
final class ReloadThread extends Thread {

	final BaseNode			node;		// Узел, который был выделен
	final TokenTreePanel	panel;	// Дерево токенов

	// Создаёт новый поток обновления узла node с панели panel
	ReloadThread(TokenTreePanel panel, BaseNode node) {
		super();
		this.panel = panel;
		this.node = node;
	}

	// Логика потока обновления
	@Override
	public final void run() {
		if (this.node != null)
			if (this.node.loadChildren()) {
				ReloadRunnable task;
				// The model is refreshed only when loadChildren reports that the children were
				// replaced.
				SwingUtilities.invokeLater(task = new ReloadRunnable(this));
			}
	}

}
