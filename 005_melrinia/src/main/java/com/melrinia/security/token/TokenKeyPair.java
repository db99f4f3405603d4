/*
 * Implements KeyContainer for a key object stored on a token device, reaching it through its
 * TokenSession's driver and KeyPairList. A key is either new, starting from an id and unsaved, or
 * existing, with its info loaded by index. Accessors map KeyContainer properties onto KeyPairInfo
 * fields: the expiry time returns the creation time and the version returns the key type. Public
 * key data is built from key material read lazily. save writes the object and its certificate
 * buffers, and check deletes the object and invalidates this instance.
 */
package com.melrinia.security.token;


import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.KeyContainer;
import com.melrinia.security.CryptoException;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.certificate.SubjectPublicKeyInfo;
import com.melrinia.security.core.exceptions.Asn1Exception;
import com.melrinia.security.pki.util.CryptoUtils;

import java.util.Arrays;
import java.util.Vector;

public final class TokenKeyPair extends KeyContainer {
    /**
     * True by default for keys loaded from the device; the new-key constructor sets it to false
     * and save sets it back to true.
     */
    private boolean saved = true;
    private final TokenSession   session;
    private KeyPairInfo          keyPairInfo;
    private Vector               certificates  = null;
    private KeyMaterial          keyMaterial;
    private boolean valid;
    private boolean legacyKey = false;

    /**
     * The info starts with only the id and a null label, so a label must be set through
     * getKeyPairInfo().setLabel before save can trim it.
     */
    TokenKeyPair(TokenSession session, boolean direct, int keyId) throws TokenException {
        super();
        this.session = session;
        this.saved = false;
        this.keyPairInfo = new KeyPairInfo(keyId, session.getDevice().getLibraryVersion());
        this.valid = true;
    }

    /**
     * Loads the info of the key at keyIndex through the driver; saved keeps its default of true
     * because the object already exists on the device.
     */
    protected TokenKeyPair(TokenSession session, int keyIndex) throws TokenException {
        super();
        this.session = session;
        this.keyPairInfo = session.getDevice().getDriver().getObject(
                session.getKeyPairList(), keyIndex);
        // True only when the device lacks multiple slots and the index is 1. For example, index 1
        // on a single-slot device gives true, and index 0 gives false.
        this.legacyKey = !session.getDevice().hasMultipleSlots() && keyIndex == 1 ? true : false;
        this.valid = true;
    }

    @Override
    public final long getExpiryTime() {
        return this.keyPairInfo.getCreatedAt();
    }

    @Override
    public final int getVersion() {
        return this.keyPairInfo.getKeyType();
    }

    @Override
    public final String getLabel() {
        return this.keyPairInfo.getLabel();
    }

    @Override
    public final byte[] getAlgorithmId() throws CryptoException {
        // Returns the raw bytes the driver reads for this key id; getPublicKeyData decodes the
        // same read as an AlgorithmIdentifier.
        return this.session.getDevice().getDriver().readData(
                this.session.getKeyPairList(), this.keyPairInfo.getKeyId());
    }

    @Override
    public final Vector getCertificateChain() {
        // The chain is cached once read. An empty read leaves the cache null, so the next call
        // reads again. Any exception returns null without caching.
        if (this.certificates == null)
            try {
                byte[][] buffers;
                if ((buffers = this.session.getDevice().getDriver().readBuffers(
                        this.session.getKeyPairList(), this.keyPairInfo.getKeyId())).length != 0)
                    certificates = new Vector(Arrays.asList(buffers));
            } catch (Exception e) {
               return null;
            }
        return this.certificates;
    }

    @Override
    public final void setCertificateChain(Vector vector) {
        this.certificates = vector;
    }

