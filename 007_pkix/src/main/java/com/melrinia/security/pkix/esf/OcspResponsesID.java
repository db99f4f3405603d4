/*
 * Models the RFC 5126 OcspResponsesID: a required OcspIdentifier plus an optional hash of the OCSP
 * response. The template pairs a required slot with an optional one. decode feeds slot 0 to the
 * constructor and slot 1 to setOcspRepHash, and encode writes them back in the same order. The
 * constructor and getOcspIdentifier check the identifier for null, while the setters do not.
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
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RFC5126:
 *
 *      The OcspResponsesID data object contains information to
 *      identify an OCSP response value.
 *
 *      OcspResponsesID ::= SEQUENCE {
 *          ocspIdentifier OcspIdentifier,
 *          ocspRepHash OtherHashAlgAndValue OPTIONAL
 *      }
 *
 */
public class OcspResponsesID extends AbstractASN1Sequence {

    private OcspIdentifier ocspIdentifier;

    private OtherHashAlgAndValue ocspRepHash;

    public final static ASN1Template TEMPLATE = new OcspResponsesIDTemplate();

    private final static class OcspResponsesIDTemplate
        extends AbstractASN1Sequence.AbstractTemplateSequence {

        public OcspResponsesIDTemplate() {
            seqt.addElement(OcspIdentifier.TEMPLATE);
            // Marked optional so that input holding only the identifier still decodes; slot 1 is
            // then read as the absent hash.
            seqt.addOptionalElement(OtherHashAlgAndValue.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in)
            throws IOException, InvalidBERException {

            ASN1Sequence s = getSequence(tag, in);
            OcspResponsesID r = new OcspResponsesID(
                (OcspIdentifier)s.elementAt(0)
            );            
            // Goes through the setter rather than the constructor because the hash may be missing;
            // the setter stores any value, null included.
            r.setOcspRepHash((OtherHashAlgAndValue)s.elementAt(1));
            return r;
        }
    }

    public OcspResponsesID(OcspIdentifier ocspIdentifier) {
        super(OcspResponsesID.class);
        PKIXUtils.verifyNotNull(ocspIdentifier);
        this.ocspIdentifier = ocspIdentifier;
    }

    public static OcspResponsesID getInstance(byte[] obj)
        throws PKIXException {
        try {
            return (OcspResponsesID )ASN1Util.decode(TEMPLATE, obj);
        } catch (InvalidBERException x) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, x);
        }
    }

    public OcspIdentifier getOcspIdentifier() {
        // Checked here as well because setOcspIdentifier stores its argument without a check, so
        // the constructor's non-null guarantee can be undone later.
        PKIXUtils.verifyNotNull(ocspIdentifier);
        return ocspIdentifier;
    }

    public void setOcspIdentifier(OcspIdentifier ocspIdentifier) {
        this.ocspIdentifier = ocspIdentifier;
    }

    public OtherHashAlgAndValue getOcspRepHash() {
        return ocspRepHash;
    }

    public void setOcspRepHash(OtherHashAlgAndValue ocspRepHash) {
        this.ocspRepHash = ocspRepHash;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out)
        throws IOException {

        ASN1Sequence s = new ASN1Sequence();

        s.addElement(ocspIdentifier);
        // The optional add matches addOptionalElement in the template, so a null hash corresponds
        // to the OPTIONAL field.
        s.addOptionalElement(ocspRepHash);

        s.encode(tag, out);
    }

}
