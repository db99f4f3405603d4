package com.melrinia.ticker.client.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Node - базовый класс для всех Node класса JTree в приложении клиента сервиса информирования.
 */

public class Node {

	/**
	 * The filter flag is shared by all trees in the process.
	 */
	private static boolean filtering = false;
	private String name;
	private boolean collapsed = false;

	private List children = new ArrayList();
	private Node parent = null;

	public Node() {
	}

	public Node(String name) {
		this.name = name;
	}

	/**
	 * Определить количество детей для данного узла. В зависимости от режима отображения ноды
	 * будут возвращены безусловно, либо дети, которые надо отображать в соответствии с текущим
	 * состоянием фильтров.
	 *
	 * @return количество детей
	 */
	public final int getChildCount() {
		// With the filter on, the count covers only visible children. isEmpty recurses through
		// this, so a bank with no visible accounts is hidden too.
		if (!filtering) return children.size();
		int count = 0;
		for (int i = 0; i < children.size(); ++i) {
			Node node = (Node) children.get(i);
			if (!node.isEmpty()) ++count;
		}
		return count;
	}

	/**
	 * The child's previous parent's list is not touched. Add a node to only one parent.
	 */
	public final void addChild(Node child) {
		children.add(child);
		child.parent = this;
	}

	public final void removeAllChildren() {
		for (int i = children.size() - 1; i >= 0; i--) {
			Node child = (Node) children.get(i);
			children.remove(child);
			child.parent = null;
		}
	}

	public final boolean isCollapsed() {
		return collapsed;
	}


	/**
	 * Получить ребенка по индексу от заданного узла. В зависимости от режима отображения ноды
	 * будет возвращен безусловно, либо ребенок, которого надо отображать в соответствии с текущим
	 * состоянием фильтров.
	 *
	 * @param index индекс ребенка
	 * @return узел
	 */
	public final Object getChild(int index) {
		if (!filtering) {
			return children.get(index);
		}
		int count = 0;
		Iterator list = children.iterator();
		while (list.hasNext()) {
			Node node = (Node) list.next();
			if (node.isEmpty()) continue;
			if (count == index) return node;
			++count;
		}
		// An index at or beyond the visible count throws instead of returning null.
		throw new IllegalArgumentException("can not find child at " + index);
	}

	/**
	 * Получить индекс ребенка для данного узла. В зависимости от режима отображения ноды
	 * будет определен безусловно, либо индекс ребенка, которого надо отображать в соответствии с текущим
	 * состоянием фильтров.
	 *
	 * @param object ребенок
	 * @return индекс ребенка
	 */
	public final int indexOf(Object object) {
		if (!filtering) {
			return children.indexOf(object);
		}
		int i = 0;
		Iterator list = children.iterator();
		while (list.hasNext()) {
			Node node = (Node) list.next();
			if (node.isEmpty()) continue;
			if (node.equals(object)) return i;
			++i;
		}
		return -1;
	}

	public final String getName() {
		return name;
	}

	public final Node getParent() {
		return parent;
	}

	/**
	 * Признак того, что узел пустой, т.е. не имеет детей, которые нужно отображать в
	 * соответствии с фильтрами.
	 *
	 * @return признак пустого узла
	 */
	public boolean isEmpty() {
		if (getChildCount() == 0) return true;
		else return false;
	}

	/**
	 * The returned list is the internal one, unfiltered and mutable.
	 */
	public final List getChildren() {
		return children;
	}

	public boolean isLeaf() {
		return false;
	}

	/**
	 * Установка фильтрации для всех узлов JTree
	 *
	 *
	 */
	public static void setFiltering(boolean on) {
		filtering = on;
	}

	/**
	 * Признак фильтрации для всех узлов JTree.
	 *
	 * @return признак фильтрации
	 */
	public static boolean isFiltering() {
		return filtering;
	}

	public final void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public String toString() {
		return name;
	}
}
