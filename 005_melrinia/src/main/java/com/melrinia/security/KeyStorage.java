/*
 * Abstract base for a key store such as a token, smart card or key file, covering key listing,
 * password change, key-pair generation and certificate lookup. Subclasses supply every
 * store-specific operation. The concrete methods here only combine them: getFullName joins three
 * descriptors, getStringKeyIds reformats getKeyIds, and getCertificate picks from getCertificates.
 */
package com.melrinia.security;

import java.util.Iterator;
import java.util.Vector;

public abstract class KeyStorage {

    public static final String KEY_STORAGE_TYPE_TOKEN = "USB-Token";
    public static final String KEY_STORAGE_TYPE_SMART_CARD = "Smart-card";
    public static final String KEY_STORAGE_TYPE_TRUSTSCREEN = "Trustscreen";
    public static final String KEY_STORAGE_TYPE_FILE = "FILE";

    public abstract String getType();
    public abstract String getVendorName();
    public abstract String getProductName();
    public abstract String getStorageName();
    /**
     * Joins type, vendor and product with dots; type FILE, vendor V and product P give "FILE.V.P".
     */
    public String getFullName() {
        return this.getType() + "." + this.getVendorName() + "." + this.getProductName();
    }
    public abstract boolean isDevice();
    public abstract boolean isFile();
    public abstract boolean canDisplayText();
    public abstract Vector getKeyNames() throws CryptoException;
    public abstract Vector getKeyIds() throws CryptoException;
    /**
     * Every element from getKeyIds must be a Long, or the cast throws ClassCastException. Each is
     * written in decimal in the same order, so 42L becomes "42".
     */
    public Vector getStringKeyIds() throws CryptoException {
        Vector tmpHandles = getKeyIds();
        Vector outHandles = new Vector();
        for (Iterator iterator = tmpHandles.iterator(); iterator.hasNext();)
        {
            Long aLong = (Long)iterator.next();
            outHandles.add(String.valueOf(aLong.longValue()));
        }
        return outHandles;
    }
    public abstract boolean containsKey(String name) throws CryptoException;
    public abstract void changePassword(char[] oldPassword, char[] newPassword) throws CryptoException;
    public abstract KeyContainer getPrivateKey(String name, char[] password) throws CryptoException;

    public abstract boolean isKeypairGenerated() throws CryptoException;
    public abstract boolean isInsertNewKeySupported();
    public abstract void generateKeypair() throws CryptoException;
    public abstract void generateKeypair(byte[] seed) throws CryptoException;
    public abstract KeyContainer getGeneratedPrivateKey() throws CryptoException;

    /**
     * Returns the first entry from getCertificates. It returns null when that list is empty or
     * null, when the entry is not a byte array, or when getCertificates throws, because every
     * exception is caught.
     */
    public byte[] getCertificate(String keyIdentifier) throws CryptoException {
        try
        {
            Vector certs = getCertificates(keyIdentifier);
            return (byte[])certs.get(0);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public abstract Vector getCertificates(String keyId) throws CryptoException;
    public abstract void deleteKeyByName(String keyId) throws CryptoException;
    public abstract void clear();

    
}
