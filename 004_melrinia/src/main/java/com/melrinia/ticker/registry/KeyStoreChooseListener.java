/*
 * Opens the key-store file dialog through KeyChoicePanel.chooseKeyStore when the choose button is
 * pressed; the key names from the chosen file then fill the key combo.
 */
package com.melrinia.ticker.registry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * KeyChoicePanel chooseButton ActionListener.
 */
final class KeyStoreChooseListener
		implements ActionListener {

	/**
	 * KeyStoreChooseListener constructor.
	 */
	KeyStoreChooseListener(KeyChoicePanel panel) {
		p = panel;
	}

	private KeyChoicePanel p;

	public final void actionPerformed(ActionEvent actionEvent) {
		p.chooseKeyStore();
	}

}
