/*
 * Swing action that takes its button label from the settings dialog's bundle and, when fired, only
 * disposes the dialog, saving nothing.
 */
package com.melrinia.ticker.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Закрывающее окно настроек действие
 */
final class CancelAction extends AbstractAction {
	private SettingsDialog dialog;

	public CancelAction(SettingsDialog dialog) {
		super();
		this.dialog = dialog;
		putValue(NAME, dialog.bundle.getString("cancelButton"));
	}

	public final void actionPerformed(ActionEvent event) {
		dialog.dispose();
	}
}
