/*
 * Combo box delegate that swaps in a custom popup, a MelriniaChoiceButton as arrow, a hand-cursor
 * listener on the list, and sizing with a square arrow area. configureArrowButton links the button
 * back to its combo box, installListeners and uninstallListeners pair the cursor listener's add
 * and remove, and getMinimumSize caches its result until the base class marks it dirty.
 */
package com.melrinia.plaf;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * UI for combo box components.
 **/

public class MelriniaComboBoxUI extends BasicComboBoxUI {
	private MouseListener
		listener;
	
	public static ComponentUI createUI(JComponent c) {
		return new MelriniaComboBoxUI();
	}
	
	protected ComboPopup createPopup() {
		BasicComboPopup popup = new MelriniaComboBoxPopup(comboBox);
		popup.getAccessibleContext().setAccessibleParent(comboBox);
		return popup;
	}
	
	protected ListCellRenderer createRenderer() {
		return new BasicComboBoxRenderer.UIResource();
	}
	
	protected JButton createArrowButton() {
		JButton button;
		
		button = new MelriniaChoiceButton();
		button.setBorderPainted(false);
		return button;
	}
	
	public void configureArrowButton() {
		super.configureArrowButton();
		// The type check makes this a no-op if a subclass creates another kind of arrow button.
		if(arrowButton instanceof MelriniaChoiceButton)
			((MelriniaChoiceButton) arrowButton).setComboBox(comboBox);
	}
	
	protected void installListeners() {
		super.installListeners();
		if(listBox != null) {
			// The CursorChanger wraps no delegate, so it only switches to a hand cursor when the
			// pointer enters the list and back when it leaves.
			listener = new CursorChanger(null);
			listBox.addMouseListener(listener);
		}
	}
	
	protected void uninstallListeners() {
		super.uninstallListeners();
		if((listener != null) && (listBox != null))
			listBox.removeMouseListener(listener);
    }

	
	public Dimension getMinimumSize(JComponent c) {
		Dimension d;
		Insets insets;
		
		// A copy of the cache is returned, so callers cannot change the cached size.
		if(!isMinimumSizeDirty)
			return new Dimension(cachedMinimumSize);
		
		d = getDisplaySize();
		insets = getInsets();
		
		d.height += insets.top + insets.bottom;
		{
			// The arrow area is as wide as the box is tall: a 100x20 display size with insets
			// 3,3,2,2 gives height 25 and width 100+3+2+25 = 130.
			int buttonWidth = d.height;
			d.width += insets.left + insets.right + buttonWidth;
		}
		
		cachedMinimumSize.setSize(d.width, d.height);
		isMinimumSizeDirty = false;
		
		return new Dimension(d);
	}
	
	protected Dimension getDefaultSize() {
		Dimension d;
		ListCellRenderer renderer;
		Component c;
		
		renderer = comboBox.getRenderer();
		if(renderer != null) {
			// Measures a renderer showing a single space in the combo's font; the component sits
			// in currentValuePane only while it is measured.
			c = renderer.getListCellRendererComponent(listBox, " ", -1, false, false);
			currentValuePane.add(c);
			c.setFont(comboBox.getFont());
			d = c.getPreferredSize();
			currentValuePane.remove(c);
		} else
			d = super.getDefaultSize();
		return d;
	}
	
	/**
	 * Forwards every mouse event to an optional delegate and also sets a hand cursor on enter and
	 * the default cursor on exit of a JComponent source.
	 */
	protected static final class CursorChanger implements MouseListener {
		private MouseListener
			listener;
		
		public CursorChanger(MouseListener l) {
			this.listener = l;
		}
		
		public void mouseClicked(MouseEvent e) {
			if(listener != null)
				listener.mouseClicked(e);
		}
		
		public void mouseEntered(MouseEvent e) {
			Object src;
			
			if(listener != null)
				listener.mouseEntered(e);
			src = e.getSource();
			if(src instanceof JComponent)
				((JComponent) src).setCursor(
					Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		
		public void mouseExited(MouseEvent e) {
			Object src;
			
			if(listener != null)
				listener.mouseExited(e);
			src = e.getSource();
			if(src instanceof JComponent)
				((JComponent) src).setCursor(
					Cursor.getDefaultCursor());
		}
		
		public void mousePressed(MouseEvent e) {
			if(listener != null)
				listener.mousePressed(e);
		}
		
		public void mouseReleased(MouseEvent e) {
			if(listener != null)
				listener.mouseReleased(e);
		}
	}
	
	/********************************************************************
	 ***                    MelriniaComboBoxPopup                      ***
	 ********************************************************************/
	
	private static class MelriniaComboBoxPopup extends BasicComboPopup {
		private MelriniaComboBoxPopup(JComboBox comboBox) {
			super(comboBox);
		}
		
		protected void configurePopup() {
			// The popup stacks its scroller vertically inside the border from
			// MelriniaBorders.getBorder and is left non-opaque.
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorderPainted(true);
			setBorder((Border) MelriniaBorders.getBorder());
			setOpaque(false);
			add(scroller);
			setDoubleBuffered(true);
		}
	}
}
