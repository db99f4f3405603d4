/*
 * Creates the titled certificate-property section with a two-column, two-row grid whose second
 * column stretches. As with the critical-extension section, its constructor adds no components.
 */
package com.melrinia.security.du.details;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

final class CertPropertyPanel extends JPanel {
    public CertPropertyPanel(final CertInfoPanel parent) {
        super();
        setBorder(SwingUiHelper.createTitledBorder(MainFrame.properties.getProperty("CertProperty")));

        int certPropCount = 2;
        GridBagLayout gdPanelLayout = SwingUiHelper.createGridLayout(2, certPropCount);
        SwingUiHelper.setColumnStretch(gdPanelLayout, 1, 1.0D);
        setLayout(gdPanelLayout);
    }
}
