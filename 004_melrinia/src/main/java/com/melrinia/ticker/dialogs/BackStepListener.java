package com.melrinia.ticker.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Действие при выборе кнопки перехода к предыдущему шагу регистрации.
 */
final class BackStepListener implements ActionListener {
	/** Родительское окно регистрации */
	private RegisterDialog dialog;

	/** Конструктор для ограничения использования */
	private BackStepListener(RegisterDialog dialog) {
		this.dialog = dialog;
	}

	BackStepListener(RegisterDialog dialog, byte marker) {
		this(dialog);
	}

	/** Выполнение действия при выборе кнопки перехода к предыдущему шагу регистрации */
	public final void actionPerformed(ActionEvent event) {
		// From the password card goes back to key selection; from any other card shows the
		// password card.
		JPanel panel = dialog.getVisibleCard();
		if (panel == dialog.passPane) {
			// Clears the entered key password so it must be typed again.
			dialog.keyPane.clearPassword();
			dialog.cardLayout.show(dialog.cardPanel, "KeyPane");
			dialog.backButton.setEnabled(false);
		}
		else {
			dialog.cardLayout.show(dialog.cardPanel, "PassPanes");
		}
	}
}
