/*
 * Exposes a JKS-format key file as a read-only FileKeystore. loadKeystore parses the stream into
 * the JksKeyStore held in keyStore, and each method that reads entries calls checkLoaded first, so
 * loading must come before listing names or ids or fetching keys. getPrivateKey asks the parsed
 * store for a PrivateKeyContainer, derives GOST parameters and S-boxes from its algorithm
 * identifier, and wraps the result in a JksPrivateKey. Every modifying operation throws
 * UnsupportedOperationException.
 */
package com.melrinia.security.file.iit.jks;


import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.CryptoException;
import com.melrinia.security.KeyContainer;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.KeystoreException;
import com.melrinia.security.gost.GostParameterSpec;
import com.melrinia.security.core.exceptions.StructureException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class JKSFileStorage extends FileKeystore {

    public static final boolean DEBUG = false;

    /**
     * Null until loadKeystore succeeds; isLoad and checkLoaded both test this field.
     */
    private JksKeyStore keyStore = null;

    @Override
    public void createKeystore() throws KeystoreException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    @Override
    public void createKeystore(URL url) throws KeystoreException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    @Override
    public void loadKeystore(InputStream keyFile, char[] password) throws KeystoreException {
        try {
            // keyStore is assigned only if the constructor returns, so a failed load leaves the
            // previous value in place (null on first use).
            this.keyStore = new JksKeyStore(keyFile);
        }
        catch (IOException e) {
            // I/O failures map to CryptoException code 301 and malformed BER maps to code 303, so
            // callers see these codes rather than the original exceptions.
            throw new CryptoException(301);
        } catch (InvalidBERException e) {
            throw new CryptoException(303);
        }
    }

    @Override
    public void saveKeystore(OutputStream keyFile, char[] password) throws KeystoreException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    @Override
    public void copyKeyToKeyStore(KeyContainer kp, Date notAfter) throws KeystoreException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    @Override
    public boolean isLoad() {
        if (this.keyStore != null) {
            return true;
        }
        return false;
    }

    @Override
    public String getVendorName() {
        return "IIT";
    }

    @Override
    public String getProductName() {
        return "Keystore";
    }

    @Override
    public String getStorageName() {
        return "JKS File Storage";
    }

    @Override
    public boolean canDisplayText() {
        return false;
    }

    @Override
    public Vector getKeyNames() throws CryptoException {
        // The keystore must be loaded
        checkLoaded();
        return this.keyStore.listAliases();
    }

    @Override
    public Vector getKeyIds() throws CryptoException {
        // The keystore must be loaded
        checkLoaded();
        Vector rv = new Vector();
        // Each PrivateKeyEntry adds Long -1 and other entry types add nothing; for example, a
        // store with three private keys yields [-1, -1, -1].
        Enumeration en = this.keyStore.getEntries().elements();
        while (en.hasMoreElements()) {
            StoreEntry entry = (StoreEntry)en.nextElement();
            if (entry instanceof PrivateKeyEntry) {
                rv.add(Long.valueOf(-1L));
            }
        }
        return rv;
    }

    @Override
    public boolean containsKey(String name) throws CryptoException {
        // The keystore must be loaded
        checkLoaded();
        // A name counts only when it maps to a PrivateKeyEntry, so an alias bound to any other
        // entry type returns false.
        if (keyStore.getEntries().containsKey(name) && (keyStore.getEntries().get(name) instanceof PrivateKeyEntry)) {
            return true;
        }
        return false;
    }

    @Override
    public void changePassword(char[] oldPassword, char[] newPassword) throws CryptoException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    @Override
    public KeyContainer getPrivateKey(String keyName, char[] password) throws CryptoException {
        checkLoaded();
        PrivateKeyContainer p;
        try {
            // The name and password go to the parsed store, and a BER error while decoding the key
            // container becomes CryptoException 300.
            p = this.keyStore.getPrivateKey2(keyName, password);
        } catch (InvalidBERException e) {
            throw new CryptoException(300);
        }
        try {
            // The S-boxes and the parameter spec both come from the same algorithm identifier, and
            // a structural problem in it surfaces as CryptoException 101.
            SBox sboxes = SignatureParamsCodec.sBoxesFromAlgorithm(p.getKeyAlgorithm());
            GostParameterSpec params = SignatureParamsCodec.toSignerKey(p.getKeyAlgorithm());
            // The container's raw key bytes and certificate chain go straight into JksPrivateKey.
            // Its constructor throws RuntimeException when the first certificate cannot be read
            // and the parameters are not GostParameters.
            return new JksPrivateKey(this, keyName, p.getKeyBytes(),
            params, sboxes, p.getCertificateChain());
        } catch (StructureException e) {
            throw new CryptoException(101);
        }
    }

    @Override
    public boolean isKeypairGenerated() throws CryptoException {
        return false;
    }

    @Override
    public boolean isInsertNewKeySupported() {
        return false;
    }

    @Override
    public void generateKeypair() throws CryptoException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    @Override
    public void generateKeypair(byte[] entropyValue) throws CryptoException {
        // A null entropy value defers to generateKeypair(), so both branches throw
        // UnsupportedOperationException.
        if (entropyValue == null) {
            generateKeypair();
        } else {
            throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
        }
    }

    @Override
    public KeyContainer getGeneratedPrivateKey() throws CryptoException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    @Override
    public Vector getCertificates(String keyName) throws CryptoException {
        // Returns a new empty vector whatever the name or load state; certificates are reached
        // through the JksPrivateKey chain instead.
        return new Vector(0);
    }

    @Override
    public void deleteKeyByName(String keyName) throws CryptoException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support keystore modifying.");
    }

    /**
     * Guards against use before loadKeystore; unlike load errors, this throws
     * IllegalStateException rather than CryptoException.
     */
    private void checkLoaded() {
        if (keyStore == null) {
            throw new IllegalStateException("Keystore not loaded");
        }
    }
}
