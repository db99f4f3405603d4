/*
 * Decodes a BER INTEGER from a stream into an ASN1Integer. It reads the header, checks it against
 * the expected tag and the primitive form, reads the declared number of content octets, and builds
 * the value from those octets. Decoding failures are rethrown with an ASN1Integer context.
 */
package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.InputStream;

public class ASN1IntegerDecoder
    implements ASN1Template
{
    /**
     * Returns the tag expected for a large integer.
     * @return the large integer tag.
     */
    protected ASN1Tag getTag()
    {
        // decode(InputStream) uses this as the expected tag, while tagMatch below compares against
        // ASN1Integer.TAG directly.
        return ASN1Integer.TAG;
    }

    public boolean tagMatch(ASN1Tag tag)
    {
        return tag.equals(ASN1Integer.TAG);
    }

    public final ASN1Value decode(InputStream data)
        throws InvalidBERException,
               IOException
    {
        return decode(
                      getTag(),
                      data);
    }

    public ASN1Value decode(
        ASN1Tag tag,
        InputStream data)
        throws InvalidBERException,
               IOException
    {
        try
        {
            byte buf[];
            ASN1Header head = new ASN1Header(data);

            head.expectTag(
                           tag,
                           ASN1Integer.FORM);

            // A zero length is refused, because an INTEGER needs at least one content octet.
            if (head.getLength() < 1)
            {
                throw new InvalidBERException(
                                             "Invalid 0 length for ASN1Integer");
            }

            buf = readContents(
                               head.getLength(),
                               data);

            // The octets are read as big-endian two's complement, so a single 0xFF becomes -1 and
            // 0x00 0xFF becomes 255.
            return new ASN1Integer(buf);
        }
        catch (InvalidBERException e)
        {
            // Only InvalidBERException is wrapped with context; an IOException passes out
            // unchanged.
            throw new InvalidBERException(
                                         e,
                                         "ASN1Integer");
        }
    }

    private static byte[] readContents(
        long length,
        InputStream data)
        throws InvalidBERException,
               IOException
    {
        if (length < 0 || length > Integer.MAX_VALUE)
        {
            throw new InvalidBERException(
                                          "Invalid length for ASN1Integer: " + length);
        }
        // Reads in chunks, so a large declared length does not allocate its whole size before
        // the data arrives.
        return ASN1Header.readOctets(
                                     data,
                                     length);
    }
}
