/*
 * Modal dialog that takes the current user through changing a key password in three cards: key
 * choice, new password and confirmation. NextStepListener and BackStepListener call getVisibleCard
 * to pick the step. RegisterSubmitThread calls submitKey, which creates and logs in the
 * Registrator kept in keyRegistrar; fetchRegistration later uses that same registrar, so it needs
 * a successful submitKey first. The constructor builds the cards and buttons and starts a
 * device-listing thread when a driver is present; dispose logs the registrar out before closing.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.b.http.Message;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.security.file.FileStorageLoader;
import com.melrinia.security.token.DeviceStorageHelper;
import com.melrinia.swing.FlatButton;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.TickerLog;
import com.melrinia.ticker.User;
import com.melrinia.ticker.keypanel.KeyChoicePanel;
import com.melrinia.ticker.keypanel.SetPasswordPanel;
import com.melrinia.ticker.net.Registrator;
import com.melrinia.ticker.registry.ConfirmRegistryPanel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EtchedBorder;

/**
 * Окно регистрации для изменения ключа защиты
 * пользователем Тикера.
 */
public class RegisterDialog extends JDialog {
	/**
	 * Replaced on each submitKey call; null until the first submission, and dispose checks it
	 * before logout.
	 */
	private Registrator keyRegistrar;

	/**
	 * Client id set by RegisterSubmitThread from submitKey; null after a failed submission.
	 */
	String key;

	/** Layout карточной панели с окнами регистрации */
	CardLayout cardLayout = new CardLayout();

	/** Кнопка Назад */
	FlatButton backButton;

	/** Кнопка Далее */
	private FlatButton nextButton;

	/** Кнопка выхода */
	private FlatButton exitButton;

	/** Панель с выбором ключевого носителя */
	KeyChoicePanel keyPane;

	/** Панель с вводом пароля для ключа */
	SetPasswordPanel passPane;

	/** Панель подтверждения регистрации */
	ConfirmRegistryPanel confirmPane;

	/** Карточная панель */
	JPanel cardPanel;

	/** Layout для окна */
	private GridBagLayout gridBagLayout = new GridBagLayout();
	/**
	 * Current user captured in the constructor; its name fills the key pane login and its uid goes
	 * to changePassword.
	 */
	private User profile;

	/** Локализованные ресурсы */
	private ResourceBundle resources =
	ResourceBundle.getBundle(RegisterDialog.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/RegisterDialog");

	/** Признак установленного драйвера ключевых носителей, вычисляется один раз */
	private Boolean driverInstalled = null;

	/** Конструктор диалога регистрации */
	public RegisterDialog(JFrame jFrame) {
		// Created with no owner frame.
		super((Frame) null);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		profile = TickerApplication.getInstance().getCurrentUser();
		RegisterDialog dialog = this;
		String str = "";
		setResizable(false);
		dialog.setTitle(dialog.resources.getString("changeMainTitle"));
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(dialog.gridBagLayout);
		GridBagConstraints c = new GridBagConstraints();

		// File storages are initialised before the key pane is built from the driver check.
		FileStorageLoader.initFileStorages();
		// The device list is read on a daemon thread so building the dialog does not wait for it
		// and the thread cannot keep the JVM alive.
		if (dialog.isDriverAvailable()) {
			/* Список подключённых устройств загружается в фоновом потоке */
			Thread t = new RegisterDeviceListThread(dialog);
			t.setDaemon(true);
			t.start();
		}

		JLabel keyIcon = new JLabel(Message.iconFor("gui/registry/rc/key.gif"));
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 7, 0, 0);
		contentPane.add(keyIcon, c);
		// isDriverAvailable is called a second time here, but the cached Boolean keeps device
		// helper setup to once per dialog.
		dialog.keyPane = new KeyChoicePanel(dialog.isDriverAvailable());
		dialog.keyPane.setLogin(dialog.profile.getName2());
		dialog.passPane = new SetPasswordPanel();
		dialog.confirmPane = new ConfirmRegistryPanel();
		str = dialog.resources.getString("successMessage");
		dialog.confirmPane.setAccountCreated(str);
		str = dialog.resources.getString("passChanged");
		dialog.confirmPane.setAdvise(str);
		dialog.cardPanel = new JPanel();
		dialog.cardPanel.setLayout(dialog.cardLayout);
		// The card names given here are the strings the listeners and threads pass to
		// cardLayout.show.
		dialog.cardPanel.add(dialog.keyPane, "KeyPane");
		dialog.cardPanel.add(dialog.passPane, "PassPanes");
		dialog.cardPanel.add(dialog.confirmPane, "ConfirmPane");
		// REMAINDER ends the first row after the key icon; this gridwidth carries over to the
		// separator and the button panel added later.
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		contentPane.add(dialog.cardPanel, c);

		JPanel cmdPanel = new JPanel();
		cmdPanel.setLayout(dialog.gridBagLayout);
		dialog.backButton = new FlatButton(Message.iconFor("gui/registry/rc/left.gif"));
		dialog.backButton.setBorder(new EtchedBorder());
		dialog.backButton.setText("Назад");
		Font font = dialog.backButton.getFont();
		dialog.backButton.setFont(font.deriveFont(Font.PLAIN));
		dialog.backButton.setFocusPainted(false);
		BackStepListener backStepListener = new BackStepListener(dialog,
		(byte) 0);
		dialog.backButton.addActionListener(backStepListener);
		// Back starts disabled because the first card has no earlier step; RegisterSubmitThread
		// enables it.
		dialog.backButton.setEnabled(false);
		dialog.nextButton = new FlatButton(Message.iconFor("gui/registry/rc/right.gif"));
		dialog.nextButton.setBorder(new EtchedBorder());
		str = dialog.resources.getString("next");
		dialog.nextButton.setText(str);
		Font buttonLabelFont = dialog.nextButton.getFont();
		dialog.nextButton.setFont(buttonLabelFont.deriveFont(Font.PLAIN));
		dialog.nextButton.setFocusPainted(false);
		NextStepListener nextStepListener = new NextStepListener(dialog,
		(byte) 0);
		// One listener serves the key pane, the password pane and the Next button, so each
		// triggers whatever step the visible card selects.
		dialog.keyPane.addPasswordActionListener(nextStepListener);
		dialog.passPane.addConfirmActionListener(nextStepListener);
		dialog.nextButton.addActionListener(nextStepListener);
		dialog.exitButton = new FlatButton(Message.iconFor("gui/registry/rc/exit.gif"));
		dialog.exitButton.setBorder(new EtchedBorder());
		dialog.exitButton.setText(dialog.resources.getString("exit"));
		dialog.exitButton.setFocusPainted(false);
		dialog.exitButton.setFont(buttonLabelFont.deriveFont(Font.PLAIN));
		CloseRegisterListener disposeListener =
		new CloseRegisterListener(dialog, (byte) 0);
		dialog.exitButton.addActionListener(disposeListener);
		GridBagConstraints cc = new GridBagConstraints();
		cc.anchor = GridBagConstraints.EAST;
		cc.weightx = 1;
		// The empty label with weightx 1 takes all spare width, pushing the three buttons to the
		// right edge.
		cmdPanel.add(new JLabel(), cc);
		cc.weightx = 0;
		cc.insets = new Insets(0, 0, 0, 15);
		cmdPanel.add(dialog.backButton, cc);
		cc.insets = new Insets(0, 0, 0, 35);
		cmdPanel.add(dialog.nextButton, cc);
		cc.insets = new Insets(0, 0, 0, 7);
		cmdPanel.add(dialog.exitButton, cc);

		// With fill HORIZONTAL and the carried-over REMAINDER, the separator and the button panel
		// each span a full row.
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(new JPopupMenu.Separator(), c);
		contentPane.add(cmdPanel, c);
		// Being modal makes setVisible in showDialog block until the dialog is disposed.
		dialog.setModal(true);
	}

