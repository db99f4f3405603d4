/*
 * Checks a signature with either the DSTU4145 or the GOST3410 family, chosen by the OID prefix of
 * the algorithm identifier. The constructor does all setup once. It decodes the key's curve or
 * prime-field parameters and s-boxes through SignatureParamsCodec, builds a KeyedDigest256 over
 * those s-boxes, extracts the public key bytes and initialises the matching signer for
 * verification. verify then reuses that same digest object and signer on every call.
 */
package com.melrinia.security;

import com.melrinia.security.cipher.DigitalSigner;
import com.melrinia.security.cipher.DomainParameters;
import com.melrinia.security.cipher.DsaSigner;
import com.melrinia.security.cipher.PublicKey2;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.KeyedDigest256;
import com.melrinia.security.cipher.PublicKeyParams;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.asn12.DSTU4145Params;
import com.melrinia.security.asn12.ECPrime;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.certificate.Certificate;
import com.melrinia.security.certificate.SubjectPublicKeyInfo;
import com.melrinia.security.pki.exceptions.EncodingException;
import com.melrinia.security.core.exceptions.StructureException;
import com.melrinia.security.core.signature.SignatureVerifier;
import com.melrinia.security.pki.util.CryptoUtils;

class DefaultSignatureVerifier implements SignatureVerifier {
    /**
     * Set by the constructor to the family whose branch matched; verify dispatches on it.
     */
    protected SignatureAlgorithmFamily algorithm;
    /**
     * Holds the KeyedDigest256 built in the constructor; verify feeds data into this same object
     * on each call.
     */
    protected Object hashContext = null;

    private Object signer;
    private AlgorithmIdentifier algorithmId;

    private DefaultSignatureVerifier(AlgorithmIdentifier algorithm,
                              SubjectPublicKeyInfo key)
            throws StructureException {
        try {
            this.algorithmId = algorithm;

            // The OID_1_3_1 prefix selects DSTU4145; the curve and s-boxes come from the key's own
            // algorithm parameters, not from the signature algorithm identifier.
            if (this.algorithmId.getOid().startsWith(AttributeOids.OID_1_3_1)) {
                this.algorithm = SignatureAlgorithmFamily.DSTU4145;
                AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(AttributeOids.OID_1_2_1);
                DSTU4145Params keyParams = SignatureParamsCodec.dstuParams(key.getAlgorithm());
                ECDomain domain = SignatureParamsCodec.curveFromParams(key.getAlgorithm().getOid(), keyParams);
                SBox sboxes = SignatureParamsCodec.dstuSBoxes(keyParams);
                KeyedDigest256 hash = new KeyedDigest256(sboxes);
                // Both branches start the digest from a freshly allocated 32-byte sync array.
                hash.setSync(new byte[32]);
                hashContext = hash;
                // publicKeyBytes returns DSTU key bytes little-endian, so they are reversed here
                // before PublicKey2 is built.
                byte[] rawKey = SignatureParamsCodec.publicKeyBytes(key);
                PublicKey2 signatureKey = new PublicKey2(domain, CryptoUtils.reverse(rawKey));

                DsaSigner ds = new DsaSigner();
                ds.initVerify(signatureKey);
                this.signer = ds;
            } else if (this.algorithmId.getOid().startsWith(AttributeOids.OID_1_3_2)) {
                // The OID_1_3_2 prefix selects GOST3410; here the raw key bytes go to
                // PublicKeyParams unreversed.
                this.algorithm = SignatureAlgorithmFamily.GOST3410;
                AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(AttributeOids.OID_1_2_1);
                ECPrime params = SignatureParamsCodec.gostParams(key.getAlgorithm());
                DomainParameters domain = SignatureParamsCodec.gostKeyParams(params);
                SBox sboxes = SignatureParamsCodec.gostSBoxes(params);
                KeyedDigest256 hash = new KeyedDigest256(sboxes);
                hash.setSync(new byte[32]);
                hashContext = hash;
                byte[] rawKey = SignatureParamsCodec.publicKeyBytes(key);
                PublicKeyParams signatureKey = new PublicKeyParams(domain, rawKey);

                DigitalSigner ds = new DigitalSigner();
                ds.initVerify(signatureKey);
                this.signer = ds;
            } else {
                // Any other prefix fails construction, so a constructed instance starts with both
                // algorithm and signer set.
                throw new StructureException("Unsupported algorithm");
            }
        } catch (EncodingException a) {
            // Key-decoding failures from publicKeyBytes reach callers as StructureException.
            throw new StructureException(a);
        }
    }

    private DefaultSignatureVerifier(Certificate baseCertificate)
            throws StructureException {
        this(baseCertificate.getAlgId(),
                baseCertificate.getInfo().getSubjectPublicKeyInfo());
    }

    /**
     * This is the package-visible entry used by SignatureParamsCodec.createVerifier; the byte
     * argument is ignored and only tells it apart from the private constructor.
     */
    DefaultSignatureVerifier(Certificate baseCertificate, byte unused)
            throws StructureException {
        this(baseCertificate);
    }

    @Override
    public boolean verify(byte[] signature, byte[] content)
            throws StructureException {
        // DSTU path: the first array is digested, and the digest is checked against the second
        // array in reversed byte order.
        if (algorithm == SignatureAlgorithmFamily.DSTU4145) {
            ((KeyedDigest256) hashContext).update(signature, 0, signature.length);
            byte[] s = ((KeyedDigest256) hashContext).digest();
            return ((DsaSigner) signer).verify(s, CryptoUtils.reverse(content));
        } else if (algorithm == SignatureAlgorithmFamily.GOST3410) {
            ((KeyedDigest256) hashContext).update(signature, 0, signature.length);
            // GOST path: the digest is reversed instead, and the second array is passed as is.
            byte[] s = ((KeyedDigest256) hashContext).digest();
            return ((DigitalSigner) signer).verify(CryptoUtils.reverse(s), content);
        } else {
            // Reached only if algorithm holds neither family, which the constructor never leaves
            // behind.
            throw new StructureException("Verify context does not inited.");
        }

    }

}
