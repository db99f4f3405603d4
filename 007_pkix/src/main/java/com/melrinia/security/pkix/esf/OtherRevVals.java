/*
 * Carries the RFC 5126 OtherRevVals pair: an object identifier naming a kind of revocation value,
 * and an ASN1Any carrying the value itself, which stays undecoded here. The template reads the
 * identifier and then the ANY element; decode turns them into an instance, and encode writes them
 * back in that order. Errors from the nested decode get this type's name appended and are
 * rethrown, and getInstance wraps them in a PKIXException.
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
 *      OtherRevVals ::= SEQUENCE {
 *          otherRevValType OtherRevValType,
 *          otherRevVals ANY DEFINED BY OtherRevValType
 *      }
 *
 *      OtherRevValType ::= OBJECT IDENTIFIER
 *
 */
public class OtherRevVals extends AbstractASN1Sequence {

    private ASN1ObjectIdentifier otherRevValType;
    
    /**
     * The shape of the content is fixed by otherRevValType, so it stays an ASN1Any and the caller
     * decodes it for that type.
     */
    private ASN1Any otherRevVals;

    public final static ASN1Template TEMPLATE = new OtherRevValsTemplate();

    private final static class OtherRevValsTemplate
        extends AbstractASN1Sequence.AbstractTemplateSequence {

        public OtherRevValsTemplate() {
            seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
            seqt.addElement(ASN1Any.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in)
                throws IOException, InvalidBERException {

            try {

                ASN1Sequence s = getSequence(tag, in);
                // The template has exactly two required elements, so any other count signals a
                // decoding mismatch; this is only checked as a debug assertion.
                Assert.debugAssert(s.size() == 2);

                return new OtherRevVals(
                    (ASN1ObjectIdentifier)s.elementAt(0),
                    (ASN1Any)s.elementAt(1)
                );

            } catch (InvalidBERException x) {
                // Adds this type's name to the exception's context before rethrowing. An error
                // raised while RevocationValues decodes its [2] slot therefore points at this
                // structure.
                x.append("OtherRevVals()");
                throw x;
            }
        }
    }

    public OtherRevVals(ASN1ObjectIdentifier otherRevValType, ASN1Any otherRevVals) {
        super(OtherRevVals.class);
        // Both the identifier and the value are required at construction; later setter calls are
        // not checked.
        PKIXUtils.verifyNotNull(otherRevValType, otherRevVals);
        this.otherRevValType = otherRevValType;
        this.otherRevVals = otherRevVals;
    }

    public static OtherRevVals getInstance(byte[] obj)
        throws PKIXException {
        try {
            return (OtherRevVals)ASN1Util.decode(TEMPLATE, obj);
        } catch (InvalidBERException x) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, x);
        }
    }

    public ASN1ObjectIdentifier getOtherRevValType() {
        return otherRevValType;
    }

    public void setOtherRevValType(ASN1ObjectIdentifier otherRevValType) {
        this.otherRevValType = otherRevValType;
    }

    public ASN1Any getOtherRevVals() {
        return otherRevVals;
    }

    public void setOtherRevVals(ASN1Any otherRevVals) {
        this.otherRevVals = otherRevVals;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence s = new ASN1Sequence();
        s.addElement(otherRevValType);
        s.addElement(otherRevVals);
        s.encode(tag, out);
    }

}
