package com.melrinia.security.du.tree.node;

import com.melrinia.security.du.model.KeyEntry;
import com.melrinia.security.du.model.TokenDevice;
import com.melrinia.security.du.details.TokenInfoPanel;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Представляет точку состояния подключаемого устройства в дереве токенов.
 * 
 */

public final class DeviceNode extends BaseNode {

	/**
	 * Static, reassigned by every constructor; all device nodes share the latest images.
	 */
	private static ImageIcon	connectedIcon;
	private static ImageIcon	lockedIcon;
	private static ImageIcon	disconnectedIcon;

	/**
	 * Создаёт точку состояния для устройства по его информации.
	 * 
	 * @param deviceData
	 *            информация токена
	 */

	public DeviceNode(TokenDevice deviceData) {
		super(deviceData);

		connectedIcon = new ImageIcon(getClass().getResource("/icons/nodes/TOKEN_16.png"));
		lockedIcon = new ImageIcon(getClass().getResource("/icons/nodes/TOKEN_LOCKED_16.png"));
		disconnectedIcon = new ImageIcon(getClass().getResource("/icons/nodes/TOKEN_DISCONNECTED_16.png"));

		// Given the helper semantics, the placeholder is added only for a connected, unblocked,
		// accessible but not yet initialized device, which needs a login before its keys appear.
		if (isConnected() && isLocked())
			add(new PlaceholderNode());

		refreshIcon();
		setPanel(new TokenInfoPanel(deviceData));
	}

	/**
	 * Обновление иконки для текущего устройства.
	 */

	public final void refreshIcon() {
		if (!isConnected()) {
			setIcon(disconnectedIcon);
		} else if (isLocked()) {
			setIcon(lockedIcon);
		} else {
			setIcon(connectedIcon);
		}
	}

	// Загружает данные дочерних узлов
	@Override
	public final synchronized boolean loadChildren() {
		if (isLeaf())
			return false;

		if (!(((DefaultMutableTreeNode) getFirstChild()) instanceof PlaceholderNode))
			return false;

		removeAllChildren();
		KeyEntry[] list;

		if ((list = ((TokenDevice) getUserObject()).getKeys()) == null)
			return true;

		for (KeyEntry keyEntry : list)
			add(new KeyNode(keyEntry));

		return true;
	}

	// Подпись узла
	@Override
	public final String toString() {
		return ((TokenDevice) getUserObject()).getSerial();
	}

	/**
	 * Заблокировано ли подключаемое устройство.
	 * 
	 * @return <code>true</code>, если устройство заблокировано
	 */

	private boolean isLocked() {
		TokenDevice user = (TokenDevice) getUserObject();
		// True for a reachable, unblocked device that still needs a login, not for a blocked one.
		if (user.isNotBlocked() && user.isAccessible() && !user.isInitialized()) {
			return true;
		}
		return false;
	}

	// true, если серийный номер устройства не равен "Device disconnected"
	private boolean isConnected() {
		if (!"Device disconnected".equals(((TokenDevice) getUserObject()).getSerial())) {
			return true;
		}
		return false;
	}

}
