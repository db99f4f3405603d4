/*
 * Wraps an ASN1Set and encodes it unchanged under the tag it is given; getTag reports the SET tag,
 * so encode(OutputStream) writes it as a SET.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SingleValueEncodable extends BaseEncodable {

    protected ASN1Set value;
    public static final ASN1Tag TAG = ASN1Set.TAG;

    protected SingleValueEncodable(ASN1Set set, Class clazz) {
        super(clazz);
        this.value = set;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream output) throws IOException {
        value.encode(tag, output);
    }

    @Override
    public ASN1Tag getTag() {
        return TAG;
    }
}
