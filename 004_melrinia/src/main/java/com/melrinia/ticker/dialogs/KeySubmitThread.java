/*
 * Background thread that submits a key medium and credentials through RegisterDialog2.authenticate
 * and stores the result in the dialog's password field. On a non-null result it fills the pass
 * panel's login and moves to the "PassPanes" card; on null the current card stays as it is.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.security.token.DeviceScanner;

/**
 * Поток для предъявления ключа
 */
final class KeySubmitThread extends Thread {
	/** Родительское окно регистрации  */
	private RegisterDialog2 dialog;

	/** Аутентификационные данные и ключевой носитель */
	private Object device;
	private String deviceName;
	private String login;
	private String password;

	KeySubmitThread(RegisterDialog2 dialog, Object device, String deviceName,
	String login, String password) {
		super();
		this.dialog = dialog;
		this.device = device;
		this.deviceName = deviceName;
		this.login = login;
		this.password = password;
	}

	/**
	 * Выполнение действий для предъявления ключа.
	 */
	public final void run() {
		dialog.password = dialog.authenticate(device, deviceName, login, password);
		if (dialog.password != null) {
			dialog.passPanel.setLogin(dialog.password);
			// Device scanning stops only after a successful submission, so a failed attempt keeps
			// scanning for media.
			DeviceScanner.getInstance().stopScan();
			dialog.cardLayout.show(dialog.cardPanel, "PassPanes");
		}
	}
}
