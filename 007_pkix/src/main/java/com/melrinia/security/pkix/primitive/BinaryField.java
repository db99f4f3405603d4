/*
 * Models a two-part ASN.1 sequence: a required integer m followed by a choice that the template
 * restricts to an ASN1Integer or a Pentanomial and marks optional. Values are built directly or by
 * getInstance, which runs TEMPLATE over bytes; BinaryFieldTemplate.decode reads the two positions
 * in order and hands them to the constructor. Both fields can be replaced after construction
 * through setters, and encode writes them back in the same order the template reads them.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Integer;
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

public class BinaryField extends AbstractASN1Sequence {
    private ASN1Integer m;

    private ASN1Choice choice;


    public static final ASN1Template TEMPLATE = new BinaryFieldTemplate();

    public BinaryField(ASN1Integer m, ASN1Choice choice) {
        super(BinaryField.class);

        debug("m = " + m + ", choi\u0441e = " + choice);

        // m is the one required member; choice is not checked here because the template allows it
        // to be absent.
        PKIXUtils.verifyNotNull(m);

        this.m = m;
        this.choice = choice;
    }

    public void setChoice(ASN1Choice choice) {
        debug("choi\u0441e = " + choice);

        this.choice = choice;
    }

    public ASN1Choice getChoice() {
        return choice;
    }

    public void setM(ASN1Integer m) {
        debug("m = " + m);

        // The setter keeps the same rule as the constructor, so m stays non-null for encode.
        PKIXUtils.verifyNotNull(m);

        this.m = m;
    }

    public ASN1Integer getM() {
        return m;
    }

    public static BinaryField getInstance(byte[] bytes)
            throws PKIXException {
        try {
            return (BinaryField) ASN1Util.decode(
                    BinaryField.TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    public void encode(final ASN1Tag tag, final OutputStream out) throws IOException {
        final ASN1Sequence seq = new ASN1Sequence();

        // Order must match the template, with position 0 as m and position 1 as the choice, or
        // decode would cast the wrong element.
        seq.addElement(m);
        seq.addElement(choice);

        seq.encode(tag, out);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("BinaryField [m=").append(m);
        buf.append(", choi\u0441e=").append(choice);
        buf.append("]");

        return buf.toString();
    }


    private static final class BinaryFieldTemplate extends AbstractTemplateSequence {

        public BinaryFieldTemplate() {
            seqt.addElement(ASN1Integer.TEMPLATE);

            ASN1Choice.Template choice = new ASN1Choice.Template();
            choice.addElement(ASN1Integer.TEMPLATE);
            choice.addElement(Pentanomial.TEMPLATE);

            // Optional, so a decoded sequence may carry only m; decode then passes whatever the
            // sequence holds at position 1 to the constructor.
            seqt.addOptionalElement(choice);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
                throws IOException, InvalidBERException {
            ASN1Sequence seq = getSequence(tag, in);

            ASN1Integer m = (ASN1Integer) seq.elementAt(0);
            ASN1Choice choice = (ASN1Choice) seq.elementAt(1);
            return new BinaryField(m, choice);
        }

    }
}
