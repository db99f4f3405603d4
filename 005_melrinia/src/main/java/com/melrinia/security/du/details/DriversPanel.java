/*
 * Lists every token provider from DeviceManager, one row per provider: an icon in column 0 shows
 * whether its driver is installed, and its name is in column 1. For one specific driver name on a
 * 64-bit JVM, a missing driver also gets a localized note appended to its name. Rows follow the
 * order of the list returned by getDeviceHelpers.
 */
package com.melrinia.security.du.details;

import static com.melrinia.security.ui.dialogs.SwingUiHelper.createConstraints;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.token.DeviceManager;
import com.melrinia.security.token.TokenProvider;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Панель со списоком доступных драйверов токенов
 */
public final class DriversPanel extends JPanel {
    private ImageIcon OKicon = new ImageIcon(getClass().getResource("/icons/OK_16.png"));
    private ImageIcon CancelIcon = new ImageIcon(getClass().getResource("/icons/CANCEL_16.png"));

    public DriversPanel() {
        super();

        setBorder(BorderFactory.createTitledBorder(MainFrame.properties.getProperty("InstalledDrivers")));
        GridBagLayout gridLayout = SwingUiHelper.createGridLayout(2, 4);
        setLayout(gridLayout);

        ArrayList<TokenProvider> tokenHelpers = DeviceManager.getDeviceHelpers();

        for (int i=0; i<tokenHelpers.size(); i++) {
            TokenProvider helper = tokenHelpers.get(i);
            ImageIcon icon = helper.isDriverInstalled() ? OKicon : CancelIcon;
            String driverName = helper.getName();
            // The note is appended only when all three conditions hold: the driver is not
            // installed, the name matches exactly, and sun.arch.data.model reports "64". On a
            // 32-bit JVM, or with any other name, the name is shown unchanged.
            if(!helper.isDriverInstalled()
                    && driverName.equals("AUTHOR - Secure Token 318")
                    && "64".equals( System.getProperty("sun.arch.data.model") )) {
                driverName = driverName + MainFrame.properties.getProperty("AuthorJniError");
            }
            // Icon and name share row index i, so provider 0 fills row 0, provider 1 fills row 1,
            // and so on. Both cells get the same 5-pixel insets with no bottom gap.
            add(new JLabel(icon), createConstraints(0, i, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5)));
            add(new JLabel(driverName), createConstraints(1, i, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5)));
        }
    }
}
