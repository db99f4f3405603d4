/*
 * Renders tree cells whose node holds an XItem, choosing the icon, font style and tooltip from the
 * item's fields. getTreeCellRendererComponent stores the node's item before calling the
 * superclass, which asks the overridden icon getters while the item is set. reset runs before and
 * after each call, so no item or cached icon carries over to the next cell.
 */
package com.melrinia.tree;

import com.melrinia.awtx.XItem;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Отрисовщик ячеек дерева. 
 * Отображает итем с задаными полями.
 * 
 * @see com.melrinia.awtx.XItem
 * */
public class ItemCellRenderer extends DefaultTreeCellRenderer {
	private XItem currentItem;
  private Icon cachedIcon;
  
	public ItemCellRenderer() {
		super();
		setIconTextGap(2);
		// Leaves without an item icon then draw no icon, because getLeafIcon falls back to this
		// null.
		super.setLeafIcon(null);
	}
	
	
	@Override
	public synchronized Icon getClosedIcon() {
		if (currentItem != null && currentItem.getIcon() != null) {
      return getItemIcon();
		}
		return super.getClosedIcon();
	}

    private Icon getItemIcon() {
      // The cache lasts only for one render call because reset clears it.
      if (currentItem != null && cachedIcon == null) {
        Image i = currentItem.getIcon();
        if (i != null && (i instanceof Image)) {
          cachedIcon = new ImageIcon(i);
        }
      }
      return cachedIcon;
    }

	@Override
	public synchronized Icon getLeafIcon() {
		
		if (currentItem != null) {
			// The "itemIcon" field wins over getIcon and is wrapped anew on each call, uncached.
			Object icon = currentItem.getField("itemIcon");
			if (icon instanceof Image) {
				return (new ImageIcon((Image) icon));
			}
			if (currentItem.getIcon() != null) {
				return getItemIcon();
			}
		}

		return super.getLeafIcon();
	}

	@Override
	public synchronized Icon getOpenIcon() {
		// Expanded nodes consult only "altIcon", never getIcon, unlike closed nodes.
		if (currentItem != null && currentItem.getField("altIcon") != null) {
			Object alticon = currentItem.getField("altIcon");
			if (alticon instanceof Image) {
				return (new ImageIcon((Image) alticon));
			}
		}
		return super.getOpenIcon();
	}

	/**
	 * Вызывается для получения компонента, используемого 
   * для рисования ячейки. 
	 * */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Non-XItem nodes then keep a null item and get the default icons.
		reset();
		if (value instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode nd = (DefaultMutableTreeNode) value;
			if (nd.getUserObject() instanceof XItem) {
				currentItem = (XItem) nd.getUserObject();
			}
		}

		Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Font f = getFont();

		try {
			// "fontStyle" holds a style number as a String, e.g. "1" gives Font.BOLD; a
			// non-numeric value throws, and the catch below falls back to plain.
			if (currentItem != null && currentItem.getField("fontStyle") != null) {
				comp.setFont(f.deriveFont(Integer.parseInt(
								(String) currentItem.getField("fontStyle"))));
			} else if (f.getStyle() != Font.PLAIN) {
				// The renderer is reused for every cell, so a style set for one item must be
				// undone here.
				comp.setFont(f.deriveFont(Font.PLAIN));
			}
		} catch (RuntimeException ex) {
			comp.setFont(f.deriveFont(Font.PLAIN));
			ex.printStackTrace();
		}

		try {
			((JComponent) comp).setToolTipText(null);
			// The tooltip was cleared first so an item without "tooltip" shows none rather than
			// the previous cell's text.
			if (currentItem != null && currentItem.getField("tooltip") != null) {
				((JComponent) comp).setToolTipText((String) currentItem.getField("tooltip"));
			} 
		} catch (RuntimeException ex) {
			((JComponent) comp).setToolTipText("");
			ex.printStackTrace();
		}

		reset();
		return comp;
	}
	
	private synchronized void reset() {
		currentItem = null;
    cachedIcon = null;
	}
}
