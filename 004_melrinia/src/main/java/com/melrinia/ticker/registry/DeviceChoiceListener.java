/*
 * Rebuilds the lower rows of KeyChoicePanel whenever the selection in its media combo changes. For
 * a token that can hold many keys, it replaces the key-store row with three rows: password and
 * confirm button, key combo, and info label. For a single-key token or the disk entry, it goes
 * back to the file layout through layoutKeyStore. Every branch then clears the password, path and
 * key list, so keys loaded for the previous medium do not stay on screen.
 */
package com.melrinia.ticker.registry;

import com.melrinia.security.token.Device;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * KeyChoicePanel mediaCombo ActionListener.
 */
final class DeviceChoiceListener
		implements ActionListener {

	DeviceChoiceListener(KeyChoicePanel panel) {
		p = panel;
	}

	private KeyChoicePanel p;

	public final void actionPerformed(ActionEvent e) {
		int sourceType = p.getSourceType();

		if (sourceType == 1) {
			// Source type 1 means getSelectedDevice returned a device, so the cast and call act on
			// a real object; the many-key check picks which layout to build.
			boolean manyKeyTokenSelected = ((Device) p.getSelectedDevice()).canContainManyKeys();
			if (manyKeyTokenSelected) {
				p.remove(p.passwordField);
				p.remove(p.passwordLabel);
				p.remove(p.keyCombo);
				p.remove(p.keyLabel);
				p.remove(p.chooseButton);
				p.remove(p.keyStoreField);
				p.remove(p.keyStoreLabel);

				// One constraints object is reused for every add, and GridBagLayout keeps its own
				// copy at each add. So every field a component depends on is set again before its
				// add, even when the value seems unchanged.
				p.constraints.fill = GridBagConstraints.NONE;
				p.constraints.anchor = GridBagConstraints.EAST;
				p.constraints.gridx = 0;
				p.constraints.gridy = 2;
				p.constraints.gridwidth = 1;
				p.constraints.insets = new Insets(3, 3, 3, 3);
				p.add(p.passwordLabel, p.constraints);
				p.passwordField.setColumns(13);
				p.constraints.fill = GridBagConstraints.HORIZONTAL;
				p.constraints.gridx = 1;
				p.constraints.gridy = 2;
				p.constraints.gridwidth = 1;
				p.constraints.insets = new Insets(3, 3, 3, 3);
				p.add(p.passwordField, p.constraints);

				p.constraints.fill = GridBagConstraints.NONE;
				p.constraints.anchor = GridBagConstraints.EAST;
				p.constraints.gridx = 2;
				p.constraints.gridy = 2;
				p.constraints.gridwidth = 1;
				p.constraints.insets = new Insets(3, 3, 3, 3);
				p.confirmButton.setPreferredSize(new Dimension(70, 25));
				p.add(p.confirmButton, p.constraints);

				//Строка с выпадающим списком ключей.
				p.constraints.fill = GridBagConstraints.NONE;
				p.constraints.anchor = GridBagConstraints.EAST;
				p.constraints.gridx = 0;
				p.constraints.gridy = 3;
				p.constraints.gridwidth = 1;
				p.constraints.insets = new Insets(3, 3, 3, 3);
				p.add(p.keyLabel, p.constraints);
				p.constraints.fill = GridBagConstraints.HORIZONTAL;
				p.constraints.gridx = 1;
				p.constraints.gridy = 3;
				p.constraints.gridwidth = 2;
				p.constraints.insets = new Insets(3, 3, 3, 3);
				p.add(p.keyCombo, p.constraints);

				//Дополнительные подсказки.
				p.constraints.fill = GridBagConstraints.HORIZONTAL;
				p.constraints.anchor = GridBagConstraints.CENTER;
				p.constraints.gridx = 1;
				p.constraints.gridy = 4;
				p.constraints.gridwidth = 2;
				p.constraints.insets = new Insets(3, 3, 23, 218);
				p.add(p.infoLabel, p.constraints);
				// The child list has changed, so the grid must recompute its positions; the
				// repaint clears whatever the removed components drew.
				p.invalidate();
				p.repaint();
				p.validate();
				p.confirmButton.setEnabled(true);
			} else {//Если токен однокопийный.
				// A single-key token keeps the file layout but disables the path field and
				// chooser, because its key comes from the token after login.
				p.layoutKeyStore();
				p.keyStoreField.setEnabled(false);
				p.chooseButton.setEnabled(false);
			}
			// Both token branches lock the key combo until loginToken fills it, and loginToken
			// enables it again only for a many-key device.
			p.keyCombo.setEnabled(false);
			p.passwordField.requestFocus();
		} else {//Если выбран файл на диске.
			p.layoutKeyStore();
			p.keyCombo.setEnabled(true);
			p.keyStoreField.setEnabled(true);
			p.chooseButton.setEnabled(true);
		}

		// This reset runs in all three cases. The password field is enabled again, since a
		// successful loginToken disabled it, and the old path, keys and password are cleared.
		p.passwordField.setEnabled(true);
		p.keyStoreField.setText("");
		p.keyCombo.removeAllItems();
		p.passwordField.setText("");
		p.repaint();
	}
}
