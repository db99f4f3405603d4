package com.melrinia.security;

import com.melrinia.ticker.support.TickerUtils;

import java.util.Date;
import java.util.Vector;

/**
 * A private key held in a key storage (a key file or a token device). The key container
 * members are answered from this key's own: the label is its name, the public key data its
 * encoded SubjectPublicKeyInfo, the algorithm id its parameters, save() stores it and check() deletes it.
 */
public abstract class StorageKey extends KeyContainer {

    public abstract long getKeypairId();

    public abstract void setKeypairId(long id);

    public abstract int getSystemId();

    public abstract void setSystemId(int id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getSystemName();

    public abstract void setSystemName(String name);

    /** @return the encoded AlgorithmIdentifier with the key's parameters */
    public abstract byte[] getParams();

    /**
     * The result may be null or empty, and SignatureAdapter.hasCertificate treats both as having
     * no certificate.
     */
    public abstract Vector getCertificates();

    public abstract void setCertificates(Vector certs);

    public abstract boolean isCertificatesSupported();

    public abstract KeyStorage getKeyStorage();

    public abstract void setDate(Date date);

    public abstract Date getDate();

    /** @return the encoded SubjectPublicKeyInfo of the key */
    public abstract byte[] getSubjectPublicKeyBytes();

    public abstract boolean isAvailable();

    public abstract boolean hasPassword();

    public abstract void changePassword(char[] currPassword, char[] newPassword);

    public abstract void store();

    public abstract void delete();

    public abstract void clear();

    public abstract TickerUtils getSignEngine();

    /**
     * For example, keypair id 42 gives "42", and a negative id keeps its sign.
     */
    public String getStringKeypairId() {
        return String.valueOf(getKeypairId());
    }

    public String getLabel() {
        return getName();
    }

    /**
     * The result is -1 when the key has no date.
     */
    public long getExpiryTime() {
        Date date = getDate();
        return (date == null) ? -1 : date.getTime();
    }

    /**
     * The version reported is the system id.
     */
    public int getVersion() {
        return getSystemId();
    }

    public byte[] getPublicKeyData() {
        return getSubjectPublicKeyBytes();
    }

    public byte[] getAlgorithmId() {
        return getParams();
    }

    /**
     * This is the same Vector that getCertificates returns. SignatureAdapter reads its elements as
     * byte[], the first being the key's certificate.
     */
    public Vector getCertificateChain() {
        return getCertificates();
    }

    public void setCertificateChain(Vector chain) {
        setCertificates(chain);
    }

    public void save() {
        store();
    }

    public void check() {
        delete();
    }
}
