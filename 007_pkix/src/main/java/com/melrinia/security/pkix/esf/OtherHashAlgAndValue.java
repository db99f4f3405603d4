/*
 * Holds an RFC 5126 hash: an algorithm identifier and the octet string computed with it. The
 * template expects both parts in that order, and decode passes them to the constructor. encode
 * rebuilds a two-element sequence in the same order, so a decoded and re-encoded value keeps its
 * field order. getInstance is the byte-array entry point and turns a BER failure into a
 * PKIXException.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Structure definition from RFC5126:
 *
 *      OtherHashAlgAndValue ::= SEQUENCE {
 *          hashAlgorithm AlgorithmIdentifier,
 *          hashValue OCTET STRING
 *      }
 *
 */
public class OtherHashAlgAndValue extends AbstractASN1Sequence {
    
    private AlgorithmIdentifier hashAlgorithm;

    private ASN1OctetString hashValue;

    public final static ASN1Template TEMPLATE = new OtherHashAlgAndValueTemplate();

    private final static class OtherHashAlgAndValueTemplate
            extends AbstractASN1Sequence.AbstractTemplateSequence {

        public OtherHashAlgAndValueTemplate() {
            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addElement(ASN1OctetString.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in)
                throws InvalidBERException, IOException {
            // Both slots are required in the template, so decode casts positions 0 and 1 straight
            // into the constructor.
            ASN1Sequence s = getSequence(tag, in);
            
            return new OtherHashAlgAndValue(
                (AlgorithmIdentifier)s.elementAt(0),
                (ASN1OctetString)s.elementAt(1)
            );
        }

    }

    public OtherHashAlgAndValue(AlgorithmIdentifier hashAlgorithm,
            ASN1OctetString hashValue) {
        super(OtherHashAlgAndValue.class);
        // Both parts must be present at construction; the setters below store values without this
        // check.
        PKIXUtils.verifyNotNull(hashAlgorithm, hashValue);
        this.hashAlgorithm = hashAlgorithm;
        this.hashValue = hashValue;
    }

    public static OtherHashAlgAndValue getInstance(byte[] obj)
        throws PKIXException {
        try {
            return (OtherHashAlgAndValue)ASN1Util.decode(TEMPLATE, obj);
        } catch (InvalidBERException x) {
            // Callers see one exception type: a BER decoding failure is wrapped with the
            // INCORRECT_DECODING_ASN1 code and kept as the cause.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, x);
        }
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public ASN1OctetString getHashValue() {
        return hashValue;
    }

    public void setHashValue(ASN1OctetString hashValue) {
        this.hashValue = hashValue;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        // The order here must match the template above (algorithm, then value); otherwise bytes
        // written by this class would not decode back.
        ASN1Sequence s = new ASN1Sequence();
        s.addElement(hashAlgorithm);
        s.addElement(hashValue);
        s.encode(tag, out);
    }

}
