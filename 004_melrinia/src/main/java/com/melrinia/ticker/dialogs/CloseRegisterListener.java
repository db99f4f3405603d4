package com.melrinia.ticker.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Действие при выборе кнопки нажатии кнопки выхода из диалога регистрации
 */
final class CloseRegisterListener implements ActionListener {
	/** Родительское окно регистрации  */
	private RegisterDialog dialog;

	/** Конструктор для ограничения использования */
	private CloseRegisterListener(RegisterDialog dialog) {
		this.dialog = dialog;
	}

	CloseRegisterListener(RegisterDialog dialog, byte marker) {
		this(dialog);
	}

	/**
	 * Завершение действий для закрытия окна регистрации
	 */
	public final void actionPerformed(ActionEvent event) {
		// Goes through RegisterDialog.dispose, which also logs out an open registrar session.
		dialog.dispose();
	}
}
