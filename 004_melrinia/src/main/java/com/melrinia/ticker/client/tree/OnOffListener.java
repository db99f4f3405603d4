/*
 * Handles the on and off items of the account popup menu: it sets the account's enabled flag,
 * stores the same tracking state in the application's account tracker under the parent bank's BIC,
 * and refreshes that bank's branch.
 */
package com.melrinia.ticker.client.tree;

import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.account.AccountTracker;
import com.melrinia.ticker.client.ClientTicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OnOffListener implements ActionListener {


	private AccountTree tree;
	private AccountNode account = null;
	private boolean on;

	public OnOffListener(AccountTree tree, AccountNode account, boolean on) {

		this.tree = tree;
		// счет задается позже через setNode
		this.account = null;
		// The account is left unset here; setNode supplies it before an action runs, as showMenu
		// does each time the menu opens.
		this.on = on;
	}

	public final void actionPerformed(ActionEvent event) {

		account.setEnabled(on);
		ClientTicker ticker = (ClientTicker) TickerApplication.getInstance();

		BankNode bankNode = (BankNode) account.getParent();
		String bic = bankNode.getBic();
		AccountTracker manager = ticker.getAccountManager();

		String number = account.getNumber();
		String currency = account.getCurrency();
		manager.setTracked(bic, number, currency, on);

		BankTreeModel treeModel = (BankTreeModel) tree.getModel();
		Node root = (Node) treeModel.getRoot();
		treeModel.fireStructureChanged(new Object[] {root, account.getParent()});
	}

	public final void setNode(Node node) {
		account = (AccountNode) node;
	}
}
