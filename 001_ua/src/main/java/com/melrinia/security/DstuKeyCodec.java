/*
 * Converts DSTU 4145 and GOST 34.310 key and algorithm parameters between their ASN.1 forms in
 * X.509 structures and in-memory parameter objects, and creates the GOST digest and signature
 * adapters. Readers dispatch on the algorithm OID branch: getDstuParams and getGost34310Params
 * decode raw parameters, toEcParams and toGost3410Params turn them into curve or group parameters,
 * and createKeyParams and getSBoxParams build on those. The two build methods go the other way and
 * write an S-box plus either a named-curve OID or explicit curve fields into a
 * SubjectPublicKeyInfo. DSTU parameters carry the S-box packed at two entries per byte, and GOST
 * 34.310 parameters carry it at one entry per byte. Whether byte arrays are reversed depends on
 * whether the key OID is a little-endian or big-endian variant.
 */
package com.melrinia.security;

import com.melrinia.security.crypto.ECDomain;
import com.melrinia.security.crypto.ECDomainParams;
import com.melrinia.security.crypto.PrimeGroupParams;
import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.EntropyRandomSource;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.SecurePRNG;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.BinaryField;
import com.melrinia.security.pkix.primitive.DSTU4145Params;
import com.melrinia.security.pkix.primitive.ECBinary;
import com.melrinia.security.pkix.primitive.Gost34310Params;
import com.melrinia.security.pkix.primitive.Pentanomial;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public final class DstuKeyCodec {

    /**
     * Null until initRandom first runs. It is package-private, so other classes in this package
     * read it directly.
     */
    static SecurePRNG random = null;

    /**
     * Maps each of the fifteen DEFAULT_STD_ parameter sets to its named OID, so
     * buildDstuPublicKeyInfo can write an OID instead of explicit curve fields. Lookup relies on
     * DSTU4145ECParams equality, and any other parameter set misses and is written out in full.
     */
    private static final Map<DSTU4145ECParams, ASN1ObjectIdentifier> oidsByParams;

    static {
        oidsByParams = new HashMap<DSTU4145ECParams, ASN1ObjectIdentifier>();
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_1, OidUA.PKI_M163_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_2, OidUA.PKI_M167_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_3, OidUA.PKI_M173_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_4, OidUA.PKI_M179_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_5, OidUA.PKI_M191_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_6, OidUA.PKI_M233_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_7, OidUA.PKI_M257_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_8, OidUA.PKI_M307_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_9, OidUA.PKI_M367_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_10, OidUA.PKI_M431_PB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_11, OidUA.PKI_M173_ONB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_12, OidUA.PKI_M179_ONB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_13, OidUA.PKI_M191_ONB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_14, OidUA.PKI_M233_ONB);
        oidsByParams.put(DSTU4145ECParams.DEFAULT_STD_15, OidUA.PKI_M431_ONB);
    }

    public static DigestAdapter newDigestAdapter() {
        // The default S-box is passed in the packed 64-byte form that sBoxToBytes produces.
        return new GostDigest(sBoxToBytes(GOST28147CipherParams.DEFAULT_8), (byte) 0);
    }

    public static SignatureAdapter newSignatureAdapter(byte[] privateKey, AlgorithmIdentifier sigAlgId, SubjectPublicKeyInfo publicKeyInfo) throws CryptoException {
        // Builds a GostSigner from the raw private key and the algorithm and public-key data.
        // newCertificateSignatureAdapter takes both of those from a certificate instead.
        return new GostSigner(privateKey, sigAlgId, publicKeyInfo, (byte) 0);
    }

    public static SignatureAdapter newCertificateSignatureAdapter(byte[] privateKey, Certificate certificate) throws CryptoException {
        return new GostSigner(privateKey, certificate, (byte) 0);
    }

    /**
     * Packs the 8x16 table of 4-bit entries into 64 bytes, two entries per byte. Entry j of row i
     * goes to byte i*8 + j/2, with even j in the high nibble and odd j in the low one. For
     * example, row 1 holding 0xA and 0x3 at j=0 and j=1 gives byte 8 = 0xA3. The |= relies on the
     * new array starting at zero.
     */
    private static byte[] sBoxToBytes(GOST28147CipherParams params) {

        byte[] sBoxBytes = new byte[64];

        byte[][] sBoxData = params.getSBox();

        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 16; ++j) {
                sBoxBytes[(i << 3) + (j >> 1)] |= (byte) (sBoxData[i][j] << ((~j & 1) << 2));
            }
        }

        return sBoxBytes;
    }

    public static GOST28147CipherParams fromDstuParams(DSTU4145Params params) {
        ASN1OctetString dke = params.getDke();
        // When a DKE is present it is read in the packed 64-byte layout; when it is absent the
        // default S-box is used.
        return dke != null ? fromBytes(dke.toByteArray()) : GOST28147CipherParams.DEFAULT_8;
    }

    public static GOST28147CipherParams fromGostParams(Gost34310Params params) {
        ASN1OctetString dke = params.getDke();
        GOST28147CipherParams result;
        // GOST 34.310 parameters keep the S-box unpacked, one entry per byte, so data needs at
        // least 128 bytes, with row i at offsets i*16 to i*16+15. Shorter data throws
        // ArrayIndexOutOfBoundsException.
        if (dke != null) {
            byte[] data = dke.toByteArray();
            byte[][] sBox = new byte[][]{new byte[16], new byte[16], new byte[16], new byte[16], new byte[16], new byte[16], new byte[16], new byte[16]};
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 16; ++j) {
                    sBox[i][j] = data[i * 16 + j];
                }
            }
            result = GOST28147CipherParams.getParams(sBox);
        }
         else {
             result = GOST28147CipherParams.DEFAULT_8;
         }


        return result;
    }

    /**
     * Reverses sBoxToBytes, so packedSBox needs at least 64 bytes. The & 0xf drops sign-extended
     * bits: byte 0xA3 (-93 as a Java byte) yields 0xA for even j after >> 4 and 0x3 for odd j.
     */
    public static GOST28147CipherParams fromBytes(byte[] packedSBox) {

        byte[][] result = new byte[][]{new byte[16], new byte[16], new byte[16], new byte[16],
                new byte[16], new byte[16], new byte[16], new byte[16]};

        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 16; ++j) {
                result[i][j] = (byte) ((packedSBox[(i << 3) + (j >> 1)] >> ((~j & 1) << 2)) & 0xf);
            }
        }

        return GOST28147CipherParams.getParams(result);
    }

    public static GOST28147CipherParams getSBoxParams(AlgorithmIdentifier algId) throws CryptoException {

        // The S-box source depends on the OID. DSTU 4145 parameters hold it packed and GOST 34.310
        // parameters hold it unpacked. A plain GOST 34.311 digest OID is accepted only with no
        // parameters and gives the default; any other OID throws.
        if (algId.getAlgorithm().checkParentBranch(OidUA.PKI_DSTU4145_WITH_GOST3411)) {
            return fromDstuParams(getDstuParams(algId));
        } else if (algId.getAlgorithm().checkParentBranch(OidUA.PKI_GOST34310_WITH_GOST34311)) {
            return fromGostParams(getGost34310Params(algId));
        } else if(algId.getAlgorithm().equals(OidUA.PKI_GOST3411))
        {
            if(algId.getParameters() == null) {
                return GOST28147CipherParams.DEFAULT_8;
            } else
            {
                throw new CryptoException("Unsupported digest params.");
            }
        }
        else {
            throw new CryptoException("Unsupported algorithm identifier.");
        }
    }

    public static DSTU4145Params getDstuParams(AlgorithmIdentifier algId) throws CryptoException {

        if (algId.getAlgorithm().checkParentBranch(OidUA.PKI_DSTU4145_WITH_GOST3411)) {

            ASN1Any params;
            final ASN1Value paramsVal = algId.getParameters();
            // A value not already held as ASN1Any is re-encoded and parsed again so that
            // decodeWith can apply the DSTU4145Params template. A BER error in either step becomes
            // a CryptoException.
            if (paramsVal instanceof ASN1Any) {
                params = (ASN1Any) paramsVal;
            } else {
                try {
                    params = ASN1Any.getInstance(ASN1Util.encode(paramsVal));
                } catch (InvalidBERException e) {
                    throw new CryptoException("Invalid sign algorithm params");
                }
            }

            try {
                return (DSTU4145Params) params.decodeWith(DSTU4145Params.TEMPLATE);
            } catch (InvalidBERException e) {
                throw new CryptoException(e.getMessage());
            }

        } else {
            throw new CryptoException("Unsupported algorithm params");
        }
    }

    public static Gost34310Params getGost34310Params(AlgorithmIdentifier algId) throws CryptoException {

        if (algId.getAlgorithm().checkParentBranch(OidUA.PKI_GOST34310_WITH_GOST34311)) {

            ASN1Any params;
            final ASN1Value paramsVal = algId.getParameters();
            if (paramsVal instanceof ASN1Any) {
                params = (ASN1Any) paramsVal;
            } else {
                // A value that is already a Gost34310Params is returned as is, skipping the encode
                // and decode round trip used for other value types.
                if(paramsVal instanceof Gost34310Params)
                {
                    return (Gost34310Params)paramsVal;
                }
                try {
                    params = ASN1Any.getInstance(ASN1Util.encode(paramsVal));
                } catch (InvalidBERException e) {
                    throw new CryptoException("Invalid sign algorithm params");
                }
            }

            try {
                return (Gost34310Params) params.decodeWith(Gost34310Params.TEMPLATE);
            } catch (InvalidBERException e) {
                throw new CryptoException(e.getMessage());
            }

        } else {
            throw new CryptoException("Unsupported algorithm params");
        }
    }

    public static ECDomainParams createKeyParams(AlgorithmIdentifier algId) throws CryptoException {
        // DSTU 4145 OIDs yield a binary-curve ECDomain built through toEcParams, GOST 34.310 OIDs
        // yield a PrimeGroupParams from p, q and a, and any other OID throws.
        if (algId.getAlgorithm().checkParentBranch(OidUA.PKI_DSTU4145_WITH_GOST3411)) {
            DSTU4145Params dstuParams = getDstuParams(algId);
            DSTU4145ECParams ecParams = toEcParams(algId.getAlgorithm(), dstuParams);
            return new ECDomain(ecParams);
        } else if (algId.getAlgorithm().checkParentBranch(OidUA.PKI_GOST34310_WITH_GOST34311)) {
            Gost34310Params iParams = getGost34310Params(algId);
            GOST3410Params oParams = toGost3410Params(iParams);

            return new PrimeGroupParams(oParams.getP(), oParams.getQ(), oParams.getA());
        } else {
            throw new CryptoException("Unsupported algorithm");
        }
    }

    public static DSTU4145ECParams toEcParams(ASN1ObjectIdentifier cryptoBinaryAlgOid, DSTU4145Params params) throws CryptoException {

        DSTU4145ECParams result;

        ASN1Choice field = params.getEcparams();
        // A named curve is looked up in DstuParamsRegistry by its dotted OID string. An unknown
        // OID throws instead of falling through to the explicit branch.
        if (field.getTag() == ASN1ObjectIdentifier.TAG) {
            ASN1ObjectIdentifier identifier = (ASN1ObjectIdentifier) field.getValue();
            result = DstuParamsRegistry.findParams(identifier.toString());
            if (result != null) {
                return result;
            } else {
                throw new CryptoException("Unsupported DSTU params");
            }
        }


        // Otherwise the choice holds explicit curve fields: coefficient a as an int, and b, the
        // order n and the base point as byte arrays.
        ECBinary ec = (ECBinary) field.getValue();
        int a = ec.getA().intValue();

        byte[] b = ec.getB().toByteArray();
        byte[] n = ec.getN().toByteArray();
        byte[] bx = ec.getBp().toByteArray();


        int m;
        int[] k = null;

        BinaryField f = ec.getF();
        m = f.getM().intValue();
        // k lists the field polynomial exponents, starting with the degree m, and its last slot
        // stays 0. A trinomial gives {m, k1, 0} and a pentanomial gives {m, l, j, k, 0}. An
        // unrecognised choice tag returns null rather than throwing, and with no choice k stays
        // null.
        if (f.getChoice() != null) {
            if (f.getChoice().getTag() == ASN1Integer.TAG) {
                ASN1Integer value = (ASN1Integer) f.getChoice().getValue();
                k = new int[3];
                k[0] = m;
                k[1] = value.intValue();
            } else if (f.getChoice().getTag() == Pentanomial.TAG) {
                Pentanomial pntm = (Pentanomial) f.getChoice().getValue();
                k = new int[5];
                k[0] = m;
                k[1] = pntm.getL().intValue();
                k[2] = pntm.getJ().intValue();
                k[3] = pntm.getK().intValue();
            } else {
                return null;
            }
        }

        // For the two little-endian OIDs, b and the base point are reversed.
        // buildDstuPublicKeyInfo reverses the same fields for the same OIDs, so reading and
        // writing stay in step.
        if (cryptoBinaryAlgOid.equals(OidUA.PKI_DSTU4145_PB_LE) || cryptoBinaryAlgOid.equals(OidUA.PKI_DSTU4145_ONB_LE)) {
            b = PKIXUtils.swap(b);
            bx = PKIXUtils.swap(bx);
        }


        // OIDs under the ONB_LE branch describe the field by its degree m alone; all other OIDs
        // pass the exponent array k.
        if (cryptoBinaryAlgOid.checkParentBranch(OidUA.PKI_DSTU4145_ONB_LE)) {
            result = DSTU4145ECParams.getParams(m, a, b, n, bx);
        } else {
            result = DSTU4145ECParams.getParams(k, a, b, n, bx);
        }

        return result;
    }

    public static GOST3410Params toGost3410Params(Gost34310Params params) {
        // Only p, q and a are used, as raw byte arrays; the DKE in these parameters plays no part
        // here.
        return GOST3410Params.getParams(params.getP().toByteArray(), params.getQ().toByteArray(), params.getA().toByteArray());
    }

    /**
     * For DSTU 4145 keys the bit string content is itself a DER OCTET STRING and is unwrapped. The
     * two big-endian OIDs are then reversed, so callers receive bytes in the order the
     * little-endian variants store. GOST 34.310 keys are unwrapped from a DER INTEGER, and any
     * other algorithm gets the raw bits unchanged.
     */
    private static byte[] decodePublicKeyBits(ASN1ObjectIdentifier keyAlgorithm, ASN1BitString bitString) throws PKIXException {
        byte[] keyBytes = bitString.getBits();
        if (keyAlgorithm.checkParentBranch(OidUA.PKI_DSTU4145_WITH_GOST3411)) {
            try {
                keyBytes = ASN1OctetString.getInstance(keyBytes).toByteArray();
            } catch (InvalidBERException e) {
                throw new PKIXException("Invalid public key.");
            }
            if (keyAlgorithm.equals(OidUA.PKI_DSTU4145_PB_BE) || keyAlgorithm.equals(OidUA.PKI_DSTU4145_ONB_BE)) {
                keyBytes = PKIXUtils.swap(keyBytes);
            }
        } else if(keyAlgorithm.checkParentBranch(OidUA.PKI_GOST34310_WITH_GOST34311)){
            try {
                keyBytes = ASN1Integer.getInstance(keyBytes).toByteArray();
            } catch (InvalidBERException e) {
                throw new PKIXException("Invalid public key.");
            }
        }

        return keyBytes;
    }

    /**
     * For DSTU 4145 keys, the bytes are kept as they are under the little-endian branches and
     * reversed under any other branch, then wrapped in an OCTET STRING. The GOST branch needs an
     * exact OID match and reverses the key before encoding it as an INTEGER. Other OIDs store
     * publicKey directly.
     */
    private static ASN1BitString encodePublicKeyBits(ASN1ObjectIdentifier keyAlgorithm, byte[] publicKey) {
        byte[] bitsBytes = publicKey;
        if (keyAlgorithm.checkParentBranch(OidUA.PKI_DSTU4145_WITH_GOST3411)) {
            ASN1OctetString os;
            if (keyAlgorithm.checkParentBranch(OidUA.PKI_DSTU4145_PB_LE) || keyAlgorithm.checkParentBranch(OidUA.PKI_DSTU4145_ONB_LE)) {
                os = new ASN1OctetString(publicKey);
            } else {
                os = new ASN1OctetString(PKIXUtils.swap(publicKey));
            }
            bitsBytes = os.encode();
        } else if(keyAlgorithm.equals(OidUA.PKI_GOST34310_WITH_GOST34311)){
            bitsBytes = new ASN1Integer(PKIXUtils.swap(publicKey)).encode();
        }

        return new ASN1BitString(bitsBytes, 0);
    }

    public static byte[] getPublicKeyBytes(SubjectPublicKeyInfo publicKeyInfo) throws PKIXException {
        return decodePublicKeyBits(publicKeyInfo.getAlgorithmIdentifier().getAlgorithm(), publicKeyInfo.getSubjectPublicKey());
    }

    public static SubjectPublicKeyInfo buildDstuPublicKeyInfo(ASN1ObjectIdentifier keyAlgorithm, DSTU4145ECParams ecParams, GOST28147CipherParams hashParams, byte[] publicKey) {


        AlgorithmIdentifier publicKeyAlg = null;
        // Parameters are written only when both ecParams and hashParams are given; otherwise the
        // AlgorithmIdentifier stays null and only the key bits are set. Inside this branch a null
        // keyAlgorithm defaults to PKI_DSTU4145_PB_LE.
        if (ecParams != null && hashParams != null) {
            if (keyAlgorithm == null) {
                keyAlgorithm = OidUA.PKI_DSTU4145_PB_LE;
            }

            byte[] packedSBox = sBoxToBytes(hashParams);

            ASN1Choice field;
            // A known standard curve is referred to by its OID; any other curve is spelled out as
            // an ECBinary.
            ASN1ObjectIdentifier id = oidsByParams.get(ecParams);
            if (id != null) {
                field = new ASN1Choice(id);
            } else {

                int[] k;

                byte[] eb = ecParams.getB();
                byte[] bx = ecParams.getPc();

                // Reversed for the little-endian OIDs, matching the reversal toEcParams applies
                // when reading.
                if (keyAlgorithm.equals(OidUA.PKI_DSTU4145_PB_LE) || keyAlgorithm.equals(OidUA.PKI_DSTU4145_ONB_LE)) {
                    eb = PKIXUtils.swap(eb);
                    bx = PKIXUtils.swap(bx);
                }


                k = ecParams.getF();
                // Three exponents mean a trinomial, so only the middle term k[1] is stored.
                // Otherwise the pentanomial terms are passed from k[3] down to k[1]. The degree
                // k[0] goes into the BinaryField below.
                if (k.length == 3) {
                    field = new ASN1Choice(new ASN1Integer(k[1]));
                } else {
                    Pentanomial pem = new Pentanomial(new ASN1Integer(k[3]),
                            new ASN1Integer(k[2]),
                            new ASN1Integer(k[1]));
                    field = new ASN1Choice(pem);
                }


                BinaryField q = new BinaryField(new ASN1Integer(k[0]), field);
                ECBinary ec = new ECBinary(q,
                        new ASN1Integer(ecParams.getA()),
                        new ASN1OctetString(eb),
                        new ASN1Integer(new BigInteger(ecParams.getN())),
                        new ASN1OctetString(bx));
                field = new ASN1Choice(ec);
            }


            // The DKE here is the packed 64-byte S-box, the form fromDstuParams reads back.
            DSTU4145Params ecParamsNode = new DSTU4145Params(field, new ASN1OctetString(packedSBox));
            publicKeyAlg = new AlgorithmIdentifier(keyAlgorithm);
            publicKeyAlg.setParameters(ecParamsNode);
        }

        ASN1BitString key = encodePublicKeyBits(keyAlgorithm, publicKey);

        return new SubjectPublicKeyInfo(publicKeyAlg, key);
    }

    public static SubjectPublicKeyInfo buildGostPublicKeyInfo(GOST3410Params params, GOST28147CipherParams hashParams, byte[] publicKey) {

        AlgorithmIdentifier publicKeyAlg = null;
        // Uses the same null rule as buildDstuPublicKeyInfo. The DKE is the unpacked 128-byte
        // S-box that fromGostParams reads, and the parameters take the form SEQUENCE { SEQUENCE {
        // p, q, a }, dke }.
        if (params != null && hashParams != null) {

            byte[] dke = new byte[128];

            byte[][] sBoxData = hashParams.getSBox();

            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 16; ++j) {
                    dke[i * 16 + j] = sBoxData[i][j];
                }
            }

            ASN1Sequence key = new ASN1Sequence();
            ASN1Sequence q = new ASN1Sequence();
            q.addElement(new ASN1Integer(params.getP()));
            q.addElement(new ASN1Integer(params.getQ()));
            q.addElement(new ASN1Integer(params.getA()));
            key.addElement(q);
            key.addElement(new ASN1OctetString(dke));

            publicKeyAlg = new AlgorithmIdentifier(OidUA.PKI_GOST34310_WITH_GOST34311);
            publicKeyAlg.setParameters(key);
        }

        ASN1BitString key = encodePublicKeyBits(OidUA.PKI_GOST34310_WITH_GOST34311, publicKey);

        return new SubjectPublicKeyInfo(publicKeyAlg, key);
    }

    // Creates the shared PRNG on first use.
    static void initRandom() {
        if (random == null) {
            random = new SecurePRNG(new EntropyRandomSource());
        }
    }
}
