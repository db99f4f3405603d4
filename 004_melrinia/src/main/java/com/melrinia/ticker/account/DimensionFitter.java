package com.melrinia.ticker.account;

import com.melrinia.codec.xml.XmlElement;

import java.awt.Dimension;

/**
 * Gives the window size saved in the profile's DWIDTH/DHEIGHT params, kept within the screen.
 */
public final class DimensionFitter {

	private XmlElement profile;

	public DimensionFitter(XmlElement profile) {
		this.profile = profile;
	}

	/**
	 * The saved size, or the default size where none is saved, cut to the screen size.
	 */
	public final Dimension fitDimension(Dimension defaultSize, Dimension screen) {
		int width = defaultSize.width;
		int height = defaultSize.height;
		// Without a profile or a params element, the default size is used.
		XmlElement params = (profile == null) ? null : profile.find("params");
		if (params != null) {
			XmlElement param = params.find("param[@NAME=DWIDTH]");
			if (param != null)
				width = param.getIntValue("VALUE");
			param = params.find("param[@NAME=DHEIGHT]");
			if (param != null)
				height = param.getIntValue("VALUE");
		}
		// A saved size is taken as is and only ever cut down. For example, 1400x900 saved on a
		// 1280x1024 screen gives 1280x900.
		return new Dimension(Math.min(width, screen.width), Math.min(height, screen.height));
	}
}
