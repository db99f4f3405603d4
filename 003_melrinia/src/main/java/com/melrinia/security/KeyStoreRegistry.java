/*
 * Keeps one default registry entry plus a table of entries looked up by tag, each holding a
 * CryptoEngine and an optional password. Lookups with an unregistered tag fall back to the
 * default, select makes a tagged entry the default, and reset clears the stores and passwords of
 * the default and every tagged entry before emptying the table.
 */
package com.melrinia.security;

import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Object of this class is responsible for managing keystores. There can be
 * multiple keystores designated by name in memory.
 *
 */
public final class KeyStoreRegistry {

    private CryptoEngine keyStore;
    /**
     * Copy taken by saveState; restoreState installs it as the current store.
     */
    private CryptoEngine savedKeyStore;
    private static KeyStoreRegistry instance;
    private static Hashtable namedInstances;
    private byte[] password;

    private KeyStoreRegistry() {
        keyStore = new CryptoEngine();
        savedKeyStore = null;
        password = null;
    }

    static public KeyStoreRegistry getInstance() {
        if (instance == null)
            instance = new KeyStoreRegistry();
        return instance;
    }

    static public CryptoEngine getKeyStore() {
        return getInstance().keyStore;
    }

    /**
     * Clears the previous store before replacing it, so any caller still holding that object sees
     * it emptied.
     */
    static public void setKeyStore(CryptoEngine keyStore) {
        getInstance().keyStore.clear();
        getInstance().keyStore = keyStore;
    }

    static public void setKeyStoreFor(CryptoEngine keyStore, String kstoreTag) {
        getInstanceFor(kstoreTag).keyStore = keyStore;
    }

    /**
     * Returns a copy, or null when no password is set.
     */
    public byte[] getPassword() {
        if (password == null)
            return null;
        byte[] res = new byte[password.length];
        System.arraycopy(password, 0, res, 0, res.length);
        return res;
    }

    /**
     * Creates a 32-byte password when none is set, then hands it to the current store.
     */
    public void applyPassword() {
        if (password == null)
            password = new byte[32];
        this.keyStore.setPassword(password);
    }

    public void clearPassword() {
        password = null;
    }

    public void saveState() throws IOException, ParseException {
        if (keyStore != null)
            savedKeyStore = keyStore.copy();
    }

    public void restoreState() throws IOException, ParseException {
        if (savedKeyStore != null)
            this.keyStore = savedKeyStore;
    }

    static public CryptoEngine getKeyStoreFor(String kstoreTag) {
        return getInstanceFor(kstoreTag).keyStore;
    }

    /**
     * An unknown tag, including any tag before a register call, yields the default instance rather
     * than null.
     */
    static public KeyStoreRegistry getInstanceFor(String kstoreTag) {
        if (namedInstances == null)
            namedInstances = new Hashtable();
        KeyStoreRegistry res = (KeyStoreRegistry) namedInstances.get(kstoreTag);
        if (res == null)
            res = getInstance();
        return res;
    }

    /**
     * Registering an existing tag replaces its entry with a new, empty one.
     */
    static public void register(String kstoreTag) {
        if (namedInstances == null)
            namedInstances = new Hashtable();
        namedInstances.put(kstoreTag, new KeyStoreRegistry());
    }

    static public void select(String kstoreTag) {
        // With an unregistered tag this assigns the default to itself, leaving it unchanged.
        instance = getInstanceFor(kstoreTag);
    }

    /**
     * The default instance stays with an empty store, while tagged entries are cleared and then
     * dropped.
     */
    static public void reset() {
        if (instance != null) {
            instance.keyStore.clear();
            instance.clearPassword();
        }
        if (namedInstances != null) {
            Enumeration keys = namedInstances.keys();
            while (keys.hasMoreElements()) {
                Object tag = keys.nextElement();
                KeyStoreRegistry res = (KeyStoreRegistry) namedInstances.get(tag);
                if (res.keyStore != null)
                    res.keyStore.clear();
                res.clearPassword();
            }
            namedInstances.clear();
        }
    }

}
