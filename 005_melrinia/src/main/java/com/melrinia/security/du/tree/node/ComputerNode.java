package com.melrinia.security.du.tree.node;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.details.StorageDriversPanel;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;

/**
 * Представляет компоненту дерева токенов, которая может просматривать и использовать токены.
 * 
 */
public final class ComputerNode extends BaseNode {

	/**
	 * Static and shared; the superclass gets its value before this constructor assigns it, so the
	 * first ComputerNode's user object is null.
	 */
	private static String		hostName;

	/**
	 * Создаёт точку состояния для компоненты.
	 */

	public ComputerNode() {
		super(hostName);

		// The configured name is kept if the local host name cannot be resolved.
		hostName = MainFrame.properties.getProperty("MyComputer");

		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		}

		setIcon(new ImageIcon(this.getClass().getResource("/icons/nodes/PC_16.png")));
		setPanel(new StorageDriversPanel());
	}

	// Загружает данные дочерних узлов
	@Override
	public final boolean loadChildren() {
		return false;
	}

	// Подпись узла
	@Override
	public final String toString() {
		return hostName;
	}

}
