package com.melrinia.ticker.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Действие при выборе кнопки нажатии кнопки выхода из диалога регистрации
 */
final class DisposeActionListener implements ActionListener {
	/** Родительское окно регистрации  */
	private RegisterDialog2 dialog;

	/** Конструктор для ограничения использования */
	private DisposeActionListener(RegisterDialog2 dialog) {
		// Only reachable through the package constructor taking the marker byte.
		this.dialog = dialog;
	}

	/**
	 * The marker byte is ignored; it only selects this constructor.
	 */
	DisposeActionListener(RegisterDialog2 dialog, byte marker) {
		this(dialog);
	}

	/**
	 * Завершение действий для закрытия окна регистрации
	 */
	public final void actionPerformed(ActionEvent event) {
		dialog.dispose();
	}
}
