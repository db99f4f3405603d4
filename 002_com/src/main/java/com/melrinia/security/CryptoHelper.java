/*
 * Keeps one default helper and a table of named helpers, each owning its own CryptoEngine, session
 * password and stored key. Lookups by an unregistered name fall back to the default, which is
 * created on first use. Session passwords are 32 random bytes from the engine; under the "ccom"
 * factory, a failing engine falls back to the "std" generator. freeze and unfreeze snapshot and
 * restore the engine by copying it, and clear wipes every engine and session password.
 */
package com.melrinia.security;

import com.melrinia.security.gost.CryptoFactory;

import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

public class CryptoHelper {
    private static CryptoHelper helper;
    private static Hashtable helpers;
    private CryptoEngine engine = new CryptoEngine();
    private CryptoEngine freezeEngine = null;
    private byte[] sessionPassword = null;

    private CryptoHelper() {
    }

    public static CryptoHelper getInstance() {
        if(helper == null)
            helper = new CryptoHelper();
        return helper;
    }

    public static CryptoEngine getEngine() {
        return getInstance().engine;
    }

    /**
     * Returns a copy so callers cannot alter the stored bytes; returns null until
     * nextSessionPassword has run or after a reset.
     */
    public byte[] getSessionPassword() {
        if(sessionPassword == null)
            return null;
        byte[] result = new byte[sessionPassword.length];
        System.arraycopy(sessionPassword,0,result,0,result.length);
        return result;
    }

    public void nextSessionPassword() {
        if(sessionPassword == null)
            sessionPassword = new byte[32];
        try {
            engine.getRandomBytes(sessionPassword);
        } catch(RuntimeException re) {
            // Only under "ccom": allows and switches to "std", fills a new 32-byte array from its
            // generator, then switches back to "ccom". Under any other type the exception is
            // rethrown.
            if("ccom".equalsIgnoreCase(CryptoFactory.getInstance().getType())) {
                CryptoFactory.allowCrypto("std");
                CryptoFactory.useInstance("std");
                sessionPassword = new byte[32];
                CryptoFactory.getInstance().getRndGenerator().nextBytes(sessionPassword);
                CryptoFactory.useInstance("ccom");
            } else throw re;
        }
    }

    public void resetSessionPassword() {
        sessionPassword = null;
    }

    public void freeze() throws IOException, ParseException {
        // freeze keeps a reloaded copy of the engine; unfreeze puts a copy of that copy back and
        // keeps it for later unfreeze calls.
        if(engine != null)
            freezeEngine = engine.copy();
    }

    /**
     * Does nothing if freeze was never called.
     */
    public void unfreeze() throws IOException, ParseException {
        if(freezeEngine != null)
            engine = freezeEngine.copy();
    }

    public static CryptoEngine getEngine(String name) {
        return getInstance(name).engine;
    }

    /**
     * An unregistered name yields the default helper; it does not register one.
     */
    public static CryptoHelper getInstance(String name) {
        if(helpers == null)
            helpers = new Hashtable();
        CryptoHelper helper = ((CryptoHelper) helpers.get(name));
        if(helper == null)
            return getInstance();
        return helper;
    }

    /**
     * Registering a name again replaces its helper with a fresh one, which has a new engine and no
     * session password.
     */
    public static void register(String name) {
        if(helpers == null)
            helpers = new Hashtable();
        CryptoHelper helper;
        helper = new CryptoHelper();
        helpers.put(name, helper);
    }

    public static void setDefaultInstance(String name) {
        // An unregistered name resolves to the current default, so the default stays the same.
        helper = getInstance(name);
    }

    /** The key that 004's ticker signs its session password with (set at login). */
    private StorageKey privateKey;

    public static void setPrivateKey(StorageKey key) {
        // Always sets the key on the default helper, while getPrivateKey(name) reads the named
        // helper, falling back to the default.
        getInstance().privateKey = key;
    }

    public static StorageKey getPrivateKey(String name) {
        return getInstance(name).privateKey;
    }

    /**
     * Clears the default helper and every registered one; stored private keys are not touched.
     */
    public static void clear() {
        CryptoHelper helper;
        if(CryptoHelper.helper != null) {
            CryptoHelper.helper.engine.clear();
            CryptoHelper.helper.resetSessionPassword();
        }
        if(helpers != null) {
            Object key;
            for(Enumeration e = helpers.keys(); e.hasMoreElements();) {
                key = e.nextElement();
                helper = ((CryptoHelper) helpers.get(key));
                if(helper.engine != null)
                    helper.engine.clear();
                helper.resetSessionPassword();
            }
        }
    }
}
