/*
 * Builds and serves the tree shown by AccountTree: a hidden root holding bank nodes with their
 * accounts, plus an optional letters group with one incoming-count node, all read from an XML
 * description. The accounts map links each number-and-currency key to a list of the account node
 * and its bank, so remainder updates find a node without walking the tree. Changes fire
 * treeStructureChanged for the path from the root to the changed node's parent, and the TreeModel
 * queries delegate to Node, whose answers depend on the shared filtering flag.
 */
package com.melrinia.ticker.client.tree;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.account.AccountTracker;
import com.melrinia.ticker.account.StateCount;
import com.melrinia.ticker.account.StateMap;
import com.melrinia.ticker.client.ClientTicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class BankTreeModel implements TreeModel {

	private Node root;
	private EventListenerList listeners = new EventListenerList();
	private CountNode incoming;
	private HashMap accounts = new HashMap();

	public BankTreeModel() {
		root = new Node();

	}

	public final void loadBanks(XmlElement description) {

		Enumeration enumeration = description.getElements("Bank");
		while (enumeration.hasMoreElements()) {
			XmlElement child1 = (XmlElement) enumeration.nextElement();
			String name = child1.getAttribute("NAME");
			String bic = child1.getAttribute("BIC");
			// Часть имени до запятой

			int index = name.indexOf(",");
			String title = "";

			// The bank title is the name up to its first comma, so a NAME of "Bank, City" shows as
			// "Bank"; a name without a comma is used whole.
			if (index == -1) {
				title = name;
			}
			else {
				title = name.substring(0, index);
			}

			BankNode bank = new BankNode(title);
			bank.setBic(bic);

			Enumeration enumeration1 = child1.enumerateChildren();

			while (enumeration1.hasMoreElements()) {
				XmlElement child2 = (XmlElement) enumeration1.nextElement();
				String number = child2.getAttribute("NUMBER");
				String currency = child2.getAttribute("CURRENCY");
				String remainder = child2.getAttribute("REMAINDER");
				// Accounts without a REMAINDER attribute are added neither to the tree nor to the
				// map.
				if (remainder != null) {

					AccountNode account = new AccountNode(number);
					account.setCurrency(currency);
					account.setRemainder(new BigDecimal(remainder));
					ClientTicker ticker = (ClientTicker) TickerApplication.getInstance();
					AccountTracker registry = ticker.getAccountManager();

					// An account starts enabled only if the tracker already tracks this BIC,
					// number and currency.
					account.setEnabled(registry.isTracked(bic, number, currency));

					bank.addChild(account);
					ArrayList chain = new ArrayList();

					chain.add(account);
					chain.add(bank);
					// The key is number followed by currency, so 123 and USD give 123USD; a later
					// account with the same key replaces the earlier map entry while both stay in
					// the tree.
					accounts.put(number + currency, chain);
				}
			}

			root.addChild(bank);
		}

		XmlElement state = description.getElement("State");
		// Without a State element no letters group is built and incoming stays unset, so
		// updateIncoming expects a description that had one.
		if (state == null)  return;
		// Создание узла верхнего уровня
		Node node1 = new Node("\u041f\u0438\u0441\u044c\u043c\u0430");

  		incoming = new CountNode("\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0435 ");
  		incoming.setCount(new Integer(state.getAttribute("COUNT")).intValue());
		node1.addChild(incoming);
		root.addChild(node1);

	}

	public final void updateIncoming(StateMap hash) {

		// When every state count is zero the incoming count is reset to 0 without looking up
		// doc/letter.
		if (!hash.allZero()) {
			StateCount state = hash.get("doc/letter");
			int count = state.getCount();
			incoming.setCount(count);
		}
		else {
			incoming.setCount(0);
		}

		fireStructureChanged(new Object[] {root, incoming.getParent()});

	}

	public final Hashtable applyRemainders(Hashtable remainders) {

		Set keys = remainders.keySet();
		Iterator iterator = keys.iterator();

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			ArrayList chain = (ArrayList) accounts.get(key);
			AccountNode node = (AccountNode) chain.get(0);

			// Если счет не включен, удалить ноду из мапы таблицы
			if (!node.isEnabled()) {
				// Disabled accounts are removed from the caller's table itself, and that same
				// table is returned, so the caller keeps only the entries applied here.
				iterator.remove();
				continue;
			}

			Hashtable account = (Hashtable) remainders.get(key);
			BigDecimal remainder = (BigDecimal) account.get("rem");
			// Each entry is a table holding the new remainder under rem and a Boolean under
			// isRaised; false marks the account lowered.
			boolean raised = ((Boolean) account.get("isRaised")).booleanValue();

			node.setRemainder(remainder);
			if (raised) {
				node.setRaised();
			} else {
				node.setLowered();
			}

			fireStructureChanged(new Object[] {root, node.getParent()});
		}

		return remainders;
	}

	public final void updateRemainder(String key, BigDecimal remainder) {

		ArrayList chain = (ArrayList) accounts.get(key);
		AccountNode node = (AccountNode) chain.get(0);

		// Если счет не включен, остаток не обновлять
		if (!node.isEnabled()) {
			return;
		}

		BigDecimal oldRem = node.getRemainder();

		// An equal remainder keeps the current flags and fires no event.
		if (remainder.equals(oldRem)) {
			return;
		}

		// Проверить повышение или понижение остатка
		// установить флаг в нужное значение
		Boolean lowered = new Boolean(oldRem.compareTo(remainder) == -1);

			node.setRemainder(remainder);
			// lowered holds true when the old remainder is below the new one, so 100 then 150
			// gives compareTo -1 and marks the account raised, while 150 then 100 marks it
			// lowered.
			if (lowered.booleanValue()) {
				node.setRaised();
			} else {
				node.setLowered();
			}

			fireStructureChanged(new Object[] {root, node.getParent()});

	}

	public final int getChildCount(Object node) {
		return ((Node) node).getChildCount();
	}

	public final Object getChild(Object node, int index) {
		return ((Node) node).getChild(index);
	}

	public final int getIndexOfChild(Object node, Object child) {
		Node node2 = (Node) node;
		return node2.indexOf(child);
	}

	public final boolean isLeaf(Object node) {
		// Only account and count nodes are leaves, so a bank or group with no visible children
		// still shows as a branch.
		if (node instanceof AccountNode || node instanceof CountNode) {
			return true;
		}
		return false;
	}

	public final void valueForPathChanged(TreePath path, Object newvalue) {
	}

	public final void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(TreeModelListener.class, listener);
	}


	public final void addTreeModelListener(TreeModelListener listener) {
		listeners.add(TreeModelListener.class, listener);
	}

	/**
	 * The path starts at the root; listeners such as JTree reload the subtree under its last
	 * element.
	 */
	public final void fireStructureChanged(Object[] path) {

		TreeModelListener[] list = listeners.getListeners(TreeModelListener.class);
		TreeModelEvent event = new TreeModelEvent(this, path);

		for (int i = 0; i < list.length; ++i) {
			list[i].treeStructureChanged(event);
		}

	}

	public final void fireRootChanged() {
		Object[] path = new Object[] {root};
		fireStructureChanged(path);
	}

	public final Object getRoot() {
		return root;
	}

	public final void clear() {
		root.removeAllChildren();
		accounts.clear();
	}
}
