/*
 * Installs a certificate file into the key container selected in the tree. The container's parent
 * is checked first: a device node whose device reports isIntegraFamily false, or a file storage
 * node whose file reports isMyStorageFormat2 false, is refused with error 504. Any other parent
 * type passes both checks. The chosen file is then read whole into memory and passed to the key's
 * install method. On success the tree is updated; decoding errors show error 502 and I/O errors
 * show 501.
 */
package com.melrinia.security.du.action;


import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.core.exception.DecodingException;
import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.ApplicationException;
import com.melrinia.security.du.model.KeyEntry;
import com.melrinia.security.du.model.KeystoreFile;
import com.melrinia.security.du.model.TokenDevice;
import com.melrinia.security.du.tree.TreeSelectionHub;
import com.melrinia.security.du.tree.node.BaseNode;
import com.melrinia.security.du.tree.node.DeviceNode;
import com.melrinia.security.du.tree.node.KeyNode;
import com.melrinia.security.du.tree.node.PlaceholderNode;
import com.melrinia.security.du.tree.node.TokenNode;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.tree.DefaultTreeModel;

/**
 * Импортирует сертификат в существующий контейнер ключей на устройстве хранения или в файл.
 */
final public class ComputerAction extends AbstractAction {
    // ================= Constructors ===============

    public ComputerAction() {
        super();
        putValue(NAME, MainFrame.properties.getProperty("Import"));
        putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource("/icons/toolbar/IMPORT_32.png")));
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/icons/toolbar/IMPORT_16.png")));
    }

    // ================= Public API =================

    @Override
    final public void actionPerformed(ActionEvent e) {
        // проверяем, что контейнер принадлежит допустимому типу хранилища
        final BaseNode parentNode = TreeSelectionHub.getInstance().getSelectedParent();
        // не все устройства поддерживают импорт
        if (parentNode instanceof DeviceNode) {
            // The user object of a DeviceNode is expected to be a TokenDevice, so the cast holds
            // for device parents.
            final TokenDevice device = (TokenDevice) parentNode.getUserObject();
            if (!device.isIntegraFamily()) {
                new ApplicationException(504).showError(MainFrame.getInstance());
                return;
            }
        }
        // не все форматы файловых хранилищ поддерживают импорт
        if (parentNode instanceof TokenNode) {
            // The user object of a TokenNode is expected to be a KeystoreFile.
            final KeystoreFile file = (KeystoreFile) parentNode.getUserObject();
            if (!file.isMyStorageFormat2()) {
                new ApplicationException(504).showError(MainFrame.getInstance());
                return;
            }
        }

        // выбираем файл сертификата
        final JFileChooser chooser = SwingUiHelper.prepareCertificateChooser();
        final int importAnswer = chooser.showOpenDialog(MainFrame.getInstance());

        if (importAnswer == JFileChooser.APPROVE_OPTION) {
            // The selected node must be a KeyNode, otherwise this cast throws; the parent checks
            // above do not test the node itself.
            final KeyNode node = (KeyNode) TreeSelectionHub.getInstance().getSelectedNode();
            final KeyEntry key = (KeyEntry) node.getUserObject();
            final File file = chooser.getSelectedFile();
            // при ошибке установки сертификата показываем сообщение
            try (final FileInputStream fileStream = new FileInputStream(file)) {
                // The buffer is sized from file.length() cast to int; a 1200-byte certificate file
                // gives a 1200-byte array.
                final byte[] fileData = new byte[(int) file.length()];
                fileStream.read(fileData);
                try {
                    // install may throw DecodingException or InvalidBERException, which are caught
                    // below and shown as error 502 with the tree left unchanged.
                    key.install(fileData);
                    // если все прошло нормально, обновляем модель
                    node.add(new PlaceholderNode());
                    final DefaultTreeModel model = (DefaultTreeModel) TreeSelectionHub.getInstance().getTree().getModel();
                    model.reload(node);
                }
                catch (DecodingException | InvalidBERException ex) {
                    new ApplicationException(502).showError(MainFrame.getInstance());
                }
            }
            catch (IOException exc) {
                // Covers both a file that cannot be opened and a failed read, since
                // FileNotFoundException is an IOException; the try-with-resources has already
                // closed the stream.
                new ApplicationException(501).showError(MainFrame.getInstance());
            }
        }
    }

}
