/*
 * Holds an otherName general name, a type identifier and a value of any type. OtherNameDecoder
 * builds it, and encode writes it back as a SEQUENCE.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;

import java.io.IOException;
import java.io.OutputStream;

public class OtherName extends SequenceEncodable {

    private final ASN1ObjectIdentifier typeId;
    private final ASN1Any value;

    public static final ASN1Decoder decoder = new OtherNameDecoder();

    public OtherName(final ASN1ObjectIdentifier typeId, final ASN1Any value) {
        super(OtherName.class);
        debug("typeID = " + typeId + ", value = " + value);
        this.typeId = typeId;
        this.value = value;
    }
    
    @Override
    public void encode(ASN1Tag tag, final OutputStream os) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.add(this.typeId);
        // The value goes under context tag 0 after the identifier, the layout that
        // OtherNameDecoder reads at index 1 as an explicit [0].
        seq.addTagged(ASN1Tag.of(0), this.value);
        // The caller's tag is used for the outer SEQUENCE.
        seq.encode(tag, os);
    }

    @Override
    public String toString() {
        return "OtherName [typeId=" + typeId + ", value=" + value + "]";
    }
}
