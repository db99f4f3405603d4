/*
 * Runs a modal four-step registration wizard with information, key choice, password and
 * confirmation cards that share one CardLayout. The Next and Back actions route through the static
 * showNextPanel and showPreviousPanel, which look up the visible card and decide the next one. Key
 * login goes through the Registrator held in client, and registration through fetchDocument. A
 * reply carrying a login is saved into the current settings profile, and that login is what
 * showDialog returns. Disposing the dialog logs the client out.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.b.http.Message;
import com.melrinia.security.file.FileStorageLoader;
import com.melrinia.security.token.Device;
import com.melrinia.security.token.DeviceStorageHelper;
import com.melrinia.swing.FlatButton;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerLog;
import com.melrinia.ticker.registry.ConfirmRegistryPanel;
import com.melrinia.ticker.registry.InformationPanel;
import com.melrinia.ticker.registry.KeyChoicePanel;
import com.melrinia.ticker.registry.SetPasswordPanel;
import com.melrinia.ticker.net.Registrator;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class RegisterDialog2 extends JDialog {
	/**
	 * The bundle path is built from the package name, so com.melrinia.ticker.dialogs becomes
	 * com/melrinia/ticker/dialogs/rc/RegisterDialog.
	 */
	private static ResourceBundle resources = ResourceBundle.getBundle(
			RegisterDialog2.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/RegisterDialog");
	/**
	 * Stays null when the Registrator constructor throws, which is why dispose checks it before
	 * logging out.
	 */
	private Registrator client;
	
	/**
	 * Set only in showNextPanel when the registration reply carries a login attribute, so it stays
	 * null if the wizard is closed earlier.
	 */
	String login;
	String password;	

	// Space for main selection panel content
	CardLayout cardLayout 		= new CardLayout();	
	FlatButton backButton;
	private FlatButton nextButton;
	private FlatButton exitButton;

	InformationPanel 		infoPanel;
	KeyChoicePanel 			keyPanel;
	SetPasswordPanel 		passPanel;
	ConfirmRegistryPanel 	confirmPanel;
	
	JPanel cardPanel;

	private GridBagLayout layout = new GridBagLayout();	

	/**
	 * Null means the driver has not been checked yet; after the first check the result is cached,
	 * so the device helpers are initialised once per dialog.
	 */
	private Boolean driverInstalled = null;

	public RegisterDialog2(JFrame owner) {
		super(owner);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setTitle(resources.getString("mainTitle"));
		Container contentPane = this.getContentPane();
		contentPane.setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();

		// A failure here is reported in an error dialog but does not stop construction, so the
		// wizard still opens.
		try {
			client = new Registrator();
		} catch (Exception e) {
			TickerLog.logException(e);
			String message = e.getMessage();
			String title = resources.getString("errorTitle");
			MessageDialog.showDialog(null, title, message, JOptionPane.ERROR_MESSAGE);
		}

		FileStorageLoader.initFileStorages();
		// The device list thread is started only when a driver is present, and as a daemon it does
		// not keep the JVM running after the windows close.
		if (checkDriverInstalled()) {
			DeviceListThread deviceList = new DeviceListThread(this);
			deviceList.setDaemon(true);
			deviceList.start();
		}
		
		// Image holder:
		JLabel keyIcon = new JLabel(Message.iconFor("gui/registry/rc/key.gif"));
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(0, 7, 0, 0);

		contentPane.add(keyIcon, c);		
		 
		// Main selection panel:
		infoPanel 		= new InformationPanel();
		// This second call returns the cached result without touching the device helpers again.
		keyPanel 		= new KeyChoicePanel(checkDriverInstalled());
		passPanel 		= new SetPasswordPanel();
		confirmPanel 	= new ConfirmRegistryPanel();
		
		cardPanel = new JPanel();
		cardPanel.setLayout(cardLayout);
		cardPanel.add(infoPanel, "InfoPane");
		cardPanel.add(keyPanel, "KeyPane");
		cardPanel.add(passPanel, "PassPanes");
		cardPanel.add(confirmPanel, "ConfirmPane");

		c.anchor = GridBagConstraints.EAST;
		// REMAINDER ends the first grid row after the card panel, so the key icon and the cards
		// sit side by side.
		c.gridwidth = GridBagConstraints.REMAINDER;
		contentPane.add(cardPanel, c);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(layout);
		
		backButton = new FlatButton(Message.iconFor("gui/registry/rc/left.gif"));
		backButton.setBorder(new EtchedBorder());
		backButton.setText("Назад");
		Font mainFont = backButton.getFont();
		backButton.setFont(mainFont.deriveFont(Font.PLAIN));
		backButton.setFocusPainted(false);
		ConfirmActionListener backAction = new ConfirmActionListener(this, (byte) 0);
		backButton.addActionListener(backAction);
		// Starts disabled because the wizard opens on the information card.
		backButton.setEnabled(false);
		nextButton = new FlatButton(Message.iconFor("gui/registry/rc/right.gif"));
		nextButton.setBorder(new EtchedBorder());
		nextButton.setText(resources.getString("next"));
		mainFont = nextButton.getFont();
		nextButton.setFont(mainFont.deriveFont(Font.PLAIN));
		nextButton.setFocusPainted(false);
		// This single listener is shared by the key panel's password event, the password panel's
		// confirm event and the Next button, so all three advance the wizard the same way.
		ShowPanelActionListener nextAction = new ShowPanelActionListener(this, (byte) 0);
		keyPanel.addPasswordListener(nextAction);
		passPanel.addConfirmListener(nextAction);
		nextButton.addActionListener(nextAction);
		exitButton = new FlatButton(Message.iconFor("gui/registry/rc/exit.gif"));
		exitButton.setBorder(new EtchedBorder());
		exitButton.setText(resources.getString("exit"));
		exitButton.setFocusPainted(false);
		exitButton.setFont(mainFont.deriveFont(Font.PLAIN));
		DisposeActionListener exitAction = new DisposeActionListener(this, (byte) 0);
		exitButton.addActionListener(exitAction);
		GridBagConstraints buttonc = new GridBagConstraints();
		buttonc.anchor = GridBagConstraints.EAST;
		buttonc.weightx = 1;
		// The empty label takes all spare width through weightx 1, which pushes the three buttons
		// to the right edge.
		buttonPanel.add(new JLabel(), buttonc);
		buttonc.weightx = 0;
		buttonc.insets = new Insets(0, 0, 0, 15);
		buttonPanel.add(backButton, buttonc);
		buttonc.insets = new Insets(0, 0, 0, 35);
		buttonPanel.add(nextButton, buttonc);
		buttonc.insets = new Insets(0, 0, 0, 7);
		buttonPanel.add(exitButton, buttonc);
		
		// gridwidth is still REMAINDER, so the separator and the button panel each fill a whole
		// row of their own.
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(new JPopupMenu.Separator(), c);
		contentPane.add(buttonPanel, c);
		
		// Because the dialog is modal, setVisible in showDialog blocks until the dialog is
		// disposed.
		setModal(true);
	}

	/**
	 * Resets to the first card on each call, blocks until the wizard closes, then returns the
	 * registered login, or null if no reply carried one.
	 */
	public final String showDialog() {
		cardLayout.first(cardPanel);
		this.pack();
		Message.centerWindow(this);
		this.setVisible(true);
		return login;		
	}

	@Override
	public void dispose() {
		if (client != null)
			client.logout();
		super.dispose();
	}

	/**
	 * CardLayout keeps only the shown card visible, so the first visible child is the current
	 * card; returns null if no child is visible.
	 */
	final JPanel getVisibleCard() {
		int count = cardPanel.getComponentCount();
		for (int i = 0; i < count; i++) {
			Component page = cardPanel.getComponent(i);
			if (page.isVisible())
				return (JPanel) page;
		}
		return null;
	}

	/**
	 * Shows a wait cursor during the key login, and the finally block restores it even when the
	 * login throws. Returns the client name, or null after an error has been logged and shown.
	 */
	final String authenticate(Object alias, String domain, String login, String password) {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String userName = null;
		try {
			client.loginWithKey(alias, domain, login, password);
			userName = client.getClientName();
		} catch (Exception e) {
			TickerLog.logException(e);
			String message = e.getMessage();
			String title = resources.getString("errorTitle");
			MessageDialog.showDialog(null, title, message, JOptionPane.ERROR_MESSAGE);
		}
		finally {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return userName;
	}

	/**
	 * Returns the server's registration reply, or null after the error has been logged and shown
	 * in a dialog owned by this wizard.
	 */
	final XmlElement fetchDocument(String password) {
		XmlElement resp = null;
		try {
			resp = client.register(password);
		} catch (Exception e) {
			TickerLog.logException(e);
			String message = e.getMessage();
			String title = "Error";
			MessageDialog.showDialog(this, title, message, JOptionPane.ERROR_MESSAGE);
		}
		return resp;
	}
	
	private boolean checkDriverInstalled() {
		if (driverInstalled == null) {
			DeviceStorageHelper.initDeviceHelpers();
			driverInstalled = DeviceStorageHelper.isDriverInstalled();
		}
		return driverInstalled;
		
	}

	// Moves the wizard one step forward from the currently visible card
	static void showNextPanel(RegisterDialog2 dialog) {
		JPanel current = dialog.getVisibleCard();
		if (current == dialog.infoPanel) {
			dialog.cardLayout.show(dialog.cardPanel, "KeyPane");
			return;
		}
		// On the key card the wizard moves only when validatePassword accepts the input; otherwise
		// nothing changes.
		if (current == dialog.keyPanel && dialog.keyPanel.validatePassword()) {
			Object device = dialog.keyPanel.getSelectedDevice();
			dialog.passPanel.clearFields();
			// With no key chosen on a token, the token is logged in to list its keys (a single-key
			// token lists only its first). The wizard goes on only if the token holds a single key
			// and one is now chosen; otherwise it stays on this card for the user to choose.
			if (dialog.keyPanel.getSelectedKeyName() == null && dialog.keyPanel.getSourceType() == 1) {
				dialog.keyPanel.loginToken();
				if (((Device) device).canContainManyKeys() || dialog.keyPanel.getSelectedKeyName() == null)
					return;
			}
			// The key store path is passed as the domain argument.
			String domain = dialog.keyPanel.getKeyStorePath();
			String login = dialog.keyPanel.getSelectedKeyName();
			String password = dialog.keyPanel.getPassword();
			// The card is not switched here; showNextPanel returns right after starting the
			// thread.
			KeySubmitThread registration = new KeySubmitThread(dialog, device, domain, login, password);
			registration.start();
			return;
		}
		// On the password card, a failed validateInput falls through without any action.
		if (current == dialog.passPanel && dialog.passPanel.validateInput()) {
			XmlElement response = dialog.fetchDocument(dialog.passPanel.getPassword());
			if (response == null)
				return;
			String login = response.getAttribute("login");
			String endDate = response.getAttribute("end_date");
			// A reply without a login attribute leaves the wizard on the password card.
			if (login != null) {
				dialog.login = login;
				SettingsStorage manager = SettingsStorage.getInstance();
				ConfigData profile = manager.getCurrent();
				Properties users = profile.getProfileProperties();
				// Maps the new login to the dialog's password field in the profile properties,
				// then saveUsers persists the users.
				users.setProperty(login, dialog.password);
				manager.saveUsers();
				dialog.confirmPanel.setLogin(login);
				dialog.confirmPanel.setBestBefore(endDate);
				dialog.cardLayout.show(dialog.cardPanel, "ConfirmPane");
				// Back is disabled on the confirmation card, so registration cannot be stepped
				// back from.
				dialog.backButton.setEnabled(false);
				return;
			}
		} else if (current == dialog.confirmPanel) {
			// Next on the confirmation card closes the wizard, which also logs the client out.
			dialog.dispose();
		}
	}

	// Moves the wizard one step back from the currently visible card
	static void showPreviousPanel(RegisterDialog2 dialog) {
		JPanel current = dialog.getVisibleCard();
		if (current == dialog.keyPanel) {
			dialog.keyPanel.clearPassword();
			dialog.cardLayout.show(dialog.cardPanel, "InfoPane");
			return;
		}
		if (current == dialog.passPanel) {
			dialog.keyPanel.clearPassword();
			dialog.cardLayout.show(dialog.cardPanel, "KeyPane");
			dialog.backButton.setEnabled(false);
			return;
		}
		// Every other card, including the confirmation card, goes back to the password card.
		dialog.cardLayout.show(dialog.cardPanel, "PassPanes");
	}
}
