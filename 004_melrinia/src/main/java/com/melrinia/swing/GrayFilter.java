/*
 * Grayscale image filter that makes a grayed copy of an Image through a FilteredImageSource and
 * the default Toolkit; its parent filter is configured with true and 80.
 */
package com.melrinia.swing;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

/**
 * Фильтр для иконки
 */
public class GrayFilter extends javax.swing.GrayFilter
{
    public GrayFilter(boolean b, int percent)
    {
        super(true, 80);
    }

    public int filterRGB(int x, int y, int rgb)
    {
        return super.filterRGB(x, y, rgb);
    }

    public final Image createGrayImage(Image source)
    {
        FilteredImageSource src = new FilteredImageSource(source.getSource(), this);
        return Toolkit.getDefaultToolkit().createImage(src);
    }
}
