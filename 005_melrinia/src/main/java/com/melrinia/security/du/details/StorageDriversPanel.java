/*
 * Stacks a new DriversPanel above a FileStoragesPanel in a one-column, two-row grid. Both get
 * weight 1.0 in each direction, PAGE_START anchoring and horizontal fill, so extra space is shared
 * and each list sits at the top of its cell.
 */
package com.melrinia.security.du.details;

import static com.melrinia.security.ui.dialogs.SwingUiHelper.createConstraints;

import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Панель служит контейнером для {@link DriversPanel} и {@link FileStoragesPanel}
 */
public final class StorageDriversPanel extends JPanel{

    public StorageDriversPanel() {
        super();

        int rowCount = 2;

        GridBagLayout l = SwingUiHelper.createGridLayout(1, rowCount);
        setLayout(l);

        add(new DriversPanel(),         createConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5)));
        add(new FileStoragesPanel(),    createConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5)));
    }
}
