/*
 * Describes a curve by a binary field, coefficients a and b, an order n and a base point, plus a
 * version, and encodes them as a SEQUENCE. The version defaults to zero and is written, wrapped in
 * an explicit [0] tag, only when non-zero, which mirrors ECBinaryParser supplying a zero default
 * when that tag is absent.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ECBinary extends SequenceEncodable {

    private final ASN1Integer version;
    private final BinaryField field;
    private final ASN1Integer curveA;
    private final ASN1OctetString curveB;
    private final ASN1Integer order;
    private final ASN1OctetString basePoint;

    public static final ASN1Template PARSER = new ECBinaryParser();

    public ECBinary(BinaryField f, ASN1Integer a, ASN1OctetString b, ASN1Integer n, ASN1OctetString bp) {
        // Shortcut for version zero: passing null makes the other constructor substitute INTEGER
        // 0.
        this(null, f, a, b, n, bp);
    }

    public ECBinary(ASN1Integer version, BinaryField f, ASN1Integer a, ASN1OctetString b, ASN1Integer n, ASN1OctetString bp) {
        super(ECBinary.class);
        debug("version = " + version + ", f = " + f + ", a = " + a + ", b = " + b + ", n = " + n + ", bp = " + bp);
        // All curve parts are required; only the version may be null.
        PKIXUtils.verifyNotNull(f, a, b, n, bp);
        this.version = (version == null) ? new ASN1Integer(0L) : version;
        field = f;
        curveA = a;
        curveB = b;
        order = n;
        basePoint = bp;
    }

    public final BinaryField getField() {
        return field;
    }

    public final ASN1Integer getCurveA() {
        return curveA;
    }

    public final ASN1OctetString getCurveB() {
        return curveB;
    }

    public final ASN1Integer getOrder() {
        return order;
    }

    public final ASN1OctetString getBasePoint() {
        return basePoint;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream output) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        // A zero version is omitted: version 0 yields five elements, while version 1 yields six,
        // with [0] EXPLICIT INTEGER 1 first.
        if (version != null && version.intValue() != 0) {
            seq.addElement(new ASN1Explicit(ASN1Tag.get(0L), version));
        }
        seq.addElement(field);
        seq.addElement(curveA);
        seq.addElement(curveB);
        seq.addElement(order);
        seq.addElement(basePoint);
        seq.encode(tag, output);
    }

    @Override
    public String toString() {
        return "ECBinary [version=" + version + ", f=" + field + ", a=" + curveA
            + ", b=" + curveB + ", n=" + order + ", bp=" + basePoint + "]";
    }
}
