package com.melrinia.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder for ASN.1 Enumerated.
 *
 * @see Asn1Enumerated
 */
public final class Asn1EnumeratedDecoder
        extends Asn1BaseDecoder
        implements Asn1Codec {
    //tag expected by the base decoder
    @Override
    protected final Asn1Tag getTag() {
        return Asn1Enumerated.TAG;
    }

    /**
     * Accepts only the ENUMERATED tag.
     */
    @Override
    public final boolean accepts(Asn1Tag tag) {
        return tag.equals(Asn1Enumerated.TAG);

    }

    @Override
    public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
            throws Asn1Exception, IOException {
        try {
            //new header
            Asn1Header header = new Asn1Header(in);
            //check tag, accept only Asn1Primitive
            header.checkTag(tag, Asn1Primitive.PRIMITIVE);
            //check content length, it must be at least 1 byte
            if (header.getDeclaredLength() < 1)
                throw new Asn1Exception("Invalid 0 length for ENUMERATED");
            // The int cast below needs a length that fits in an int.
            if (header.getDeclaredLength() > Integer.MAX_VALUE)
                throw new Asn1Exception("Invalid length for ENUMERATED");
            // The buffer grows in chunks as bytes arrive, so a false large length fails on EOF
            // rather than on allocation.
            byte[] value = readBytes(in, (int) header.getDeclaredLength());
            return new Asn1Enumerated(value);
        } catch (Asn1Exception ex) {
            throw new Asn1Exception(ex, "ASN1Enumerated");
        }
    }

    //reads exactly length bytes, growing the buffer only as data arrives
    private static byte[] readBytes(InputStream in, int length) throws IOException {
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n == -1) throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
