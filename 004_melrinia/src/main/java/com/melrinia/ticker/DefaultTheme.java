/*
 * Theme that sets only the control text font, to a plain 12-point font named by getFontName2.
 */
package com.melrinia.ticker;

import com.melrinia.plaf.MelriniaTheme;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

final class DefaultTheme
	extends MelriniaTheme
{
	DefaultTheme()
	{
		controlTextFont = new FontUIResource(new Font(getFontName2(), Font.PLAIN, 12));
		
	}
}
