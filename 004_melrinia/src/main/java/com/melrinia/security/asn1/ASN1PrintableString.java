package com.melrinia.security.asn1;

import java.io.CharConversionException;

/**
 * A PrintableString; the character check and conversion are done by ASN1String.
 */
public final class ASN1PrintableString
    extends ASN1String
{
    public static final ASN1Tag TAG = new ASN1Tag(ASN1Tag.UNIVERSAL, 19);

    /**
     * Constructs from the supplied characters.
     * @param chars the characters to construct the value.
     * @throws CharConversionException if an invalid characters are present in
     * the supplied character array.
     */
    public ASN1PrintableString(char[] chars)
        throws CharConversionException
    {
        super (chars);
    }

    public final ASN1Tag getTag()
    {
        return TAG;
    }

    protected final ASN1Builder createBuilder()
    {
        return (ASN1Builder) new ASN1DefaultBuilder();
    }

    /**
     * Creates an ASN1Registry when this class is first loaded; the object itself is not kept.
     */
    static
    {
        new ASN1Registry();
    }
}
