package com.melrinia.codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Поиск сообщений по ключу в наборах ресурсов.
 */
public final class Messages {

    /**
     * Nothing shown adds to this list, so getMessage goes straight to loadedBundles.
     */
    private static Vector bundleNames = new Vector();

    private static Hashtable loadedBundles = new Hashtable();

    /**
     * The locale is read once when the class is loaded. Later changes to the default locale are
     * not seen.
     */
    private static Locale locale = Locale.getDefault();

    private static final Messages instance;

    static {
        new Hashtable();
        instance = new Messages();
    }

    /**
     * Hidden constructor
     */
    Messages() {
    }

    /**
     * @return the single instance of the Messages object
     */
    public static Messages getInstance() {
        return instance;
    }

    /**
     * @return default locale taken when the class was loaded
     */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * Register resource bundle: <code>name_locale.properties</code> on search list
     * 
     * @param name bundle name
     */
    public final void registerBundle(Class caller, String name) {
        // The file name comes from Locale.toString, for example "msg_ru_RU.properties", and there
        // is no fallback to a plain name.
        String id = name + "_" + locale + ".properties";
        loadBundle(caller, name, id);
    }

    /**
     * Lookup LocaleBundle
     * 
     * @param name resouce bundle name for lookup operation
     * @return the <code>ResourceBundle</code> for a given bundle name or null if bundle
     *         not found
     */
    private static ResourceBundle findBundle(String name) {
        ResourceBundle res = null;
        try {
            res = ResourceBundle.getBundle(name, getLocale());
        } catch (MissingResourceException ex) {
            // bundle not found, skip it
        }
        return res;
    }

    /**
     * Load resource with the name supplied
     * 
     * @param caller client class for loaded resources
     * @param name bundle name the loaded bundle is stored under
     * @param id resource id for loading properties
     */
    public static void loadBundle(Class caller, String name, String id) {
        // The id is resolved relative to the caller's package unless it starts with '/'.
        InputStream i = caller.getResourceAsStream(id);
        if (i != null) {
            try {
                PropertyResourceBundle value = new PropertyResourceBundle(i);
                // Loading under an existing name replaces the earlier bundle.
                loadedBundles.put(name, value);
            } catch (IOException e) {
                throw new RuntimeException(
                        "Ошибка в/в при загрузке ресурса с именем " + id); //$NON-NLS-1$
            }
        } else {
            // A missing resource throws an exception and is not skipped, so registering a bundle
            // fails hard.
            throw new RuntimeException("Ресурс с именем " + id + " не найден"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Look up a message in the named bundles, then in the loaded ones.
     * 
     * @param key message key
     * @return the message or <code>null</code> if not found
     */
    public final String getMessage(String key) {
        String res = null;
        for (Enumeration e1 = bundleNames.elements(); e1.hasMoreElements();) {
            String name = (String) e1.nextElement();
            ResourceBundle bundle = findBundle(name);
            if (bundle != null) {
                try {
                    // A matching key in a named bundle takes priority over the loaded bundles.
                    res = bundle.getString(key);
                } catch (MissingResourceException ex) {
                    // key not found, skip it
                }
                if (res != null) {
                    return res;
                }
            }
        }
        // Hashtable order is unspecified. If a key is in more than one loaded bundle, which one
        // wins is not defined.
        for (Enumeration e2 = loadedBundles.elements(); e2.hasMoreElements();) {
            ResourceBundle bundle = (ResourceBundle) e2.nextElement();
            try {
                res = bundle.getString(key);
            } catch (MissingResourceException ex) {
                // key not found, skip it
            }
            if (res != null) {
                return res;
            }
        }
        // The result is null when no bundle has the key. It is never an empty string.
        return res;
    }

}
