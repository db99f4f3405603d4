package com.melrinia.ticker.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Действие кнопки подтверждения окна регистрации.
 */
final class ConfirmActionListener implements ActionListener {
	/** Родительское окно регистрации */
	private RegisterDialog2 dialog;

	/** Конструктор для ограничения использования */
	private ConfirmActionListener(RegisterDialog2 dialog) {
		this.dialog = dialog;
	}

	/**
	 * The marker byte is ignored; it only selects this constructor.
	 */
	ConfirmActionListener(RegisterDialog2 dialog, byte marker) {
		this(dialog);
	}

	/** Выполнение действия кнопки подтверждения окна регистрации */
	public final void actionPerformed(ActionEvent event) {
		// Delegates to a static method of RegisterDialog2 with this dialog.
		RegisterDialog2.showPreviousPanel(dialog);
	}
}
