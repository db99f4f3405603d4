/*
 * Handles failed logins for a LoginFrame: each error is shown through a LoginErrorReporter, and
 * every third failure pauses the calling thread for five seconds before input focus returns.
 */
package com.melrinia.ticker.dialogs.login;

import com.melrinia.ticker.dialogs.LoginFrame;
import com.melrinia.ticker.net.TransportException;

public final class LoginErrorHandler {
	private int failureCount = 0;
	private LoginFrame view;

	public LoginErrorHandler(LoginFrame view) {
		super();
		this.view = view;
	}

	/**
	 * Disable input on the view
	 */
	public final void close() {
		view.disableInput();
	}

	public final void handleError(TransportException ex) {
		LoginErrorReporter reporter = new LoginErrorReporter(this.view);
		reporter.showError(ex);
		this.failureCount++;
		// bad login 3 times will wait for a 5s:
		if (this.failureCount == 3) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ignore) {
				// ignore;
			}
			// Resetting the count means the pause repeats after failures 3, 6, 9 and so on.
			this.failureCount = 0;
		}
		view.requestFocus();
	}

	public final void refreshView() {
		view.enableInput();
	}
	
}
