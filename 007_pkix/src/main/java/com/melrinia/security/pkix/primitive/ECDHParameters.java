/*
 * Immutable holder for a sequence of seven required members, integers q, fr, a, b, n and h plus
 * the octet string g, followed by an optional octet string dke. getInstance runs TEMPLATE over
 * bytes; the template's decode reads positions 0 to 7 by index and passes them to the constructor
 * in the same order encode writes them, so the field order in the template, decode and encode must
 * stay aligned.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Integer;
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

public class ECDHParameters extends AbstractASN1Sequence {

	private final ASN1Integer q;

	private final ASN1Integer fr;

	private final ASN1Integer a;

	private final ASN1Integer b;

	private final ASN1OctetString g;
	
	private final ASN1Integer n;

	private final ASN1Integer h;
	
    private final ASN1OctetString dke;

    public static final ASN1Template TEMPLATE = new ECDHParametersTemplate();

    public ECDHParameters(ASN1Integer q, ASN1Integer fr, ASN1Integer a,
            ASN1Integer b, ASN1OctetString g,
            ASN1Integer n, ASN1Integer h,
            ASN1OctetString dke) {
        super(ECDHParameters.class);

        debug("q = " + q + ", fr = " + fr + ", a = " + a
                + ", b = " + b + ", g = " + g
                + ", n = " + n + ", h = " + h + ", dke = " + dke);

        // dke is the only member left out of the check, since its slot is optional in both the
        // template and encode.
        PKIXUtils.verifyNotNull(q, fr, a, b, g, n, h);

        this.q = q;
        this.fr = fr;
        this.a = a;
        this.b = b;
        this.g = g;
        this.n = n;
        this.h = h;
        this.dke = dke;
    }

    public ASN1Integer getQ() {
        return q;
    }

    public ASN1Integer getFR() {
        return fr;
    }

    public ASN1Integer getA() {
        return a;
    }

    public ASN1Integer getB() {
        return b;
    }

    public ASN1OctetString getG() {
        return g;
    }

    public ASN1Integer getN() {
        return n;
    }

    public ASN1Integer getH() {
        return h;
    }

    public ASN1OctetString getDke() {
        return dke;
    }

    public static ECDHParameters getInstance(byte[] bytes)
            throws PKIXException {
        try {
            return (ECDHParameters) ASN1Util.decode(
                    ECDHParameters.TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            // Decoding failures reach the caller as PKIXException carrying the
            // INCORRECT_DECODING_ASN1 code and the original cause.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    public void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        final ASN1Sequence seq = new ASN1Sequence();

        // Order here defines the wire layout: q, fr, a, b, g, n, h, then dke; g sits at position 4
        // between the integers, so moving it shifts every later index in decode.
        seq.addElement(q);
        seq.addElement(fr);
        seq.addElement(a);
        seq.addElement(b);
        seq.addElement(g);
        seq.addElement(n);
        seq.addElement(h);
        // dke may be null and is added as optional, last in the sequence.
        seq.addOptionalElement(dke);

        seq.encode(tag, out);
    }


    private static final class ECDHParametersTemplate extends AbstractTemplateSequence {

        public ECDHParametersTemplate() {
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
            // Position 4 takes an octet string while the other required slots take integers; the
            // type of g in the constructor matches this.
            seqt.addElement(ASN1OctetString.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addOptionalElement(ASN1OctetString.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
                throws InvalidBERException, IOException {
            ASN1Sequence seq = getSequence(tag, in);

            // Casts follow the template slots, for example position 4 to ASN1OctetString and
            // position 7 to the optional dke.
            return new ECDHParameters((ASN1Integer) seq.elementAt(0),
            		(ASN1Integer) seq.elementAt(1),
            		(ASN1Integer) seq.elementAt(2),
            		(ASN1Integer) seq.elementAt(3),
            		(ASN1OctetString) seq.elementAt(4),
            		(ASN1Integer) seq.elementAt(5),
            		(ASN1Integer) seq.elementAt(6),
            		(ASN1OctetString) seq.elementAt(7));
        }

    }
}
