package com.melrinia.security.du.tree.node;

import com.melrinia.security.du.MainFrame;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Представляет заполнитель дерева токенов, который будет заменён точкой состояния после загрузки данных.
 * 
 */

public final class PlaceholderNode extends DefaultMutableTreeNode {

	/**
	 * Создаёт новый заполнитель для точки дерева токенов.
	 */

	public PlaceholderNode() {
		// Label text comes from the application properties; the node is removed when the real
		// children are loaded.
		super(MainFrame.properties.getProperty("RetrievingData"));
	}

}
