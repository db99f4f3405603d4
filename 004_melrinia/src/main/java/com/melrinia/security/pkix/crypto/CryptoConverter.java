package com.melrinia.security.pkix.crypto;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.util.Arrays;

public final class CryptoConverter {

    private CryptoConverter() {
    }

    /**
     * Wraps a raw signature into the BIT STRING form stored in certificates, choosing the layout
     * by the algorithm OID; inverse of signBitString2Bytes.
     */
    public static ASN1BitString signBytes2BitString(
        AlgorithmIdentifier algid,
        byte[] signature) {
        ASN1ObjectIdentifier oid = algid.getAlgorithm();
        if (oid.checkParentBranch(OidUA.PKI_DSTU4145_WITH_GOST3411)) {
            // these algorithms keep the signature bytes in reversed order
            if (oid.equals(OidUA.PKI_DSTU4145_PB_LE) || oid.equals(OidUA.PKI_DSTU4145_ONB_LE)) {
                signature = PKIXUtils.swap(signature);
            }
            // The octets are first wrapped as an OCTET STRING, and that encoding becomes the bit
            // string body, with zero unused bits.
            return new ASN1BitString(new ASN1OctetString(signature).encode(), 0);
        } else if (oid.equals(OidUA.PKI_GOST34310_WITH_GOST34311)) {
            // the raw signature is two equal halves, each stored as an INTEGER
            ASN1Sequence seq = new ASN1Sequence();
            // An odd length leaves the extra byte in the second half, e.g. 65 bytes split 32 + 33.
            seq.addElement(new ASN1Integer(Arrays.copyOfRange(signature, 0, signature.length / 2)));
            seq.addElement(new ASN1Integer(Arrays.copyOfRange(signature, signature.length / 2, signature.length)));
            return new ASN1BitString(seq.encode(), 0);
        }
        // Any other algorithm keeps the raw bytes unchanged as the bit string body.
        return new ASN1BitString(signature, 0);
    }

    /**
     * Turns a stored BIT STRING back into raw signature bytes for the algorithm; the reverse of
     * signBytes2BitString for each branch.
     */
    public static byte[] signBitString2Bytes(
        AlgorithmIdentifier algid,
        ASN1BitString signature) throws InvalidBERException, CryptoException {
        return signBody2Bytes(algid, signature.getBits());
    }

    /**
     * Turns the OCTET STRING signature of a CMS SignerInfo into raw signature bytes; its body has
     * the same layout as the body of the certificate BIT STRING.
     */
    public static byte[] signOctetString2Bytes(
        AlgorithmIdentifier algid,
        ASN1OctetString signature) throws CryptoException {
        try {
            return signBody2Bytes(algid, signature.toByteArray());
        } catch (InvalidBERException e) {
            throw new CryptoException("Invalid signature format", e);
        }
    }

    private static byte[] signBody2Bytes(
        AlgorithmIdentifier algid,
        byte[] body) throws InvalidBERException, CryptoException {
        ASN1ObjectIdentifier oid = algid.getAlgorithm();
        if (oid.checkParentBranch(OidUA.PKI_DSTU4145_WITH_GOST3411)) {
            if (oid.equals(OidUA.PKI_DSTU4145_PB_LE) || oid.equals(OidUA.PKI_DSTU4145_ONB_LE)) {
                // Swapping again undoes the reversal applied in signBytes2BitString.
                return PKIXUtils.swap(ASN1OctetString.getInstance(body).toByteArray());
            }
            return ASN1OctetString.getInstance(body).toByteArray();
        } else if (oid.equals(OidUA.PKI_GOST34310_WITH_GOST34311)) {
            ASN1Sequence seq = (ASN1Sequence) ASN1Util.decode(
                ASN1Sequence.getSequenceTemplate(ASN1Integer.TEMPLATE), body);
            byte[] first = ((ASN1Integer) seq.elementAt(0)).toByteArray();
            byte[] second = ((ASN1Integer) seq.elementAt(1)).toByteArray();
            // A value over 32 bytes cannot fit its fixed half of the 64-byte output, so it is
            // rejected.
            if (first.length > 32 || second.length > 32) {
                throw new CryptoException("Invalid sign size");
            }
            // each integer is right-aligned in its own 32-byte half
            byte[] result = new byte[64];
            // Short values get leading zero padding, e.g. a 31-byte integer is copied from offset
            // 1.
            System.arraycopy(first, 0, result, 32 - first.length, first.length);
            System.arraycopy(second, 0, result, 64 - second.length, second.length);
            return result;
        }
        return body;
    }
}
