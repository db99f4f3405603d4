/*
 * Immutable holder for a sequence of three required integers p, q and a, followed by an optional
 * GOST34310ValidationParms and an optional octet string dke. getInstance feeds bytes to TEMPLATE;
 * DHParametersTemplate.decode reads the five positions by index and passes them to the
 * constructor, and encode writes the fields back in that same order, so template, decode and
 * encode must change together.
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

public class DHParameters extends AbstractASN1Sequence {
    private final ASN1Integer p;

    private final ASN1Integer q;

    private final ASN1Integer a;

    private final GOST34310ValidationParms validationParms;

    private final ASN1OctetString dke;


    public static final ASN1Template TEMPLATE = new DHParametersTemplate();

    public DHParameters(ASN1Integer p, ASN1Integer q, ASN1Integer a,
    		final GOST34310ValidationParms validationParms, ASN1OctetString dke) {
        super(DHParameters.class);

        debug("p = " + p + ", q = " + q + ", a = " + a + ", dke = " + dke);

        // Only the three integers are required; validationParms and dke may be null, matching
        // their optional slots in the template and in encode.
        PKIXUtils.verifyNotNull(p, q, a);

        this.p = p;
        this.q = q;
        this.a = a;
        this.validationParms = validationParms;
        this.dke = dke;
    }

    public ASN1Integer getP() {
        return p;
    }

    public ASN1Integer getQ() {
        return q;
    }

    public ASN1Integer getA() {
        return a;
    }

	public GOST34310ValidationParms getValidationParms() {
		return validationParms;
	}

    public ASN1OctetString getDke() {
        return dke;
    }

    public static DHParameters getInstance(byte[] bytes)
            throws PKIXException {
        try {
            return (DHParameters) ASN1Util.decode(
                    DHParameters.TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            // Any BER decoding failure is rethrown as PKIXException with the
            // INCORRECT_DECODING_ASN1 code and the original exception as cause, so callers handle
            // one exception type.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    public void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        final ASN1Sequence seq = new ASN1Sequence();

        seq.addElement(p);
        seq.addElement(q);
        seq.addElement(a);
        // The two optional members go in last, after the three integers, at the same positions 3
        // and 4 that decode reads.
        seq.addOptionalElement(validationParms);
        seq.addOptionalElement(dke);

        seq.encode(tag, out);
    }


    private static final class DHParametersTemplate extends AbstractTemplateSequence {

        public DHParametersTemplate() {
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addOptionalElement(GOST34310ValidationParms.TEMPLATE);
            seqt.addOptionalElement(ASN1OctetString.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
                throws InvalidBERException, IOException {
            // Decodes through seqt directly; positions 0 to 2 are the integers and positions 3 and
            // 4 the optional members, each cast to the type its slot was declared with.
            ASN1Sequence seq = (ASN1Sequence) seqt.decode(tag, in);
            return new DHParameters((ASN1Integer) seq.elementAt(0),
            		(ASN1Integer) seq.elementAt(1), (ASN1Integer) seq.elementAt(2),
            		(GOST34310ValidationParms) seq.elementAt(3), 
            		(ASN1OctetString) seq.elementAt(4));
        }
    }

}
