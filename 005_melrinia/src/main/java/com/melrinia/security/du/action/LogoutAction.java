/*
 * Closes the selected file storage. If the hub's removeTokenItem reports that the storage was in
 * its list, the node is taken out of the tree and its parent becomes the selection. Selections
 * whose user object is not a KeystoreFile do nothing.
 */
package com.melrinia.security.du.action;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.KeystoreFile;
import com.melrinia.security.du.tree.TreeSelectionHub;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

final public class LogoutAction extends AbstractAction {
    // ================= Constructors ===============

    public LogoutAction() {
        super();
        putValue(NAME, MainFrame.properties.getProperty("RmFileStorage"));
        putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource("/icons/toolbar/RM_FILE_32.png")));
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/icons/toolbar/RM_FILE_16.png")));
    }

    // ================= Public API =================

    @Override
    final public void actionPerformed(ActionEvent e) {
        // выбрали тут что-то?
        final JTree tree = TreeSelectionHub.getInstance().getTree();
        final DefaultMutableTreeNode node = TreeSelectionHub.getInstance().getSelectedNode();

        if (node.getUserObject() instanceof KeystoreFile) {
            final KeystoreFile storage = (KeystoreFile) node.getUserObject();
            // убираем хранилище из списка
            final boolean removed = TreeSelectionHub.getInstance().removeTokenItem(storage);
            // When removed is false the tree is left as is, so the tree and the hub's list stay in
            // step.
            if (removed) {
                // The parent is read before removal because removeNodeFromParent detaches the
                // node, after which its getParent returns null.
                final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                // Cleared first so the selection never points at the node being removed.
                tree.clearSelection();
                ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
                tree.setSelectionPath(new TreePath(parent.getPath()));
            }
        }
    }

}
