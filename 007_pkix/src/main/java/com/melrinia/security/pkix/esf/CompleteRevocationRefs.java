/*
 * Holds a SEQUENCE OF elements, each kept as an ASN1Any, so they are read and written without
 * further parsing. getInstance runs the bytes through TEMPLATE, whose decode reads the sequence
 * with the element template and wraps it in a new object; decoding failures reach callers as
 * PKIXException.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

/**
 * RFC5126:
 *
 *      The complete-revocation-references attribute holds the references to the CRLs and OCSP
 *      responses used to verify the signature.
 *
 *      CompleteRevocationRefs ::= SEQUENCE OF CrlOcspRef
 *
 * The CrlOcspRef elements are kept as ASN1Any in their encoded form.
 */
public class CompleteRevocationRefs extends AbstractGenericASN1Sequence<ASN1Any> {

    public static final ASN1Template TEMPLATE = new CompleteRevocationRefsTemplate();

    public CompleteRevocationRefs() {
        super(CompleteRevocationRefs.class);
    }

    /**
     * Package-private: wraps a sequence the template has already decoded.
     */
    CompleteRevocationRefs(ASN1Sequence seq) {
        super(seq, CompleteRevocationRefs.class);
    }

    /**
     * A null array fails in ASN1Util.decode with InvalidBERException, so it too becomes a
     * PKIXException with INCORRECT_DECODING_ASN1.
     */
    public static CompleteRevocationRefs getInstance(byte[] code) throws PKIXException {
        try {
            return (CompleteRevocationRefs)ASN1Util.decode(TEMPLATE, code);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    private static final class CompleteRevocationRefsTemplate extends AbstractGenericTemplate {

        public CompleteRevocationRefsTemplate() {
            super(ASN1Any.TEMPLATE);
        }

        /**
         * The tag parameter lets the sequence be read under an implicit tag in place of the
         * SEQUENCE tag.
         */
        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
            return new CompleteRevocationRefs((ASN1Sequence)seqt.decode(tag, in));
        }
    }
}
