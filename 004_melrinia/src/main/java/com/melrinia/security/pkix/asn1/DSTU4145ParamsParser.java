package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1SequenceTemplate;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses DSTU4145Params: nested SEQUENCE of three INTEGERs, then an optional octet string.
 */
final class DSTU4145ParamsParser extends SequenceParser {

    public DSTU4145ParamsParser() {
        super();
        ASN1SequenceTemplate p = ASN1Sequence.template();
        p.add(ASN1Integer.DECODER);
        p.add(ASN1Integer.DECODER);
        p.add(ASN1Integer.DECODER);
        getTemplate().add(p);
        getTemplate().addOptional(ASN1OctetString.DECODER);
    }

    @Override
    public final ASN1Encodable parse(ASN1Tag tag, InputStream input) throws ASN1ParseException, IOException {
        ASN1Sequence seq = parseSequence(tag, input);

        // All three values come from the nested sequence at index 0, in p, q, a order.
        ASN1Integer prime = (ASN1Integer) ((ASN1Sequence) seq.get(0)).get(0);
        ASN1Integer order = (ASN1Integer) ((ASN1Sequence) seq.get(0)).get(1);
        ASN1Integer curveA = (ASN1Integer) ((ASN1Sequence) seq.get(0)).get(2);
        // Null when the optional octet string is absent; setDke then leaves dke unset.
        ASN1OctetString dke = (ASN1OctetString) seq.get(1);
        DSTU4145Params params = new DSTU4145Params(prime, order, curveA);
        params.setDke(dke);
        return params;
    }
}
