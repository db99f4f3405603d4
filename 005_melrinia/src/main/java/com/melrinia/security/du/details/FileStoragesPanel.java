/*
 * Lists the file storages returned by FileStorageRegistry, one row each, with the OK icon in
 * column 0 and the storage name in column 1. Unlike the driver list, no installation check is
 * made, so every listed storage shows the same icon. The grid row count is taken from the list
 * size.
 */
package com.melrinia.security.du.details;

import static com.melrinia.security.ui.dialogs.SwingUiHelper.createConstraints;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.file.FileStorageHelper;
import com.melrinia.security.file.FileStorageRegistry;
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
 * Панель со списоком доступных файловых хранилищ
 */
public final class FileStoragesPanel extends JPanel{
    private ImageIcon OKicon = new ImageIcon(getClass().getResource("/icons/OK_16.png"));

    public FileStoragesPanel() {
        super();

        setBorder(BorderFactory.createTitledBorder(MainFrame.properties.getProperty("SupportedFileStorages")));
        ArrayList<FileStorageHelper> fileStorageHelpers = FileStorageRegistry.getStorages();
        GridBagLayout gridLayout = SwingUiHelper.createGridLayout(2, fileStorageHelpers.size());
        setLayout(gridLayout);

        // An empty list adds no rows and leaves only the titled border. Using row index i for both
        // cells keeps each icon on the same line as its name.
        for (int i=0; i<fileStorageHelpers.size(); i++) {
            FileStorageHelper helper = fileStorageHelpers.get(i);
            add(new JLabel(OKicon), createConstraints(0, i, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5)));
            add(new JLabel(helper.getName()), createConstraints(1, i, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5)));
        }
    }
}
