/*
 * Modal settings dialog owned by a parent JDialog, with a GeneralPanel in the center and OK and
 * Cancel buttons below. Each show refills the panel from the current configuration's params. OK
 * runs SaveSettingsListener, which validates, stores and then disposes; Cancel disposes without
 * storing. Both listeners reach the panel and bundle through package-level fields.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.b.http.Message;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.plaf.MelriniaButtonUI;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.dialogs.settings.GeneralPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Диалоговое, модальное окно найстроек тикера
 */
public class SettingsDialog extends JDialog {

GeneralPanel settingsPanel;
/**
 * Resolves to "com/melrinia/ticker/dialogs/rc/SettingsDialog"; CancelAction and
 * SaveSettingsListener read their labels and messages from it.
 */
ResourceBundle bundle = ResourceBundle.getBundle(SettingsDialog.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/SettingsDialog");

	/**
	 * Конструктор
	 * @param parent родительское окно
	 */
	public SettingsDialog(JDialog parent)
    {
		// The true flag makes the dialog modal, so super.show() blocks until it is disposed.
		super(parent, true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(bundle.getString("mainTitle"));

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		settingsPanel = new GeneralPanel();
		settingsPanel.setBorder(BorderFactory.createEtchedBorder());
		content.add(settingsPanel);


		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridBagLayout());
		GridBagConstraints buttonsConstraints = new GridBagConstraints();

		JButton okButton = new JButton(bundle.getString("okButton"));
		okButton.setUI(new MelriniaButtonUI());
		// The listener gets this dialog so it can read settingsPanel and bundle and dispose the
		// dialog.
		okButton.addActionListener(new SaveSettingsListener(this));
		buttonsConstraints.insets = new Insets(7, 10, 5, 5);
		buttonsConstraints.anchor = GridBagConstraints.EAST;
		buttonsConstraints.weightx = 1.0;
		buttonsPanel.add(okButton, buttonsConstraints);
		JButton cancelButton = new JButton(new CancelAction(this));
		cancelButton.setUI(new MelriniaButtonUI());
		// Cancel ends the row and has weightx 0, so OK's cell, with weightx 1 and anchor EAST,
		// absorbs the spare width and both buttons sit at the right. It keeps OK's insets and
		// gains 15 pixels of inner width.
		buttonsConstraints.fill = GridBagConstraints.NONE;
		buttonsConstraints.gridwidth = GridBagConstraints.REMAINDER;
		buttonsConstraints.weightx = 0;
		buttonsConstraints.ipadx = 15;
		buttonsPanel.add(cancelButton, buttonsConstraints);
		content.add(buttonsPanel, BorderLayout.SOUTH);

		pack();
    }

	/**
	 * Overrides the deprecated show so the stored params are loaded into the panel and the window
	 * is centered before each display.
	 */
	public void show()
	{
		SettingsStorage storage = SettingsStorage.getInstance();
		ConfigData profile = storage.getCurrent();
		XmlElement users = profile.getUsers();
		XmlElement params = users.select("params");
		settingsPanel.loadSettings(params);
		Message.centerWindow(this);
		super.show();
	}
}
