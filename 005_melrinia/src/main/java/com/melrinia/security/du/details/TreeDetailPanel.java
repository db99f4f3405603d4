/*
 * Shows the detail panel of whichever node is selected in the tree. It registers itself with the
 * shared TreeSelectionHub when constructed. On each selection event, it swaps the content of its
 * single grid cell for the selected node's panel.
 */
package com.melrinia.security.du.details;

import com.melrinia.security.du.tree.TreeSelectionHub;
import com.melrinia.security.du.tree.node.BaseNode;
import com.melrinia.security.ui.dialogs.SwingUiHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Панель для отображения подробной информации о выделенной иконке в TREE-панели
 */
public final class TreeDetailPanel extends JPanel implements TreeSelectionListener {

    public TreeDetailPanel() {
        super();

        TreeSelectionHub.getInstance().addSelectionListener(this);
        GridBagLayout l = SwingUiHelper.createGridLayout(1, 1);
        SwingUiHelper.setColumnStretch(l, 0, 1.0D);
        setLayout(l);
    }

    @Override
    public final void valueChanged(TreeSelectionEvent event) {
        // Clearing runs before the type check, so selecting anything that is not a BaseNode,
        // including null, leaves no child in the panel.
        removeAll();

        Object selected = TreeSelectionHub.getInstance().getSelectedNode();

        if(selected instanceof BaseNode) {
            // The hub's current node is read rather than the event's path. The node's panel fills
            // cell (0,0) with 5-pixel margins, and revalidate and repaint make the new child show.
            add(((BaseNode) selected).getPanel(),
                    SwingUiHelper.createConstraints(0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5)));
            revalidate();
            repaint();
        }
    }
}
