/*
 * Paints a fixed-size, non-focusable arrow button: a two-pass gradient background that differs
 * when pressed, an arrow in the stored direction, and a rounded outline. The gradient direction
 * follows orientaion, which the constructor derives from the direction: NORTH or SOUTH gives
 * VERTICAL, anything else HORIZONTAL.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class MelriniaArrowButton extends JButton implements SwingConstants {
	protected int direction;
	/**
	 * Set only in the constructor, so setDirection changes the arrow but not the gradient
	 * direction.
	 */
	protected int orientaion;
	protected Color shadow;
	protected Color darkShadow;
	protected Color highlight;
	
	public MelriniaArrowButton(int direction, Color background, Color shadow,
							Color darkShadow, Color highlight) {
		super();
		setRequestFocusEnabled(false);
		setDirection(direction);
		setBackground(background);
		setBorder(null);
		this.shadow = shadow;
		this.darkShadow = darkShadow;
		this.highlight = highlight;
		if(direction == SOUTH || direction == NORTH)
			this.orientaion = VERTICAL;
		else
			this.orientaion = HORIZONTAL;
	}

	public MelriniaArrowButton(int direction) {
		// Uses the look and feel's white background and the UIManager control shadow, dark shadow
		// and highlight colors.
		this(direction,
			 MelriniaLookAndFeel.getWhite(),
			 UIManager.getColor("controlShadow"),
			 UIManager.getColor("controlDkShadow"),
			 UIManager.getColor("controlLtHighlight"));
	}
	
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public Dimension getPreferredSize() {
	    // Preferred and minimum sizes are fixed at 17 by 17 and 15 by 15, while the maximum is
	    // unbounded so layouts may stretch it.
	    return new Dimension(17, 17);
	}

	public Dimension getMinimumSize() {
	    return new Dimension(15, 15);
	}

	public Dimension getMaximumSize() {
	    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public boolean isFocusTraversable() {
	    return false;
	}

	public void paint(Graphics g) {
		boolean isPressed;
		int width;
		int height;
		Rectangle rect;
		int gradient;

		width = getWidth();
		height = getHeight();
		rect = new Rectangle(0, 0, width, height);
		isPressed = getModel().isPressed();
		// gradient direction depends on the button orientation
		gradient = NORTH;
		// A vertical button passes WEST as the gradient direction, a horizontal one NORTH.
		if(this.orientaion == VERTICAL)
			gradient = WEST;
		// Pressed state is read from the model on each paint, so the background follows press and
		// release without extra state.
		if(isPressed) {
			DrawUtils.fillGradientRect(g,
									   rect,
									   -11436075,
									   -5841414,
									   gradient);
			DrawUtils.fillGradientRect(g,
									   rect,
									   16777215,
									   -4926735,
									   gradient);
		}
		else {
			DrawUtils.fillGradientWithGrayRect(g,
											   rect,
											   -10186276,
											   -5513222,
											   gradient);
			DrawUtils.fillGradientWithGrayRect(g,
											   rect,
											   -1,
											   -7422997,
											   gradient);
		}
		DrawUtils.drawFilledArrow(g,
								  new Rectangle(0, 0, width, height),
								  true,
								  direction,
								  darkShadow,
								  highlight,
								  shadow);
		g.setColor(MelriniaLookAndFeel.getControlShadow());
		// drawRoundRect covers width+1 by height+1 pixels, so width-1 and height-1 keep the
		// outline inside the button.
		g.drawRoundRect(0, 0, width - 1, height - 1, 2, 2);
	}
}
