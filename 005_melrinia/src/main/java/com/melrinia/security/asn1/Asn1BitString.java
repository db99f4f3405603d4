package com.melrinia.security.asn1;

import com.melrinia.security.codec.ArrayWiper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.BitSet;

/**
 * ASN.1 BIT STRING.
 *
 */
public final class Asn1BitString
        extends Asn1Object {
    private final byte[] bits;
    private final int unusedBits;

    //tag class and value are constant for the type
    public static final Asn1Tag TAG =
            new Asn1Tag(Asn1Tag.UNIVERSAL_CLASS, 3);

    //for encoding
    private static LengthEncoding LENGTH_CODEC = LengthEncoding.DEFAULT;

    @Override
    final public boolean equals(Object item) {
        if (!(item instanceof Asn1BitString)) return false;
        Asn1BitString str = (Asn1BitString) item;
        return (unusedBits == str.unusedBits)
                && (Arrays.equals(bits, str.bits));
    }

    /**
     * Creates an ASN.1 BIT STRING from a bit array
     *
     * @param aBits     The bits, first byte starting with MSB.
     * @param theUnused Number of unused bits in the last byte.
     * @throws NumberFormatException If the number of unused bits is out of range.
     */
    public Asn1BitString(byte[] aBits, int theUnused) throws NumberFormatException {
        // A BIT STRING allows 0 to 7 unused bits, and an empty string must declare 0.
        if (theUnused < 0 || theUnused > 7) throw new NumberFormatException();
        if (aBits.length == 0 && theUnused != 0) throw new NumberFormatException();
        // The array is copied so later changes by the caller do not affect this instance.
        bits = Asn1Util.copyOf(aBits);
        unusedBits = theUnused;
    }

    /**
     * Creates a BIT STRING from a BitSet.
     *
     * @param theBits      The bits.
     * @param numberOfBits Number of valid bits
     * @throws NumberFormatException If the number of bits is negative or exceeds the BitSet size.
     */
    public Asn1BitString(BitSet theBits, int numberOfBits)
            throws NumberFormatException {
        if (numberOfBits < 0 || numberOfBits > theBits.size()) throw new NumberFormatException();
        // Rounds up to whole bytes: 10 bits need 2 bytes, leaving 6 unused.
        bits = new byte[(numberOfBits + 7) >>> 3];
        unusedBits = (bits.length << 3) - numberOfBits;
        Asn1Util.assertTrue(unusedBits >= 0 && unusedBits <= 7);
        for (int i = 0; i < numberOfBits; i++)
            if (theBits.get(i)) bits[i >>> 3] |= (0x80 >>> (i & 7));
    }

    public final byte[] getBytes() {
        // Returns a copy so callers cannot change the stored bits.
        return Asn1Util.copyOf(bits);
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

    @Override
    final public Asn1Tag getTag() {
        return TAG;
    }

    public static final Asn1Codec DECODER = new ArrayWiper();

    public static Asn1BitString decode(byte[] item) throws Asn1Exception {
        return (Asn1BitString) Asn1Util.decodeBytes(DECODER, item);
    }

    @Override
    public final void encodeTo(Asn1Tag tag, OutputStream out) throws IOException {
        //set unused bits to zero
        if (bits.length > 0)
            bits[bits.length - 1] &= 0xFF << unusedBits;
        int aPadDigit = unusedBits;
        int length = bits.length;
        // The content is one leading byte holding the unused-bit count, followed by the bits.
        Asn1Header header = new Asn1Header(tag, LENGTH_CODEC, length + 1);
        header.writeTo(out);
        out.write(aPadDigit);
        out.write(bits, 0, length);
    }
}
/*
 * Local Variables:
 * java-integer-literal-suffix-l: nil
 * End:
 */
