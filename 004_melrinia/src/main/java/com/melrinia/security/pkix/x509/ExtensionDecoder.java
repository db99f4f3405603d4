/*
 * Parses an Extension SEQUENCE by position: object identifier, an optional critical BOOLEAN that
 * defaults to false, then the octet-string value.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class ExtensionDecoder extends SequenceParser {
    
    public ExtensionDecoder() {
        this.template.addElement(ASN1ObjectIdentifier.DECODER);
        // The default false supplies the flag when the encoding leaves it out, so index 1 is read
        // the same way in both cases.
        this.template.addElement(ASN1Boolean.TEMPLATE, new ASN1Boolean(false));
        this.template.addElement(ASN1OctetString.DECODER);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream is)
            throws InvalidBERException, IOException {

        ASN1Sequence seq = parseSequence(tag, is);

        ASN1ObjectIdentifier extnId = (ASN1ObjectIdentifier) seq.elementAt(0);
        ASN1Boolean critical = (ASN1Boolean) seq.elementAt(1);
        ASN1OctetString extnValue = (ASN1OctetString) seq.elementAt(2);

        // Only the BOOLEAN's primitive value is kept; the identifier and the octet string are
        // stored as the decoded objects.
        return new Extension(extnId, critical.getValue(), extnValue);
    }
}
