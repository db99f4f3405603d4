package com.melrinia.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.metal.MetalBorders;
import javax.swing.text.JTextComponent;

/**
 * This class provides all necessary borders for our LookAndFeel
 */

public class MelriniaBorders {
	/**
	 * These borders are created on first request and then shared by every component that asks for
	 * them.
	 */
	private static UIResource buttonBorder;
	private static UIResource scrollPaneBorder;
	private static UIResource textBorder;
	private static UIResource border;
	private static UIResource comboboxBorder;
	
	/**
	 * @return border for button components
	 */

	public static UIResource getButtonBorder() {
		if(buttonBorder == null)
			buttonBorder = new BorderUIResource.CompoundBorderUIResource(
				new ButtonBorder(),
				new BasicBorders.MarginBorder());
		return buttonBorder;
	}
	
	public static UIResource getScrollPaneBorder() {
		if(scrollPaneBorder == null)
			 scrollPaneBorder = new ScrollPaneBorder();
		return scrollPaneBorder;
	}

	/**
	 * @return special border for TextComponent
	 */

	public static UIResource getTextBorder() {
		if(textBorder == null)
			textBorder = new BorderUIResource.CompoundBorderUIResource(
				new AquaTextBorder(),
				new BasicBorders.MarginBorder());
		return textBorder;
	}
	
	/**
	 * @return border for all components
	 */

	public static UIResource getBorder() {
		if(border == null)
			border = new BorderUIResource.CompoundBorderUIResource(
				new AquaBorder(),
				new BasicBorders.MarginBorder());
		return border;
	}

	/**
	 * @return border for combobox
	 */

	public static UIResource getComboboxBorder() {
		if(comboboxBorder == null)
			comboboxBorder = new AquaBorder();
		return comboboxBorder;
	}
	
	/**
	 * @return border for popups (used by 004's combo popup)
	 */
	public static UIResource getModernBorder() {
		// Unlike the cached borders above, this returns a new instance on every call.
		return new com.melrinia.swing.border.ModernBorder();
	}

	/**
	 * @return border for fields with an invalid value (used by 004's date field)
	 */
	public static UIResource getInnerBorder() {
		return new com.melrinia.swing.border.ModernInnerBorder();
	}

	/**
	 * @return border for progressbars
	 */

	public static UIResource getProgressBorder() {
		 // A new instance is created on every call.
		 return
			 new BorderUIResource(
				BorderFactory.createLineBorder(new Color(225, 222, 217))
			 );
	}
	
	/**
	 * @return null
	 */

	public static UIResource getSplitPaneDividerBorder() {
		// The split pane divider gets no border from this class.
		return null;
	}
	
	/**
	 * Basic border implementation for our custom ScrollPane. It implements this
	 * way because for TextComponnet renderer we must use special border's look
	 *
	 * TODO: implement ScrollPane using BasicScrollPaneUI instead Metal's
	 */
	
	static public class ScrollPaneBorder
		implements UIResource, Border, Serializable
	{
		private static ScrollPaneAquaTextBorder
			textComponentBorder = new ScrollPaneAquaTextBorder();
		private static BasicBorders.MarginBorder
			containerBorder = new BasicBorders.MarginBorder();
		private static MetalBorders.ScrollPaneBorder
			tableBorder = new MetalBorders.ScrollPaneBorder();
		
		public ScrollPaneBorder() {}
		
		/**
		 * Chooses the painter from the scroll pane's view. A component that is not a JScrollPane
		 * gets nothing painted.
		 */
		public void paintBorder(
			Component c,
			Graphics g,
			int x, int y, int w, int h)
		{
			// a text component in the viewport gets the aqua text border
			if(c instanceof JScrollPane) {
				Component borderPainter =
					((JScrollPane) c).getViewport().getView();
				if(borderPainter instanceof JTextComponent)
					textComponentBorder.paintBorder(c, g, x, y, w, h);
				// a table in the viewport gets the Metal scroll pane border
				else if(borderPainter instanceof JTable)
					tableBorder.paintBorder(c, g, x, y, w, h);
				else
					containerBorder.paintBorder(c, g, x, y, w, h);
			}
		}
		
		public Insets getBorderInsets(Component c) {
			Insets result = new Insets(0, 0, 0, 0);
			return getBorderInsets(c, result);
		}
		
		/**
		 * Insets follow the same choice as paintBorder. Anything that is not a text view or a
		 * table falls back to the margin border.
		 */
		public Insets getBorderInsets(Component c, Insets result) {
			if(c instanceof JScrollPane) {
				Component borderPainter =
					((JScrollPane) c).getViewport().getView();
				if(borderPainter instanceof JTextComponent)
					return textComponentBorder.getBorderInsets(c, result);
				if(borderPainter instanceof JTable)
					return new Insets(1, 1, 2, 2);
			}
			return containerBorder.getBorderInsets(c, result);
		}
		
		public boolean isBorderOpaque() {
			return true;
		}
	}
	
	/**
	 * Special Aqua border for JScrollPane. Actually it's a AquaTextBorder, but
	 * implements UIResource.
	 */

	static public class ScrollPaneAquaTextBorder extends AquaTextBorder
		implements UIResource
	{
		/**
		 * Passes the viewport's view rather than the scroll pane, so the focus and editable checks
		 * apply to the text component. c must be a JScrollPane.
		 */
		public void paintBorder(
			Component c,
			Graphics g,
			int x, int y, int w, int h)
		{
			super.paintBorder(
				((JScrollPane) c).getViewport().getView(),
				g, x, y, w, h);
		}
	}
	
