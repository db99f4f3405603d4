/*
 * Decodes an ASN.1 SEQUENCE of three INTEGERs into a Pentanomial. The constructor fills the
 * inherited template with three integer decoders, and decode reads the sequence through the
 * inherited parseSequence and hands the elements on in the same order.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Парсер объекта {@link Pentanomial}
 *
 */
final class PentanomialDecoder extends SequenceParser {
    /**
     * Конструктор
     */
    public PentanomialDecoder() {
        //Power k
        this.template.addElement(ASN1Integer.DECODER);

        //Power j
        this.template.addElement(ASN1Integer.DECODER);

        //Power l
        this.template.addElement(ASN1Integer.DECODER);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException {
        ASN1Sequence seq = parseSequence(tag, in);

        // Slots 0, 1 and 2 follow the order the decoders were added in the constructor (k, j, l),
        // and each cast relies on its slot holding an ASN1Integer.
        ASN1Integer k = (ASN1Integer) seq.elementAt(0);
        ASN1Integer j = (ASN1Integer) seq.elementAt(1);
        ASN1Integer l = (ASN1Integer) seq.elementAt(2);

        // The Pentanomial constructor passes the three values to verifyNotNull, so a missing
        // element ends in a NullPointerException.
        return new Pentanomial(k, j, l);
    }
}
