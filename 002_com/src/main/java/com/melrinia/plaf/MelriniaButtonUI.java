package com.melrinia.plaf;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * Button UI delegate
 */

public class MelriniaButtonUI extends MetalButtonUI {
	/**
	 * One instance serves every button, so this class must not keep per-button state.
	 */
	private final static MelriniaButtonUI melriniaButtonUI = new MelriniaButtonUI();
	
	
	public MelriniaButtonUI() {
	}
	
	public static ComponentUI createUI(JComponent c) {
		return melriniaButtonUI;
	}
	
	protected BasicButtonListener createButtonListener(AbstractButton b) {
		return new MetalButtonListener(b);
	}
	
	/**
	 * Keys come from the property prefix, for example "Button.select" for a plain button.
	 */
	protected Color getSelectColor() {
		return UIManager.getColor(
			getPropertyPrefix() + "select");
	}
	
	protected Color getDisabledTextColor() {
		return UIManager.getColor(
			getPropertyPrefix() + "disabledText");
	}
	
	protected Color getFocusColor() {
		return  UIManager.getColor(
			getPropertyPrefix() + "focus");
	}
	
	/**
	 * The pressed look comes from fillContentArea. This only shifts the text when the content area
	 * or the border is not painted.
	 */
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
		if (!b.isContentAreaFilled() || !b.isBorderPainted()) {
			setTextShiftOffset();
		}
    }
	
	/**
	 * @param g graphics for painting
	 * @param c button component for painting
	 */
	
	public void paint(Graphics g, JComponent c) {
		// The fill must come first so that super.paint draws the icon and text over it.
		fillContentArea(g, (AbstractButton) c);
		super.paint(g, c);
	}
	
	/**
	 * Fille contenct area of an enabled button. If it is pressed we paint
	 * <code>DrawUtils.drawAquaArea</code> otherwise
	 * <code>DrawUtils.drawGAquaArea</code>
	 * @param g graphics for painting
	 * @param b button for painting
	 */
	
	protected void fillContentArea(Graphics g, AbstractButton b) {
		ButtonModel model;
		
		// Buttons that are disabled or have no content-area fill get no background from here.
		if(b.isContentAreaFilled()) {
			model = b.getModel();
			if(b.isEnabled()) {
				if(model.isPressed() && model.isArmed())
					DrawUtils.drawAquaArea(g, new Rectangle(b.getSize()), SwingConstants.HORIZONTAL);
				else
					DrawUtils.drawGAquaArea(g, new Rectangle(b.getSize()), SwingConstants.HORIZONTAL);
			}
		}
	}
	
	/**
	 * Painted button text with the model's mnemonic, using the disabled text
	 * color when the button is disabled.
	 * @param g			graphics for painting
	 * @param comp		component for painting
	 * @param textRect	where the text rectangle must be painted
	 * @param text		intern text
	 */
	
	protected void paintText(
		Graphics g,
		JComponent comp,
		Rectangle textRect,
		String text)
	{
		AbstractButton b;
		ButtonModel model;
		FontMetrics fm;

		b = (AbstractButton) comp;
		model = b.getModel();
		fm = g.getFontMetrics();
		// Both branches draw at the same baseline, textRect.y plus the font ascent. Only the color
		// differs.
		if (model.isEnabled()) {
			g.setColor(b.getForeground());
			BasicGraphicsUtils.drawString(
				g,
				text,
				model.getMnemonic(),
				textRect.x,
				textRect.y + fm.getAscent());
		} else {
			g.setColor(getDisabledTextColor());
			BasicGraphicsUtils.drawString(
				g,
				text,
				model.getMnemonic(),
				textRect.x,
				textRect.y + fm.getAscent());
		}
    }
	
	/* don't paint focus */
	
	protected void paintFocus(
		Graphics g,
		AbstractButton b,
		Rectangle viewRect,
		Rectangle textRect,
		Rectangle iconRect) {}
}
