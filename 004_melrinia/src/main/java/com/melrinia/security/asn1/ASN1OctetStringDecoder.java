/*
 * Decodes a BER OCTET STRING from a stream in one of two ways. With a definite length it reads one
 * run of octets. When the header length is -1, it reads a series of nested OCTET STRING segments
 * and joins their octets in order. Decoding failures are rethrown with an ASN1OctetString context.
 */
package com.melrinia.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASN1OctetStringDecoder
    implements ASN1Template
{
    public final boolean tagMatch(ASN1Tag tag)
    {
        return ASN1OctetString.TAG.equals(tag);
    }

    public final ASN1Value decode(InputStream data)
        throws InvalidBERException,
               IOException
    {
        return decode(
                      ASN1OctetString.TAG,
                      data);
    }

    public final ASN1Value decode(
        ASN1Tag tag,
        InputStream data)
        throws InvalidBERException,
               IOException
    {
        try
        {
            ASN1Header head = new ASN1Header(data);
            byte buf[];

            // Only the tag is passed here, so the form is not checked at this point.
            head.expectTag(tag);

            if (head.getLength() == -1)
            {
                ByteArrayOutputStream codeBuf = new ByteArrayOutputStream();
                ASN1OctetStringDecoder innerDecoder = new ASN1OctetStringDecoder();
                ASN1Header hdr;
                do
                {
                    hdr = ASN1Header.readHeader(data);

                    // An end-of-contents header stops the loop before any segment is decoded.
                    if (hdr.isEndOfContents())
                    {
                        break;
                    }
                    // Each segment is decoded with the default OCTET STRING tag, so segments must
                    // carry the universal tag even when the outer value is tagged otherwise.
                    ASN1OctetString os = (ASN1OctetString) innerDecoder.decode(data);
                    codeBuf.write(os.getOctets());
                }
                while (!hdr.isEndOfContents());

                new ASN1Header(data);

                buf = codeBuf.toByteArray();
            }
            else
            {
                buf = readContents(
                                   head.getLength(),
                                   data);
            }

            return new ASN1OctetString(buf);
        }
        catch (InvalidBERException e)
        {
            throw new InvalidBERException(
                                         e,
                                         "ASN1OctetString");
        }
    }

    private static byte[] readContents(
        long length,
        InputStream data)
        throws InvalidBERException,
               IOException
    {
        // A zero length is allowed and gives an empty string. Lengths above Integer.MAX_VALUE
        // cannot fit in a Java array and are refused.
        if (length < 0 || length > Integer.MAX_VALUE)
        {
            throw new InvalidBERException(
                                         "Invalid length for ASN1OctetString: " + length);
        }
        return ASN1Header.readOctets(
                                     data,
                                     length);
    }
}
