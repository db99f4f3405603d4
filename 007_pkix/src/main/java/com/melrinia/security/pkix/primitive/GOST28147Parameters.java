/*
 * Immutable holder for a sequence of exactly two octet strings, iv then dke, both required.
 * getInstance decodes bytes with TEMPLATE, whose decode reads positions 0 and 1 and passes them to
 * the constructor, and encode writes them back in that order.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GOST28147Parameters extends AbstractASN1Sequence {

    private final ASN1OctetString iv;

    private final ASN1OctetString dke;

    public static final ASN1Template TEMPLATE = new GOST28147ParametersTemplate();

    public GOST28147Parameters(ASN1OctetString iv, ASN1OctetString dke) {
        super(GOST28147Parameters.class);

        debug("iv = " + iv + "dke = " + dke);

        // Unlike the other parameter classes here, dke is required, matching the template where
        // both slots use addElement.
        PKIXUtils.verifyNotNull(iv, dke);

        this.iv = iv;
        this.dke = dke;
    }

    public ASN1OctetString getIV() {
        return iv;
    }

    public ASN1OctetString getDKE() {
        return dke;
    }

    public static GOST28147Parameters getInstance(byte[] bytes)
            throws PKIXException {
        try {
            return (GOST28147Parameters) ASN1Util.decode(
                    GOST28147Parameters.TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    public void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        final ASN1Sequence seq = new ASN1Sequence();

        // iv must come first: decode takes position 0 as iv and position 1 as dke, so swapping
        // these lines would swap the two values after a round trip.
        seq.addElement(iv);
        seq.addElement(dke);

        seq.encode(tag, out);
    }


    private static final class GOST28147ParametersTemplate extends AbstractTemplateSequence {

        public GOST28147ParametersTemplate() {
            seqt.addElement(ASN1OctetString.TEMPLATE);
            seqt.addElement(ASN1OctetString.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
                throws InvalidBERException, IOException {
            // Both slots are mandatory in the template, so the constructor's non-null check covers
            // the same rule for decoded input.
            ASN1Sequence seq = getSequence(tag, in);

            return new GOST28147Parameters((ASN1OctetString) seq.elementAt(0),
                    (ASN1OctetString) seq.elementAt(1));
        }
    }
}
