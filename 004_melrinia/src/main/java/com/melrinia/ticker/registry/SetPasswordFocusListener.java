/*
 * Moves focus to the password field of SetPasswordPanel each time that panel is shown, so the user
 * can start typing the new password at once.
 */
package com.melrinia.ticker.registry;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * SetPasswordPanel focus listener.
 */
final class SetPasswordFocusListener
		extends ComponentAdapter {

	private SetPasswordPanel p;

	SetPasswordFocusListener(SetPasswordPanel p) {
		this.p = p;
	}

	public final void componentShown(ComponentEvent componentEvent) {
		p.passwordField.requestFocus();
	}
}
