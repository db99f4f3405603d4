package com.melrinia.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder for ASN.1 Enumerated.
 *
 * @see ASN1Enumerated
 */
public final class ASN1EnumeratedDecoder
        extends ASN1IntegerDecoder
        implements ASN1Template {
    //tag expected by the base decoder
    @Override
    protected final ASN1Tag getTag() {
        return ASN1Enumerated.TAG;
    }

    /**
     * Accepts only the ENUMERATED tag.
     */
    @Override
    public final boolean tagMatch(ASN1Tag tag) {
        return tag.equals(ASN1Enumerated.TAG);

    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream in)
            throws InvalidBERException, IOException {
        try {
            //new header
            ASN1Header header = new ASN1Header(in);
            //check tag, accept only the primitive form
            header.expectTag(tag, ASN1Integer.FORM);
            //check content length, it must be at least 1 byte
            if (header.getLength() < 1)
                throw new InvalidBERException("Invalid 0 length for ENUMERATED");
            // The int cast below needs a length that fits in an int.
            if (header.getLength() > Integer.MAX_VALUE)
                throw new InvalidBERException("Invalid length for ENUMERATED");
            // The buffer grows in chunks as bytes arrive, so a false large length fails on EOF
            // rather than on allocation.
            byte[] value = readBytes(in, (int) header.getLength());
            return new ASN1Enumerated(value);
        } catch (InvalidBERException ex) {
            throw new InvalidBERException(ex, "ASN1Enumerated");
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
