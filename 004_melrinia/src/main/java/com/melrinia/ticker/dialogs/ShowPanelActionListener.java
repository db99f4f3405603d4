package com.melrinia.ticker.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Действие кнопки окна регистрации, переключающее панель.
 */
final class ShowPanelActionListener implements ActionListener {
	/** Родительское окно регистрации */
	private RegisterDialog2 dialog;

	/** Конструктор для ограничения использования */
	private ShowPanelActionListener(RegisterDialog2 dialog) {
		this.dialog = dialog;
	}

	/**
	 * The marker byte is ignored; it only selects this constructor.
	 */
	ShowPanelActionListener(RegisterDialog2 dialog, byte marker) {
		this(dialog);
	}

	/** Выполнение действия кнопки окна регистрации */
	public final void actionPerformed(ActionEvent event) {
		// Delegates to a static method of RegisterDialog2 with this dialog.
		RegisterDialog2.showNextPanel(dialog);
	}
}
