/*
 * Draws a nine-slice border from one image. The corners are copied pixel for pixel, the edges are
 * tiled with TexturePaint, and the center is tiled only when fillCenter is set. Areas of up to
 * 20000 pixels are rendered once into an offscreen image. That image is kept in an ImageCache
 * shared by all instances and keyed on graphics configuration, size and this border. Larger areas
 * are drawn straight onto the target graphics each time.
 */
package com.melrinia.swing.border;

import com.melrinia.swing.SliderThumbIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

public final class SliceBorder implements Border, UIResource {
    /**
     * Because lookupKey holds this border and SliceBorder does not override equals, cached images
     * are matched by border identity, so two borders never share an image.
     */
    private static final ImageCache cache = new ImageCache();
    private Image image;
    private Insets insets;
    /**
     * Pixel widths of the corner and edge regions in the source image, measured from each of its
     * sides; insets is only what the border reports to layout.
     */
    private Insets slices;
    private boolean fillCenter;
    private Object[] lookupKey = {this};

    public SliceBorder(Image image, Insets slices, Insets insets, boolean fillCenter) {
        this.image = image;
        this.slices = slices;
        this.insets = insets;
        // the center is filled only when the argument asks for it
        this.fillCenter = fillCenter;
    }

    public final boolean isBorderOpaque() {
        return false;
    }

    public final Insets getBorderInsets(Component c) {
        // Hands out a copy so that callers cannot change the stored insets.
        return (Insets) insets.clone();
    }

    public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        if (!g.getClipBounds().intersects(x, y, width, height)) {
            return;
        }

        // large areas are painted directly instead of being cached
        if (width * height > 20000) {
            // paintTiles draws from 0,0, so the origin is moved to x, y and back. For example,
            // 200x150 is 30000 pixels and is drawn here, while 100x100 is 10000 pixels and goes
            // through the cache.
            g.translate(x, y);
            paintTiles(c, g, width, height);
            g.translate(-x, -y);
            return;
        }
        GraphicsConfiguration config = c.getGraphicsConfiguration();
        // Null the first time a size is seen, which leads to the image being created below.
        Image dbImage = cache.getImage(config, width, height, lookupKey);
        // A lost VolatileImage is repainted and drawn again, at most three times in all.
        int retryCount = 0;

