/*
 * Lets the user pick a key storage file, opens it, and adds it both to the hub's list of token
 * items and as a new top-level node under the tree root. A path the hub already holds is refused
 * with error 500. A KeystoreException while opening is shown as an application error.
 */
package com.melrinia.security.du.action;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.ApplicationException;
import com.melrinia.security.du.model.KeystoreFile;
import com.melrinia.security.du.tree.TreeSelectionHub;
import com.melrinia.security.du.tree.node.TokenNode;
import com.melrinia.security.ui.dialogs.SwingUiHelper;
import com.melrinia.security.file.KeystoreException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Добавляет файл-хранилище
 */
final public class AddFileStorageAction extends AbstractAction {
    // ================= Constructors ===============

    public AddFileStorageAction() {
        super();
        putValue(NAME, MainFrame.properties.getProperty("AddFileStorage"));
        putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource("/icons/toolbar/ADD_FILE_32.png")));
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/icons/toolbar/ADD_FILE_16.png")));
    }

    // ================= Public API =================

    @Override
    final public void actionPerformed(ActionEvent e) {
        // вызываем файловый диалог и проверяем...
        final JFileChooser chooser = SwingUiHelper.prepareStorageChooser();
        // Blocks until the dialog closes; cancelling or a dialog error leaves everything
        // unchanged.
        final int approved = chooser.showOpenDialog(MainFrame.getInstance());
        if (approved == JFileChooser.APPROVE_OPTION) {
            final String path = chooser.getSelectedFile().getPath();
            if (TreeSelectionHub.getInstance().hasTokenItem(path)) {
                // уже открывали...
                new ApplicationException(500).showError(MainFrame.getInstance());
            }
            else try {
                // The file is opened first, and it is registered with the hub and added to the
                // tree only if the open succeeds, so a failure changes neither.
                final KeystoreFile storage = KeystoreFile.open(path);
                TreeSelectionHub.getInstance().addTokenItem(storage);
                final DefaultTreeModel model = (DefaultTreeModel) TreeSelectionHub.getInstance().getTree().getModel();
                final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
                root.add(new TokenNode(storage));
                // reload(root) tells the tree that the root's children changed, so the new node
                // appears.
                model.reload(root);
            }
            catch (KeystoreException ex) {
                new ApplicationException(ex).showError(MainFrame.getInstance());
            }
        }
    }

}
