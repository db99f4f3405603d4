package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ExplicitTagDecoder;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder for an explicitly tagged alternative, matching only the SEQUENCE tag.
 */
public abstract class ExplicitTagChoice implements ASN1Decoder {

    protected final ASN1ExplicitTagDecoder choice;

    protected ExplicitTagChoice(ASN1Decoder decoder) {
        this.choice = new ASN1ExplicitTagDecoder(decoder);
    }

    @Override
    public final boolean matches(ASN1Tag tag) {
        return SequenceOfEncodable.TAG.equals(tag);
    }

    @Override
    public final ASN1Encodable parse(InputStream input) throws ASN1ParseException, IOException {
        // Input with no tag read is treated as a SEQUENCE.
        return parse(SequenceOfEncodable.TAG, input);
    }

    @Override
    public abstract ASN1Encodable parse(ASN1Tag tag, InputStream input) throws ASN1ParseException, IOException;
}
