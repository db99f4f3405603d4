/*
 * Models an SPUserNotice with two optional parts: a notice reference and an explicit display text.
 * The template lists both as optional, untagged elements. decode starts from an empty notice and
 * fills each slot through its setter, and encode writes them back in the same order. getInstance
 * is the byte-array entry point and reports BER failures as a PKIXException.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.x509.DisplayText;
import com.melrinia.security.pkix.x509.NoticeReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 definition of this data structure:
 *
 *      SPUserNotice ::= SEQUENCE {
 *          noticeRef NoticeReference OPTIONAL,
 *          explicitText DisplayText OPTIONAL
 *      }
 *
 *      NoticeReference ::= SEQUENCE {
 *          organisation DisplayText,
 *          noticeNumbers SEQUENCE OF INTEGER
 *      }
 *
 */
public class SPUserNotice extends AbstractASN1Sequence {

    private NoticeReference noticeRef;

    private DisplayText explicitText;
    
    public final static ASN1Template TEMPLATE = new SPUserNoticeTemplate();

    private final static class SPUserNoticeTemplate
        extends AbstractASN1Sequence.AbstractTemplateSequence {

        public SPUserNoticeTemplate() {
            // Both slots are optional and carry no context tag, so a decoded notice may hold
            // either part, both or neither.
            seqt.addOptionalElement(NoticeReference.TEMPLATE);
            seqt.addOptionalElement(DisplayText.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in)
            throws IOException, InvalidBERException {

            ASN1Sequence s = getSequence(tag, in);
            SPUserNotice r = new SPUserNotice();
            // Each slot goes through a setter that takes null, so a notice that lacks either part
            // still decodes.
            r.setNoticeRef((NoticeReference)s.elementAt(0));
            r.setExplicitText((DisplayText)s.elementAt(1));            
            return r;
        }
    }

    /**
     * An empty notice is valid because both fields are optional; callers fill it through the
     * setters.
     */
    public SPUserNotice() {
        super(SPUserNotice.class);
    }

    public NoticeReference getNoticeRef() {
        return noticeRef;
    }

    public void setNoticeRef(NoticeReference noticeRef) {
        this.noticeRef = noticeRef;
    }

    public DisplayText getExplicitText() {
        return explicitText;
    }

    public void setExplicitText(DisplayText explicitText) {
        this.explicitText = explicitText;
    }

    public static SPUserNotice getInstance(byte[] obj)
        throws PKIXException {
        try {
            return (SPUserNotice)ASN1Util.decode(TEMPLATE, obj);
        } catch (InvalidBERException x) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, x);
        }
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out)
        throws IOException {

        // The reference comes before the text, matching the template order. Both are added as
        // optional, so a notice with either field null still fits the OPTIONAL definition.
        ASN1Sequence s = new ASN1Sequence();
        s.addOptionalElement(noticeRef);
        s.addOptionalElement(explicitText);
        s.encode(tag, out);
    }

}
