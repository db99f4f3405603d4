/*
 * Keeps up to 32 CacheEntry objects behind soft references, so the garbage collector may drop them
 * when memory runs low. getImage and putImage both go through findEntry, which returns a matching
 * entry or else creates and stores an empty one. A lookup for a key that is not cached therefore
 * returns null, but it reserves the slot that a later putImage with the same key fills.
 */
package com.melrinia.swing.border;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

class ImageCache {


    private ArrayList entries;

    ImageCache() {
        entries = new ArrayList();
    }

    private CacheEntry findEntry(GraphicsConfiguration config, int width, int height, Object[] args) {
        synchronized (this) {
            // Scans from newest to oldest and removes entries whose referent was collected; going
            // backwards keeps the indices of the entries not yet visited valid after a removal.
            for (int counter = entries.size() - 1; counter >= 0; counter--) {
                CacheEntry temp;

                if ((temp = (CacheEntry) ((SoftReference) entries.get(counter)).get()) == null)
                    entries.remove(counter);
                else if (temp.matches(config, width, height, args))
                    return temp;
            }

            CacheEntry newEntry = new CacheEntry(config, width, height, args);

            // When the list is full, the oldest entry at index 0 is dropped before the new one is
            // added, so the list never holds more than 32.
            if (entries.size() == 32) {
                entries.remove(0);
            }
            entries.add(new SoftReference(newEntry));
            return newEntry;
        }
    }

    public Image getImage(GraphicsConfiguration config, int width, int height, Object[] args) {
        return findEntry(config, width, height, args).getImage();
    }

    public void putImage(GraphicsConfiguration config, int width, int height, Object[] args, Image image) {
        findEntry(config, width, height, args).setImage(image);
    }


}
