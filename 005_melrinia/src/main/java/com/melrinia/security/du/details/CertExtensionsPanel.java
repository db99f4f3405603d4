/*
 * Lists the certificate's extensions as label/value rows, one row per entry returned by
 * getAttributes. The left column shows a localized name looked up by extension id, and the right
 * column shows the value bytes as text made by toHexSpaced.
 */
package com.melrinia.security.du.details;

import static com.melrinia.security.ui.dialogs.SwingUiHelper.createConstraints;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.certificate.CertExtension;
import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.CertificateInfo;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class CertExtensionsPanel extends JPanel{
    public CertExtensionsPanel(final CertInfoPanel parent, CertificateInfo cert) {
        super();
        setBorder(SwingUiHelper.createTitledBorder(MainFrame.properties.getProperty("CertExtensions")));

        CertExtension[] extensions = cert.getAttributes();
        // A null array skips both the grid and the rows, so CertInfoPanel still shows this section
        // as an empty titled box with the default JPanel layout.
        if(extensions != null) {
            final GridBagLayout l = SwingUiHelper.createGridLayout(2, extensions.length);
            SwingUiHelper.setColumnStretch(l, 1, 1.0D);
            setLayout(l);
            for (int i = 0; i < extensions.length; i++) {
                // The extension id string is the lookup key, and row i pairs its label in column 0
                // with its value in column 1. For example, three extensions fill rows 0 to 2.
                add(new JLabel(Asn1Util.getPropertySafe(MainFrame.properties, extensions[i].getExtnId().toString())),
                        createConstraints(0, i, CertInfoPanel.labelInsets));
                add(new WrappedTextArea(Asn1Util.toHexSpaced(extensions[i].getExtnValueBytes())),
                        createConstraints(1, i, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, CertInfoPanel.valueInsets));
            }
        }
    }
}
