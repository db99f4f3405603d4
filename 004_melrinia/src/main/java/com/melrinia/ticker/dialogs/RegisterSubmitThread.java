/*
 * Background thread started by NextStepListener that submits the chosen key through
 * RegisterDialog.submitKey. When a client id comes back, it resets the key pane, enables Back,
 * passes the id to the password pane as its login and shows the "PassPanes" card.
 */
package com.melrinia.ticker.dialogs;

/**
 * Поток для предъявления ключа при регистрации
 */
final class RegisterSubmitThread extends Thread {
	/** Родительское окно регистрации  */
	private RegisterDialog dialog;

	private Object device;
	private String key;
	private String login;
	private String password;

	RegisterSubmitThread(RegisterDialog dialog, Object device, String key,
	String login, String password) {
		super();
		this.dialog = dialog;
		this.device = device;
		this.key = key;
		this.login = login;
		this.password = password;
	}

	/**
	 * Выполнение действий для предъявления ключа.
	 */
	public final void run() {
		// The id is kept in dialog.key; a null result, reported by submitKey already, leaves the
		// key card shown.
		dialog.key = dialog.submitKey(device, key, login, password);
		if (dialog.key != null) {
			dialog.keyPane.reset();
			dialog.backButton.setEnabled(true);
			dialog.passPane.setLogin(dialog.key);
			dialog.cardLayout.show(dialog.cardPanel, "PassPanes");
		}
	}
}
