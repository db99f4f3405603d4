/*
 * Shows the eight base certificate fields as a two-column form, with localized captions in column
 * 0 and read-only values in column 1, row by row from version through public key. Short
 * single-line values go into ReadOnlyField. Longer ones (issuer, algorithm, subject, public key)
 * go into WrappedTextArea, so they wrap inside the stretched value column. All strings are read
 * from the CertificateInfo passed in, and the panel keeps no field referring to it after
 * construction.
 */
package com.melrinia.security.du.details;

import static com.melrinia.security.ui.dialogs.SwingUiHelper.createConstraints;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.CertificateInfo;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Панель для отображения базовых полей сертификата открытого ключа,
 * таких как версия, серийный номер и т.д.
 */
final class CertV1FieldsPanel extends JPanel{
    public CertV1FieldsPanel(final CertInfoPanel parent, CertificateInfo cert) {
        super();
        setBorder( SwingUiHelper.createTitledBorder(MainFrame.properties.getProperty("CertV1Fields")) );

        // The row count must cover the eight caption rows added below. Adding a field means
        // raising this number and using the next free row index, 8, for both the caption and its
        // value.
        int certBaseFieldCount = 8;

        GridBagLayout l = SwingUiHelper.createGridLayout(2, certBaseFieldCount);
        SwingUiHelper.setColumnStretch(l, 1, 1.0D);
        setLayout(l);

        // Each caption's row index must equal the row of its value further down; for example,
        // CertIssuer at row 2 pairs with issuerTf at row 2. A mismatch would put a value beside
        // the wrong caption.
        add(new JLabel(MainFrame.properties.getProperty("CertVersion")), createConstraints(0, 0, CertInfoPanel.labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("CertSerial")), createConstraints(0, 1, CertInfoPanel.labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("CertIssuer")), createConstraints(0, 2, CertInfoPanel.labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("CertAlg")), createConstraints(0, 3, CertInfoPanel.labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("CertBeforeNot")), createConstraints(0, 4, CertInfoPanel.labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("CertAfterNot")), createConstraints(0, 5, CertInfoPanel.labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("CertSubject")), createConstraints(0, 6, CertInfoPanel.labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("CertPubKey")), createConstraints(0, 7, CertInfoPanel.labelInsets));

        JTextField versionTf= new ReadOnlyField(cert.getVersion());
        JTextField serialTf = new ReadOnlyField(cert.getSerial());
        JTextArea  issuerTf = new WrappedTextArea(cert.getIssuerInfo());
        // The signature algorithm string is passed through getPropertySafe, so the shown text
        // comes from the properties lookup keyed by that string rather than the raw value.
        JTextArea  algTf    = new WrappedTextArea(
                Asn1Util.getPropertySafe(MainFrame.properties, cert.getSignatureAlgorithm())
        );
        JTextField beforeTf = new ReadOnlyField(cert.getNotBefore());
        JTextField afterTf  = new ReadOnlyField(cert.getNotAfter());
        JTextArea  subjectTf= new WrappedTextArea(cert.getSubject());
        JTextArea  pubKeyTf = new WrappedTextArea(cert.getPublicKey());

        // Each value is anchored EAST with horizontal fill and valueInsets, so it spans the
        // stretched column and keeps a 5-pixel right margin.
        add(versionTf,  createConstraints(1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
        add(serialTf,   createConstraints(1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
        add(issuerTf,   createConstraints(1, 2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
        add(algTf,      createConstraints(1, 3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
        add(beforeTf,   createConstraints(1, 4, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
        add(afterTf,    createConstraints(1, 5, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
        add(subjectTf,  createConstraints(1, 6, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
        add(pubKeyTf,   createConstraints(1, 7, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
    }
}
