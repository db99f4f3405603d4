package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1SequenceTemplate;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses DSTU4145ECParams; the first field is either a full ECBinary SEQUENCE or an OID.
 */
final class DSTU4145ECParamsParser extends SequenceParser {

    public DSTU4145ECParamsParser() {
        super();
        ASN1Template ecparams = new ASN1Template();
        ecparams.add(ECBinary.PARSER);
        ecparams.add(ASN1ObjectIdentifier.DECODER);
        getTemplate().add(ecparams);
        // Optional trailing OCTET STRING; position 1 holds null when it is absent.
        getTemplate().addOptional(ASN1OctetString.DECODER);
    }

    @Override
    public final ASN1Encodable parse(ASN1Tag tag, InputStream input) throws ASN1ParseException, IOException {
        // builds a template equal to the parser's own; it is not used for parsing
        ASN1SequenceTemplate baseParams = new ASN1SequenceTemplate();
        ASN1Template choiceCopy = new ASN1Template();
        choiceCopy.add(ECBinary.PARSER);
        choiceCopy.add(ASN1ObjectIdentifier.DECODER);
        baseParams.add(choiceCopy);
        baseParams.addOptional(ASN1OctetString.DECODER);

        ASN1Sequence seq = parseSequence(tag, input);

        ASN1Choice ecparams = (ASN1Choice) seq.get(0);
        // Null here means no dke was present.
        ASN1OctetString dke = (ASN1OctetString) seq.get(1);
        return new DSTU4145ECParams(ecparams, dke);
    }
}
