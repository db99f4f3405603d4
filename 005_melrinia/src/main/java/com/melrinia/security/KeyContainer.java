package com.melrinia.security;

import java.util.Vector;

/**
 * A private key held in a key storage (a key file or a token): its name, parameters, public key
 * and certificate chain; save() writes changes back to the storage, check() removes the key from
 * it.
 */
public abstract class KeyContainer {

    /**
     * Any of these accessors may fail with a CryptoException carrying a storage error code.
     */
    public abstract String getLabel() throws CryptoException;

    /**
     * @return the time stored with the key, -1 if none
     */
    public abstract long getExpiryTime() throws CryptoException;

    public abstract int getVersion() throws CryptoException;

    /**
     * @return the encoded SubjectPublicKeyInfo of the key
     */
    public abstract byte[] getPublicKeyData() throws CryptoException;

    /**
     * @return the encoded AlgorithmIdentifier with the key's parameters
     */
    public abstract byte[] getAlgorithmId() throws CryptoException;

    /**
     * @return Vector of encoded certificates (byte[]), may be null
     */
    public abstract Vector getCertificateChain() throws CryptoException;

    /**
     * The new chain reaches the storage only through save().
     */
    public abstract void setCertificateChain(Vector chain) throws CryptoException;

    public abstract void save() throws CryptoException;

    public abstract void check() throws CryptoException;
}
