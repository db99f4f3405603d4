/*
 * Reloads the token registry, has the tree hub update its device and file lists, then resets every
 * file storage node directly under the root to a single placeholder child and reloads the whole
 * tree model.
 */
package com.melrinia.security.du.action;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.model.TokenRegistry;
import com.melrinia.security.du.tree.TreeSelectionHub;
import com.melrinia.security.du.tree.node.PlaceholderNode;
import com.melrinia.security.du.tree.node.TokenNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

final public class ConnectAction extends AbstractAction {
    // ================= Constructors ===============

    public ConnectAction() {
        super();
        putValue(NAME, MainFrame.properties.getProperty("Refresh"));
        putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource("/icons/toolbar/REFRESH_32.png")));
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/icons/toolbar/REFRESH_16.png")));
    }

    // ================= Public API =================

    @Override
    final public void actionPerformed(ActionEvent e) {
        // перезагружаем реестр токенов
        TokenRegistry.getInstance().reload();

        // обновим списки устройств и файлов и очистим узлы файловых хранилищ
        TreeSelectionHub.getInstance().notifyTokenItems();
        final DefaultTreeModel model = TreeSelectionHub.getInstance().getTreeModel();
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // Only direct children of the root are scanned, and only TokenNode children are touched;
        // device nodes keep their children here.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TokenNode) {
                TokenNode node = (TokenNode) root.getChildAt(i);
                // Dropping the children and leaving one placeholder discards whatever was shown
                // under the storage node before the refresh.
                node.removeAllChildren();
                node.add(new PlaceholderNode());
            }
        }
        // reload() with no argument refreshes from the root, since several nodes changed at once.
        model.reload();
    }

}
