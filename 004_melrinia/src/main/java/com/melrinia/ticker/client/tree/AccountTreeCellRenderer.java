/*
 * Draws each tree row with an icon chosen from the node type, the account's flags and the dialog's
 * mode, and with a plain font sized by whether the row is a leaf.
 */
package com.melrinia.ticker.client.tree;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.melrinia.b.http.Message;
import com.melrinia.ticker.dialogs.TickerDialog;

public final class AccountTreeCellRenderer extends DefaultTreeCellRenderer {

	private Icon negativeIcon =  Message.iconFor("gui/rc/negativeRem.gif");
	private Icon leafIcon = Message.iconFor("gui/rc/leafIcon.gif");
	private Icon leafFullIcon =  Message.iconFor("gui/rc/leafIconFull.gif");
	private Icon leafEmptyIcon = Message.iconFor("gui/rc/leafIconEmpty.gif");
	private Icon positiveIcon = Message.iconFor("gui/rc/positiveRem.gif");

	public final Component getTreeCellRendererComponent(
		JTree tree, Object value, boolean selected, boolean expanded,
		boolean leaf, int row, boolean haveFocus) {

			Component theComponent = super.getTreeCellRendererComponent(
				tree, value, selected, expanded, leaf, row, haveFocus
			);

			Node node = (Node) value;

			boolean normalMode = true;

			// The tree's parent is expected to be a JPanel inside a TickerDialog; before the tree
			// is placed in a panel the renderer uses normal mode.
			JPanel jPanel = (JPanel) tree.getParent();

			if (jPanel != null) {
				TickerDialog dialog = (TickerDialog) jPanel.getTopLevelAncestor();
				normalMode = dialog.isNormalMode();
			}

			// Normal mode shows whether an account is tracked; the other mode shows whether its
			// last remainder rose or fell, keeping the default icon when neither flag is set.
			if (normalMode) {
				if (node instanceof AccountNode) {
					setIcon(((AccountNode) node).isEnabled() ? leafFullIcon : leafEmptyIcon);
				}
			} else {
				setLeafIcon(leafIcon);
				if (node instanceof AccountNode) {
					if (((AccountNode) node).isRaised()) {
						setIcon(positiveIcon);
					} else if (((AccountNode) node).isLowered()) {
						setIcon(negativeIcon);
					}
				}
			}

			if (node instanceof CountNode) {
				setIcon(leafIcon);
			}

			Font font = theComponent.getFont();
			font = font.deriveFont(Font.PLAIN);
			// Leaves use 11 points, banks and groups 12.
			float size = leaf ? 11f : 12f;
			font = font.deriveFont(size);
			setFont(font);

			return this;
		}
  }
