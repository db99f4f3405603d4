/*
 * Models the RFC 5126 OcspListID, a SEQUENCE that wraps one SEQUENCE OF OcspResponsesID. The
 * TEMPLATE decodes bytes into an instance whose inner list replaces the default empty one.
 * addOcspResponseID grows that same list for encoding, and size and getOcspResponsesID read it.
 * encode nests the list inside a fresh outer sequence, so the written structure mirrors the
 * template.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RFC5126:
 *
 *      The OcspListID data object contains the references to several
 *      OCSP responses values.
 *
 *      OcspListID ::= SEQUENCE {
 *          ocspResponses SEQUENCE OF OcspResponsesID
 *      }
 *
 */
public class OcspListID extends AbstractASN1Sequence {

    /**
     * Starts empty rather than null so that add, size and encode work on a freshly built instance;
     * decode swaps in the decoded list instead.
     */
    private ASN1Sequence responses = new ASN1Sequence(); // of OcspResponsesID

    public final static ASN1Template TEMPLATE = new OcspListIDTemplate();

    private final static class OcspListIDTemplate
        extends AbstractASN1Sequence.AbstractTemplateSequence {

        public OcspListIDTemplate() {
            seqt.addElement(
                ASN1Sequence.getSequenceTemplate(OcspResponsesID.TEMPLATE)
            );
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in)
            throws IOException, InvalidBERException {

            ASN1Sequence s = getSequence(tag, in);
            OcspListID r = new OcspListID();
            // Position 0 is the SEQUENCE OF slot registered in the template constructor. The whole
            // decoded list becomes the backing list, so later adds append to it.
            r.responses = (ASN1Sequence)s.elementAt(0);
            return r;
        }
    }

    public OcspListID() {
        super(OcspListID.class);
    }

    public static OcspListID getInstance(byte[] obj)
        throws PKIXException {
        try {
            return (OcspListID )ASN1Util.decode(TEMPLATE, obj);
        } catch (InvalidBERException x) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, x);
        }
    }

    public void addOcspResponseID(OcspResponsesID id) {
        responses.addElement(id);
    }

    public int size() {
        return responses.size();
    }

    public OcspResponsesID getOcspResponsesID(int i) {
        // An index for which elementAt throws ArrayIndexOutOfBoundsException yields null instead
        // of an exception. For example, with two entries, index 2 returns null.
        try {
            return (OcspResponsesID)responses.elementAt(i);
        } catch (ArrayIndexOutOfBoundsException x) {
            return null;
        }
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out)
        throws IOException {

        ASN1Sequence s = new ASN1Sequence();

        s.addElement(responses);
        s.encode(tag, out);
    }

}
