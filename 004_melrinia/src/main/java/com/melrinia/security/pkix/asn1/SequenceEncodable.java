/*
 * Fixes the SEQUENCE tag for subclasses, so BaseEncodable.encode(OutputStream) writes them under
 * it; subclasses still provide the encoding itself.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;

public abstract class SequenceEncodable extends BaseEncodable implements ASN1Value {

    public static final ASN1Tag TAG = ASN1Sequence.TAG;

    protected SequenceEncodable(Class clazz) {
        super(clazz);
    }

    @Override
    public ASN1Tag getTag() {
        return TAG;
    }
}
