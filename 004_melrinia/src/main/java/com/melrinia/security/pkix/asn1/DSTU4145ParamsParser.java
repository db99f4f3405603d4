/*
 * Reads the nested layout written by DSTU4145Params.encode, an inner SEQUENCE of three INTEGERs
 * followed by an optional OCTET STRING, and rebuilds the object from it.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

final class DSTU4145ParamsParser extends SequenceParser {

    public DSTU4145ParamsParser() {
        super();
        // Inner template for the three integers; it becomes element 0 of the outer template.
        ASN1Sequence.Template p = ASN1Sequence.getSequenceTemplate();
        p.addElement(ASN1Integer.DECODER);
        p.addElement(ASN1Integer.DECODER);
        p.addElement(ASN1Integer.DECODER);
        getTemplate().addElement(p);
        getTemplate().addOptionalElement(ASN1OctetString.DECODER);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream input) throws InvalidBERException, IOException {
        ASN1Sequence seq = parseSequence(tag, input);

        // Each integer is taken from the inner sequence at the position it was added: 0, 1 and 2.
        ASN1Integer prime = (ASN1Integer) ((ASN1Sequence) seq.elementAt(0)).elementAt(0);
        ASN1Integer order = (ASN1Integer) ((ASN1Sequence) seq.elementAt(0)).elementAt(1);
        ASN1Integer curveA = (ASN1Integer) ((ASN1Sequence) seq.elementAt(0)).elementAt(2);
        ASN1OctetString dke = (ASN1OctetString) seq.elementAt(1);
        DSTU4145Params params = new DSTU4145Params(prime, order, curveA);
        // dke is null when the optional OCTET STRING is absent, which keeps the field as the
        // constructor left it.
        params.setDke(dke);
        return params;
    }
}
