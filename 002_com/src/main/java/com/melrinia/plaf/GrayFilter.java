/*
 * Grays images the way Swing's GrayFilter does, except that pixels whose packed color equals the
 * ignored color pass through unchanged. filter runs an image through this filter using the default
 * toolkit.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

public class GrayFilter extends javax.swing.GrayFilter {
    private Color ignoredColor;

    public GrayFilter(boolean b, int i) {
        super(b, i);
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        // The whole int from Color.getRGB is compared, alpha included. A null ignoredColor turns
        // the exception off, so every pixel is grayed.
        if(ignoredColor != null && rgb == ignoredColor.getRGB())
            return rgb;
        return super.filterRGB(x, y, rgb);    
    }

    public Image filter(Image image) {
        ImageProducer imagePrducer = new FilteredImageSource(image.getSource(), this);
        return Toolkit.getDefaultToolkit().createImage(imagePrducer);
    }

    public Color getIgnoredColor() {
        return ignoredColor;
    }

    public void setIgnoredColor(Color ignoredColor) {
        this.ignoredColor = ignoredColor;
    }
}
