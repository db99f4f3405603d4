package com.melrinia.security.asn1;

import com.melrinia.ticker.support.TickerUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a primitive INTEGER; subclasses may override getTag to expect a different tag through
 * the one-argument decode.
 */
public class ASN1IntegerDecoder
    implements ASN1Decoder
{
    /**
     * Returns the tag expected for a large integer.
     * @return the large integer tag.
     */
    protected ASN1Tag getTag()
    {
        return ASN1Integer.TAG;
    }

    public boolean matchesTag(ASN1Tag tag)
    {
        return tag.equals(ASN1Integer.TAG);
    }

    public final ASN1Encodable decode(InputStream data)
        throws ASN1ParseException,
               IOException
    {
        return decode(
                      getTag(),
                      data);
    }

    public ASN1Encodable decode(
        ASN1Tag tag,
        InputStream data)
        throws ASN1ParseException,
               IOException
    {
        try
        {
            byte buf[];
            ASN1Header head = new ASN1Header(data);

            head.expectTag(
                           tag,
                           ASN1Integer.FORM);

            // A zero-length INTEGER has no value, and new BigInteger would reject an empty array.
            if (head.getLength() < 1)
            {
                throw new ASN1ParseException(
                                             "Invalid 0 length for ASN1Integer");
            }

            buf = readContents(
                               head.getLength(),
                               data);

            return new ASN1Integer(buf);
        }
        catch (ASN1ParseException e)
        {
            // Wraps parse errors so the message names the type that failed.
            throw new ASN1ParseException(
                                         e,
                                         "ASN1Integer");
        }
    }

    private static byte[] readContents(
        long length,
        InputStream data)
        throws ASN1ParseException,
               IOException
    {
        // The length must fit an array index; negative values, such as an indefinite-length
        // marker, are rejected.
        if (length < 0 || length > Integer.MAX_VALUE)
        {
            throw new ASN1ParseException(
                                         "Invalid length for ASN1Integer: " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads at most 8192 bytes at a time, so a large declared length does not allocate its
        // whole size before the data arrives.
        byte[] chunk = new byte[(int) Math.min(length, 8192)];
        long remaining = length;
        while (remaining > 0)
        {
            int n = (int) Math.min(remaining, chunk.length);
            // The last chunk is resized so readFully asks for exactly the remaining bytes and no
            // more.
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
