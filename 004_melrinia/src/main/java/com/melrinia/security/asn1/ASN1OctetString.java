package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An OCTET STRING whose bytes are copied on the way in and on the way out, so instances stay
 * unchanged.
 */
public final class ASN1OctetString
    extends AbstractASN1Primitive
{
    public final static ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 4);

    /**
     * Always primitive on output, even if the value was read from a constructed encoding.
     */
    private static ASN1Form FORM = ASN1Form.PRIMITIVE;

    public final static ASN1Template DECODER = new ASN1OctetStringDecoder();

    public final static ASN1Template TEMPLATE = DECODER;

    private final byte[] contents;

    /**
     * Constructs an octet string from the supplied byte array.
     * @param bytes the supplied byte array contents.
     */
    public ASN1OctetString(byte[] bytes)
    {
        this.contents = ASN1Util.copy(bytes);
    }

    public final ASN1Tag getTag()
    {
        return TAG;
    }

    /**
     * Returns the byte array contents of this octet string
     * @return the octets of this object as a newly allocated array
     */
    public final byte[] getOctets()
    {
        // A fresh copy on every call, so callers cannot change the stored octets.
        return ASN1Util.copy(contents);
    }

    /**
     * Returns the byte array contents of this octet string
     * @return the octets of this object as a newly allocated array
     */
    public final byte[] toByteArray()
    {
        return getOctets();
    }

    public final void encode(
        ASN1Tag tag,
        OutputStream stream)
        throws IOException
    {

        ASN1Header hdr = new ASN1Header(
                                        tag,
                                        FORM,
                                        contents.length);
        hdr.write(stream);
        stream.write(contents);
    }

    /**
     * Compare object with another object to equality.
     * @param obj the object to be compared with.
     * @return true if an object equals to other; false otherwise.
     */
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof ASN1OctetString))
        {
            return false;
        }

        ASN1OctetString o = (ASN1OctetString) obj;
        // Both sides always carry the same tag, so equality comes down to the byte contents.
        if (!this.getTag()
                 .equals(o.getTag()))
        {
            return false;
        }

        return Arrays.equals(
                             this.contents,
                             o.contents);
    }

    /**
     * Reads an instance of octet stream form a byte array.
     * @param data the byte array that contains the data of the octet string.
     * @return the new octet string.
     * @throws InvalidBERException if an input stream operations failed.
     */
    public static ASN1OctetString decode(byte[] data)
        throws InvalidBERException
    {
        return (ASN1OctetString) ASN1Util.decode(
                                                 ASN1OctetString.DECODER,
                                                 data);
    }

    /**
     * Reads an instance of octet stream form a byte array.
     * @param data the byte array that contains the data of the octet string.
     * @return the new octet string.
     * @throws InvalidBERException if the data are not an OCTET STRING.
     */
    public static ASN1OctetString getInstance(byte[] data)
        throws InvalidBERException
    {
        return decode(data);
    }

    /**
     * The template of an octet string.
     */
    public static final class Template
        extends ASN1OctetStringDecoder
    {
    }
}
