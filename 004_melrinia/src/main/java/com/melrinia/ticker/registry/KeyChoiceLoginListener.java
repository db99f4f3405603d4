/*
 * Calls KeyChoicePanel.loginToken when the confirm button is pressed; this opens a token session
 * with the typed password and lists the token's keys.
 */
package com.melrinia.ticker.registry;

import java.awt.event.ActionListener;

/**
 * KeyChoicePanel ActionListener for confirmButton.
 */
final class KeyChoiceLoginListener implements ActionListener {

	private KeyChoicePanel p;

	KeyChoiceLoginListener(KeyChoicePanel panel) {
		p = panel;
	}

	public final void actionPerformed(java.awt.event.ActionEvent evt) {
		p.loginToken();
	}

}
