/*
 * Translates between certificate ASN.1 structures and the cipher layer for two signature families,
 * picked by OID prefix: OID_1_3_1 for DSTU4145 binary-field curves and OID_1_3_2 for GOST
 * prime-field parameters. The reading side decodes algorithm parameters through dstuParams and
 * gostParams, turns them into curves, key parameters and s-box tables, and unwraps public key
 * bytes; DefaultSignatureVerifier calls these in its constructor. The writing side encodes the
 * same data back with the inverse s-box packing and the same byte-reversal tests. The only state
 * is the static paramMap of named DSTU curves.
 */
package com.melrinia.security;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.cipher.DomainParameters;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.gost.GostDomainParams;
import com.melrinia.security.gost.GostParameterSpec;
import com.melrinia.security.gost.GostParameters;
import com.melrinia.security.asn12.BinaryField;
import com.melrinia.security.asn12.DSTU4145Params;
import com.melrinia.security.asn12.ECBinary;
import com.melrinia.security.asn12.ECPrime;
import com.melrinia.security.asn12.Pentanomial;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.certificate.Certificate;
import com.melrinia.security.certificate.SubjectPublicKeyInfo;
import com.melrinia.security.pki.exceptions.EncodingException;
import com.melrinia.security.core.exceptions.StructureException;
import com.melrinia.security.core.signature.SignatureVerifier;
import com.melrinia.security.pki.util.CryptoUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public final class SignatureParamsCodec {
    /**
     * Maps only the A and C/D domains to named OIDs; any other domain is written out as explicit
     * curve parameters by buildAlgorithmId.
     */
    private static final Map paramMap = new HashMap();

    static {
        paramMap.put(ECDomain.domain163A, AttributeOids.OID_1_3_1_1_2_0);
        paramMap.put(ECDomain.domain167A, AttributeOids.OID_1_3_1_1_2_1);
        paramMap.put(ECDomain.domain173A, AttributeOids.OID_1_3_1_1_2_2);
        paramMap.put(ECDomain.domain179A, AttributeOids.OID_1_3_1_1_2_3);
        paramMap.put(ECDomain.domain191A, AttributeOids.OID_1_3_1_1_2_4);
        paramMap.put(ECDomain.domain233A, AttributeOids.OID_1_3_1_1_2_5);
        paramMap.put(ECDomain.domain257A, AttributeOids.OID_1_3_1_1_2_6);
        paramMap.put(ECDomain.domain307A, AttributeOids.OID_1_3_1_1_2_7);
        paramMap.put(ECDomain.domain367A, AttributeOids.OID_1_3_1_1_2_8);
        paramMap.put(ECDomain.domain431A, AttributeOids.OID_1_3_1_1_2_9);

        paramMap.put(ECDomain.domain173C, AttributeOids.OID_1_3_1_2_2_0);
        paramMap.put(ECDomain.domain179D, AttributeOids.OID_1_3_1_2_2_1);
        paramMap.put(ECDomain.domain191D, AttributeOids.OID_1_3_1_2_2_2);
        paramMap.put(ECDomain.domain233D, AttributeOids.OID_1_3_1_2_2_3);
        paramMap.put(ECDomain.domain431C, AttributeOids.OID_1_3_1_2_2_4);
    }

    /**
     * Passes a dummy byte only to reach DefaultSignatureVerifier's package-visible constructor;
     * all key and parameter decoding happens there and may throw StructureException.
     */
    public static SignatureVerifier createVerifier(Certificate cert) throws StructureException {
        return new DefaultSignatureVerifier(cert, (byte) 0);
    }

    /**
     * Unpacks the DKE into eight rows of sixteen 4-bit entries, or uses the default sboxSetA when
     * there is no DKE. The DKE must hold at least 64 octets, or the indexing throws.
     */
    public static SBox dstuSBoxes(DSTU4145Params source) {
        ASN1OctetString dke =source.getDke();
        SBox sboxes;
        if (dke != null) {
            byte[] array = dke.getOctets();

            byte[][] tmp = new byte[][]{
                    new byte[16], new byte[16], new byte[16],
                    new byte[16], new byte[16], new byte[16],
                    new byte[16], new byte[16]
            };

            for (int i = 0; i < 8; i++) {
                // Entry j of row i comes from byte i*8 + j/2: even j takes the high nibble (shift
                // 4) and odd j the low nibble (shift 0). For example, i=1, j=3 reads byte 9 and
                // keeps its low four bits. The & 0xF also clears the sign extension of the byte.
                for (int j = 0; j < 16; j++) {
                    // берем текущий байт
                    int val = array[(i << 3) + (j >> 1)];
                    // выделяем из него полубайт
                    tmp[i][j] = (byte) ((val >> (((~j) & 1) << 2)) & 0xF);
                }
            }

            sboxes = SBox.intern(tmp);
        } else {
            sboxes = SBox.sboxSetA;
        }

        return sboxes;
    }

    /**
     * GOST tables use one entry per byte: 128 DKE octets are copied unmasked into eight rows of
     * sixteen, and fewer octets make the indexing throw.
     */
    public static SBox gostSBoxes(ECPrime source) {
        ASN1OctetString dke =source.getDke();
        SBox sboxes;
        if (dke != null) {
            byte[] array = dke.getOctets();

            byte[][] tmp = new byte[][]{
                    new byte[16], new byte[16], new byte[16],
                    new byte[16], new byte[16], new byte[16],
                    new byte[16], new byte[16]
            };

            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 16; j++) {
                    tmp[i][j] = array[i * 16 + j];
                }
            }

            sboxes = SBox.intern(tmp);
        } else {
            sboxes = SBox.sboxSetA;
        }

        return sboxes;
    }

    /**
     * Picks the s-box source by OID: DSTU parameters, GOST parameters, or the default set for the
     * OID_1_2_1 digest, and for that digest only when it carries no parameters.
     */
    public static SBox sBoxesFromAlgorithm(AlgorithmIdentifier source)
            throws StructureException {
        if (source.getOid().startsWith(AttributeOids.OID_1_3_1)) {
            return dstuSBoxes(dstuParams(source));
        } else if (source.getOid().startsWith(AttributeOids.OID_1_3_2)) {
            return gostSBoxes(gostParams(source));
        } else if (source.getOid().equals(AttributeOids.OID_1_2_1)) {
            if (source.getParameters() == null) {
                return SBox.sboxSetA;
            } else {
                throw new StructureException("Unsupported digest params.");
            }
        } else {
            throw new StructureException("Unsupported algorithm identifier.");
        }
    }

    /**
     * The parameters are re-encoded and parsed again, so a generic ASN.1 object can still be
     * decoded.
     */
    public static DSTU4145Params dstuParams(AlgorithmIdentifier source)
            throws StructureException {
        // Only OIDs under OID_1_3_1 are accepted. A re-encoding failure becomes a
        // StructureException with a fixed message, and a decoding failure keeps the parser's
        // message.
        if (source.getOid().startsWith(AttributeOids.OID_1_3_1)) {
            ASN1Any seq;
            ASN1Value params = source.getParameters();

            try {
                seq = ASN1Any.getInstance(Asn1Util.encode(params));
            } catch (InvalidBERException e) {
                throw new StructureException("Invalid sign algorithm params");
            }

            try {
                return (DSTU4145Params) seq.decodeWith(DSTU4145Params.PARSER);
            } catch (InvalidBERException e) {
                throw new StructureException(e.getMessage());
            }
        } else {
            throw new StructureException("Unsupported algorithm params");
        }
    }

    public static ECPrime gostParams(AlgorithmIdentifier source)
            throws StructureException {
        if (source.getOid().startsWith(AttributeOids.OID_1_3_2)) {
            ASN1Any seq;
            ASN1Value params = source.getParameters();

            // Parameters already held as ECPrime are returned directly, skipping the encode and
            // re-parse round trip that dstuParams always does.
            if (params instanceof ECPrime) {
                return (ECPrime) params;
            }
            try {
                seq = ASN1Any.getInstance(Asn1Util.encode(params));
            } catch (InvalidBERException e) {
                throw new StructureException("Invalid sign algorithm params");
            }

            try {
                return (ECPrime) seq.decodeWith(ECPrime.PARSER);
            } catch (InvalidBERException e) {
                throw new StructureException(e.getMessage());
            }
        } else {
            throw new StructureException("Unsupported algorithm params");
        }
    }

    /**
     * Builds signer-side domain parameters. A DSTU OID wraps the decoded curve in GostParameters;
     * a GOST OID copies modulus, subgroup order and generator from gostKeyParams into
     * GostDomainParams.
     */
    public static GostParameterSpec toSignerKey(AlgorithmIdentifier source) throws StructureException {
        if (source.getOid().startsWith(AttributeOids.OID_1_3_1)) {
            DSTU4145Params params = dstuParams(source);
            ECDomain ecDomain = curveFromParams(source.getOid(), params);
            return new GostParameters(ecDomain);
        } else if (source.getOid().startsWith(AttributeOids.OID_1_3_2)) {
            ECPrime params = gostParams(source);
            DomainParameters keyParams = gostKeyParams(params);
            return new GostDomainParams(keyParams.getModulus(),
                    keyParams.getSubgroupOrder(),
                    keyParams.getGenerator());
        } else {
            throw new StructureException("Unsupported algorithm");

        }
    }

    public static ECDomain curveFromParams(ASN1ObjectIdentifier oid, DSTU4145Params source)
            throws StructureException {
        Asn1Tagged domain = source.getEcParams();
        // A tag equal to ASN1ObjectIdentifier.TAG means a named curve, resolved only through
        // OidAlgorithmTable; an unknown name is an error.
        if (domain.getTag() == ASN1ObjectIdentifier.TAG) {

            ASN1ObjectIdentifier id = (ASN1ObjectIdentifier) domain.getValue();
            ECDomain def = OidAlgorithmTable.fromOid(id.toString());

            if (def != null) {
                return def;
            } else {
                throw new StructureException("Unsupported DSTU params");
            }
        } else {
            // Explicit binary-field curve: b, base point p and order n are read as bytes; n comes
            // from toByteArray and is never reversed below.
            ECBinary params = (ECBinary) domain.getValue();
            byte[] b = params.getCoefficientB().getOctets();
            byte[] n = params.getOrder().toByteArray();
            byte[] p = params.getBasePoint().getOctets();

            // преобразуем полином
            BinaryField polynomial = params.getPolynomial();
            // Stays null when the field has no choice; only the OID_1_3_1_2 branch below, which
            // uses m alone, works without it.
            int[] pentanomial = null;
            int m = polynomial.getDegree().intValue();
            if (polynomial.getChoice() != null) {

                if (polynomial.getChoice().getTag() == ASN1Integer.TAG) {
                    ASN1Integer c =
                            (ASN1Integer) polynomial.getChoice().getValue();
                    // A trinomial gives {m, k, 0} and a pentanomial gives {m, l, j, k, 0}, each
                    // with the last slot left zero. An unknown choice tag returns null rather than
                    // throwing.
                    pentanomial = new int[3];
                    pentanomial[0] = m; // m
                    pentanomial[1] = c.intValue(); // k
                } else if (polynomial.getChoice().getTag() == Pentanomial.TAG) {
                    Pentanomial c = (Pentanomial) polynomial.getChoice().getValue();
                    pentanomial = new int[5];
                    pentanomial[0] = m; // m
                    pentanomial[1] = c.getL().intValue(); // l
                    pentanomial[2] = c.getJ().intValue(); // j
                    pentanomial[3] = c.getK().intValue(); // k
                } else {
                    return null;
                }
            }

            // Only these two exact OIDs store b and p in reversed byte order, while their sub-arcs
            // keep them as decoded; buildAlgorithmId applies the same test when writing.
            if (oid.equals(AttributeOids.OID_1_3_1_1)
                    || oid.equals(AttributeOids.OID_1_3_1_2)) {
                b = CryptoUtils.reverse(b);
                p = CryptoUtils.reverse(p);
            }

            // Any OID under OID_1_3_1_2 builds the curve from the degree m alone and ignores the
            // polynomial terms; other OIDs pass the whole term array.
            if (oid.startsWith(AttributeOids.OID_1_3_1_2)) {
                return ECDomain.fromCompressed(m,
                        params.getCoefficientA().intValue(),
                        b,
                        n,
                        p);
            }

            return ECDomain.fromCompressed(pentanomial,
                    params.getCoefficientA().intValue(),
                    b,
                    n,
                    p);
        }

    }

    /**
     * Passes prime, order and coefficient A, in that order, as their toByteArray encodings.
     */
    public static DomainParameters gostKeyParams(ECPrime source) {
        return DomainParameters.create(
                source.getPrime().toByteArray(),
                source.getOrder().toByteArray(),
                source.getCoefficientA().toByteArray());

    }

    /**
     * Unwraps the bit string contents into key bytes. A DSTU key is an encoded OCTET STRING and a
     * GOST key an encoded INTEGER; for any other OID the bit string bytes come back unchanged.
     */
    private static byte[] encodePublicKey(ASN1ObjectIdentifier oid, ASN1BitString data)
            throws EncodingException {
        byte[] result = data.getBytes();
        if (oid.startsWith(AttributeOids.OID_1_3_1)) {
            try {
                result = ASN1OctetString.decode(result).getOctets();
            } catch (InvalidBERException e) {
                throw new EncodingException("Invalid public key.");
            }

            // Only these two exact OIDs reverse the octets; other DSTU OIDs return them as stored.
            if (oid.equals(AttributeOids.OID_1_3_1_1_1_1)
                    || oid.equals(AttributeOids.OID_1_3_1_2_1_1)) {
                result = CryptoUtils.reverse(result);
            }
        } else if (oid.startsWith(AttributeOids.OID_1_3_2)) {
            try {
                result = ASN1Integer.decode(result).toByteArray();
            } catch (InvalidBERException e) {
                throw new EncodingException("Invalid public key.");
            }
        }

        return result;
    }

    /**
     * Little-endian OIDs and their sub-arcs keep the bytes as given and the rest get them
     * reversed; encodePublicKey returns every DSTU key little-endian, so for the little-endian
     * OIDs it gives back the bytes given here.
     */
    public static ASN1BitString makePublicKey(ASN1ObjectIdentifier oid, byte[] data) {
        byte[] value;
        if (oid.startsWith(AttributeOids.OID_1_3_1)) {
            ASN1OctetString block;
            if (oid.startsWith(AttributeOids.OID_1_3_1_1)
                    || oid.startsWith(AttributeOids.OID_1_3_1_2)) {
                block = new ASN1OctetString(data);
            } else {
                block = new ASN1OctetString(CryptoUtils.reverse(data));
            }
            value = block.encode();
        } else if (oid.equals(AttributeOids.OID_1_3_2)) {
            // GOST keys are wrapped only for the exact OID_1_3_2, reversed and encoded as an
            // INTEGER; any other OID, including GOST sub-arcs, keeps data unwrapped.
            value = new ASN1Integer(CryptoUtils.reverse(data)).getEncoded();
        } else {
            value = data;
        }

        return new ASN1BitString(value, 0);
    }

    public static byte[] publicKeyBytes(SubjectPublicKeyInfo source)
            throws EncodingException {
        return encodePublicKey(source.getAlgorithm().getOid(), source.getSubjectPublicKey());
    }

    /**
     * Uses the same OID for both parts. A null domain or s-box set yields a null algorithm
     * identifier, which is passed into SubjectPublicKeyInfo as is.
     */
    public static SubjectPublicKeyInfo buildPublicKeyInfo(
            ASN1ObjectIdentifier oid, ECDomain domain, SBox sboxes, byte[] keyBytes) {
        AlgorithmIdentifier id = buildAlgorithmId(oid, domain, sboxes);
        ASN1BitString publicKey = makePublicKey(oid, keyBytes);
        return new SubjectPublicKeyInfo(id, publicKey);
    }

    /**
     * GOST counterpart; it always uses OID_1_3_2, which makes makePublicKey reverse keyBytes and
     * wrap them as an INTEGER.
     */
    public static SubjectPublicKeyInfo buildGostPublicKeyInfo(
            DomainParameters domain, SBox sboxes, byte[] keyBytes) {
        AlgorithmIdentifier id = buildGostAlgorithmId(domain ,sboxes);
        ASN1BitString publicKey = makePublicKey(AttributeOids.OID_1_3_2, keyBytes);
        return new SubjectPublicKeyInfo(id, publicKey);
    }

    /**
     * Encodes a DSTU curve and s-box set as an AlgorithmIdentifier, or returns null when either is
     * missing. A curve found in paramMap is written by name, and any other curve as explicit
     * ECBinary parameters.
     */
    public static AlgorithmIdentifier buildAlgorithmId(
            ASN1ObjectIdentifier algorithmOid, ECDomain domain, SBox sboxes) {
        if (domain == null || sboxes == null) {
            return null;
        }

        ASN1ObjectIdentifier oid = algorithmOid;
        if (oid == null) {
            // A null OID defaults to the reversed-params DSTU OID, which also turns on the b and p
            // reversal below.
            oid = AttributeOids.OID_1_3_1_1;
        }

        Asn1Tagged params;
        // упаковываем таблицу замен по два полубайта в байт
        byte[] sbox = new byte[64];
        byte[][] source = sboxes.copyTable();
        // This is the inverse of dstuSBoxes: entry j of row i goes to byte i*8 + j/2, with even j
        // in the high nibble. Row 0 entries 0xA and 0x5 give byte 0 = 0xA5. Entries are expected
        // to fit in four bits, as dstuSBoxes produces them, and wider values corrupt the byte.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 16; j++) {
                sbox[(i << 3) + (j >> 1)] |= (byte) (source[i][j] << ((~j & 1) << 2));
            }
        }

        // Domains absent from paramMap, such as the B curves listed in OidAlgorithmTable, are
        // written out in full.
        ASN1ObjectIdentifier paramsOid = (ASN1ObjectIdentifier) paramMap.get(domain);

        if (paramsOid != null) {
            params = new Asn1Tagged(paramsOid);
        } else {

            byte[] b = domain.getCurveB();
            byte[] p = domain.getCompressedPoint();

            // Same exact-OID reversal test as curveFromParams, so reading and writing agree.
            if (oid.equals(AttributeOids.OID_1_3_1_1)
                    || oid.equals(AttributeOids.OID_1_3_1_2)) {
                b = CryptoUtils.reverse(b);
                p = CryptoUtils.reverse(p);
            }

            Asn1Tagged tmp;
            int[] polynome = domain.getPolynomialTerms();
            // A three-term array is written as its single middle term. Otherwise the Pentanomial
            // receives indexes 3, 2 and 1 in that argument order, and curveFromParams reads getL,
            // getJ and getK back into indexes 1, 2 and 3.
            if (polynome.length == 3) {
                tmp = new Asn1Tagged (
                        new ASN1Integer(polynome[1]));
            } else {
                Pentanomial pn = new Pentanomial(
                        new ASN1Integer(polynome[3]),
                        new ASN1Integer(polynome[2]),
                        new ASN1Integer(polynome[1]));
                tmp = new Asn1Tagged(pn);
            }

            BinaryField field = new BinaryField(
                    new ASN1Integer(polynome[0]),
                    tmp);

            // The order is rebuilt with new BigInteger, which reads getOrderEncoding as big-endian
            // two's-complement bytes.
            ECBinary ecParams = new ECBinary(
                    field,
                    new ASN1Integer(domain.getCurveA()),
                    new ASN1OctetString(b),
                    new ASN1Integer(new BigInteger(domain.getOrderEncoding())),
                    new ASN1OctetString(p));
            params = new Asn1Tagged(ecParams);
        }

        // The packed 64-byte table is always included as the DKE, even when the curve is named.
        DSTU4145Params ecParams =
                new DSTU4145Params(params, new ASN1OctetString(sbox));
        AlgorithmIdentifier signAlgorithm = new AlgorithmIdentifier(oid);
        signAlgorithm.setParameters(ecParams);
        return signAlgorithm;
    }

    /**
     * GOST counterpart: the 128-byte table stores one entry per byte, the inverse of gostSBoxes.
     * The parameters are a SEQUENCE holding a SEQUENCE of modulus, subgroup order and generator,
     * then the table as an OCTET STRING, all under OID_1_3_2.
     */
    public static AlgorithmIdentifier buildGostAlgorithmId(DomainParameters domain, SBox sboxes) {
        if (domain == null || sboxes == null) {
            return null;
        }

        byte[] sbox = new byte[128];
        byte[][] source = sboxes.copyTable();
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 16; j++) {
                sbox[i * 16 + j] = source[i][j];
            }
        }

        ASN1Sequence params = new ASN1Sequence();
        ASN1Sequence domainSeq = new ASN1Sequence();
        domainSeq.addElement(new ASN1Integer(domain.getModulus()));
        domainSeq.addElement(new ASN1Integer(domain.getSubgroupOrder()));
        domainSeq.addElement(new ASN1Integer(domain.getGenerator()));
        params.addElement(domainSeq);
        params.addElement(new ASN1OctetString(sbox));

        AlgorithmIdentifier signAlgorithm = new AlgorithmIdentifier(AttributeOids.OID_1_3_2);
        signAlgorithm.setParameters(params);
        return signAlgorithm;
    }
}
