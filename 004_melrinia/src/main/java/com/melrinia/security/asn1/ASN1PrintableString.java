package com.melrinia.security.asn1;

import java.io.CharConversionException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A PrintableString; the character check and conversion are done by AbstractASN1CharacterString.
 */
public final class ASN1PrintableString
    extends AbstractASN1CharacterString
{
    public static final ASN1Tag TAG = new ASN1Tag(ASN1Tag.UNIVERSAL, 19);

    public static final ASN1Template TEMPLATE = new Template(
                                                             TAG,
                                                             StandardCharsets.US_ASCII,
                                                             ASN1PrintableString::new);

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

    /**
     * Constructs from the supplied string.
     * @param str the characters to construct the value.
     * @throws CharConversionException if an invalid characters are present in
     * the supplied string.
     */
    public ASN1PrintableString(String str)
        throws CharConversionException
    {
        super (str);
    }

    public final ASN1Tag getTag()
    {
        return TAG;
    }

    protected final Charset getCharset()
    {
        return StandardCharsets.US_ASCII;
    }

    /**
     * The PrintableString characters: letters, digits, space and ' ( ) + , - . / : = ?
     */
    protected final boolean isAllowed(char c)
    {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
            || " '()+,-./:=?".indexOf(c) >= 0;
    }
}
