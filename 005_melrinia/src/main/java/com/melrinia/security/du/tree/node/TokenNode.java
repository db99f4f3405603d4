package com.melrinia.security.du.tree.node;

import com.melrinia.security.du.model.KeyEntry;
import com.melrinia.security.du.model.KeystoreFile;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Представляет точку состояния файлового токена в дереве токенов.
 * 
 */

public final class TokenNode extends BaseNode {

	/**
	 * Создаёт точку состояния для токена по его информации.
	 * 
	 * @param item
	 *            файл с информацией токена
	 */

	public TokenNode(KeystoreFile item) {
		super(item);
		setIcon(new ImageIcon(getClass().getResource("/icons/nodes/TOKEN_16.png")));
		setPanel(new JPanel());
		// The placeholder makes the node expandable so that expanding it triggers the load.
		add(new PlaceholderNode());
	}

	// Загружает данные дочерних узлов
	@Override
	public final boolean loadChildren() {
		// The placeholder check makes loading happen at most once; later expansions return false.
		if (isLeaf())
			return false;

		if (!(((DefaultMutableTreeNode) getFirstChild()) instanceof PlaceholderNode))
			return false;

		removeAllChildren();
		KeyEntry[] list;

		// A null key list still counts as loaded: the node stays with no children and the model is
		// refreshed.
		if ((list = ((KeystoreFile) getUserObject()).getKeys()) == null)
			return true;

		for (KeyEntry keyEntry : list)
			add(new KeyNode(keyEntry));

		return true;
	}

	// Подпись узла
	@Override
	public final String toString() {
		return ((KeystoreFile) getUserObject()).getName();
	}

}
