/*
 * Swing panel that collects a password, with an optional confirmation field and an optional
 * hashing choice, and returns it as bytes. The constructor lays rows out in a two-column grid and
 * registers the panel as document listener on each password field, so every insert or removal
 * recolours the confirmation border. getPassword first requires both fields to match when
 * confirmation is on. preparePassword then turns the characters into bytes and, if the hash box is
 * ticked, passes them through Utils.getCompressed with the parameter set picked by OID.
 */
package com.melrinia.security.formatter.ui;

import com.melrinia.security.sctools.utils.GOST28147ParamsBase;
import com.melrinia.security.sctools.utils.UIUtils;
import com.melrinia.security.sctools.utils.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PasswordPanel extends JPanel implements DocumentListener {

	private static final long serialVersionUID = -6650573964936368725L;
	private JPasswordField passFld;
	private JPasswordField confFld;
	/**
	 * Keeps the confirmation field's own border, captured at construction, so updateBorderColor
	 * can restore it when both fields are empty; it stays null without confirmation.
	 */
	private Border defaultBorder = null;
	private final boolean needConfirm;
	private boolean needHash;
	private JCheckBox hashChkBox;
	private JLabel oidLbl;
	private JComboBox oidComboBox;

	public PasswordPanel(boolean isConfirm, boolean needHash) {
		this.needConfirm = isConfirm;
		this.needHash = needHash;
		GridBagLayout layout = UIUtils.createGridBagLayout(2, 4);
		UIUtils.setColumnWeight(layout, 1, 1.0);
		setLayout(layout);
		// Row 0 holds the password, row 1 the confirmation, and rows 2 and 3 the hash checkbox and
		// OID combo; rows that are not built leave gaps in the grid.
		add(new JLabel("Пароль"), UIUtils.createGridBagConstraints(0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5)));
		passFld = new JPasswordField();
		passFld.getDocument().addDocumentListener(this);
		add(passFld, UIUtils.createGridBagConstraints(1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
		if (isConfirm) {
			add(new JLabel("Подтвердить"), UIUtils.createGridBagConstraints(0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5)));
			confFld = new JPasswordField();
			confFld.getDocument().addDocumentListener(this);
			add(confFld, UIUtils.createGridBagConstraints(1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0)));
			defaultBorder = confFld.getBorder();
		}
		if (needHash) {
			hashChkBox = new JCheckBox();
			add(hashChkBox, UIUtils.createGridBagConstraints(0, 2, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5)));
			add(new JLabel("Хешировать пароль"), UIUtils.createGridBagConstraints(1, 2, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5)));
			oidLbl = new JLabel("OID параметров");
			add(oidLbl, UIUtils.createGridBagConstraints(0, 3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5)));
			oidComboBox = new JComboBox<String>(GOST28147ParamsBase.getOIDs());
			add(oidComboBox, UIUtils.createGridBagConstraints(1, 3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0)));
			// Ticking or unticking the box enables or disables the OID label and combo together,
			// since the OID is read only when hashing is selected.
			hashChkBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					oidLbl.setEnabled(hashChkBox.isSelected());
					oidComboBox.setEnabled(hashChkBox.isSelected());
				}
			});
			// setSelected fires no action event, so the listener does not run here; the label and
			// combo keep their default enabled state, which matches the ticked box.
			hashChkBox.setSelected(true);
			// Preselects the eighth entry returned by GOST28147ParamsBase.getOIDs; with fewer than
			// eight entries setSelectedIndex throws IllegalArgumentException.
			oidComboBox.setSelectedIndex(7);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		updateBorderColor();
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		updateBorderColor();
	}

	/**
	 * Password fields report only text inserts and removals, so attribute changes need no border
	 * update.
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
	}

	private void updateBorderColor() {
		if (needConfirm) {
			String pass = passFld.getText();
			String conf = confFld.getText();
			Border border;
			// Example: "abc" against "abc" gives green, "abc" against "ab" gives red, and two
			// empty fields go back to the saved border.
			if (pass.isEmpty() && conf.isEmpty()) {
				border = defaultBorder;
			} else if (pass.equals(conf)) {
				border = BorderFactory.createLineBorder(Color.GREEN);
			} else {
				border = BorderFactory.createLineBorder(Color.RED);
			}
			confFld.setBorder(border);
		}
	}

	public byte[] getPassword() {
		byte[] password = null;
		if (needConfirm) {
			if (passFld.getText().equals(confFld.getText())) {
				password = preparePassword();
			}
		} else {
			password = preparePassword();
		}
		// An empty field yields a zero-length array, which is returned as null just like a
		// mismatch, so null means no usable password.
		return (password == null || password.length == 0 ? null : password);
	}

	private byte[] preparePassword() {
		byte[] password = null;
		try {
			password = Utils.charsToBytes(passFld.getPassword());
			if (needHash && hashChkBox.isSelected()) {
				// The OID string from the combo selects the parameter set, and 32 is passed as the
				// length argument.
				password = Utils.getCompressed(password, 32, GOST28147ParamsBase.getParam((String) oidComboBox.getSelectedItem()));
			}
		} catch (NullPointerException npe) {
		}
		return password;
	}

	/**
	 * Only direct children are touched, which here are all the labels, fields, checkbox and combo;
	 * enabling re-enables the OID combo even when the hash box is unticked.
	 */
	public void setEnabledAll(boolean enable) {
		Component[] components = getComponents();
		if (components.length > 0) {
			for (Component c : components) {
				c.setEnabled(enable);
			}
		}
	}

	public void clearPasswordField() {
		passFld.setText("");
		confFld.setText("");
	}
}
