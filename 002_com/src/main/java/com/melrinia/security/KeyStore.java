package com.melrinia.security;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a collection of private keys.<p>
 *
 * Each key is stored together with the following information:
 * <ul>
 * <li> Key parameters (optional)
 * <li> System
 * <li> Key Alias
 * <li> Key serial number
 * <li> Key encryption method
 * <li> Creation date
 * </ul>
 *
 * Keys (or, in this case, entries) can be distinguished by aliases. See {@link #getInstance}
 * about the key store types that can be created.
 *
 * @see PrivateKey
 */

public abstract class KeyStore {

    /**
     * Standard URL protocol for a keystore that is stored in a file.
     */
    public final static String FILE_PROTOCOL = "file";


    /**
     * URL protocol for a keystore handled by <code>MultiSoftKeyStore</code>.
     */
    public final static String MSKEY_PROTOCOL = "mskey";

    public final static String IBANK2KEY = "ibank2key";

    Hashtable entries = new Hashtable();

    final static int VER_1_1 = 11;
    final static int VER_2_0_1 = 201;
    final static int VER_2_0_6 = 206;
    final static int VER_2_0_13 = 2013;


    /**
     * New stores are written as VER_2_0_13, matching the default KeyRecord version.
     */
    int version = VER_2_0_13;
    private static boolean isPCSCSupported;
    private static Vector supportedKeystoreProtocols;
    private static Vector allowedKeystoreProtocols;
    static Class urlClass;
    
    static {
        // Check the VM. If the VM supports factories, 
        // set the MskeyURLStreamHandlerFactory.
        String java_version = System.getProperty("java.version");
        // Skipped on 1.1 VMs; elsewhere the private URL.factory field is replaced by reflection so
        // "mskey" URLs can be built.
        if (java_version != null && !java_version.startsWith("1.1")) {
            try {
                if (urlClass == null) {
                    urlClass = KeyStore.classForName("java.net.URL");
                }
                // replace the URL stream handler factory via reflection
                Field f =urlClass.getDeclaredField("factory");
                f.setAccessible(true);
                Object o = f.get(urlClass);
                // Keeps an already installed handler factory, so loading the class twice does not
                // replace it.
                if (!(o instanceof MskeyURLStreamHandlerFactory)) {
                    f.set(urlClass, new MskeyURLStreamHandlerFactory());
                }
            } catch (Exception e) {
                // Failure here is only logged, and class loading still goes on.
                e.printStackTrace();
            }
        }

        supportedKeystoreProtocols = new Vector();
        allowedKeystoreProtocols = new Vector();
        try {
            Class klass = Class.forName("com.melrinia.security.gost.CardFinder");
            Method m = klass.getMethod("isPCSCSuppored",
                                       new Class[]{});
            // Any failure, including a missing class, counts as no PC/SC support, and "mskey" is
            // then never supported or allowed.
            isPCSCSupported = ((Boolean) m.invoke(null, new Object[]{})).booleanValue();

        } catch(Throwable t) {
            isPCSCSupported = false;
        }
        if (isPCSCSupported) {
            supportedKeystoreProtocols.addElement(MSKEY_PROTOCOL);
            allowedKeystoreProtocols.addElement(MSKEY_PROTOCOL);
        }
        // "file" is always supported and allowed at startup.
        supportedKeystoreProtocols.addElement(FILE_PROTOCOL);
        allowedKeystoreProtocols.addElement(FILE_PROTOCOL);

    }

    /**
     * Returns a structure version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Creates a <code>KeyStore</code> instance of the specified implementation.
     * @param type A key store implementation type: {@link #MSKEY_PROTOCOL}
     * creates a <code>MultiSoftKeyStore</code>, anything else a <code>FileKeyStore</code>
     */
    public static KeyStore getInstance(String type) {

        KeyStore ks;
        // Any type other than "mskey", including null, gives a FileKeyStore.
        if (MSKEY_PROTOCOL.equals(type)) {
            ks = new MultiSoftKeyStore();
        } else {
            ks = new FileKeyStore();
        }

        return ks;
    }

    public abstract void create(URL location)
    throws IOException;

    public abstract void load(URL location, char auth[])
    throws IOException, ParseException;

    public abstract void setKey(KeyInfo keyinfo, PrivateKey key,
                                char auth[]);

    /**
     * Returns a <code>PrivateKey</code> instance from the key store for a
     * given key id.
     */
    public abstract PrivateKey getKey(String key_id, char auth[]);


    /**
     * Returns <code>KeyInfo</code> structure (a copy) for the given key_id.
     */
    public KeyInfo getKeyInfo(String key_id) {
        // A copy is returned so callers cannot change the stored KeyInfo.
        return getKeyRecord(key_id).getKeyInfo().copy();
    }


    /**
     * Gives access to a key record only internal stuff will use this
     */
    protected KeyRecord getKeyRecord(String key_id) {
        KeyRecord er = (KeyRecord)entries.get(key_id);
        if (er == null)
            throw new IllegalArgumentException("No key alias: "+key_id);
        return er;
    }


    /**
     * Returns an enumeration of all key aliases stored in this <code>KeyStore</code>.
     */
    public Enumeration aliases() {
        return entries.keys();
    }


    /**
     * Returns an enumeration of all key serial numbers stored in this <code>KeyStore</code>.
     */
    public Enumeration serials() {
        Vector v = new Vector();
        Enumeration e = entries.elements();
        while (e.hasMoreElements()) {
            KeyRecord r = (KeyRecord) e.nextElement();
            v.addElement(r.getKeyInfo().key_id);
        }
        return v.elements();
    }


    /**
     * Deletes all contained keys
     */
    public void clear() {
        Enumeration e = entries.keys();
        while (e.hasMoreElements()) {
            // Each record's key bytes are zeroed before the table is emptied, because the arrays
            // may still be held elsewhere.
            KeyRecord v = (KeyRecord) entries.get(e.nextElement());
            // clear sensitive information
            v.clear();
        }
        entries.clear();
    }

    /**
     * Returns total number of keys stored in this <code>KeyStore</code>.
     */
    public int size() {
        return entries.size();
    }


    /**
     * Returns <code>true</code> if this <code>KeyStore</code> stores
     * a key bound to an alias specifed.
     * @param alias an alias name to search in <code>KeyStore</code>
     */
    public boolean containsKey(String alias) {
        return entries.containsKey(alias);
    }


    /**
     * Deletes a key bound to the specified alias from this <code>KeyStore</code>.
     * @param alias an alias name to search in <code>KeyStore</code>
     */
    public void deleteKey(String alias) {
        // The key bytes are not zeroed here, unlike clear().
        entries.remove(alias);
    }


    /**
     * Saves key store to a specified URL.
     */
    public abstract void store(URL location, char auth[])
    throws IOException;


    /**
     * Returns the live shared vector; changes made to it affect every store.
     */
    public static Vector getSupportedKeystoreProtocols() {
        return supportedKeystoreProtocols;
    }

    public static Vector getAllowedKeystoreProtocols() {
        return allowedKeystoreProtocols;
    }

    public static void allowKeystoreProtocol(String protocol) {
        // Protocols are matched in lower case; ones that are not supported are silently ignored,
        // and duplicates are not added.
        protocol = protocol.toLowerCase();
        if (supportedKeystoreProtocols.contains(protocol) &&
                !allowedKeystoreProtocols.contains(protocol)) {
            allowedKeystoreProtocols.addElement(protocol);
        }
    }

    public static void disallowAllKeystoreProtocols() {
        allowedKeystoreProtocols.removeAllElements();
    }



    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Converts the checked exception so it can be used in static initialisers.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }



    private static class MskeyURLStreamHandlerFactory implements URLStreamHandlerFactory {

        private boolean isOpera;

        private MskeyURLStreamHandlerFactory() {
            try {
                isOpera = Package.getPackage("com.opera")!=null;
            } catch (Exception e) {}
        }


        public URLStreamHandler createURLStreamHandler(String protocol) {
            if (protocol.equals(MSKEY_PROTOCOL)) {
                return new URLStreamHandler(){
                    // This handler only lets "mskey" URLs be parsed; openConnection returns null,
                    // so they cannot be opened.
                    protected URLConnection openConnection(URL u) throws IOException {
                        return null;
                    }
                };
            } 

            if (isOpera) {
                try {
                    if (protocol.equals("http")) {
                        return (URLStreamHandler) Class.forName("com.opera.HttpStreamHandler").newInstance();
                    } else if (protocol.equals("https")) {
                        return (URLStreamHandler) Class.forName("com.opera.HttpsStreamHandler").newInstance();
                    } else if (protocol.equals("ftp")) {
                        return (URLStreamHandler) Class.forName("com.opera.FtpStreamHandler").newInstance();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning null leaves the protocol to the JVM's default handlers.
            return null;
        }
    }

}
