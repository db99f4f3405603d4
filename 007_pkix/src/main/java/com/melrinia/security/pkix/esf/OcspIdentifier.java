package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.ocsp.ResponderID;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The OcspIdentifier structure as per RFC5126
 * uses a ResponderID structure to identify the OCSP
 * responder and the time when the corresponding response was produced:
 *
 *      OcspIdentifier ::= SEQUENCE {
 *          ocspResponderID ResponderID, -- as in OCSP response data
 *          producedAt GeneralizedTime   -- as in OCSP response data
 *      }
 *
 */
public class OcspIdentifier extends AbstractASN1Sequence {

    /**
     * Never null: both the constructor and the setter reject null, so encode always writes two
     * elements.
     */
    private ResponderID responderId;

    private ASN1GeneralizedTime producedAt;

    public final static ASN1Template TEMPLATE = new OcspIdentifierTemplate();

    private final static class OcspIdentifierTemplate
        extends AbstractASN1Sequence.AbstractTemplateSequence {

        public OcspIdentifierTemplate() {
            // Element order must match the ASN.1 SEQUENCE, because decode reads fields by
            // position: index 0 is the responder ID, index 1 is producedAt.
            seqt.addElement(ResponderID.TEMPLATE);
            seqt.addElement(ASN1GeneralizedTime.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in)
            throws IOException, InvalidBERException {

            // A missing mandatory element is expected to surface as InvalidBERException from
            // getSequence before the casts below run.
            ASN1Sequence s = getSequence(tag, in);
            return new OcspIdentifier(
                (ResponderID)s.elementAt(0),
                (ASN1GeneralizedTime)s.elementAt(1)
            );
        }

    }

    /**
     * Construct the OCSP ID structure with required fields.
     *
     * @param responderId the responder ID, not null
     * @param producedAt response production timestamp, not null
     */
    public OcspIdentifier(ResponderID responderId, ASN1GeneralizedTime producedAt) {
        // The class token passed up to AbstractASN1Sequence is this class, so the base class
        // treats instances as OcspIdentifier values.
        super(OcspIdentifier.class);
        PKIXUtils.verifyNotNull(responderId, producedAt);
        this.responderId = responderId;
        this.producedAt = producedAt;
    }

    public ResponderID getOcspResponderID() {
        return responderId;
    }

    public void setOcspResponderID(ResponderID responderId) {
        PKIXUtils.verifyNotNull(responderId);
        this.responderId = responderId;
    }

    public ASN1GeneralizedTime getProducedAt() {
        return producedAt;
    }

    public void setProducedAt(ASN1GeneralizedTime producedAt) {
        PKIXUtils.verifyNotNull(producedAt);
        this.producedAt = producedAt;
    }

    /**
     * Decodes a DER/BER encoded OcspIdentifier; a malformed encoding is rethrown as PKIXException
     * with code 2, as in the other ESF types.
     */
    public static OcspIdentifier getInstance(byte[] obj)
        throws PKIXException {
        try {
            return (OcspIdentifier )ASN1Util.decode(TEMPLATE, obj);
        } catch (InvalidBERException x) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, x);
        }
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out)
        throws IOException {

        // Encodes fields in the same order the template decodes them, so an encode/decode round
        // trip keeps both values.
        ASN1Sequence s = new ASN1Sequence();

        s.addElement(responderId);

        s.addElement(producedAt);
        
        s.encode(tag, out);
    }

}
