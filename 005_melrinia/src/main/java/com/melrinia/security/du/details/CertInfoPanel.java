/*
 * Assembles the certificate detail view from four sections stacked top to bottom in a one-column
 * grid: base fields, extensions, critical extensions and properties. Only the first two sections
 * receive the certificate. Every section receives this panel, and the base-field and extension
 * sections read the package-level insets below, so changing those insets shifts spacing in both.
 */
package com.melrinia.security.du.details;

import static com.melrinia.security.ui.dialogs.SwingUiHelper.createConstraints;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.CertificateInfo;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Панель для отображения подробной информации о сертификате
 */
public final class CertInfoPanel extends JPanel{

    /**
     * labelInsets leave no right gap, while valueInsets add 5 pixels on the right, so a value cell
     * keeps a margin from the border and the 5-pixel left inset on values separates them from
     * their captions.
     */
    static final Insets labelInsets       = new Insets(5, 5, 0, 0);
    static final Insets valueInsets       = new Insets(5, 5, 0, 5);
    private static final Insets sectionInsets    = new Insets(5, 0, 0 ,0);

    public CertInfoPanel(CertificateInfo cert) {
        setBorder( SwingUiHelper.createTitledBorder(MainFrame.properties.getProperty("CertInfo")) );
        GridBagLayout layout = SwingUiHelper.createGridLayout(1,4);
        SwingUiHelper.setColumnStretch(layout, 0, 1.0);
        setLayout(layout);

        CertV1FieldsPanel   certV1FieldsPanel       = new CertV1FieldsPanel(this, cert);
        CertExtensionsPanel certExtensionsPanel     = new CertExtensionsPanel(this, cert);
        CertCriticalExtensionsPanel certCritExtPanel= new CertCriticalExtensionsPanel(this);
        CertPropertyPanel   certPropertyPanel       = new CertPropertyPanel(this);

        // Only the first section gets explicit CENTER anchoring and HORIZONTAL fill; the other
        // three use the shorter createConstraints overload with whatever defaults that overload
        // applies.
        add(certV1FieldsPanel,      createConstraints(0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, sectionInsets));
        add(certExtensionsPanel,    createConstraints(0, 1, sectionInsets));
        add(certCritExtPanel,       createConstraints(0, 2, sectionInsets));
        add(certPropertyPanel,      createConstraints(0, 3, sectionInsets));
    }
}
