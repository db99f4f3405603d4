/*
 * Interprets clicks on the account tree by button, click count and horizontal position. A double
 * left click opens the letters log or the clicked account's operations journal, then copies the
 * journal's opening remainder into the model. A single left click in a narrow band toggles
 * tracking of an account, and a right click shows one shared on and off menu whose listeners are
 * pointed at the clicked account each time.
 */
package com.melrinia.ticker.client.tree;

import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.account.AccountTracker;
import com.melrinia.ticker.client.ClientTicker;
import com.melrinia.ticker.monitor.OperationHeader;
import com.melrinia.ticker.monitor.OperationsManager;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final class TreeMouseListener extends MouseAdapter {

	private ClientTicker ticker = (ClientTicker) TickerApplication.getInstance();
	private AccountTracker flagStore = ticker.getAccountManager();
	/**
	 * Built once and reused; showMenu resets its items' enabled state and target node on every
	 * opening.
	 */
	private JPopupMenu menu = new JPopupMenu();
	private AccountTree tree;

 	public TreeMouseListener(AccountTree tree) {
 		super();

 		this.tree = tree;

 		final JMenuItem onItem = new JMenuItem(tree.bundle.getString("onString"));
 		final JMenuItem offItem = new JMenuItem(tree.bundle.getString("offString"));
 		onItem.setFont(tree.getFont().deriveFont(11f));
 		offItem.setFont(tree.getFont().deriveFont(11f));
 		menu.add(onItem);
  		menu.add(offItem);
 		// One listener per item; the account arrives later through setNode.
 		OnOffListener onListener = new OnOffListener(tree, null, true);
 		OnOffListener offListener = new OnOffListener(tree, null, false);

 		onItem.addActionListener(onListener);
 		offItem.addActionListener(offListener);
	}

	public final void mouseClicked(MouseEvent event) {

		JTree tree = (JTree) event.getSource();
		int x = event.getX();
		int y = event.getY();
		TreePath path = tree.getPathForLocation(x, y);

		if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() > 1) {

			if (x < 32) return;
			if (path == null) return;

			// получаем объекты (банк и счет) и открываем окно журнала

			Object[] nodes = path.getPath();

			Node node = (Node) nodes[nodes.length - 1];

			// A double click on the incoming-letters node opens the letters window instead of a
			// journal.
			if (node instanceof CountNode) {
				// Входящие события
				ticker.getEventLog().show();
				return;
			}

			if (node instanceof AccountNode) {
				BankNode parent = (BankNode) ((AccountNode) node).getParent();
				String bic = parent.getBic();
				String bank = parent.getName();
				String number = ((AccountNode) node).getNumber();
				String currency = ((AccountNode) node).getCurrency();
				OperationsManager journal = ticker.getJournal();
				journal.showOperations(bic, number, bank, currency);

				OperationHeader header = journal.getHeader();

				if (header == null) {
					return;
				}
				// The journal header's OB value becomes the account's remainder; updateRemainder
				// ignores disabled accounts and unchanged values and otherwise sets the raised or
				// lowered flag.
				BigDecimal remainder = (BigDecimal) header.getValue("OB");

				// Same key format as the model's accounts map: number followed by currency.
				String key = number + currency;
				// зная номер и валюту счета найти его в счетной мапе
				BankTreeModel treeModel = (BankTreeModel) this.tree.getModel();
				treeModel.updateRemainder(key, remainder);
			}
		}
		else if (SwingUtilities.isLeftMouseButton(event)) {

			// The single-click toggle works only for x from 15 to 32 and only while filtering is
			// off.
			if (x < 15 || x > 32 || Node.isFiltering() || path == null) return;

			Object[] nodes = path.getPath();
			Node node = (Node) nodes[nodes.length - 1];
			if (node instanceof AccountNode) {
				// Переключение отслеживания счета
				// и перерисовка дерева
				BankNode parent = (BankNode) nodes[nodes.length - 2];
				String number = ((AccountNode) node).getNumber();
				String currency = ((AccountNode) node).getCurrency();

				String bic = parent.getBic();
				// The new state is the opposite of what the tracker holds, not of the node flag,
				// and both are then set to it.
				boolean state = !flagStore.isTracked(bic, number, currency);

				flagStore.setTracked(bic, number, currency, state);

				((AccountNode) node).setEnabled(state);
				// A repaint is enough because only the row's icon changes, not the tree's
				// structure.
				this.tree.repaint();
			}

		}
		else if (SwingUtilities.isRightMouseButton(event)) {

			if (path == null) return;
			// While filtering, disabled accounts are hidden and no menu is offered.
			if (Node.isFiltering()) return;

			tree.setSelectionPath(path);
			showMenu(tree, path, x, y);
		}
	}

	private void showMenu(JTree tree, TreePath path, int x, int y) {

		Object[] nodes = path.getPath();

		Node node = (Node) nodes[(nodes.length - 1)];
		if (!(node instanceof AccountNode)) {
			return;
		}

		BankNode parent = (BankNode) nodes[nodes.length - 2];
		String number = ((AccountNode) node).getNumber();
		String currency = ((AccountNode) node).getCurrency();

		String bic = parent.getBic();
		boolean state = flagStore.isTracked(bic, number, currency);
		for (int i = 0; i < menu.getComponentCount(); ++i) {
			JMenuItem item = (JMenuItem) menu.getComponent(i);
			// Item 0 (on) is enabled only for an untracked account and item 1 (off) only for a
			// tracked one, so for a tracked account on is greyed out and off is live.
			item.setEnabled(i == 0 ?! state : state);
			ActionListener[] listeners = item.getActionListeners();
			// Every listener on each item is cast to OnOffListener and given the clicked node, so
			// the menu acts on this account.
			for (int index = 0; index < listeners.length; ++index) {
				((OnOffListener) listeners[index]).setNode(node);
			}
		}
		menu.show(tree, x, y);
	}
}
