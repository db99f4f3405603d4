/*
 * Presents a key read from a JKS file as a FilePrivateKeyStorage. The constructor fixes the public
 * key info: it takes it from the first certificate in the chain when that decodes, and otherwise
 * recomputes the public point from the private bytes under the GOST domain. Getters return values
 * captured at construction, save throws, and setCertificateChain and check do nothing.
 */
package com.melrinia.security.file.iit.jks;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.CryptoException;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.EcKeyPairGenerator;
import com.melrinia.security.cipher.PrivateKey;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.file.FilePrivateKeyStorage;
import com.melrinia.security.gost.GostCache;
import com.melrinia.security.gost.GostParameterSpec;
import com.melrinia.security.gost.GostParameters;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.certificate.Certificate;
import com.melrinia.security.certificate.SubjectPublicKeyInfo;
import com.melrinia.security.pki.util.CryptoUtils;

import java.util.Vector;

public final class JksPrivateKey extends FilePrivateKeyStorage {

    private String            alias           = null;
    private final GostParameterSpec   keyParams;
    private final SBox         publicParams;
    private SubjectPublicKeyInfo      keyHolder;
    /**
     * Nothing here changes expiryTime or keyLength, so getExpiryTime and getVersion both return
     * -1.
     */
    private long              expiryTime      = -1;
    private int               keyLength       = -1;
    private Vector certificateChain  = null;

    JksPrivateKey(JKSFileStorage storage, String alias, byte[] keyBytes, GostParameterSpec keyParams, SBox publicParams, Vector certificateChain) {
        this.alias = alias;
        this.keyParams = keyParams;
        this.publicParams = publicParams;
        this.certificateChain = certificateChain;
        try {
            // Any failure here, including a null or empty chain or an undecodable first
            // certificate, falls through to the derivation branch.
            Certificate cert = Certificate.decode((byte[]) this.certificateChain.get(0));
            this.keyHolder = cert.getInfo().getSubjectPublicKeyInfo();
        } catch (Exception e) {
            // Without a readable certificate the public key is derived from the private key
            if (keyParams instanceof GostParameters) {
                ECDomain gostParams = ((GostParameters)keyParams).getParams();
                // The private bytes pass through GostCache.maskToWidth with the domain before the
                // private key is formed.
                PrivateKey key = new PrivateKey(gostParams, GostCache.maskToWidth(keyBytes, gostParams));
                // The public point is computed from that key, taken in compressed encoding, and
                // passed through CryptoUtils.reverse before being wrapped.
                byte[] publicKey = EcKeyPairGenerator.computePublicKey(key).getEncodedCompressed();
                publicKey = CryptoUtils.reverse(publicKey);
                // Optimal-normal-basis domains get OID_1_3_1_2 and all others get OID_1_3_1_1.
                // That OID, the domain, the S-boxes and the public key together build the
                // SubjectPublicKeyInfo.
                ASN1ObjectIdentifier algorithmOid = gostParams.isOptimalNormalBasis() ? AttributeOids.OID_1_3_1_2 : AttributeOids.OID_1_3_1_1;
                this.keyHolder = SignatureParamsCodec.buildPublicKeyInfo(algorithmOid, gostParams, publicParams, publicKey);
            } else {
                // Non-GOST parameter specs have no fallback, so construction fails with an
                // unchecked exception.
                throw new RuntimeException("Unknown public key params");
            }
        }
    }

    @Override
    public final long getExpiryTime() throws CryptoException {
         return expiryTime;
    }

    @Override
    public final int getVersion() throws CryptoException {
        return keyLength;
    }

    @Override
    public final String getLabel() throws CryptoException {
        return alias;
    }

    @Override
    public final Vector getCertificateChain() throws CryptoException {
        // Returns the same Vector that was passed to the constructor, not a copy.
        return certificateChain;
    }

    @Override
    public final void setCertificateChain(Vector chain) throws CryptoException {
    }

    @Override
    public final byte[] getPublicKeyData() throws CryptoException {
        // Encodes whichever SubjectPublicKeyInfo the constructor settled on, whether taken from
        // the certificate or derived.
        return keyHolder.encode();
    }

    @Override
    public final void check() throws CryptoException {
    }

    @Override
    public final void save() throws CryptoException {
        throw new UnsupportedOperationException("JKSKeystore doesn't support key modifying.");
    }

    @Override
    public final byte[] getAlgorithmId() throws CryptoException {
        if (keyParams instanceof GostParameters) {
            ECDomain gostParams = ((GostParameters) keyParams).getParams();
            ASN1ObjectIdentifier algorithmOid = AttributeOids.OID_1_3_1_1;
            // Builds the algorithm identifier from OID_1_3_1_1, the domain and the S-boxes, then
            // returns its encoding.
            return SignatureParamsCodec.buildAlgorithmId(algorithmOid, gostParams, publicParams).encode();
        } else {
            throw new RuntimeException("Unknown private key params");
        }
    }
}
