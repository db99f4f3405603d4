/*
 * Holds an AWT image with a name, decoding it either from bytes or from a class resource and then
 * blocking until it is fully loaded. A static MediaTracker shared by all instances does the
 * waiting; a missing resource, read error, decode failure or interrupt leaves the image null
 * instead of raising.
 */
package com.melrinia.awtx;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageGlyph {
    /* Class shared property */
    private static MediaTracker tracker = new MediaTracker(new Canvas());

    private String name = "";
    private Image image;

    public ImageGlyph() {
    }

    public ImageGlyph(Image image) {
        this.image = image;
    }

    public ImageGlyph(String name, byte[] data) {
        this.name = name;
        loadImage(data);
    }

    /* resource */
    public ImageGlyph(Class cls, String resource) {
        this.name = (resource == null) ? "" : resource;
        loadImage(cls, name);
    }

    public Image getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setImage(String name, Image image) {
        this.name = name;
        this.image = image;
        prepareImage();
    }

    /* Load image from class resource. */
    private void loadImage(Class cls, String resource) {
        byte[] bytes = null;
        InputStream is = null;
        try {
            is = cls.getResourceAsStream(resource);
            if (is == null) {
                throw new IOException("No resource found for " + resource);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the resource one byte at a time into memory so Toolkit.createImage can decode
            // it from a byte array.
            for (int c = is.read(); c >= 0; c = is.read()) {
                bos.write(c);
            }
            is.close();
            bytes = bos.toByteArray();
            bos.close();
            loadImage(bytes);
        }
        catch (IOException e) {
        }
    }

    private void loadImage(byte[] data) {
        image = Toolkit.getDefaultToolkit().createImage(data);
        prepareImage();
    }

    private void prepareImage() {
        try {
            // Every instance uses tracker id 0, so the lock keeps one image at a time registered;
            // the image is removed afterwards so later waits cover only their own image.
            synchronized (tracker) {
                tracker.addImage(image, 0);
                tracker.waitForID(0);
                boolean failed = tracker.isErrorID(0);
                tracker.removeImage(image, 0);
                if (failed)
                    image = null;
            }
        }
        catch (InterruptedException e) {
            image = null;
        }
    }

}
