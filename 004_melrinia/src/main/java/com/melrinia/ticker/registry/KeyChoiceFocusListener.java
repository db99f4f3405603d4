/*
 * Moves keyboard focus to the password field of KeyChoicePanel each time that panel becomes shown.
 */
package com.melrinia.ticker.registry;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * KeyChoicePanel focus listener.
 */
final class KeyChoiceFocusListener
		extends ComponentAdapter {
    
	KeyChoiceFocusListener (KeyChoicePanel p) {
		this.p = p;
	}
	private KeyChoicePanel p;
	public final void componentShown(ComponentEvent evt) {
		p.passwordField.requestFocus();
	}

}
