/*
 * Shows token device details as a two-column read-only form: ten fixed rows, plus an eleventh row
 * added only when getConnected returns non-null. Captions are created first and placed in rows 0
 * to 9. Value fields are then built from TokenDevice getters and placed at the same row indexes.
 * Booleans pass through yesNo to become localized Yes or No text. One getter runs inside a try
 * block, so its failure leaves that row blank instead of stopping construction.
 */
package com.melrinia.security.du.details;

import static com.melrinia.security.ui.dialogs.SwingUiHelper.createConstraints;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.TokenDevice;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class TokenInfoPanel extends JPanel {
    private static final Insets labelInsets = new Insets(5, 5, 0, 0);
    private static final Insets valueInsets = new Insets(5, 5, 0, 5);

    public TokenInfoPanel(TokenDevice device) {
        super();
        setBorder(SwingUiHelper.createTitledBorder(MainFrame.properties.getProperty("TokenInfo")));

        // Eleven rows leave room for the optional row 10 added at the end of the constructor.
        int devInfoCount = 11;
        GridBagLayout l = SwingUiHelper.createGridLayout(2, devInfoCount);
        SwingUiHelper.setColumnStretch(l, 1, 1.0D);
        setLayout(l);

        JLabel serialL      = new JLabel(MainFrame.properties.getProperty("Serial"));
        JLabel vendorL      = new JLabel(MainFrame.properties.getProperty("Vendor"));
        JLabel modelL       = new JLabel(MainFrame.properties.getProperty("Model"));
        JLabel tokenNameL   = new JLabel(MainFrame.properties.getProperty("TokenName"));
        JLabel firmVerL     = new JLabel(MainFrame.properties.getProperty("FirmVersion"));
        JLabel driverVerL   = new JLabel(MainFrame.properties.getProperty("DriverVersion"));
        JLabel maxKeypairL  = new JLabel(MainFrame.properties.getProperty("MaxKeypairCount"));
        JLabel keyLengthL   = new JLabel(MainFrame.properties.getProperty("KeyLength"));
        JLabel isInitL      = new JLabel(MainFrame.properties.getProperty("IsInited"));
        JLabel isBlockedPINL= new JLabel(MainFrame.properties.getProperty("IsBlockedPIN"));

        add(serialL,        createConstraints(0, 0, labelInsets));
        add(vendorL,        createConstraints(0, 1, labelInsets));
        add(modelL,         createConstraints(0, 2, labelInsets));
        add(tokenNameL,     createConstraints(0, 3, labelInsets));
        add(firmVerL,       createConstraints(0, 4, labelInsets));
        add(driverVerL,     createConstraints(0, 5, labelInsets));
        add(maxKeypairL,    createConstraints(0, 6, labelInsets));
        add(keyLengthL,     createConstraints(0, 7, labelInsets));
        add(isInitL,        createConstraints(0, 8, labelInsets));
        add(isBlockedPINL,  createConstraints(0, 9, labelInsets));

        // Which getter feeds which row is set by the row index in the add calls below, not by
        // variable names. For example, modelTf holds getStorageType and appears in row 2 beside
        // the Model caption.
        JTextField serialTf    = new ReadOnlyField(device.getSerial());
        JTextField vendorTf    = new ReadOnlyField(device.getVendor());
        JTextField modelTf     = new ReadOnlyField(device.getStorageType());
        JTextField firmVerTf   = new ReadOnlyField(device.getModel());
        JTextField driverVerTf = new ReadOnlyField(device.getFirmware());
        JTextField maxKeypairTf= new ReadOnlyField(device.getSlotCount() + "");
        // A slot index of -1 is shown as the localized DynamicLength text; any other value is
        // shown as its number, so 2 gives "2".
        JTextField keyLengthTf = new ReadOnlyField((device.getSlotIndex() == -1) ? MainFrame.properties.getProperty("DynamicLength") : device.getSlotIndex() + "");
        JTextField tokenNameTf = new ReadOnlyField(device.getLabel());
        // The field starts empty, so if isNotBlocked throws below, the row is still added but
        // shows no text.
        JTextField isInitTf    = new ReadOnlyField("");
        JTextField isBlockedPINTf = new ReadOnlyField(yesNo(device.isLocked()));
        try {
            // Any Exception from isNotBlocked is caught and ignored, so construction continues and
            // the remaining rows are still added.
            isInitTf.setText(yesNo(device.isNotBlocked()));
        } catch (Exception e1) {
            // при ошибке чтения поле остаётся пустым
        }
        add(serialTf,    createConstraints(1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(vendorTf,    createConstraints(1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(modelTf,     createConstraints(1, 2, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(tokenNameTf, createConstraints(1, 3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(firmVerTf,   createConstraints(1, 4, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(driverVerTf, createConstraints(1, 5, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(maxKeypairTf,createConstraints(1, 6, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(keyLengthTf, createConstraints(1, 7, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(isInitTf,    createConstraints(1, 8, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        add(isBlockedPINTf, createConstraints(1, 9, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));

        // The extra row uses index 10, the last of the eleven reserved rows. Like row 9, its value
        // comes from isLocked.
        if(device.getConnected() != null) {
            add(new JLabel(MainFrame.properties.getProperty("IsBlockedPUK")), createConstraints(0, 10, labelInsets));
            JTextField isBlockedPUKTf = new ReadOnlyField(yesNo(device.isLocked()));
            add(isBlockedPUKTf, createConstraints(1, 10, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, valueInsets));
        }

    }

    /**
     * Maps true to the Yes property and false to No. If a key is missing, getProperty returns null
     * and the field shows no text.
     */
    private static String yesNo(boolean b) {
        return b ? MainFrame.properties.getProperty("Yes") : MainFrame.properties.getProperty("No");
    }
}
