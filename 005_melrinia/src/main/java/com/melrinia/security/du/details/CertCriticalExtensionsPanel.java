/*
 * Builds the titled section for critical certificate extensions: a border with a localized title
 * and a two-column grid whose second column stretches. The constructor adds no rows itself.
 */
package com.melrinia.security.du.details;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

final class CertCriticalExtensionsPanel extends JPanel {

    public CertCriticalExtensionsPanel(final CertInfoPanel parent) {
        super();
        setBorder(SwingUiHelper.createTitledBorder(MainFrame.properties.getProperty("CertCriticalExtensions")));

        int certExtCount = 12;
        GridBagLayout layout = SwingUiHelper.createGridLayout(2, certExtCount);
        SwingUiHelper.setColumnStretch(layout, 1, 1.0D);
        setLayout(layout);
    }
}
