/*
 * Converts the KeySpecificInfo structure between objects and BER. encode builds an ASN1Sequence in
 * field order, and the nested template decodes in that same order, casting each positional element
 * back to its type. getInstance wraps decoding failures in PKIXException. Both fields are final,
 * so an instance never changes after construction.
 */
package com.melrinia.security.pkix.x9;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 *  KeySpecificInfo ::= SEQUENCE {
 *      algorithm  OBJECT IDENTIFIER,
 *      counter    OCTET STRING }
 * </pre>
 */
public class KeySpecificInfo extends AbstractASN1Sequence {
    private final ASN1ObjectIdentifier algorithm;
    private final ASN1OctetString counter;

    /**
     * Used by getInstance, and by OtherInfo's template for its first slot, to decode this type.
     */
    public static final ASN1Template TEMPLATE = new KeySpecificInfoTemplate();

    public KeySpecificInfo(ASN1ObjectIdentifier algorithm, ASN1OctetString counter) {
        super(KeySpecificInfo.class);
        this.algorithm = algorithm;
        this.counter = counter;
    }

    public ASN1ObjectIdentifier getAlgorithm() {
        return algorithm;
    }

    public ASN1OctetString getCounter() {
        return counter;
    }

    public static KeySpecificInfo getInstance(byte[] bytes) throws PKIXException {
        try {
            // The cast holds because the template's decode always returns a KeySpecificInfo. Only
            // InvalidBERException is translated, into PKIXException carrying the ASN.1 decoding
            // code.
            return (KeySpecificInfo) ASN1Util.decode(TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melrinia.security.asn1.ASN1Value#encode(com.melrinia.security.asn1.ASN1Tag,
     * java.io.OutputStream)
     */
    @Override
    public void encode(ASN1Tag asn1Tag, OutputStream os) throws IOException {
        ASN1Sequence sequence = new ASN1Sequence();
        // Element order must match the template's order, algorithm then counter; otherwise decode
        // would cast the wrong element.
        sequence.addElement(algorithm);
        sequence.addElement(counter);
        // The tag the caller supplies is applied to the outer sequence.
        sequence.encode(asn1Tag, os);
    }

    private static final class KeySpecificInfoTemplate
        extends AbstractASN1Sequence.AbstractTemplateSequence {

        public KeySpecificInfoTemplate() {
            // Position 0 is the OID and position 1 the OCTET STRING, and decode relies on exactly
            // these indices.
            seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
            seqt.addElement(ASN1OctetString.TEMPLATE);
        }

        /*
         * (non-Javadoc)
         * @see
         * com.melrinia.security.asn1.ASN1Template#decode(com.melrinia.security.asn1
         * .ASN1Tag, java.io.InputStream)
         */
        @Override
        public final ASN1Value decode(ASN1Tag asn1Tag, InputStream is)
                throws IOException, InvalidBERException {
            ASN1Sequence seq = getSequence(asn1Tag, is);
            // elementAt yields generic values, so each one is cast to the type its template slot
            // produces.
            return new KeySpecificInfo((ASN1ObjectIdentifier) seq.elementAt(0),
                    (ASN1OctetString) seq.elementAt(1));
        }
    }
}
