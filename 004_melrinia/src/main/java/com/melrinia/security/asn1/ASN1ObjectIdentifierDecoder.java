/*
 * Decodes a BER OBJECT IDENTIFIER from a stream into its arc values. It first checks the tag, the
 * primitive form and a non-zero length. The first content octet then yields the first two arcs,
 * and each following group of octets yields one arc, while the remaining length is counted down
 * for every octet read.
 */
package com.melrinia.security.asn1;

import com.melrinia.security.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ASN1ObjectIdentifierDecoder
    implements ASN1Template
{

    public final boolean tagMatch(ASN1Tag tag)
    {
        return tag.equals(ASN1ObjectIdentifier.TAG);
    }

    public final ASN1Value decode(InputStream data)
        throws InvalidBERException,
               IOException
    {
        return decode(
                      ASN1ObjectIdentifier.TAG,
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
            ASN1Header hdr = new ASN1Header(data);
            if (!hdr.getTag().equals(tag))
            {
                throw new InvalidBERException(
                                             "Incorrect tag for OBJECT IDENTIFIER: "
                                                 + hdr.getTag());
            }
            if (hdr.getForm() != ASN1ObjectIdentifier.FORM)
            {
                throw new InvalidBERException(
                                             "Incorrect form for OBJECT IDENTIFIER");
            }
            long len = hdr.getLength();
            if (len < 1)
            {
                throw new InvalidBERException(
                                             "Invalid 0 length for OBJECT IDENTIFIER");
            }

            // The arcs go into a list first, because their count is only known once the contents
            // have been read.
            List temparcs = new ArrayList();

            byte fstByte = readByte(data);
            --len;
            // The first octet packs the first two arcs as first*40+second. The remainder is added
            // first and the quotient is then inserted in front of it, so 42 gives the arcs 1 then
            // 2.
            temparcs.add(Long.valueOf(fstByte % 40));

            temparcs.add(
                         0,
                         Long.valueOf(fstByte / 40));

            while (len > 0)
            {
                long arc = 0;
                int bitlen = 0;
                byte b;
                do
                {
                    bitlen += 7;
                    // Each octet adds seven bits, so at most nine octets (63 bits) fit in one arc,
                    // and a tenth octet throws before it is read.
                    if (bitlen > 63)
                    {
                        throw new InvalidBERException(
                                                     "OBJECT IDENTIFIER element too long; max is 63 bits");
                    }
                    b = readByte(data);
                    --len;
                    // A set high bit means more octets follow for this arc. The low seven bits are
                    // shifted in most significant first, so 0x86 0x48 gives 6*128+72 = 840.
                    arc <<= 7;
                    arc |= (b & 0x7F);
                }
                while ((b & 0x80) != 0);

                temparcs.add(Long.valueOf(arc));
            }
            long[] comps = new long[temparcs.size()];
            for (int compnum = 0; compnum < comps.length; ++compnum)
            {
                comps[compnum] = ((Long) temparcs.get(compnum)).longValue();
            }
            // The constructor copies the array and runs the component checks.
            return new ASN1ObjectIdentifier(comps);
        }
        catch (InvalidBERException e)
        {
            throw new InvalidBERException(
                                         e,
                                         "ASN1ObjectIdentifier");
        }
    }

    private static byte readByte(InputStream stream)
        throws InvalidBERException,
               IOException
    {
        // read() returns -1 at end of stream, and that is turned into an InvalidBERException
        // instead of a byte.
        int byt = stream.read();
        if (byt == -1)
        {
            throw new InvalidBERException(
                                         "End-of-file reached while decoding OBJECT IDENTIFIER");
        }
        else
        {
            Assert.debugAssert((byt & 0xFF) == byt);
            return (byte) byt;
        }
    }
}
