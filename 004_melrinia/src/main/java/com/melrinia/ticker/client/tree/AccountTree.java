/*
 * Shows the bank and account tree in a JTree built on BankTreeModel, with the root hidden, single
 * selection, arrow icons for branches and a custom renderer, UI and mouse listener. expandAll and
 * the filter methods walk the Node hierarchy recursively, building a TreePath from the root to
 * each node so JTree can expand or collapse it. applyFilter switches the static Node filtering
 * flag shared by every node, records each branch's collapsed state on the node itself, rebuilds
 * the view, then reapplies those states.
 */
package com.melrinia.ticker.client.tree;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.melrinia.b.http.Message;
import com.melrinia.ticker.dialogs.LoginActionListener;

/**
 * Панель JTree с деревом отслеживаемых банков и счетов.
 *
 */

public final class AccountTree extends JTree {

	/**
	 * Package-visible so TreeMouseListener can read the on and off menu labels.
	 */
	ResourceBundle bundle;

	public AccountTree(BankTreeModel treeModel) {
		super(treeModel);

		// The bundle path comes from the dialog package with dots turned to slashes, so
		// com.melrinia.ticker.dialogs gives com/melrinia/ticker/dialogs/rc/ClientTickerDialog.
		bundle = ResourceBundle.getBundle(LoginActionListener.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/ClientTickerDialog");

		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setRootVisible(false);
		// One click expands or collapses a branch; ToggleTreeUI treats any left click as a toggle
		// event.
		setToggleClickCount(1);

		AccountTreeCellRenderer renderer = new AccountTreeCellRenderer();

		this.setCellRenderer(renderer);

		ImageIcon right = Message.iconFor("gui/rc/rightArrow.png");
		ImageIcon down  = Message.iconFor("gui/rc/downArrow.png");

		renderer.setClosedIcon(right);
		renderer.setOpenIcon(down);
		renderer.setBackground(Color.WHITE);
		putClientProperty("JTree.lineStyle", "None");

		setUI(new ToggleTreeUI());

		// Enter runs the selectRow action registered below.
		getInputMap().put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
					"selectRow"
		);

		getActionMap().put("selectRow", new SelectRowAction(this));
		addMouseListener(new TreeMouseListener(this));

	}

	public final void expandAll() {

		BankTreeModel treeModel = (BankTreeModel) getModel();
		Node root = (Node) treeModel.getRoot();
		expandNodes(root, new ArrayList());

	}

	private void expandNodes(Node node, ArrayList aparent) {
		aparent.add(node);
		if (!node.isLeaf()) {
			node.setCollapsed(false);
			TreePath  treepath = new TreePath(aparent.toArray());
			expandPath(treepath);
		}

		Iterator iterator = node.getChildren().iterator();
		while (iterator.hasNext()) {
			Node child = (Node) iterator.next();
			// Each child gets its own copy of the path list so siblings never see one another's
			// entries; a bank reached by root, bank passes root, bank, account on to each of its
			// accounts.
			expandNodes(child, (ArrayList) aparent.clone());
		}
	}


	public final void applyFilter(boolean applied) {

		Node.setFiltering(applied);

		BankTreeModel treeModel = (BankTreeModel) getModel();
		Node root = (Node) (treeModel.getRoot());
		ArrayList aparent = new ArrayList();
		// States are saved before fireRootChanged, since a structure change at the root can reset
		// JTree's expanded paths.
		saveExpansion(root, aparent);
		treeModel.fireRootChanged();
		aparent = new ArrayList();
		restoreExpansion(root, aparent);

	}

	private void saveExpansion(Node node, ArrayList aparent) {

		aparent.add(node);
		if (!node.isLeaf()) {
			TreePath path = new TreePath(aparent.toArray());
			boolean collapsed = isCollapsed(path);
			node.setCollapsed(collapsed);
		}

		Iterator iterator = node.getChildren().iterator();
		while (iterator.hasNext()) {
			Node child = (Node) iterator.next();
			saveExpansion(child, (ArrayList) aparent.clone());
		}
	}

	private void restoreExpansion(Node node, ArrayList aparent) {
		aparent.add(node);
		if (!node.isLeaf()) {
			TreePath path = new TreePath(aparent.toArray());
			if (node.isCollapsed()) {
				collapsePath(path);
			}  else {
				expandPath(path);
			}
		}
		Iterator iterator = node.getChildren().iterator();
		while (iterator.hasNext()) {
			Node child = (Node) iterator.next();
			restoreExpansion(child, (ArrayList) aparent.clone());
		}
	}

}
