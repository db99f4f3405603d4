package com.melrinia.security.pkix.crypto;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1SequenceTemplate;
import com.melrinia.security.pkix.errors.PkixException;
import com.melrinia.security.pkix.oid.OidConstants;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.ticker.support.TickerUtils;

import java.util.Arrays;

public final class CryptoConverter {

    private CryptoConverter() {
    }

    /**
     * Wraps a raw signature into the BIT STRING form stored in certificates, choosing the layout
     * by the algorithm OID; inverse of formatSignature.
     */
    public static ASN1BitString parseSignature(
        AlgorithmIdentifier algid,
        byte[] signature) {
        ASN1ObjectIdentifier oid = algid.getOid();
        if (oid.startsWith(OidConstants.OCTET_SIGNATURE_ARC)) {
            // these algorithms keep the signature bytes in reversed order
            if (oid.equals(OidConstants.SWAPPED_SIGNATURE_OID) || oid.equals(OidConstants.SWAPPED_SIGNATURE_OID_ALT)) {
                signature = PKIXUtils.swap(signature);
            }
            // The octets are first wrapped as an OCTET STRING, and that encoding becomes the bit
            // string body, with zero unused bits.
            return new ASN1BitString(new ASN1OctetString(signature).getEncoded(), 0);
        } else if (oid.equals(OidConstants.INTEGER_PAIR_SIGNATURE_OID)) {
            // the raw signature is two equal halves, each stored as an INTEGER
            ASN1Sequence seq = new ASN1Sequence();
            // An odd length leaves the extra byte in the second half, e.g. 65 bytes split 32 + 33.
            seq.add(new ASN1Integer(Arrays.copyOfRange(signature, 0, signature.length / 2)));
            seq.add(new ASN1Integer(Arrays.copyOfRange(signature, signature.length / 2, signature.length)));
            return new ASN1BitString(seq.getEncoded(), 0);
        }
        // Any other algorithm keeps the raw bytes unchanged as the bit string body.
        return new ASN1BitString(signature, 0);
    }

    /**
     * Turns a stored BIT STRING back into raw signature bytes for the algorithm; the reverse of
     * parseSignature for each branch.
     */
    public static byte[] formatSignature(
        AlgorithmIdentifier algid,
        ASN1BitString signature) throws ASN1ParseException, PkixException {
        ASN1ObjectIdentifier oid = algid.getOid();
        if (oid.startsWith(OidConstants.OCTET_SIGNATURE_ARC)) {
            if (oid.equals(OidConstants.SWAPPED_SIGNATURE_OID) || oid.equals(OidConstants.SWAPPED_SIGNATURE_OID_ALT)) {
                // Swapping again undoes the reversal applied in parseSignature.
                return PKIXUtils.swap(ASN1OctetString.decode(signature.getBytes()).getOctets());
            }
            return ASN1OctetString.decode(signature.getBytes()).getOctets();
        } else if (oid.equals(OidConstants.INTEGER_PAIR_SIGNATURE_OID)) {
            ASN1SequenceTemplate tpl = ASN1Sequence.template();
            tpl.add(ASN1Integer.DECODER);
            tpl.add(ASN1Integer.DECODER);
            ASN1Sequence seq = (ASN1Sequence) TickerUtils.decodeObject(tpl, signature.getBytes());
            byte[] first = ((ASN1Integer) seq.get(0)).toByteArray();
            byte[] second = ((ASN1Integer) seq.get(1)).toByteArray();
            // A value over 32 bytes cannot fit its fixed half of the 64-byte output, so it is
            // rejected.
            if (first.length > 32 || second.length > 32) {
                throw new PkixException("Invalid sign size");
            }
            // each integer is right-aligned in its own 32-byte half
            byte[] result = new byte[64];
            // Short values get leading zero padding, e.g. a 31-byte integer is copied from offset
            // 1.
            System.arraycopy(first, 0, result, 32 - first.length, first.length);
            System.arraycopy(second, 0, result, 64 - second.length, second.length);
            return result;
        }
        return signature.getBytes();
    }
}
