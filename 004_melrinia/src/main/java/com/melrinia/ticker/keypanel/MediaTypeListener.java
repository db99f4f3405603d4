/*
 * Rearranges and resets KeyChoicePanel's form each time the media combo fires, working directly on
 * the panel's package-visible components and its shared constraints. For a device that can hold
 * many keys, the password moves up to row 3 with a confirm button beside it, the key list goes to
 * row 4 and a spacer fills row 5. A single-key device or the disk file gets the file layout, with
 * path and chooser disabled for the device. Whichever branch runs, the path, key list and password
 * are emptied afterwards, so nothing from the previous medium stays.
 */
package com.melrinia.ticker.keypanel;

import com.melrinia.security.token.Device;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MediaTypeListener implements ActionListener {
    private KeyChoicePanel panel;

    MediaTypeListener(KeyChoicePanel panel) {
        super();
        this.panel = panel;
    }

    // layout panel controls
    public final void actionPerformed(ActionEvent e) {

        // Mode 1 means the selected entry carries a Device reference, which the cast below relies
        // on.
        int deviceMode = panel.getDeviceMode();
        if(deviceMode == 1){
            if(((Device)panel.getSelectedDevice()).canContainManyKeys()){
                // password with confirm button, then the key list
                panel.remove(panel.passwordField);
                // Every component is taken out first, so each add below places it in a fresh grid
                // cell.
                panel.remove(panel.passwordLabel);
                panel.remove(panel.keyCombo);
                panel.remove(panel.keyLabel);
                panel.remove(panel.chooseButton);
                panel.remove(panel.keyStorePathField);
                panel.remove(panel.keyStoreLabel);

                panel.constraints.fill = GridBagConstraints.NONE;
                panel.constraints.anchor = GridBagConstraints.EAST;
                panel.constraints.gridx = 0;
                panel.constraints.gridy = 3;
                panel.constraints.gridwidth = 1;
                panel.constraints.insets = new Insets(3, 3, 3, 3);
                panel.add(panel.passwordLabel, panel.constraints);

                panel.constraints.fill = GridBagConstraints.HORIZONTAL;
                panel.constraints.gridx = 1;
                panel.constraints.gridy = 3;
                panel.constraints.gridwidth = 1;
                // The path field's 0.8 to 0.2 width split is reused for the password field and
                // confirm button.
                panel.constraints.weightx = 0.8;
                panel.constraints.insets = new Insets(3, 3, 3, 3);
                panel.add(panel.passwordField, panel.constraints);

                panel.constraints.fill = GridBagConstraints.HORIZONTAL;
                panel.constraints.anchor = GridBagConstraints.EAST;
                panel.constraints.gridx = 2;
                panel.constraints.gridy = 3;
                panel.constraints.gridwidth = 1;
                panel.constraints.weightx = 0.2;
                panel.constraints.insets = new Insets(3, 3, 3, 30);

                panel.confirmTokenButton.setPreferredSize(new Dimension(70, 25));
                panel.add(panel.confirmTokenButton, panel.constraints);

                panel.constraints.fill = GridBagConstraints.NONE;
                panel.constraints.anchor = GridBagConstraints.EAST;
                panel.constraints.gridx = 0;
                panel.constraints.gridy = 4;
                panel.constraints.gridwidth = 1;
                panel.constraints.insets = new Insets(3, 3, 3, 3);
                panel.add(panel.keyLabel, panel.constraints);

                panel.constraints.fill = GridBagConstraints.HORIZONTAL;
                panel.constraints.gridx = 1;
                panel.constraints.gridy = 4;
                panel.constraints.gridwidth = 2;
                panel.constraints.insets = new Insets(3, 3, 3, 30);
                panel.add(panel.keyCombo, panel.constraints);

                panel.constraints.fill = GridBagConstraints.HORIZONTAL;
                panel.constraints.anchor = GridBagConstraints.EAST;
                panel.constraints.gridx = 0;
                panel.constraints.gridy = 5;
                // The spacer spans all three columns of row 5, where the file layout has its
                // password row.
                panel.constraints.gridwidth = 3;
                panel.constraints.insets = new Insets(3, 3, 31, 30);
                panel.add(panel.spacerLabel, panel.constraints);

                panel.invalidate();
                panel.repaint();
                panel.validate();
                // Enabled here because loadTokenKeys disables it after a successful read.
                panel.confirmTokenButton.setEnabled(true);
            }else{
                // single-key token: file layout with the key store path disabled
                panel.layoutFileKeyStore();
                // Path and chooser stay usable only for the disk file; the file branch below
                // re-enables them.
                panel.keyStorePathField.setEnabled(false);
                panel.chooseButton.setEnabled(false);
            }
            // In both device layouts the key list starts disabled; loadTokenKeys enables it only
            // for multi-key devices.
            panel.keyCombo.setEnabled(false);
            panel.passwordField.requestFocus();
        }else{
            // всё, как в файлах
            panel.layoutFileKeyStore();
            // Re-enables what the device branches disabled.
            panel.keyCombo.setEnabled(true);
            panel.keyStorePathField.setEnabled(true);
            panel.chooseButton.setEnabled(true);
            panel.keyStorePathField.requestFocus();
        }
        // Runs after every branch, because loadTokenKeys may have disabled the password field.
        panel.passwordField.setEnabled(true);
        panel.keyStorePathField.setText("");
        panel.keyCombo.removeAllItems();
        panel.passwordField.setText("");
        panel.repaint();
    }
}
