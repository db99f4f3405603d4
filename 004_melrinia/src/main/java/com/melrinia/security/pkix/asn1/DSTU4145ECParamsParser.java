/*
 * Decodes DSTU4145ECParams from a SEQUENCE whose first element is either an ECBinary curve
 * description or an OBJECT IDENTIFIER, and whose optional second element is an OCTET STRING.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;

import java.io.IOException;
import java.io.InputStream;

final class DSTU4145ECParamsParser extends SequenceParser {

    public DSTU4145ECParamsParser() {
        super();
        // The CHOICE holds two alternatives, an ECBinary SEQUENCE through ECBinary.PARSER or an
        // OBJECT IDENTIFIER, and the decoded element 0 is whichever one matched.
        ASN1Choice.Template ecparams = new ASN1Choice.Template();
        ecparams.addElement(ECBinary.PARSER);
        ecparams.addElement(ASN1ObjectIdentifier.DECODER);
        getTemplate().addElement(ecparams);
        getTemplate().addOptionalElement(ASN1OctetString.DECODER);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream input) throws InvalidBERException, IOException {
        // builds a template equal to the parser's own; it is not used for parsing
        ASN1Sequence.Template baseParams = new ASN1Sequence.Template();
        ASN1Choice.Template choiceCopy = new ASN1Choice.Template();
        choiceCopy.addElement(ECBinary.PARSER);
        choiceCopy.addElement(ASN1ObjectIdentifier.DECODER);
        baseParams.addElement(choiceCopy);
        baseParams.addOptionalElement(ASN1OctetString.DECODER);

        ASN1Sequence seq = parseSequence(tag, input);

        // Element 1 is the optional OCTET STRING, so dke can be null when it is absent; the
        // DSTU4145ECParams constructor accepts that, whereas a null ecparams would fail its check.
        ASN1Choice ecparams = (ASN1Choice) seq.elementAt(0);
        ASN1OctetString dke = (ASN1OctetString) seq.elementAt(1);
        return new DSTU4145ECParams(ecparams, dke);
    }
}
