package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Template: the type OID, then an explicit [0] wrapper around ANY.
 */
final class OtherNameDecoder extends SequenceParser {
   
    public OtherNameDecoder() {
        this.template.add(ASN1ObjectIdentifier.DECODER);
        this.template.add(ASN1Explicit.explicitDecoder(ASN1Tag.of(0), ASN1Any.DECODER));
    }
    
    @Override
    public final ASN1Encodable decode(ASN1Tag tag, InputStream is) throws ASN1ParseException, IOException
    {
        ASN1Sequence seq = parseSequence(tag, is);

        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq.get(0);
        // Strips the explicit [0] wrapper so OtherName stores only the inner value; encode
        // re-applies the tag.
        ASN1Any value =
            (ASN1Any) ((ASN1Explicit) seq.get(1)).getValue();

        return new OtherName(oid, value);
    }
}