    @Override
    public final byte[] getPublicKeyData() throws TokenException {
        SubjectPublicKeyInfo subjectPublicKeyInfo;
        // The driver's library version picks the parameters: DEFAULT_1 uses domain257B and
        // DEFAULT_2 uses domain191B, both with sboxSetA and OID_1_3_1_1. Any other version takes
        // the algorithm from the device data. In every branch the key material is passed through
        // CryptoUtils.reverse first.
        if (this.session.getDevice().getDriver().getLibraryVersion().equals("DEFAULT_1"))
        {
            byte[] data = getKeyMaterial().getData();
            byte[] publicKeyData = CryptoUtils.reverse(data);

            subjectPublicKeyInfo = SignatureParamsCodec.buildPublicKeyInfo(
                    AttributeOids.OID_1_3_1_1,
                    ECDomain.domain257B,
                    SBox.sboxSetA,
                    publicKeyData);
        }
        else if (this.session.getDevice().getDriver().getLibraryVersion().equals("DEFAULT_2") )
        {
            byte[] data = getKeyMaterial().getData();
            byte[] publicKeyData = CryptoUtils.reverse(data);

            subjectPublicKeyInfo = SignatureParamsCodec.buildPublicKeyInfo(
                    AttributeOids.OID_1_3_1_1,
                    ECDomain.domain191B,
                    SBox.sboxSetA,
                    publicKeyData);
        }
        else
        {
            byte[] publicKeyInfo = this.session.getDevice().getDriver().readData(
                    this.session.getKeyPairList(), this.keyPairInfo.getKeyId());
            try {
                AlgorithmIdentifier algorithmOid = AlgorithmIdentifier.decode(publicKeyInfo);
                byte[] data = getKeyMaterial().getData();
                byte[] publicKeyData = CryptoUtils.reverse(data);
                ASN1BitString publicKey = SignatureParamsCodec.makePublicKey(algorithmOid.getOid(), publicKeyData);
                subjectPublicKeyInfo = new SubjectPublicKeyInfo(algorithmOid, publicKey);
            } catch (Asn1Exception e) {
                // An undecodable algorithm identifier is reported as TokenException 213.
                throw new TokenException(213);
            }
        }
        return subjectPublicKeyInfo.encode();
    }

    @Override
    public final void save() throws CryptoException {
        // Requires an open session and key info. The trimmed label must be 1 to 40 characters:
        // longer gives TokenException 206 and empty gives 207. Example: "  abc  " is stored as
        // "abc".
        if (!this.session.isLoggedIn()) 
            throw new RuntimeException("Session is not opened");

        if (this.keyPairInfo == null) {
            throw new RuntimeException("keypairInfo null");
        }

        String keyLabel = keyPairInfo.getLabel();
        keyLabel = keyLabel.trim();

        int LABEL_LENGTH_MAX = 40;
        int LABEL_LENGTH_MIN = 0;

        if (keyLabel.trim().length() > LABEL_LENGTH_MAX)
            throw new TokenException(206);
        else if (keyLabel.trim().length() <= LABEL_LENGTH_MIN)
            throw new TokenException(207);

        String label = keyLabel;

        this.session.getDevice().getDriver().createObject(
                this.session.getKeyPairList(), 
                this.keyPairInfo.getKeyId(), 
                this.keyPairInfo.getKeyType(), 
                this.keyPairInfo.getCreatedAt(),
                label);

        // The trimmed label is written back, so the info matches what was stored on the device.
        this.keyPairInfo.setLabel(label);

        // Certificates are written only when a chain was set or read; if createObject throws,
        // saved keeps its previous value.
        if (this.certificates != null)	
        {
            byte[][] certs = (byte[][]) this.certificates.toArray(new byte[this.certificates.size()][]);
            this.session.getDevice().getDriver().fillBuffers(
                    this.session.getKeyPairList(), this.keyPairInfo.getKeyId(), certs);
        }

        saved = true;
    }

    @Override
    public final void check() throws CryptoException {
        // Deletes the object on the device, then drops the info and marks the key invalid. A
        // second call throws IllegalStateException, and later calls that read keyPairInfo find it
        // null.
        if (!this.valid) {
            throw new IllegalStateException("key owerwritten");
        }

        this.session.getDevice().getDriver().deleteObject(
                this.session.getKeyPairList(), this.keyPairInfo.getKeyId());
        this.keyPairInfo = null;
        this.valid = false;
    }

    public final boolean isSaved() { return saved; }

    /** Lazily reads the key data from the device. **/
    private KeyMaterial getKeyMaterial() throws TokenException {
        // The result is cached after the first successful read; if construction throws, the field
        // stays null and the next call tries again.
        if (this.keyMaterial == null)
            this.keyMaterial = new KeyMaterial(this);

        return this.keyMaterial;
    }

    public final KeyPairInfo getKeyPairInfo() {
        return keyPairInfo;
    }

    public final TokenSession getSession() {
        return this.session;
    }

    public final boolean isLegacyKey() {
        return this.legacyKey;
    }
}