	/**
	 * Basic border implementation painted around components. We use
	 * <code>needInnerBorder</code> for deciding whether the inner border is
	 * painted (by default only when the component is enabled).
	 */
	
	static public class AquaBorder extends AbstractBorder implements UIResource {
		/**
		 * This instance is shared by all AquaBorders. getBorderInsets(Component) returns it
		 * directly, so callers must not modify it.
		 */
		protected static Insets borderInsets = new Insets(3, 3, 2, 2);
		
		public AquaBorder() {
		}
		
		public void paintBorder(
			Component c,
			Graphics g,
			int x, int y, int w, int h)
		{
			Graphics2D g2D;
			
			g2D = (Graphics2D) g;
			// A 3px stroke in the control color paints over the edge first, and the aqua border is
			// then drawn on top. The stroke stays set on g afterwards.
			g2D.setStroke(new BasicStroke(3f,
										  BasicStroke.CAP_ROUND,
										  BasicStroke.JOIN_ROUND));
			g2D.setColor(MelriniaLookAndFeel.getControl());
			// Inset by one pixel: with x=0 and w=20 the stroke runs from 1 to 19.
			g2D.draw(new Rectangle(x + 1, y + 1, w - 2, h - 2));
			DrawUtils.drawAquaBorder(g,
									 new Rectangle(x, y, w, h),
									 needInnerBorder(c));
			
		}
		
		protected boolean needInnerBorder(Component c) {
			return c.isEnabled();
		}
		
		public Insets getBorderInsets(Component c) {
			return borderInsets;
		}
		
		public Insets getBorderInsets(Component c, Insets insets) {
			insets.top = borderInsets.top;
			insets.left = borderInsets.left;
			insets.bottom = borderInsets.bottom;
			insets.right = borderInsets.right;
		
			return insets;
		}
	}
	
	/**
	 * Special border for text components. It paintes aditionnal border when the
	 * component has keyboard focus.
	 */
	
	static public class AquaTextBorder extends AquaBorder implements UIResource {
		public AquaTextBorder() {
			super();
		}
		
		/**
		 * Paints the border for the specified component with the specified
		 * position and size.
		 * @param c the component for which this border is being painted
		 * @param g the paint graphics
		 * @param x the x position of the painted border
		 * @param y the y position of the painted border
		 * @param w the width of the painted border
		 * @param h the height of the painted border
		 */
		
		public void paintBorder(
			Component c,
			Graphics g,
			int x, int y, int w, int h)
		{
			super.paintBorder(c, g, x, y, w, h);
			// The focus ring is drawn one pixel wider and taller than the border.
			if(c.isFocusOwner())
				DrawUtils.drawFocusBorder(g,
										  new Rectangle(x, y, w + 1, h + 1));
		}
		
		/**
		 * Read-only text components get no inner border even when they are enabled.
		 */
		protected boolean needInnerBorder(Component c) {
			return c.isEnabled() &&
				(!(c instanceof JTextComponent) ||
				 ((JTextComponent) c).isEditable());
		}
	}
	
	/**
	 * Simple button border. It paintes the additional part of
	 * <code>aquaButtonBorder</code> when the enabled button is pressed, is the
	 * default button or has painted focus.
	 */

	static public class ButtonBorder extends AbstractBorder implements UIResource {
		/**
		 * This is shared like AquaBorder.borderInsets and must not be modified.
		 */
		protected static Insets borderInsets = new Insets(2, 2, 2, 2);
		public ButtonBorder() {
		}
		
		/**
		 * Paints the border for the specified component with the specified
		 * position and size.
		 * @param c the component for which this border is being painted
		 * @param g the paint graphics
		 * @param x the x position of the painted border
		 * @param y the y position of the painted border
		 * @param w the width of the painted border
		 * @param h the height of the painted border
		 */
		
		public void paintBorder(
			Component c,
			Graphics g,
			int x, int y, int w, int h)
		{
			AbstractButton b;
			ButtonModel model;
			boolean isDefault;
			boolean isPressed;
			boolean isAditionalPaint;
			
			b = (AbstractButton) c;
			model = b.getModel();
			// Pressed counts only while armed, so dragging off the button drops the pressed look.
			isPressed = model.isPressed() && model.isArmed();
			isDefault = (b instanceof JButton && ((JButton) b).isDefaultButton());
			isAditionalPaint = isPressed || isDefault || (c.hasFocus() &&
								((AbstractButton) c).isFocusPainted());
			// A disabled button never gets the additional paint, whatever its state.
			isAditionalPaint = ((isAditionalPaint) && model.isEnabled());
			
			DrawUtils.drawAquaButtonBorder(g,
										   new Rectangle(x, y, w, h),
										   isAditionalPaint,
										   new Insets(1, 1, 1, 1),
										   c.getBackground());
		}
		
		public Insets getBorderInsets(Component c) {
			return borderInsets;
		}
		
		public Insets getBorderInsets(Component c, Insets insets) {
			insets.top = borderInsets.top;
			insets.left = borderInsets.left;
			insets.bottom = borderInsets.bottom;
			insets.right = borderInsets.right;
		
			return insets;
		}
	}
}
