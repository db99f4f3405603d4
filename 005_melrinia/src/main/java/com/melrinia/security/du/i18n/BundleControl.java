/*
 * Lets ResourceBundle lookup read .properties bundles as UTF-8 text instead of the ISO-8859-1 that
 * loading from a byte stream assumes.
 */
package com.melrinia.security.du.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads the application's .properties bundles as UTF-8 text.
 */
public final class BundleControl extends ResourceBundle.Control {

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
            boolean reload) throws IllegalAccessException, InstantiationException, IOException {
        String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
        InputStream stream = loader.getResourceAsStream(resourceName);
        // Returning null tells ResourceBundle that this candidate does not exist, so lookup moves
        // on to the next locale.
        if (stream == null) {
            return null;
        }
        try {
            return new PropertyResourceBundle(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } finally {
            // PropertyResourceBundle reads the whole stream in its constructor, so closing it
            // afterwards loses nothing.
            stream.close();
        }
    }
}
