/*
 * Shows six details of one key entry as a two-column read-only form, with localized captions on
 * the left and values on the right. When the entry reports isReady, the values are read from it.
 * Otherwise every value field shows the localized NotAvailable text, so the layout is the same in
 * both cases. Single-line values use ReadOnlyField, while the encoded bytes, policy OID and
 * description use WrappedTextArea.
 */
package com.melrinia.security.du.details;

import static com.melrinia.security.ui.dialogs.SwingUiHelper.createConstraints;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.KeyEntry;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Панель для отображения подробной информации о ключе (сертификате)
 */
public final class KeyInfoPanel extends JPanel {

    private static final Insets labelInsets       = new Insets(5, 5, 0, 0);
    private static final Insets valueInsets      = new Insets(5, 5, 0, 5);

    /**
     * This value is read once at class initialization, so MainFrame.properties must already be
     * loaded before the first KeyInfoPanel is created. Later changes to the properties do not
     * reach this text.
     */
    private static final String notAvailableText = MainFrame.properties.getProperty("NotAvailable");

    public KeyInfoPanel(final KeyEntry keyEntry) {
        super();
        setBorder(SwingUiHelper.createTitledBorder(MainFrame.properties.getProperty("KeyInfo")));

        int labelCount = 6;

        GridBagLayout l = SwingUiHelper.createGridLayout(2, labelCount);
        SwingUiHelper.setColumnStretch(l, 1, 1.0D);
        setLayout(l);

        add(new JLabel(MainFrame.properties.getProperty("KeyName")), createConstraints(0, 0, labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("IbankId")), createConstraints(0, 1, labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("SystemId")), createConstraints(0, 2, labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("KeyBytes")), createConstraints(0, 3, labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("ParamsOID")), createConstraints(0, 4, labelInsets));
        add(new JLabel(MainFrame.properties.getProperty("Params")), createConstraints(0, 5, labelInsets));

        // The six fields are declared without values, so each branch below must assign all six
        // before they are added; the compiler's definite-assignment check enforces this.
        JTextField keyNameTf;
        JTextField ibankIdTf;
        JTextField systemIdTf;
        JTextArea keyBytesTa;
        JTextArea paramOidTa;
        JTextArea paramsTA;

        if(keyEntry.isReady()) {
            keyNameTf   = new ReadOnlyField(keyEntry.getLabel());
            // Concatenating with an empty string turns the returned value into text, so a value
            // such as 42 shows as "42" in the row captioned by the IbankId property.
            ibankIdTf   = new ReadOnlyField(keyEntry.getExpiryTime() + "");
            systemIdTf  = new ReadOnlyField(keyEntry.getVersion() + "");
            keyBytesTa  = new WrappedTextArea(Asn1Util.toHexSpaced(keyEntry.getEncoded()));
            paramOidTa  = new WrappedTextArea(keyEntry.getPolicyOid());
            paramsTA    = new WrappedTextArea(keyEntry.getDescription());
        } else {
            keyNameTf   = new ReadOnlyField(notAvailableText);
            ibankIdTf   = new ReadOnlyField(notAvailableText);
            systemIdTf  = new ReadOnlyField(notAvailableText);
            keyBytesTa  = new WrappedTextArea(notAvailableText);
            paramOidTa  = new WrappedTextArea(notAvailableText);
            paramsTA    = new WrappedTextArea(notAvailableText);
        }

        // Value rows 0 to 5 must match the caption rows above. Swapping an index would show a
        // value beside the wrong caption.
        add(keyNameTf,  createConstraints(1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(ibankIdTf,  createConstraints(1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(systemIdTf, createConstraints(1, 2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(keyBytesTa, createConstraints(1, 3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(paramOidTa, createConstraints(1, 4, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(paramsTA,   createConstraints(1, 5, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
    }
}
