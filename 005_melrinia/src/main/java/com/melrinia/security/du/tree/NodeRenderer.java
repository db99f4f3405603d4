/*
 * Paints each token-tree row with one reused JLabel. getTreeCellRendererComponent loads the text,
 * icon, tooltip and colours for a row, records whether the row is selected, and returns itself.
 * paintComponent then fills only the area behind the text and outlines it on the selected row.
 */
package com.melrinia.security.du.tree;

import com.melrinia.security.du.model.KeystoreFile;
import com.melrinia.security.du.tree.node.BaseNode;
import com.melrinia.security.du.tree.node.TokenNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 *	Отображает узлы дерева подключаемых токенов. 
 */
public final class NodeRenderer extends JLabel implements TreeCellRenderer {
	
	/**
	 * The colours are read from UIManager once, when the renderer is built.
	 */
	private final Color		selectedForeground		= UIManager.getColor("Tree.selectionForeground");
	private final Color		textForeground			= UIManager.getColor("Tree.textForeground");
	private final Color		selectedBackground		= UIManager.getColor("Tree.selectionBackground");
	private final Color		textBackground			= UIManager.getColor("Tree.textBackground");
	private final Color		selectedBorderColor		= UIManager.getColor("Tree.selectionBorderColor");
	
	/**
	 * Carries the selection flag from configuration through to painting the same label.
	 */
	private boolean			selected;
	
	/**
	 *	Создаёт отображение дерева токенов.
	 */
	
	public NodeRenderer() {
		super();
		// Non-opaque, so the label does not fill its whole bounds and paintComponent can fill only
		// the text area.
		setOpaque(false);
	}

	@Override
	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		
		setText(node.toString());
		
		if (node instanceof BaseNode)
			setIcon(((BaseNode) node).getIcon());
		else setIcon(null);
		
		// Cleared for non-token rows, because the reused label would otherwise keep the previous
		// row's tooltip.
		if (node instanceof TokenNode)
			setToolTipText(((KeystoreFile) node.getUserObject()).getPath());
		else setToolTipText(null);
		
		setFont(tree.getFont());
		setForeground(isSelected ? selectedForeground : textForeground);
		setBackground(isSelected ? selectedBackground : textBackground);
		
		selected = isSelected;
		return this;
	}
	
	@Override
	public final void paintComponent(Graphics g) {
		Color bkgColor = getBackground();
		Icon icon = getIcon();

		g.setColor(bkgColor);

		// Rows without an icon get no background fill or border.
		if (icon != null && getText() != null) {
			// With a 16-pixel icon and a gap of 4, the fill starts at x=20 and is getWidth()-21
			// wide, leaving the icon area unpainted.
			int offset = icon.getIconWidth() + getIconTextGap();
			g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			
			if (selected) {
				g.setColor(selectedBorderColor);
				g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
			}
		}

		// Called last so the icon and text paint on top of the fill.
		super.paintComponent(g);
	}

}
