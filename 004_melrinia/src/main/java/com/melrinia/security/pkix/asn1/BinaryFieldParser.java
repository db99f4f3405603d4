/*
 * Decodes a binary field SEQUENCE into a BinaryField: a required INTEGER degree followed by an
 * optional CHOICE of an INTEGER or a Pentanomial.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;

import java.io.IOException;
import java.io.InputStream;

final class BinaryFieldParser extends SequenceParser {

    public BinaryFieldParser() {
        super();
        getTemplate().addElement(ASN1Integer.DECODER);
        ASN1Choice.Template choice = new ASN1Choice.Template();
        choice.addElement(ASN1Integer.DECODER);
        choice.addElement(Pentanomial.decoder);
        // Optional, so element 1 may be absent; decode passes whatever it holds straight to the
        // BinaryField constructor.
        getTemplate().addOptionalElement(choice);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream input) throws InvalidBERException, IOException {
        ASN1Sequence seq = parseSequence(tag, input);

        // Indexes follow the order in which elements were added in the constructor.
        ASN1Integer m = (ASN1Integer) seq.elementAt(0);
        ASN1Choice choice = (ASN1Choice) seq.elementAt(1);
        return new BinaryField(m, choice);
    }

}
