/*
 * Reloads the owning ReloadThread's node in the panel's tree model.
 */
package com.melrinia.security.du.tree;

final class ReloadRunnable implements Runnable {

	private ReloadThread	owner;

	ReloadRunnable(ReloadThread owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.panel.treeModel.reload(owner.node);
	}

}
