package com.melrinia.security.du.tree.node;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Задаёт основу для узлов дерева токенов.
 * 
 */

public abstract class BaseNode extends DefaultMutableTreeNode {

	private ImageIcon	icon;
	private JPanel		panel;

	/**
	 * Создаёт узел с указанным пользовательским объектом.
	 * 
	 * @param userObject
	 *            пользовательский (прикладной) объект, связанный с этим узлом
	 */

	public BaseNode(Object userObject) {
		super(userObject);
	}

	/**
	 * Устанавливает панель для узла, отображаемую при выделении узла в дереве токенов.
	 * 
	 * @param panel
	 *            новая панель для узла
	 */

	protected final void setPanel(JPanel panel) {
		this.panel = panel;
	}
	/**
	 * Получает текущую панель узла.
	 * 
	 * @return текущая панель для узла
	 */
	public final JPanel getPanel() {
		return panel;
	}

	/**
	 * Устанавливает иконку узла, отображаемую в дереве токенов.
	 * 
	 * @param icon
	 *            новая иконка для узла
	 */

	protected final void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	/**
	 * Получает текущую иконку узла.
	 * 
	 * @return текущая иконка для узла
	 */

	public final ImageIcon getIcon() {
		return icon;
	}

	/**
	 * Загружает данные дочерних узлов текущего узла в дереве токенов вместо фиктивного дочернего узла
	 * {@link PlaceholderNode PlaceholderNode}.
	 * 
	 * @return положительный результат загрузки дочерних узлов (<code>false</code> - если не удалось)
	 */

	public abstract boolean loadChildren();

}
