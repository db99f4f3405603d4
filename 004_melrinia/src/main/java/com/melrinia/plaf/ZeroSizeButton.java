/*
 * Button whose preferred size is always zero by zero, so layouts that use preferred size give it
 * no room.
 */
package com.melrinia.plaf;

import java.awt.Dimension;

import javax.swing.JButton;

final class ZeroSizeButton extends JButton{
	
	ZeroSizeButton(MelriniaScrollBarUI scrollUI){}

	public final Dimension getPreferredSize(){
		
		return new Dimension(0,0);
	}
}
