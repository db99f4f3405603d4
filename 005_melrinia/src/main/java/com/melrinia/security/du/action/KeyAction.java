/*
 * Deletes the selected key container after confirmation. A key is refused with error 505 when its
 * parent is a file storage whose isPlainFormat is true, or a device whose isIntegraOrIbank is
 * false. A key that is not ready is loaded through its node first. After the user confirms, the
 * selection is cleared, the node is removed from the tree only if the key reports isValid, and the
 * parent is selected.
 */
package com.melrinia.security.du.action;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.ui.MessageBox;
import com.melrinia.security.du.model.ApplicationException;
import com.melrinia.security.du.model.KeyEntry;
import com.melrinia.security.du.model.KeystoreFile;
import com.melrinia.security.du.model.TokenDevice;
import com.melrinia.security.du.tree.TreeSelectionHub;
import com.melrinia.security.du.tree.node.KeyNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

final public class KeyAction extends AbstractAction {
    // ================= Constructors ===============

    public KeyAction() {
        super();
        putValue(NAME, MainFrame.properties.getProperty("Delete"));
        putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource("/icons/toolbar/DELETE_32.png")));
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/icons/toolbar/DELETE_16.png")));
    }

    // ================= Public API =================

    /**
     * Удаляем контейнер ключей с диалоговым подтверждением.
     */
    @Override
    final public void actionPerformed(ActionEvent e) {
        // выбрали тут что-то?
        final JTree tree = TreeSelectionHub.getInstance().getTree();
        final DefaultMutableTreeNode node = TreeSelectionHub.getInstance().getSelectedNode();

        // The node must have a parent; for the root getParent returns null and the checks below
        // would throw.
        final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        // из файлового хранилища такого формата удалять нельзя
        if (parent.getUserObject() instanceof KeystoreFile && ((KeystoreFile)parent.getUserObject()).isPlainFormat()) {
            new ApplicationException(505).showError(MainFrame.getInstance());
            return;
        }

        // удаление поддерживается не всеми устройствами
        if (parent.getUserObject() instanceof TokenDevice && !((TokenDevice)parent.getUserObject()).isIntegraOrIbank()) {
            new ApplicationException(505).showError(MainFrame.getInstance());
            return;
        }

        if (node.getUserObject() instanceof KeyEntry) {
            KeyEntry key = (KeyEntry) node.getUserObject();
            if (!key.isReady()) {
                // загружаем ключ
                if (!((KeyNode)node).loadChildren()) return;
                // The key is read again from the node after loading, so the label and checks below
                // use the object the node now holds.
                key = (KeyEntry) node.getUserObject();
            }

            final String title = MainFrame.properties.getProperty("DeleteTitle");
            // For a key labelled Main the text becomes the DeleteWarning string followed by '
            // "Main"?'.
            final String warning = MainFrame.properties.getProperty("DeleteWarning") + " \"" + key.getLabel() + "\"?";
            final int deleteAnswer = MessageBox.showChoice(MainFrame.getInstance(), warning, title, 2, 1);
            if (deleteAnswer == 0) {
                // Clearing first means the selection never points at a node that is about to leave
                // the tree.
                tree.clearSelection();
                if (key.isValid()) {
                    ((DefaultTreeModel)tree.getModel()).removeNodeFromParent(node);
                }
                // The parent is selected whether or not the node was removed.
                tree.setSelectionPath(new TreePath(parent.getPath()));
            }
        }
    }

}
