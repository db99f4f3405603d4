package com.melrinia.security.asn1;

import com.melrinia.ticker.support.TickerUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads both the definite-length form and the indefinite form made of nested OCTET STRING
 * segments.
 */
public final class ASN1OctetStringDecoder
    implements ASN1Decoder
{
    public final boolean matchesTag(ASN1Tag tag)
    {
        return ASN1OctetString.TAG.equals(tag);
    }

    public final ASN1Encodable decode(InputStream data)
        throws ASN1ParseException,
               IOException
    {
        return decode(
                      ASN1OctetString.TAG,
                      data);
    }

    public final ASN1Encodable decode(
        ASN1Tag tag,
        InputStream data)
        throws ASN1ParseException,
               IOException
    {
        try
        {
            ASN1Header head = new ASN1Header(data);
            byte buf[];

            head.expectTag(tag);

            // A length of -1 marks the indefinite form; segments are joined in order until the
            // end-of-contents marker.
            if (head.getLength() == -1)
            {
                ByteArrayOutputStream codeBuf = new ByteArrayOutputStream();
                ASN1OctetStringDecoder innerDecoder = new ASN1OctetStringDecoder();
                ASN1Header hdr;
                do
                {
                    hdr = ASN1Header.readHeader(data);

                    if (hdr.isEndOfContents())
                    {
                        break;
                    }
                    // Each segment is decoded as its own OCTET STRING and its bytes are appended.
                    ASN1OctetString os = (ASN1OctetString) innerDecoder.decode(data);
                    codeBuf.write(os.getOctets());
                }
                while (!hdr.isEndOfContents());

                // Reads the end-of-contents header that ends the constructed value.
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
        catch (ASN1ParseException e)
        {
            throw new ASN1ParseException(
                                         e,
                                         "ASN1OctetString");
        }
    }

    private static byte[] readContents(
        long length,
        InputStream data)
        throws ASN1ParseException,
               IOException
    {
        // Rejects negative lengths and any length too large for one array.
        if (length < 0 || length > Integer.MAX_VALUE)
        {
            throw new ASN1ParseException(
                                         "Invalid length for ASN1OctetString: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in chunks of at most 8192 bytes, so a false large length fails at end of stream
        // rather than with a huge allocation.
        byte[] chunk = new byte[(int) Math.min(length, 8192)];
        long remaining = length;
        while (remaining > 0)
        {
            int n = (int) Math.min(remaining, chunk.length);
            if (n != chunk.length)
            {
                chunk = new byte[n];
            }
            TickerUtils.readFully(
                                  chunk,
                                  data);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
