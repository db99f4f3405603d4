/*
 * Holds the degree and a field-specific choice of a binary field and encodes them, in that order,
 * as a SEQUENCE; BinaryFieldParser reads the same layout back.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;

public class BinaryField extends SequenceEncodable {

    private ASN1Integer degree;
    private ASN1Choice choice;

    public static final ASN1Template PARSER = new BinaryFieldParser();

    public BinaryField(ASN1Integer m, ASN1Choice choise) {
        super(BinaryField.class);
        debug("m = " + m + ", choi\u0441e = " + choise);
        // Only the degree is checked; the choice is stored as given.
        PKIXUtils.verifyNotNull(m);
        this.degree = m;
        this.choice = choise;
    }

    public final ASN1Choice getChoice() {
        return choice;
    }

    public final ASN1Integer getDegree() {
        return degree;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream output) throws IOException {
        // The order, degree then choice, must match BinaryFieldParser, which reads them at index 0
        // and 1.
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(degree);
        seq.addElement(choice);
        seq.encode(tag, output);
    }

    @Override
    public String toString() {
        return "BinaryField [m=" + degree + ", choi\u0441e=" + choice + "]";
    }
}
