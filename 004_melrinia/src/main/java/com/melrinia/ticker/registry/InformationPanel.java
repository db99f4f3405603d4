/*
 * Shows one text label read from the resource bundle, padded vertically, with an empty filler
 * label beside it that takes up the spare space.
 */
package com.melrinia.ticker.registry;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Информационная панель.
 */
public class InformationPanel
        extends JPanel {

    private static final java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle(
            InformationPanel.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/InformationPanel");

    public InformationPanel() {
        setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

        String infoText = bundle.getString("infoText");
        JLabel infoTextLabel = new JLabel();
        infoTextLabel.setText(infoText);
        c.anchor = java.awt.GridBagConstraints.CENTER;
        c.insets = new java.awt.Insets(2, 10, 0, 5);
        // ipady adds 130 pixels to the label's minimum height.
        c.ipady = 130;
        add(infoTextLabel, c);
        // The weights are set only after the text label is added, so only the filler claims the
        // extra space.
        c.weighty = 1.0;
        c.weightx = 1.0;
        add(new JLabel(), c);
    }
}
