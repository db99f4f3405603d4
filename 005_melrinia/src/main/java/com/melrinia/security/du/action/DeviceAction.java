/*
 * Formats the selected storage device after the user confirms. A device whose storage name is
 * securetoken318 is refused first with error 506. On confirmation an initialized crystal1 device
 * is logged out, then reconnect is called. If reconnect returns true, the device node's children
 * are cleared, its icon is refreshed, that subtree is reloaded and success is reported. Selections
 * whose user object is not a TokenDevice are ignored.
 */
package com.melrinia.security.du.action;

import com.melrinia.security.du.MainFrame;
import com.melrinia.security.du.ui.MessageBox;
import com.melrinia.security.du.model.ApplicationException;
import com.melrinia.security.du.model.TokenDevice;
import com.melrinia.security.du.tree.TreeSelectionHub;
import com.melrinia.security.du.tree.node.BaseNode;
import com.melrinia.security.du.tree.node.DeviceNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * Форматирует устройство хранения.
 */
final public class DeviceAction extends AbstractAction {
    // ================= Constructors ===============

    public DeviceAction() {
        super();
        putValue(NAME, MainFrame.properties.getProperty("Format"));
        putValue(LARGE_ICON_KEY, new ImageIcon(getClass().getResource("/icons/toolbar/FORMAT_32.png")));
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/icons/toolbar/FORMAT_16.png")));
    }

    // ================= Public API =================

    /**
     * Спрашиваем у пользователя, хочет он форматировать устройство или нет.
     * Если хочет, то и форматируем. Иначе ничего не делаем.
     */
    @Override
    final public void actionPerformed(ActionEvent e) {
        // выбранный узел дерева
        final JTree tree = TreeSelectionHub.getInstance().getTree();
        // A selection is required; a null node makes the next line throw.
        final BaseNode node = TreeSelectionHub.getInstance().getSelectedNode();

        if (node.getUserObject() instanceof TokenDevice) {
            final TokenDevice device = (TokenDevice) node.getUserObject();

            // заголовок и текст диалога
            final String title = MainFrame.properties.getProperty("FormatTitle") + " " + device.getSerial();
            final String warning = MainFrame.properties.getProperty("FormatWarning");

            // устройство securetoken318 форматировать нельзя
            if (device.getDevice().getStorageName().equals("securetoken318")) {
                // This refusal comes before the confirmation dialog, so the user is never asked
                // about a device that is excluded.
                new ApplicationException(506).showError(MainFrame.getInstance());
                return;
            }

            // An answer of 0 is treated as confirmation; any other value leaves the device
            // untouched.
            final int chooseFormat = MessageBox.showChoice(MainFrame.getInstance(), warning, title, 2, 1);
            if (chooseFormat == 0) {
                // инициализированное устройство crystal1 сначала разлогиниваем
                if (device.getDevice().getStorageName().equals("crystal1") && device.isInitialized()) {
                    // Logout is done only for a crystal1 device that reports isInitialized, and
                    // always before reconnect.
                    device.logout();
                }
                // If reconnect returns false, the tree stays as it was and no message is shown.
                if (device.reconnect()) {
                    // очищаем дерево
                    final DeviceNode thisNode = (DeviceNode) node;
                    thisNode.removeAllChildren();
                    // The icon is refreshed before the subtree reload, so the redraw picks up the
                    // new icon.
                    thisNode.refreshIcon();
                    ((DefaultTreeModel)tree.getModel()).reload(thisNode);
                    // успешное форматирование
                    final String success = MainFrame.properties.getProperty("FormatSucceed");
                    MessageBox.showInfo(MainFrame.getInstance(), success, title);
                }
            }
        }
    }

}
