/*
 * Holds one cached image with the key it was made for: a graphics configuration, a width and
 * height, and an argument array. ImageCache creates an entry with no image, fills it through
 * setImage and finds it again by calling matches with the same key.
 */
package com.melrinia.swing.border;

import java.awt.GraphicsConfiguration;
import java.awt.Image;

final class CacheEntry {

    private GraphicsConfiguration configuration;
    private Object[] params;
    private Image image;
    private int width;
    private int height;

    CacheEntry(GraphicsConfiguration config, int width, int height, Object[] args) {
        configuration = config;
        params = args;
        this.width = width;
        this.height = height;
    }

    public final void setImage(Image newImage) {
        image = newImage;
    }

    public final Image getImage() {
        return image;
    }

    /**
     * Two null configurations count as equal. The argument arrays match when both are null, or
     * when they have the same length and each pair of elements is equal by equals; for example {a}
     * matches {a} but not null or {a, b}.
     */
    public final boolean matches(GraphicsConfiguration config, int width, int height, Object[] args) {
        if (this.width == width && this.height == height
                && ((configuration != null && configuration.equals(config)) || (configuration == null && config == null))) {
            if (params == null && args == null)
                return true;
            if (params != null && args != null && params.length == args.length) {
                for (int counter = args.length - 1; counter >= 0; counter--)
                    if (!params[counter].equals(args[counter]))
                        return false;
                return true;
            }
        }

        return false;
    }
}
