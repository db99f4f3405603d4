/*
 * Passes the action event of the key-store field, fired by Enter, on to
 * KeyChoicePanel.refreshKeys, which reloads the keys from the typed path or from the token.
 */
package com.melrinia.ticker.registry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * KeyChoicePanel KeyStoreField ActionListener.
 */
final class KeyChoiceEnterListener
		implements ActionListener {
    
	KeyChoiceEnterListener (KeyChoicePanel panel) {
		p = panel;
	}
	
	private KeyChoicePanel p;
	
	public final void actionPerformed(ActionEvent e) {
		p.refreshKeys();
	}

}
