package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses BinaryField; the second field is optional and is either an INTEGER or a Pentanomial.
 */
final class BinaryFieldParser extends SequenceParser {

    public BinaryFieldParser() {
        super();
        getTemplate().add(ASN1Integer.DECODER);
        ASN1Template choice = new ASN1Template();
        choice.add(ASN1Integer.DECODER);
        choice.add(Pentanomial.decoder);
        getTemplate().addOptional(choice);
    }

    @Override
    public final ASN1Encodable parse(ASN1Tag tag, InputStream input) throws ASN1ParseException, IOException {
        ASN1Sequence seq = parseSequence(tag, input);

        ASN1Integer m = (ASN1Integer) seq.get(0);
        // When the optional choice is absent this element is expected to be null, passed on as is.
        ASN1Choice choice = (ASN1Choice) seq.get(1);
        return new BinaryField(m, choice);
    }

}
