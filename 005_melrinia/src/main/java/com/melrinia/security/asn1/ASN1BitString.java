package com.melrinia.security.asn1;

import com.melrinia.security.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.BitSet;

/**
 * ASN.1 BIT STRING.
 *
 */
public final class ASN1BitString
        extends AbstractASN1Primitive {
    private final byte[] bits;
    private final int unusedBits;

    //tag class and value are constant for the type
    public static final ASN1Tag TAG =
            new ASN1Tag(ASN1Tag.UNIVERSAL, 3);

    //for encoding
    private static ASN1Form LENGTH_CODEC = ASN1Form.PRIMITIVE;

    @Override
    final public boolean equals(Object item) {
        if (!(item instanceof ASN1BitString)) return false;
        ASN1BitString str = (ASN1BitString) item;
        return (unusedBits == str.unusedBits)
                && (Arrays.equals(bits, str.bits));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(bits) * 8 + unusedBits;
    }

    /**
     * @param aBits the octets of the bit string
     * @param theUnused the number of unused bits in the last octet
     * @throws NumberFormatException If the number of unused bits is out of range.
     */
    public ASN1BitString(byte[] aBits, int theUnused) throws NumberFormatException {
        // A BIT STRING allows 0 to 7 unused bits, and an empty string must declare 0.
        if (theUnused < 0 || theUnused > 7) throw new NumberFormatException();
        if (aBits.length == 0 && theUnused != 0) throw new NumberFormatException();
        // The array is copied so later changes by the caller do not affect this instance.
        bits = ASN1Util.copy(aBits);
        unusedBits = theUnused;
    }

    /**
     * @param theBits the bits; bit i of the set is bit i of the string (the high bit of the first octet is bit 0)
     * @param numberOfBits the length of the string in bits
     * @throws NumberFormatException If the number of bits is negative or exceeds the BitSet size.
     */
    public ASN1BitString(BitSet theBits, int numberOfBits)
            throws NumberFormatException {
        if (numberOfBits < 0 || numberOfBits > theBits.size()) throw new NumberFormatException();
        // Rounds up to whole bytes: 10 bits need 2 bytes, leaving 6 unused.
        bits = new byte[(numberOfBits + 7) >>> 3];
        unusedBits = (bits.length << 3) - numberOfBits;
        Assert.debugAssert(unusedBits >= 0 && unusedBits <= 7);
        for (int i = 0; i < numberOfBits; i++)
            if (theBits.get(i)) bits[i >>> 3] |= (0x80 >>> (i & 7));
    }

    public final byte[] getBytes() {
        // Returns a copy so callers cannot change the stored bits.
        return ASN1Util.copy(bits);
    }

    /**
     * The octets of the bit string (a copy).
     */
    public final byte[] getBits() {
        return getBytes();
    }

    /**
     * The length of the string in bits.
     */
    public final int length() {
        return (bits.length << 3) - unusedBits;
    }

    public final BitSet toBitSet() {
        BitSet bitSet = new BitSet();
        int count = (bits.length << 3) - unusedBits;
        for (int i = 0; i < count; i++)
            //extract one bit
            if ((bits[i >>> 3] & (0x80 >>> (i & 7))) == 0)
                bitSet.clear(i);
            else
                bitSet.set(i);
        return bitSet;
    }

    public final boolean[] toBooleanArray() {
        boolean value[] = new boolean[(bits.length << 3) - unusedBits];
        for (int i = 0; i < value.length; i++)
            if ((bits[i >>> 3] & (0x80 >>> (i & 7))) != 0) value[i] = true;
        return value;
    }

    public final int getPadBits() {
        return unusedBits;
    }

    public final int getPadCount() {
        return unusedBits;
    }

    @Override
    final public ASN1Tag getTag() {
        return TAG;
    }

    public static final ASN1Template DECODER = new Template();

    public static final ASN1Template TEMPLATE = DECODER;

    public static ASN1BitString decode(byte[] item) throws InvalidBERException {
        return (ASN1BitString) ASN1Util.decode(DECODER, item);
    }

    public static ASN1BitString getInstance(byte[] item) throws InvalidBERException {
        return decode(item);
    }

    @Override
    public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
        //set unused bits to zero
        if (bits.length > 0)
            bits[bits.length - 1] &= 0xFF << unusedBits;
        int aPadDigit = unusedBits;
        int length = bits.length;
        // The content is one leading byte holding the unused-bit count, followed by the bits.
        ASN1Header header = new ASN1Header(tag, LENGTH_CODEC, length + 1);
        header.write(out);
        out.write(aPadDigit);
        out.write(bits, 0, length);
    }

    /**
     * Decodes a BIT STRING: primitive, or (BER) constructed from segments of which only the last
     * has unused bits.
     */
    public static final class Template
            implements ASN1Template {
        @Override
        public boolean tagMatch(ASN1Tag tag) {
            return TAG.equals(tag);
        }

        @Override
        public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
            return decode(TAG, in);
        }

        @Override
        public ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException {
            ASN1Header header = new ASN1Header(in);
            header.expectTag(tag);
            byte[] contents = header.readContents(in);
            if (header.getForm() == ASN1Form.CONSTRUCTED) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ByteArrayInputStream segments = new ByteArrayInputStream(contents);
                int unused = 0;
                while (segments.available() > 0) {
                    if (unused != 0)
                        throw new InvalidBERException("BIT STRING segment with unused bits before the last");
                    ASN1BitString segment = (ASN1BitString) decode(TAG, segments);
                    out.write(segment.bits);
                    unused = segment.unusedBits;
                }
                return new ASN1BitString(out.toByteArray(), unused);
            }
            if (contents.length < 1)
                throw new InvalidBERException("Invalid 0 length for BIT STRING");
            int unused = contents[0] & 0xFF;
            if (unused > 7 || (contents.length == 1 && unused != 0))
                throw new InvalidBERException("Invalid number of unused bits in BIT STRING: " + unused);
            return new ASN1BitString(Arrays.copyOfRange(contents, 1, contents.length), unused);
        }
    }
}
