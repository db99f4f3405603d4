package com.melrinia.ticker.dialogs.login;

import com.melrinia.ticker.net.TransportException;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Shows a TransportException as an error dialog. parent is null when the default constructor is
 * used.
 */
public class LoginErrorReporter {
	private Component parent;
	private ResourceBundle resources 		= ResourceBundle.getBundle(
			LoginErrorReporter.class.getPackage().getName().replaceAll("\\.", "/") +
				"/rc/LoginExceptionDialog");
	
	
	/**
	 * Default constructor
	 */
	public LoginErrorReporter() {
		super();
	}
	
	/**
	 * Extended constructor
	 * @param parent Component to be parent of generated dialog
	 */
	public LoginErrorReporter(Component parent) {
		this();
		this.parent = parent;
	}

	/**
	 * Main method, that showing error dialog
	 * @param ex Exception, containing error
	 */
	public final void showError(TransportException ex) {
		String msg = ex.getMessage();
		int code = ex.getErrorCode();

		// server errors carry a "SERVER: " prefix that is cut off
		if (code == 8 && msg.startsWith("SERVER: "))
			msg = msg.substring(7).trim();
		// Wrapping in html lets the dialog render any markup in the message and wrap long text.
		msg = "<html>" + msg + "</html>";
			
		JOptionPane.showMessageDialog(parent, msg, 
				resources.getString("errorTitle"), 
				JOptionPane.ERROR_MESSAGE);
	} 
	
}
