/*
 * Carries the RFC 5126 OtherRevRefs pair: an object identifier naming the kind of revocation
 * reference, and an ASN1Any holding its content, which this class carries without interpreting it.
 * The template reads the identifier and then the ANY value, decode builds an instance from them,
 * and encode writes them back in that order. Decoding errors raised inside the template get this
 * type's name appended before they leave it, and getInstance then converts them into a
 * PKIXException.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RFC5126:
 *
 *      OtherRevRefs ::= SEQUENCE {
 *          otherRevRefType OtherRevRefType,
 *          otherRevRefs ANY DEFINED BY OtherRevRefType
 *      }
 *
 *      OtherRevRefType ::= OBJECT IDENTIFIER
 *
 */
public class OtherRevRefs extends AbstractASN1Sequence {

    private ASN1ObjectIdentifier otherRevRefType; // type
    /**
     * Kept as ASN1Any because its structure depends on otherRevRefType; callers interpret it
     * according to that identifier.
     */
    private ASN1Any otherRevRefs;

    public final static ASN1Template TEMPLATE = new OtherRevRefsTemplate();

    private final static class OtherRevRefsTemplate
            extends AbstractASN1Sequence.AbstractTemplateSequence {

        public OtherRevRefsTemplate() {
            seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
            seqt.addElement(ASN1Any.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in)
                throws IOException, InvalidBERException {
            try {
                ASN1Sequence s = getSequence(tag, in);
                // Both template elements are required, so a decoded sequence is expected to hold
                // exactly two; this is only a debug-level check.
                Assert.debugAssert(s.size() == 2);

                return new OtherRevRefs(
                    (ASN1ObjectIdentifier)s.elementAt(0),
                    (ASN1Any)s.elementAt(1)
                );
            } catch (InvalidBERException x) {
                // Tags the error with this type's name, so a failure deep in nested decoding shows
                // which structure was being read, then rethrows the same exception.
                x.append("OtherRevRefs()");
                throw x;
            }
        }

    }


    public OtherRevRefs(ASN1ObjectIdentifier otherRevRefType, ASN1Any otherRevRefs) {
        super(OtherRevRefs.class);
        // Construction requires both parts; the setters replace them without a null check.
        PKIXUtils.verifyNotNull(otherRevRefType, otherRevRefs);
        this.otherRevRefType = otherRevRefType;
        this.otherRevRefs = otherRevRefs;
    }

    public ASN1ObjectIdentifier getOtherRevRefType() {
        return otherRevRefType;
    }

    public void setOtherRevRefType(ASN1ObjectIdentifier otherRevRefType) {
        this.otherRevRefType = otherRevRefType;
    }

    public ASN1Any getOtherRevRefs() {
        return otherRevRefs;
    }

    public void setOtherRevRefs(ASN1Any otherRevRefs) {
        this.otherRevRefs = otherRevRefs;
    }

    public static OtherRevRefs getInstance(byte[] obj)
        throws PKIXException {
        try {
            return (OtherRevRefs)ASN1Util.decode(TEMPLATE, obj);
        } catch (InvalidBERException x) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, x);
        }
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {

        ASN1Sequence s = new ASN1Sequence();

        s.addElement(otherRevRefType);

        s.addElement(otherRevRefs);

        s.encode(tag, out);
    }

}
