/*
 * Encodes a wrapped value under the tag this object reports rather than the one passed in, so the
 * subclass's getTag always decides the outer tag.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.OutputStream;

public abstract class TaggedEncodable extends BaseEncodable implements ASN1Value {

    protected ASN1Value inner;

    protected TaggedEncodable(Class clazz, ASN1Value value) {
        super(clazz);
        this.inner = value;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream output) throws IOException {
        inner.encode(getTag(), output);
    }
}
