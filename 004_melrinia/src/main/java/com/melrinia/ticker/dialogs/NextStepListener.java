/*
 * Drives the Next step of RegisterDialog by checking which card is visible. On the key card it
 * validates input, resolves the key alias and submits the key on a RegisterSubmitThread. On the
 * password card it changes the password and, if a login comes back, shows the confirmation card.
 * On the confirmation card it closes the dialog.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.security.token.Device;
import com.melrinia.ticker.net.DigestTransport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Действие при выборе кнопки перехода к очередному шагу регистрации
 */
final class NextStepListener implements ActionListener {
	/** Родительское окно регистрации  */
	private RegisterDialog dialog;

	/** Конструктор для ограничения использования */
	private NextStepListener(RegisterDialog dialog) {
		this.dialog = dialog;
	}

	NextStepListener(RegisterDialog dialog, byte marker) {
		this(dialog);
	}

	/**
	 * Выполнение действия при выборе кнопки перехода к очередному шагу регистрации.
	 */
	public final void actionPerformed(ActionEvent event) {
		JPanel panel = dialog.getVisibleCard();
		// If validation fails, the panel matches no later branch either, so the event does
		// nothing.
		if (panel == dialog.keyPane && dialog.keyPane.validateInput()) {
			Object device = dialog.keyPane.getSelectedDevice();
			dialog.passPane.clearFields();

			String keyAlias = null;
			// With no key chosen and device mode 1, keys are loaded from the token. The step
			// continues only when the device cannot hold many keys and loading left a key
			// selected; otherwise it returns with the key card still shown.
			if (dialog.keyPane.getSelectedKey() == null
			&& dialog.keyPane.getDeviceMode() == 1) {
				dialog.keyPane.loadTokenKeys();
				if (!((Device) device).canContainManyKeys()
				&& dialog.keyPane.getSelectedKey() != null) {
					keyAlias = dialog.keyPane.getSelectedKey();
				} else {
					return;
				}
			} else {
				keyAlias = dialog.keyPane.getSelectedKey();
			}

			String login = dialog.keyPane.getKeyStorePath();
			String password = dialog.keyPane.getPassword();
			// Arguments are positional: the key store path fills the thread's key slot and the
			// alias its login slot, and run passes them in that order to submitKey. The card
			// switch happens in that thread on success.
			RegisterSubmitThread supplier = new RegisterSubmitThread(dialog,
			device, login, keyAlias, password);
			supplier.start();
		}
		else if (panel == dialog.passPane && dialog.passPane.validatePassword()) {
			String password = dialog.passPane.getPassword();
			// Runs on the event thread; null means fetchRegistration already logged the failure
			// and warned the user.
			XmlElement registration = dialog.fetchRegistration(password);
			if (registration == null) {
				return;
			}
			String userLogin = registration.get("login");
			String endDate = registration.get("end_date");
			// Without a "login" entry nothing changes and the password card stays visible.
			if (userLogin != null) {
				DigestTransport transport = DigestTransport.getInstance();
				transport.setCredentials(userLogin, password);
				dialog.confirmPane.setLogin(userLogin);
				dialog.confirmPane.setBestBefore(endDate);
				dialog.cardLayout.show(dialog.cardPanel, "ConfirmPane");
				// Back is disabled here, so the confirmation card cannot lead back to the password
				// card.
				dialog.backButton.setEnabled(false);
			}
		}
		else if (panel == dialog.confirmPane) {
			// The overridden dispose logs the registrar out before closing.
			dialog.dispose();
		}
	}
}
