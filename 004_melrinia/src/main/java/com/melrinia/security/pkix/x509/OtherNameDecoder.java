/*
 * Decodes an otherName SEQUENCE, a type identifier followed by an explicitly tagged [0] value of
 * any type, and produces an OtherName.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class OtherNameDecoder extends SequenceParser {
   
    public OtherNameDecoder() {
        this.template.addElement(ASN1ObjectIdentifier.DECODER);
        // The [0] wrapper is explicit, so this element decodes to an ASN1Explicit whose content is
        // the actual value.
        this.template.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), ASN1Any.TEMPLATE));
    }
    
    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream is) throws InvalidBERException, IOException
    {
        ASN1Sequence seq = parseSequence(tag, is);

        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq.elementAt(0);
        // Unwrapping here means OtherName stores the bare value, not the tagged wrapper.
        ASN1Any value =
            (ASN1Any) ((ASN1Explicit) seq.elementAt(1)).getContent();

        return new OtherName(oid, value);
    }
}
