/*
 * Produces grayed images with Swing's GrayFilter, always in brightening mode with the given
 * percent; filterImage runs an image's pixels through this filter into a new toolkit image.
 */
package com.melrinia.plaf;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

public class GrayFilter extends javax.swing.GrayFilter {
	public GrayFilter (boolean brighter, int percent) {
		super(true, percent);
	} 

	// RGB value for pixel (x, y)
	public int filterRGB (int x, int y, int rgb) {
		return super.filterRGB(x, y, rgb);
	}	

	public final Image filterImage (Image image) {
		FilteredImageSource source = new FilteredImageSource(image.getSource(), this);
		return Toolkit.getDefaultToolkit().createImage(source);
	}
}