        do {
            boolean paintIt = false;

            if (dbImage instanceof VolatileImage) {
                // IMAGE_RESTORED means the contents must be repainted, and IMAGE_INCOMPATIBLE
                // that the image must be recreated.
                switch (((VolatileImage) dbImage).validate(config)) {
                    case VolatileImage.IMAGE_RESTORED:
                        paintIt = true;
                        break;
                    case VolatileImage.IMAGE_INCOMPATIBLE:
                        ((VolatileImage) dbImage).flush();

                        dbImage = null;
                        break;
                    default:
                        break;
                }
            }

            if (dbImage == null) {
                if (config == null) {
                    // TYPE_INT_ARGB_PRE keeps the transparent parts of the slices.
                    dbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
                } else {
                    dbImage = config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
                }

                // Stored before it is painted. Later calls with the same configuration and size
                // reuse these pixels without calling paintTiles.
                cache.putImage(config, width, height, lookupKey, dbImage);
                paintIt = true;
            }

            if (paintIt) {
                Graphics dbg = dbImage.getGraphics();

                paintTiles(c, dbg, width, height);
                dbg.dispose();
            }
            g.drawImage(dbImage, x, y, null);
        } while (((dbImage instanceof VolatileImage) && (((VolatileImage) dbImage).contentsLost()) &&
                (++retryCount < 3)));
    }

    /**
     * Paints the nine slices into a width by height area at the origin of g, using a copy of g
     * that is always disposed at the end. Slice sizes are first adjusted to the target area and
     * then used for four corner copies, four tiled edges and an optional tiled center.
     */
    private void paintTiles(Component c, Graphics g, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();

        // The converted image replaces the field, so later calls start from it.
        image = SliderThumbIcon.toBufferedImage(image);
        BufferedImage img = (BufferedImage) image;

        int sliceTop = slices.top;
        int sliceLeft = slices.left;
        int sliceBottom = slices.bottom;
        int sliceRight = slices.right;
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        try {

            // When the area has exactly the image's size and the center is wanted, the whole image
            // is drawn once with no slicing.
            if (fillCenter && width == imgWidth && height == imgHeight) {
                g2.drawImage(img, 0, 0, c);
                g2.dispose();
                return;
            }

            // When the width equals the image width, the whole width is treated as the left slice.
            // The corner and left-edge draws then copy full rows, and no horizontal tiling
            // happens.
            if (width == imgWidth) {
                sliceLeft = imgWidth;
                sliceRight = 0;
            }

            if (height == imgHeight) {
                sliceTop = imgHeight;
                sliceBottom = 0;
            }

            // When the area is narrower than both slices together, they are split to fit; for
            // example, width 10 with slices 8 and 8 gives left 5 and right 5.
            if (width < sliceLeft + sliceRight) {
                sliceLeft = Math.min(sliceLeft, width / 2);
                sliceRight = width - sliceLeft;
            }
            if (height < sliceTop + sliceBottom) {
                sliceTop = Math.min(sliceTop, height / 2);
                sliceBottom = height - sliceTop;
            }

            // Each corner is copied one to one from the matching corner of the image, and only
            // when both of its slice sizes are positive.
            if ((sliceTop > 0) && (sliceLeft > 0)) {
                g2.drawImage(img, 0, 0, sliceLeft, sliceTop,
                        0, 0, sliceLeft, sliceTop, c);
            }

            if ((sliceTop > 0) && (sliceRight > 0)) {
                g2.drawImage(img, width - sliceRight, 0, width, sliceTop,
                        imgWidth - sliceRight, 0, imgWidth, sliceTop, c);
            }

            if ((sliceBottom > 0) && (sliceLeft > 0)) {
                g2.drawImage(img, 0, height - sliceBottom, sliceLeft, height,
                        0, imgHeight - sliceBottom, sliceLeft, imgHeight, c);
            }

            if ((sliceBottom > 0) && (sliceRight > 0)) {
                g2.drawImage(img, width - sliceRight, height - sliceBottom, width, height,
                        imgWidth - sliceRight, imgHeight - sliceBottom, imgWidth, imgHeight, c);
            }

            // The texture's anchor rectangle starts at sliceLeft, so the tiles line up with the
            // start of the edge. For example, a 30-pixel image with slices of 10 and 10 and a
            // width of 100 repeats a 10-pixel tile over x 10 to 90.
            if ((sliceTop > 0) && (sliceLeft + sliceRight < width)) {
                if (imgWidth > sliceRight + sliceLeft) {
                    BufferedImage top = img.getSubimage(sliceLeft, 0, imgWidth - sliceRight - sliceLeft, sliceTop);
                    g2.setPaint(new TexturePaint(top, new Rectangle(sliceLeft, 0, imgWidth - sliceLeft - sliceRight, sliceTop)));
                    g2.fillRect(sliceLeft, 0, width - sliceLeft - sliceRight, sliceTop);
                }
            }
            // The bottom edge is tiled the same way, anchored at height-sliceBottom.
            if ((sliceBottom > 0) && (sliceLeft + sliceRight < width)) {
                if ((imgHeight > sliceBottom) && (imgWidth > sliceRight + sliceLeft)) {
                    BufferedImage bottom = img.getSubimage(sliceLeft, imgHeight - sliceBottom,
                            imgWidth - sliceRight - sliceLeft, sliceBottom);
                    g2.setPaint(new TexturePaint(bottom, new Rectangle(sliceLeft, height - sliceBottom,
                            imgWidth - sliceLeft - sliceRight, sliceBottom)));
                    g2.fillRect(sliceLeft, height - sliceBottom, width - sliceLeft - sliceRight, sliceBottom);
                }
            }

            // The left edge tiles the middle rows of the left slice downward from sliceTop. It is
            // skipped when the image has no middle rows.
            if ((sliceLeft > 0) && (sliceTop + sliceBottom < height)) {
                if (imgHeight > sliceTop + sliceBottom) {
                    BufferedImage left = img.getSubimage(0, sliceTop, sliceLeft,
                            imgHeight - sliceTop - sliceBottom);
                    g2.setPaint(new TexturePaint(left, new Rectangle(0, sliceTop,
                            sliceLeft, imgHeight - sliceTop - sliceBottom)));
                    g2.fillRect(0, sliceTop, sliceLeft, height - sliceTop - sliceBottom);
                }
            }
            // The right edge is tiled the same way, anchored at width-sliceRight.
            if ((sliceRight > 0) && (sliceTop + sliceBottom < height)) {
                if ((imgWidth > sliceRight) && (imgHeight > sliceTop + sliceBottom)) {
                    BufferedImage right = img.getSubimage(imgWidth - sliceRight, sliceTop,
                            sliceRight, imgHeight - sliceTop - sliceBottom);
                    g2.setPaint(new TexturePaint(right, new Rectangle(width - sliceRight, sliceTop,
                            sliceRight, imgHeight - sliceTop - sliceBottom)));
                    g2.fillRect(width - sliceRight, sliceTop, sliceRight, height - sliceTop - sliceBottom);
                }
            }

            // The center is tiled only when the image has a middle region in both directions. It
            // fills whatever the four edges leave, which is width-left-right by height-top-bottom.
            if (fillCenter && ((sliceLeft + sliceRight) < imgWidth) && ((sliceTop + sliceBottom) < imgHeight)) {
                BufferedImage center = img.getSubimage(sliceLeft, sliceTop, imgWidth - sliceRight - sliceLeft, imgHeight - sliceTop - sliceBottom);
                g2.setPaint(new TexturePaint(center, new Rectangle(sliceLeft, sliceTop, imgWidth - sliceRight - sliceLeft, imgHeight - sliceTop - sliceBottom)));
                g2.fillRect(sliceLeft, sliceTop, width - sliceRight - sliceLeft, height - sliceTop - sliceBottom);

            }

        } finally {
            // Runs on every path, including a failed getSubimage, so the copied graphics is
            // released.
            g2.dispose();
        }
    }

}
