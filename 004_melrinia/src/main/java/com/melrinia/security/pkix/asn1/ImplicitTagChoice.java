package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ImplicitTagDecoder;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder for an implicitly tagged alternative, matching only the SET tag.
 */
public abstract class ImplicitTagChoice implements ASN1Decoder {

    protected final ASN1ImplicitTagDecoder choice;

    protected ImplicitTagChoice(ASN1Decoder decoder) {
        this.choice = new ASN1ImplicitTagDecoder(decoder);
    }

    @Override
    public final boolean matches(ASN1Tag tag) {
        return SingleValueEncodable.TAG.equals(tag);
    }

    @Override
    public final ASN1Encodable parse(InputStream input) throws ASN1ParseException, IOException {
        // Input with no tag read is treated as a SET.
        return parse(SingleValueEncodable.TAG, input);
    }

    @Override
    public abstract ASN1Encodable parse(ASN1Tag tag, InputStream input) throws ASN1ParseException, IOException;
}
