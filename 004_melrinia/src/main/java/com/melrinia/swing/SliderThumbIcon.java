package com.melrinia.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * The Class SliderThumbIcon - draws slider's thumb using an image.
 */
public class SliderThumbIcon implements Icon
{
    /**
     * The source strip. It is dropped once it has been split, so afterwards only the icons hold
     * its pixels.
     */
    private Image image;

    /** The icons. */
    private Icon[] icons;

    /** The icon count. */
    private int iconCount = 6;

    /** The horizontal. */
    private boolean horizontal = true;

    /**
     * Instantiates a new slider thumb icon.
     * 
     * @param image
     *            the image holding all thumb states side by side
     * @param itemX
     *            unused, the image is always split into 6 parts
     * @param itemY
     *            unused, the image is always split horizontally
     */
    public SliderThumbIcon(Image image, int itemX, boolean itemY)
    {
        // Nothing is split here. Splitting waits for the first paint or size query.
        this.image = image;
        iconCount = 6;
        horizontal = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // The split happens only on the first call. Later calls reuse the cached icons.
        loadIcons();
        Icon icon = null;
        boolean isActive = true;
        Boolean inToolBar = null;
        if (c instanceof JComponent)
        {
            // A true "Frame.active" client property forces the active look without looking at the
            // window.
            inToolBar = (Boolean) ((JComponent) c).getClientProperty("Frame.active");
        }
        if (inToolBar != null && inToolBar)
        {
            isActive = true;
        }
        else
        {
            // With no window ancestor, the active look stays. A non-focusable window that is
            // neither a frame nor a dialog also keeps it.
            Window w = SwingUtilities.getWindowAncestor(c);
            if (w != null)
            {
                if (w instanceof Frame || w instanceof Dialog)
                {
                    isActive = w.isActive();
                }
                else
                {
                    if (w.getFocusableWindowState())
                    {
                        isActive = w.isFocused();
                    }
                }
            }
        }

        // Icon slots are 0 normal, 1 dragging, 2 disabled, 3 inactive window, 4 inactive and
        // disabled, and 5 a focus overlay.
        if (c instanceof JSlider)
        {
            JSlider slider = (JSlider) c;
            if (isActive)
            {
                if (c.isEnabled())
                {
                    // The dragging state exists only for sliders, while the model reports the
                    // value as adjusting.
                    if (slider.getModel().getValueIsAdjusting())
                    {
                        icon = icons[1];
                    }
                    else
                    {
                        icon = icons[0];
                    }
                }
                else
                {
                    icon = icons[2];
                }
            }
            else
            {
                // is not active
                if (c.isEnabled())
                {
                    icon = icons[3];
                }
                else
                {
                    icon = icons[4];
                }
            }
            // end else
        }
        else
        {
            // not a JSlider
            if (isActive)
            {
                if (c.isEnabled())
                {
                    icon = icons[0];
                }
                else
                {
                    icon = icons[2];
                }
            }
            else
            {
                // is not active
                if (c.isEnabled())
                {
                    icon = icons[3];
                }
                else
                {
                    icon = icons[4];
                }
            }
            // end else
        }
        // end else
        if (icon != null)
        {
            icon.paintIcon(c, g, x, y);
        }
        // The focus overlay is drawn after the state icon, so it lands on top of it.
        if (c.hasFocus() && icons[5] != null)
        {
            icons[5].paintIcon(c, g, x, y);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Icon#getIconHeight()
     */
    @Override
    public int getIconHeight()
    {
        loadIcons();
        // All states are assumed to share the normal icon's size. A 120 pixel wide strip gives 20
        // by full height.
        return icons[0].getIconHeight();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.Icon#getIconWidth()
     */
    @Override
    public int getIconWidth()
    {
        loadIcons();
        return icons[0].getIconWidth();
    }

    /**
     * Lazy load icons.
     */
    private void loadIcons()
    {
        if (icons == null)
        {
            icons = new Icon[iconCount];
            BufferedImage[] images = splitImage(image, iconCount, horizontal);
            // This guards against splitImage returning fewer parts than slots. For example, a
            // count of 1 yields one part.
            int l = Math.min(images.length, icons.length);
            for (int i = 0; i < l; i++)
            {
                if (images[i] != null)
                {
                    icons[i] = new ImageIcon(images[i]);
                }
            }
            if (icons.length != 6)
            {
                Icon[] newIcons = new Icon[6];
                System.arraycopy(icons, 0, newIcons, 0, Math.min(icons.length, 6));
            }
            // Missing states fall back to the normal icon. Slot 4 falls back to slot 2, so slot 2
            // must be filled before it.
            if (icons[1] == null)
            {
                icons[1] = icons[0];
            }
            if (icons[2] == null)
            {
                icons[2] = icons[0];
            }
            if (icons[3] == null)
            {
                icons[3] = icons[0];
            }
            if (icons[4] == null)
            {
                icons[4] = icons[2];
            }
            // The image can be released because icons is now non-null, so this block never runs
            // again.
            image = null;
        }
    }

    /**
     * Split the image.
     * 
     * @param image
     *            the image
     * @param count
     *            the number of seperate images
     * @param isHorizontal
     *            true if the image should be cuted horizontaly. If false then the image is cutted vertically
     * @return the buffered image list
     */
    public static BufferedImage[] splitImage(Image image, int count, boolean isHorizontal)
    {
        // A count of 1 returns the whole image as a single part.
        BufferedImage mainIcon = toBufferedImage(image);
        if (count == 1)
        {
            return new BufferedImage[] { mainIcon };
        }
        BufferedImage[] images = new BufferedImage[count];
        for (int i = 0; i < count; i++)
        {
            if (isHorizontal)
            {
                // Integer division drops leftover columns. A width of 100 and a count of 6 gives
                // 16 pixel slices at x 0, 16 … 80, and the last 4 columns are never used. A width
                // below count gives zero-width slices, and getSubimage throws on those. The slices
                // share pixel data with mainIcon.
                images[i] = mainIcon.getSubimage(mainIcon.getWidth() / count * i, 0, 
                        mainIcon.getWidth() / count, mainIcon.getHeight());
            }
            else
            {
                // Rows are sliced the same way, so leftover rows at the bottom are dropped.
                images[i] = mainIcon.getSubimage(0, mainIcon.getHeight() / count * i, 
                        mainIcon.getWidth(), mainIcon.getHeight() / count);
            }
        }
        return images;
    }

    /**
     * Converts a given Image into a BufferedImage.
     * 
     * @param img
     *            The Image to be converted
     * @return The converted BufferedImage
     */
    public static BufferedImage toBufferedImage(Image img)
    {
        // A BufferedImage is returned as is, not copied.
        if (img instanceof BufferedImage)
        {
            return (BufferedImage) img;
        }

        // ImageIcon waits for the image to load, so the width and height below are known rather
        // than -1.
        Image mainImage = new ImageIcon(img).getImage();
        // Create a buffered image with transparency
        BufferedImage bimage = null;

        // Determine if the image has transparent pixels
        boolean hasAlpha = true;
        try
        {
            // If the check fails, hasAlpha stays true and a translucent image is made, so
            // transparency is kept.
            hasAlpha = hasAlpha2(mainImage);
        }
        catch (java.lang.IllegalAccessError b)
        {
        }

        // Get the default system GraphicsEnvironment
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        // Create a transparent image with the selected transparency
        try
        {
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            // A screen-compatible image draws faster. In a headless environment this throws, and
            // the fallback below is used.
            bimage = gc.createCompatibleImage(mainImage.getWidth(null), 
                    mainImage.getHeight(null), hasAlpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE);
        }
        catch (Exception e)
        {
        }

        // This is the fallback when no screen configuration is available.
        if (bimage == null)
        {
            // Create a buffered image using the default color model
            int type = BufferedImage.TYPE_INT_RGB;
            if (hasAlpha)
            {
                type = BufferedImage.TYPE_INT_ARGB;
            }
            bimage = new BufferedImage(mainImage.getWidth(null), mainImage.getHeight(null), type);
        }

        // Copy image to buffered image
        Graphics g = bimage.createGraphics();

        // Paint the image onto the buffered image
        g.drawImage(mainImage, 0, 0, null);
        g.dispose();

        return bimage;
    }

    /**
     * Determine if the image has transparent pixels.
     * 
     * @param image
     *            the image
     * @return true, if the image has transparent pixels
     */
    private static boolean hasAlpha2(Image image)
    {
        // If buffered image, the color model is readily available
        if (image instanceof BufferedImage)
        {
            BufferedImage bimage = (BufferedImage) image;
            return bimage.getColorModel().hasAlpha();
        }

        // Use a pixel grabber to retrieve the image's color model;
        // grabbing a single pixel is usually sufficient
        PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try
        {
            // An interrupted grab can leave the color model null, and the image is then treated as
            // opaque.
            pg.grabPixels();
        }
        catch (InterruptedException e)
        {
        }

        // Get the image's color model
        ColorModel cm = pg.getColorModel();
        if (cm != null)
        {
            return cm.hasAlpha();
        }
        return false;
    }
}
