/*
 * Builds a docked toolbar of eight action buttons, all fixed at 100x70, and keeps their enabled
 * state in step with the token tree. The constructor registers the bar with the shared
 * TreeSelectionHub. That hub stores the new node before it calls its listeners, so valueChanged
 * reads the node back from the hub and switches five of the buttons by node type.
 */
package com.melrinia.security.du.toolbar;

import com.melrinia.security.du.action.ComputerAction;
import com.melrinia.security.du.action.CertificateAction;
import com.melrinia.security.du.action.ConnectAction;
import com.melrinia.security.du.action.DeviceAction;
import com.melrinia.security.du.action.AddFileStorageAction;
import com.melrinia.security.du.action.KeyAction;
import com.melrinia.security.du.action.LogoutAction;
import com.melrinia.security.du.action.TokenAction;
import com.melrinia.security.du.model.KeyEntry;
import com.melrinia.security.du.tree.TreeSelectionHub;
import com.melrinia.security.du.tree.node.BaseNode;
import com.melrinia.security.du.tree.node.CertificateNode;
import com.melrinia.security.du.tree.node.ComputerNode;
import com.melrinia.security.du.tree.node.DeviceNode;
import com.melrinia.security.du.tree.node.KeyNode;
import com.melrinia.security.du.tree.node.TokenNode;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public final class ActionToolBar extends JToolBar implements TreeSelectionListener {

	private JButton							tokenButton, certificateButton, loginButton, deviceButton, keyButton,
											logoutButton, computerButton, connectButton;
	/**
	 * One shared Dimension is used as the minimum, maximum and preferred size, so the layout can
	 * neither stretch nor shrink any button.
	 */
	private final Dimension					buttonSize	= new Dimension(100, 70);

	/**
	 * Создаёт новый объект <code>ActionToolBar</code>, закреплённый (не плавающий).
	 */

	public ActionToolBar() {
		super();
		setFloatable(false);

		// Each field keeps the button that add built from the action passed here, so field names
		// and actions pair exactly as written below. valueChanged toggles the buttons by field.
		tokenButton = add(new TokenAction());
		styleButton(tokenButton);

		deviceButton = add(new ConnectAction());
		styleButton(deviceButton);

		certificateButton = add(new AddFileStorageAction());
		styleButton(certificateButton);

		loginButton = add(new LogoutAction());
		styleButton(loginButton);

		keyButton = add(new KeyAction());
		styleButton(keyButton);

		computerButton = add(new DeviceAction());
		styleButton(computerButton);

		connectButton = add(new ComputerAction());
		styleButton(connectButton);

		logoutButton = add(new CertificateAction());
		styleButton(logoutButton);

		// Registered only after every button field is assigned, because valueChanged dereferences
		// five of them.
		TreeSelectionHub.getInstance().addSelectionListener(this);
	}

	private void styleButton(JButton button) {
		button.setFocusable(false);
		// Keeps the action's text shown next to its icon on the button.
		button.setHideActionText(false);
		button.setMinimumSize(buttonSize);
		button.setMaximumSize(buttonSize);
		button.setPreferredSize(buttonSize);
	}

	// Событие выделения нового узла дерева токенов
	@Override
	public final void valueChanged(TreeSelectionEvent e) {
		// If the node is null or of any other type, such as a PlaceholderNode, no branch matches
		// and every button keeps its previous state. tokenButton, deviceButton and
		// certificateButton are never changed here.
		BaseNode tmp = TreeSelectionHub.getInstance().getSelectedNode();

		if (tmp instanceof ComputerNode) {
			loginButton.setEnabled(false);
			keyButton.setEnabled(false);
			computerButton.setEnabled(false);
			connectButton.setEnabled(false);
			logoutButton.setEnabled(false);
			return;
		}

		if (tmp instanceof DeviceNode) {
			loginButton.setEnabled(false);
			keyButton.setEnabled(false);
			computerButton.setEnabled(true);
			connectButton.setEnabled(false);
			logoutButton.setEnabled(false);
			return;
		}

		if (tmp instanceof TokenNode) {
			loginButton.setEnabled(true);
			keyButton.setEnabled(false);
			computerButton.setEnabled(false);
			connectButton.setEnabled(false);
			logoutButton.setEnabled(false);
			return;
		}

		if (tmp instanceof KeyNode) {
			// connectButton is enabled only for a key that is ready and has no certificates. A
			// ready key with two certificates leaves it disabled.
			KeyEntry keyEntry = (KeyEntry) tmp.getUserObject();
			loginButton.setEnabled(false);
			keyButton.setEnabled(true);
			computerButton.setEnabled(false);
			connectButton.setEnabled(keyEntry.isReady() && keyEntry.getCertificateCount() == 0);
			logoutButton.setEnabled(false);
			return;
		}

		if (tmp instanceof CertificateNode) {
			loginButton.setEnabled(false);
			keyButton.setEnabled(false);
			computerButton.setEnabled(false);
			connectButton.setEnabled(false);
			logoutButton.setEnabled(true);
		}
	}

}
