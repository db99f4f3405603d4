/*
 * Keeps a private key and a 32-byte session password in a process-wide default helper and in
 * optional helpers registered by name. Every static accessor goes through getInstance or
 * getInstance(name). A name with no registered helper falls back to the default one, so
 * setPrivateKey(key, name) with an unknown name writes the default helper's key. freeze moves the
 * key aside and unfreeze puts it back. clear wipes the keys and passwords of the default helper
 * and of each registered helper, then empties the name table.
 */
package com.melrinia.security;

import com.melrinia.security.gost.CryptoFactory;

import java.util.Enumeration;
import java.util.Hashtable;

public final class CryptoHelper {
    /**
     * Created lazily by the first getInstance call; setDefaultInstance can point it at a
     * registered helper.
     */
    private static CryptoHelper instance = null;
    /**
     * Name-to-helper table, created lazily by whichever of getInstance(name) or register runs
     * first.
     */
    private static Hashtable namedInstances = null;
    private KeyMaterial privateKey = null;
    private KeyMaterial frozenKey = null;
    private byte[] sessionPassword = null;

    private CryptoHelper() {
    }

    public static CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }

        return instance;
    }

    public static void setPrivateKey(KeyMaterial key) {
        getInstance().privateKey = key;
    }

    public static KeyMaterial getPrivateKey() {
        return getInstance().privateKey;
    }

    public static void setPrivateKey(KeyMaterial key, String name) {
        getInstance(name).privateKey = key;
    }

    /**
     * Allocates the buffer once, then refills the same 32-byte array in place on each call, so
     * copies taken earlier from getSessionPassword keep their old bytes.
     */
    public final void nextSessionPassword() {
        if (this.sessionPassword == null) {
            this.sessionPassword = new byte[32];
        }

        CryptoFactory.getInstance().getRndGenerator().nextBytes(this.sessionPassword);
    }

    /**
     * Returns a new copy, so a caller changing the result leaves the stored password untouched;
     * null before any nextSessionPassword call and after a reset.
     */
    public final byte[] getSessionPassword() {
        if (this.sessionPassword == null) {
            return null;
        } else {
            byte[] tmp;
            System.arraycopy(this.sessionPassword, 0, tmp = new byte[this.sessionPassword.length], 0, tmp.length);
            return tmp;
        }
    }

    public final void resetSessionPassword() {
        this.sessionPassword = null;
    }

    /**
     * With no current key this does nothing, and any key frozen earlier stays as it was.
     */
    public final void freeze() {
        if (this.privateKey != null) {
            this.frozenKey = this.privateKey;
            this.privateKey = null;
        }
    }

    /**
     * frozenKey stays set after the key is restored, so repeated unfreeze calls bring back the
     * same key.
     */
    public final void unfreeze() {
        if (this.frozenKey != null) {
            this.privateKey = this.frozenKey;
        }
    }

    public static CryptoHelper getInstance(String name) {
        if (namedInstances == null) {
            namedInstances = new Hashtable();
        }

        CryptoHelper helper;
        if ((helper = (CryptoHelper) namedInstances.get(name)) == null) {
            helper = getInstance();
        }

        return helper;
    }

    public static KeyMaterial getPrivateKey(String name) {
        return getInstance(name).privateKey;
    }

    /**
     * Registering a name that already exists replaces its helper with a new, empty one.
     */
    public static void register(String name) {
        if (namedInstances == null) {
            namedInstances = new Hashtable();
        }

        namedInstances.put(name, new CryptoHelper());
    }

    public static void setDefaultInstance(String name) {
        instance = getInstance(name);
    }

    /**
     * Keys are wiped through KeyMaterial.clear before their references are dropped.
     */
    public static void clear() {
        if (instance != null) {
            if (instance.privateKey != null) {
                instance.privateKey.clear();
                instance.privateKey = null;
            }

            instance.sessionPassword = null;
        }

        if (namedInstances == null)
            return;

        Enumeration keys = namedInstances.keys();

        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();

            CryptoHelper helper;
            if ((helper = (CryptoHelper) namedInstances.get(key)).privateKey != null) {
                helper.privateKey.clear();
                helper.privateKey = null;
            }

            helper.sessionPassword = null;
        }

        namedInstances.clear();
    }
}
