/*
 * Holds a two-member sequence: ecparams, a choice between an ECBinary structure and an object
 * identifier, then an optional octet string dke. getInstance runs TEMPLATE over bytes, the
 * template's decode reads position 0 as the choice and position 1 as dke, and encode writes them
 * back in that order. The single-argument constructor builds the form without dke.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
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

public class DSTU4145Params extends AbstractASN1Sequence {
    private final ASN1Choice ecparams;

    private final ASN1OctetString dke;


    public static final ASN1Template TEMPLATE = new DSTU4145ParamsTemplate();

    public DSTU4145Params(ASN1Choice ecparams, ASN1OctetString dke) {
        super(DSTU4145Params.class);

        debug("ecparams = " + ecparams + ", dke = " + dke);

        // ecparams is required; dke may be null, which the one-argument constructor relies on.
        PKIXUtils.verifyNotNull(ecparams);

        this.ecparams = ecparams;
        this.dke = dke;
    }

    public DSTU4145Params(ASN1Choice ecparams) {
        this(ecparams, null);
    }

    public ASN1Choice getEcparams() {
        return ecparams;
    }

    public ASN1OctetString getDke() {
        return dke;
    }

    public void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        final ASN1Sequence seq = new ASN1Sequence();

        seq.addElement(ecparams);
        // dke goes through addOptionalElement because it may be null, mirroring its optional slot
        // in the template.
        seq.addOptionalElement(dke);

        seq.encode(tag, out);
    }

    public static DSTU4145Params getInstance(byte[] bytes)
            throws PKIXException {
        try {
            return (DSTU4145Params) ASN1Util.decode(
                    DSTU4145Params.TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    /**
     * dke is appended as is, so an absent dke shows as null in the text.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("DSTU4145Params [ecparams=").append(ecparams);
        buf.append(", dke=").append(dke);
        buf.append("]");

        return buf.toString();
    }


    private static final class DSTU4145ParamsTemplate extends AbstractTemplateSequence {

        public DSTU4145ParamsTemplate() {
            // The choice lets the same slot hold either full curve data as ECBinary or an object
            // identifier; decoding picks whichever alternative matches the element's tag.
            ASN1Choice.Template choice = new ASN1Choice.Template();
            choice.addElement(ECBinary.TEMPLATE);
            choice.addElement(ASN1ObjectIdentifier.TEMPLATE);

            seqt.addElement(choice);
            seqt.addOptionalElement(ASN1OctetString.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
                throws IOException, InvalidBERException {
            final ASN1Sequence.Template seqt = new ASN1Sequence.Template();

            ASN1Choice.Template choice = new ASN1Choice.Template();
            choice.addElement(ECBinary.TEMPLATE);
            choice.addElement(ASN1ObjectIdentifier.TEMPLATE);

            seqt.addElement(choice);
            seqt.addOptionalElement(ASN1OctetString.TEMPLATE);

            // getSequence reads the sequence for this tag; position 0 is the required choice and
            // position 1 the optional dke.
            ASN1Sequence seq = getSequence(tag, in);
            ASN1Choice ecparams = (ASN1Choice) seq.elementAt(0);
            ASN1OctetString dke = (ASN1OctetString) seq.elementAt(1);
            return new DSTU4145Params(ecparams, dke);
        }
    }

}