	/** Предъявление окна регистрации пользователю */
	public final String showDialog() {
		// Each showing starts again at the key card.
		cardLayout.first(cardPanel);
		pack();
		Message.centerWindow(this);
		setVisible(true);
		// Always returns null after the modal dialog closes.
		return null;
	}

	@Override
	public void dispose() {
		if (keyRegistrar != null) {
			keyRegistrar.logout();
		}
		super.dispose();
	}

	/**
	 * Получение видимой панели карточного окна регистрации.
	 */
	final JPanel getVisibleCard() {
		// CardLayout keeps only the shown card visible, so the first visible child is the current
		// step; null comes back only when no child is visible.
		int cardCount = this.cardPanel.getComponentCount();
		for (int i = 0; i < cardCount; ++i) {
			Component card = this.cardPanel.getComponent(i);
			if (card.isVisible()) {
				return (JPanel) card;
			}
		}
		return null;
	}

	/**
	 * Предъявление ключа и получение идентификатора клиента.
	 */
	final String submitKey(Object device, String deviceName, String login,
	String password) {
		// The wait cursor is set here and restored in finally, whether the login succeeds or
		// throws.
		Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// Assigned before loginWithKey, so keyRegistrar stays set even when login throws, and
			// dispose will still call logout on it.
			keyRegistrar = new Registrator();
			keyRegistrar.loginWithKey(device, deviceName, login, password);
			String clientUID = keyRegistrar.getClientName();
			return clientUID;
		}
		catch (Exception exception) {
			// Any exception is logged and shown with its localized message; the null return tells
			// RegisterSubmitThread to stay on the key card.
			TickerLog.logException(exception);
			String title = resources.getString("errorTitle");
			MessageDialog.showDialog(null, title,
			exception.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);

			return null;
		}
		finally {
			this.setCursor(defaultCursor);
		}
	}

	/** Смена пароля и получение данных регистрации пользователя */
	final XmlElement fetchRegistration(String password) {
		try {
			// Depends on the registrar from the last submitKey and on the profile's uid.
			return keyRegistrar.changePassword(profile.getUid(), "", password);
		}
		catch (Exception ex) {
			TickerLog.logException(ex);
			JOptionPane.showMessageDialog(this,
			resources.getString("cantChangePass"),
			resources.getString("errorTitle"),
			JOptionPane.WARNING_MESSAGE);

			return null;
		}
	}

	/** Проверка установленного драйвера ключевых носителей */
	private boolean isDriverAvailable() {
		// A null Boolean means not yet checked; the first call initialises the device helpers and
		// caches the driver result for later calls.
		if (driverInstalled == null) {
			DeviceStorageHelper.initDeviceHelpers();
			driverInstalled = DeviceStorageHelper.isDriverInstalled();
		}
		return driverInstalled.booleanValue();
	}
}
