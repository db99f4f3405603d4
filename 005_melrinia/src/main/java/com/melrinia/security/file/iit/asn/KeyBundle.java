/*
 * Pairs a KeyEnvelope with an octet string and writes them as one sequence; parse decodes through
 * a single shared KeyBundleReader.
 */
package com.melrinia.security.file.iit.asn;


import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Util;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes as a two-element envelope: a KeyEnvelope followed by a ASN1OctetString. The reader expects
 * exactly this order, so swapping the two fields breaks round-tripping.
 */
public final class KeyBundle implements ASN1Value {

    /**
     * The same sequence tag is used by KeyBundleReader.tagMatch and by its default decode.
     */
    static final ASN1Tag typeId = ASN1Sequence.TAG;

    /**
     * This field is static, so one reader instance is reused by every parse call.
     */
    private static ASN1Template reader = new KeyBundleReader();

    private final KeyEnvelope primary;
    private final ASN1OctetString secondary;

    /**
     * Stores both references as given; encode adds them to the sequence exactly as held.
     */
    public KeyBundle(KeyEnvelope primary, ASN1OctetString secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public final KeyEnvelope getPrimary() {
        return this.primary;
    }

    public final ASN1OctetString getSecondary() {
        return this.secondary;
    }

    @Override
    public final ASN1Tag getTag() {
        return KeyBundle.typeId;
    }

    @Override
    public final byte[] encode() {
        return Asn1Util.encode(this);
    }

    @Override
    public final void encode(OutputStream outputStream) throws IOException {
        // Delegates with the sequence tag, so the plain and tagged forms share one encoding path.
        encode(this.getTag(), outputStream);
    }

    @Override
    public final void encode(ASN1Tag explicitTag, OutputStream outputStream) throws IOException {
        ASN1Sequence e = new ASN1Sequence();
        e.addElement(this.primary);
        e.addElement(this.secondary);
        e.encode(explicitTag, outputStream);
    }

    public static KeyBundle parse(final byte[] bytes) throws InvalidBERException {
        // The cast holds because KeyBundleReader.decode returns a new KeyBundle whenever it
        // returns normally; malformed bytes surface as InvalidBERException.
        return (KeyBundle)Asn1Util.decodeBytes(KeyBundle.reader, bytes);
    }
}
