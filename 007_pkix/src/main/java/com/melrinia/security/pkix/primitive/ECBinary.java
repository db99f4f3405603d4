/*
 * Immutable holder for an elliptic-curve description made of an optional explicitly tagged [0]
 * version, a BinaryField f and four required members a, b, n and bp. The version defaults to
 * integer 0: the constructor substitutes it when null, the template supplies it when the element
 * is absent, and encode omits it when it is 0. getInstance decodes bytes with TEMPLATE, whose
 * decode reads six positions by index and calls the full constructor; the five-argument
 * constructor builds the default-version form.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Explicit;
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

public class ECBinary extends AbstractASN1Sequence {
    // version [0] Version OPTIONAL,
    private final ASN1Integer version;

    // f BinaryField,
    private final BinaryField f;

    // a ASN1Integer,
    private final ASN1Integer a;

    // b OCTET STRING,
    private final ASN1OctetString b;

    // n ASN1Integer,
    private final ASN1Integer n;

    // bp OCTET STRING
    private final ASN1OctetString bp;


    public static final ASN1Template TEMPLATE = new ECBinaryTemplate();

    public ECBinary(BinaryField f, ASN1Integer a, ASN1OctetString b,
            ASN1Integer n, ASN1OctetString bp) {
        // Passing null lets the full constructor fill in version 0.
        this(null, f, a, b, n, bp);
    }

    public ECBinary(ASN1Integer version, BinaryField f, ASN1Integer a,
            ASN1OctetString b, ASN1Integer n,
            ASN1OctetString bp) {
        super(ECBinary.class);

        debug("version = " + version + ", f = " + f + ", a = " + a
                + ", b = " + b + ", n = " + n + ", bp = " + bp);

        // Every member but version is required; version is handled by the default below instead of
        // a null check.
        PKIXUtils.verifyNotNull(f, a, b, n, bp);

        // After this line version is never null, so getters and toString always see a value, for
        // example 0 for a curve built with the short constructor.
        this.version = version == null ? new ASN1Integer(0) : version;
        this.f = f;
        this.a = a;
        this.b = b;
        this.n = n;
        this.bp = bp;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public BinaryField getF() {
        return f;
    }

    public ASN1Integer getA() {
        return a;
    }

    public ASN1OctetString getB() {
        return b;
    }

    public ASN1Integer getN() {
        return n;
    }

    public ASN1OctetString getBp() {
        return bp;
    }

    public void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        final ASN1Sequence seq = new ASN1Sequence();

        // A version equal to the default is left out, as DER requires for defaults: version 0
        // writes five elements, while version 1 writes six with the integer wrapped in an explicit
        // [0] tag.
        if (version != null && version.intValue() != 0) {
            seq.addElement(new ASN1Explicit(ASN1Tag.get(0), version));
        }

        seq.addElement(f);
        seq.addElement(a);
        seq.addElement(b);
        seq.addElement(n);
        seq.addElement(bp);

        seq.encode(tag, out);
    }

    public static ECBinary getInstance(byte[] bytes)
            throws PKIXException {
        try {
            return (ECBinary) ASN1Util.decode(
                    ECBinary.TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("ECBinary [version=").append(version);
        buf.append(", f=").append(f).append(", a=").append(a);
        buf.append(", b=").append(b).append(", n=").append(n);
        buf.append(", bp=").append(bp);
        buf.append("]");

        return buf.toString();
    }

    private static final class ECBinaryTemplate extends AbstractTemplateSequence {

        public ECBinaryTemplate() {
            // version [0] Version OPTIONAL,
            final ASN1Explicit version = new ASN1Explicit(ASN1Tag.get(0),
                    new ASN1Integer(0));
            seqt.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(0),
                    ASN1Integer.TEMPLATE), version);

            // f BinaryField,
            seqt.addElement(BinaryField.TEMPLATE);

            // a ASN1Integer,
            seqt.addElement(ASN1Integer.TEMPLATE);

            // b OCTET STRING,
            seqt.addElement(ASN1OctetString.TEMPLATE);

            // n ASN1Integer,
            seqt.addElement(ASN1Integer.TEMPLATE);

            // bp OCTET STRING
            seqt.addElement(ASN1OctetString.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
                throws IOException, InvalidBERException {
            final ASN1Sequence seq = getSequence(tag, in);

            // Position 0 is the explicit wrapper, either decoded or the template default, so the
            // integer is taken from its content; positions 1 to 5 follow the template order.
            final ASN1Explicit e = (ASN1Explicit) seq.elementAt(0);
            final ASN1Integer version = (ASN1Integer) e.getContent();
            final BinaryField f = (BinaryField) seq.elementAt(1);
            final ASN1Integer a = (ASN1Integer) seq.elementAt(2);
            final ASN1OctetString b = (ASN1OctetString) seq.elementAt(3);
            final ASN1Integer n = (ASN1Integer) seq.elementAt(4);
            final ASN1OctetString bp = (ASN1OctetString) seq.elementAt(5);

            return new ECBinary(version, f, a, b, n, bp);
        }

    }
}
