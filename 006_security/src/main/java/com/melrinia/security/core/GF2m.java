/*
 * Arithmetic in the binary field GF(2^m), where m is the first entry of an int array of exponents
 * describing the field polynomial and each element is a long array whose last word is the least
 * significant. multiply and square build a double-length carry-less product in a scratch buffer
 * and pass it to reducePoly, which folds every bit of degree m and above back down using the other
 * exponents. invert runs the extended Euclidean gcd against the bit form of the field polynomial,
 * while trace, squareRoot and solveQuadraticEq are loops of square and add. Every call writes
 * shared instance scratch arrays, so concurrent calls on one instance overwrite each other's work;
 * outputs may alias inputs for add, square and multiply because inputs are fully read before the
 * output is written.
 */
package com.melrinia.security.core;

import com.melrinia.security.cipher.LongArrayBits;

public final class GF2m {
    /**
     * Created with twice the word count and only handed out by getBigInt; none of the arithmetic
     * here uses it.
     */
    private final BigInt bigInt;
    /**
     * zero is all-zero; one has only bit 0 of the last word set. Both serve as comparison values
     * and as gcd starting values.
     */
    private final long[] zero, one;
    /**
     * Entry 0 is the degree m; reducePoly reads entries 1 and 2, and also entry 3 when the array
     * has five entries.
     */
    private int[] polynomial;
    /**
     * Number of 64-bit words per element, the ceiling of m / 64.
     */
    private final int words;
    /**
     * Bit-vector form of the field polynomial, built on the first invert call and then cached.
     */
    private long[] polyBits = null;

    /**
     * Double-length product area that every multiply reuses; reducePoly also clears its high bits
     * in place.
     */
    private final long[] productBuffer;
    private final long[] squareBuffer;
    /**
     * The gcd loop swaps these references, which is why they are not final; after a call, which
     * array each field names depends on the number of swaps.
     */
    private long[] gcdA;
    private long[] gcdB;
    private long[] gcdU;
    private long[] gcdV;
    private long[] shifted;
    private final long[] traceBuffer;

    /**
     * Eight words that hold either the middle Karatsuba product or the small product of the top
     * words in multiply.
     */
    private final long[] wideProduct = new long[4 * 2];
    /**
     * foldLow and foldHigh hold the XOR of the low four words with the right-aligned top words of
     * a and b.
     */
    private final long[] foldLow = new long[4];
    private final long[] foldHigh = new long[4];
    /**
     * First holds the zero-padded operands, then the eight-word product with word 0 the most
     * significant.
     */
    private final long[] karatsubaBuffer = new long[8];

    // spreads the 8 bits of a byte into the even bit positions of a 16-bit value
    private static final short[] squareTable = new short[256];
    static {
        // The table entries stay within a short: i = 5 (bits 0 and 2) gives 1 | 16 = 17, and i =
        // 255 gives 0x5555. Entries are therefore never negative, and the widening casts in square
        // never sign-extend.
        for (int i = 0; i < 256; i++) {
            int bit = 1;
            int expand = 1;
            squareTable[i] = 0;
            for (int j = 0; j < 8; j++) {
                if ((i & bit) != 0) {
                    squareTable[i] |= expand;
                }
                bit <<= 1;
                expand <<= 2;
            }
        }
    }

    /**
     * Keeps f by reference and sizes every scratch array from its degree, so that all later
     * operations assume elements of exactly words longs.
     */
    public GF2m(final int[] f) {
        this.polynomial = f;
        // Rounds up to whole words, e.g. f[0] = 163 gives (163 + 63) >> 6 = 3.
        this.words = (f[0] + 63) >> 6;
        this.bigInt = new BigInt(2 * words);

        this.zero = new long[words];
        this.one = new long[words];
        // Bit 0 of the last word is x^0 because words run from most to least significant.
        this.one[words - 1] = 1L;
        this.productBuffer = new long[2 * words];
        this.squareBuffer = new long[2 * words];
        this.traceBuffer = new long[words];
        this.gcdA = new long[words];
        this.gcdB = new long[words];
        this.gcdU = new long[words];
        this.gcdV = new long[words];
        this.shifted = new long[2 * words];
    }

    public GF2m(final DSTU4145ECParams params) {
        this(params.getFieldPoly());
    }

    /**
     * Returns the word count, not the degree m.
     */
    public final int getN() {
        return words;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes this field's
     * reductions.
     */
    public final int[] getF() {
        return polynomial;
    }

    public final BigInt getBigInt() {
        return bigInt;
    }

    public final long[] getZero() {
        return zero;
    }

    public final long[] getOne() {
        return one;
    }

    /**
     * Truncates x in place to its low BigInt.bitLength(f) - 1 bits.
     */
    public static void toInteger(long[] x, int[] f) {
        LongArrayBits.truncateToBits(x, BigInt.bitLength(f) - 1);
    }

    /**
     * Coefficient-wise addition over GF(2) is XOR. The loop runs over a.length words, so b and ab
     * must be at least that long; ab may be a or b.
     */
    public static void add(final long[] a, final long[] b, long[] ab) {
        for (int i = a.length - 1; i >= 0; i--) {
            ab[i] = a[i] ^ b[i];
        }
    }

    /**
     * Picks one of three product strategies by word count and then reduces. Every path fills all 2
     * * words words of productBuffer before reducePoly runs.
     */
    public final void multiply(final long[] a, final long[] b, long[] ab) {
        final long[] buf = productBuffer;

        // Up to four words, a single full Karatsuba call yields the whole 2 * words product.
        if (words <= 4) {
            multiplyKaratsuba(a, b, buf, true);
        } else if (polynomial[0] == 257) {
            buf[0] = 0L;
            // buf[1] bit 0 is x^512 in a 10-word layout, set only when both top words equal 1.
            buf[1] = (a[0] == 1L) & (b[0] == 1L) ? 1 : 0;

            // Full mode with five-word operands multiplies only a[1..4] and b[1..4] and writes the
            // eight words buf[2..9].
            multiplyKaratsuba(a, b, buf, true);

            // Adding bL*x^256 means XORing b[1..4] four words higher, into buf[2..5]; the next
            // block does the same for aL when b[0] == 1.
            if ((a[0] == 1L)) {
                for (int i = 1; i < 4 + 1; i++) {
                    buf[i + 1] ^= b[i];
                }
            }
            if ((b[0] == 1L)) {
                for (int i = 1; i < 4 + 1; i++) {
                    buf[i + 1] ^= a[i];
                }
            }
        } else {
            // For 5 to 8 words, Karatsuba split at 256 bits, a = aH*x^256 + aL. The product is
            // H*x^512 + (H+L+M)*x^256 + L with H = aH*bH, L = aL*bL and M = (aH+aL)(bH+bL). leve
            // is the first word this path fills from L: 0 for 5 or 6 words, 2 for 7, 4 for 8.
            int leve = 2 * words > 12 ? 2 * words - 12 : 0;
            // Places L in the last eight words of buf.
            multiplyKaratsuba(a, b, buf, true);
            // These two steps add L*x^256, keeping only the part that fits in 2 * words. For 6
            // words they leave buf[0..3] = L's high half and buf[4..7] = L's high half XOR its low
            // half.
            System.arraycopy(buf, leve + 4, buf, leve, 2 * words - 8 - leve);
            int resultIndex = 2 * words - 8;

            for (int i = 2 * words - 4; i < 2 * words; i++) {
                buf[resultIndex++] ^= buf[i];
            }

            // foldLow becomes aL XOR aH, with aH right-aligned. The start index 8 - words is
            // negative above 8 words, so this path needs words <= 8.
            System.arraycopy(a, words - 4, foldLow, 0, 4);

            for (int i = 8 - words, J = 0; i < 4; i++) {
                foldLow[i] ^= a[J++];
            }

            System.arraycopy(b, words - 4, foldHigh, 0, 4);

            for (int i = 8 - words, K = 0; i < 4; i++) {
                foldHigh[i] ^= b[K++];
            }

            // M is added at x^256. For 5 words, wideProduct[2..7] goes into buf[0..5], and M's top
            // two words lie above the 10-word product and are not stored.
            multiplyKaratsuba(foldLow, foldHigh, wideProduct, true);
            for (int i = 12 - 2 * words + leve, I = leve; i < 8; i++, I++) {
                buf[I] ^= wideProduct[i];
            }

            // H is computed by partial Karatsuba above 6 words, by an inline two-word Karatsuba at
            // exactly 6, and by a one-word product at 5.
            if (words > 5) {
                if (words > 6) {
                    multiplyKaratsuba(a, b, buf, false);
                } else {
                    // Two-word Karatsuba uses three 64-bit products: w0*v0, w1*v1 and the product
                    // of the XORed halves, whose XOR with the other two gives the middle term.
                    final long w0 = a[0];
                    final long w1 = a[1];
                    final long v0 = b[0];
                    final long v1 = b[1];
                    final long[] p = new long[2];
                    clMultiply64(w0, v0, p);
                    final long u0 = p[0];
                    final long u1 = p[1];
                    clMultiply64(w1, v1, p);
                    final long u3 = p[1];
                    long t = u1 ^ p[0];

                    clMultiply64(w0 ^ w1, v0 ^ v1, p);
                    wideProduct[3] = u3;
                    wideProduct[2] = (p[1] ^ u3 ^ t);
                    wideProduct[1] = (p[0] ^ u0 ^ t);
                    wideProduct[0] = u0;

                    // This branch runs only with 6 words, so skew is 0. Each H word goes into
                    // buf[i] at x^512 and again into buf[i + 4] at x^256.
                    int skew = (6 - words) << 1;
                    for (int i = 3 - skew; i >= 0; i--) {
                        buf[i] ^= wideProduct[i + skew];
                        buf[i + 4] ^= wideProduct[i + skew];
                    }
                }
            } else {
                // One-word carry-less product of a[0] and b[0], built the same way as
                // clMultiply64: u0 collects the low word and u1 the high word.
                final long a0 = a[0], b0 = b[0];
                long u0 = 0L, u1 = 0L;

                // Bit 0 has no high-word part. Java masks a long shift distance to 6 bits, so a0
                // >>> 64 would equal a0 rather than 0.
                if ((b0 & 1L) != 0L) {
                    u0 ^= a0;
                }
                if ((b0 & 2L) != 0L) {
                    u0 ^= a0 << 1;
                    u1 ^= a0 >>> (64 - 1);
                }
                if ((b0 & 4L) != 0L) {
                    u0 ^= a0 << 2;
                    u1 ^= a0 >>> (64 - 2);
                }
                if ((b0 & 8L) != 0L) {
                    u0 ^= a0 << 3;
                    u1 ^= a0 >>> (64 - 3);
                }
                if ((b0 & 16L) != 0L) {
                    u0 ^= a0 << 4;
                    u1 ^= a0 >>> (64 - 4);
                }
                if ((b0 & 32L) != 0L) {
                    u0 ^= a0 << 5;
                    u1 ^= a0 >>> (64 - 5);
                }
                if ((b0 & 64L) != 0L) {
                    u0 ^= a0 << 6;
                    u1 ^= a0 >>> (64 - 6);
                }
                if ((b0 & 128L) != 0L) {
                    u0 ^= a0 << 7;
                    u1 ^= a0 >>> (64 - 7);
                }
                if ((b0 & 256L) != 0L) {
                    u0 ^= a0 << 8;
                    u1 ^= a0 >>> (64 - 8);
                }
                if ((b0 & 512L) != 0L) {
                    u0 ^= a0 << 9;
                    u1 ^= a0 >>> (64 - 9);
                }
                if ((b0 & 1024L) != 0L) {
                    u0 ^= a0 << 10;
                    u1 ^= a0 >>> (64 - 10);
                }
                if ((b0 & 2048L) != 0L) {
                    u0 ^= a0 << 11;
                    u1 ^= a0 >>> (64 - 11);
                }
                if ((b0 & 4096L) != 0L) {
                    u0 ^= a0 << 12;
                    u1 ^= a0 >>> (64 - 12);
                }
                if ((b0 & 8192L) != 0L) {
                    u0 ^= a0 << 13;
                    u1 ^= a0 >>> (64 - 13);
                }
                if ((b0 & 16384L) != 0L) {
                    u0 ^= a0 << 14;
                    u1 ^= a0 >>> (64 - 14);
                }
                if ((b0 & 32768L) != 0L) {
                    u0 ^= a0 << 15;
                    u1 ^= a0 >>> (64 - 15);
                }
                if ((b0 & 65536L) != 0L) {
                    u0 ^= a0 << 16;
                    u1 ^= a0 >>> (64 - 16);
                }
                if ((b0 & 131072L) != 0L) {
                    u0 ^= a0 << 17;
                    u1 ^= a0 >>> (64 - 17);
                }
                if ((b0 & 262144L) != 0L) {
                    u0 ^= a0 << 18;
                    u1 ^= a0 >>> (64 - 18);
                }
                if ((b0 & 524288L) != 0L) {
                    u0 ^= a0 << 19;
                    u1 ^= a0 >>> (64 - 19);
                }
                if ((b0 & 1048576L) != 0L) {
                    u0 ^= a0 << 20;
                    u1 ^= a0 >>> (64 - 20);
                }
                if ((b0 & 2097152L) != 0L) {
                    u0 ^= a0 << 21;
                    u1 ^= a0 >>> (64 - 21);
                }
                if ((b0 & 4194304L) != 0L) {
                    u0 ^= a0 << 22;
                    u1 ^= a0 >>> (64 - 22);
                }
                if ((b0 & 8388608L) != 0L) {
                    u0 ^= a0 << 23;
                    u1 ^= a0 >>> (64 - 23);
                }
                if ((b0 & 16777216L) != 0L) {
                    u0 ^= a0 << 24;
                    u1 ^= a0 >>> (64 - 24);
                }
                if ((b0 & 33554432L) != 0L) {
                    u0 ^= a0 << 25;
                    u1 ^= a0 >>> (64 - 25);
                }
                if ((b0 & 67108864L) != 0L) {
                    u0 ^= a0 << 26;
                    u1 ^= a0 >>> (64 - 26);
                }
                if ((b0 & 134217728L) != 0L) {
                    u0 ^= a0 << 27;
                    u1 ^= a0 >>> (64 - 27);
                }
                if ((b0 & 268435456L) != 0L) {
                    u0 ^= a0 << 28;
                    u1 ^= a0 >>> (64 - 28);
                }
                if ((b0 & 536870912L) != 0L) {
                    u0 ^= a0 << 29;
                    u1 ^= a0 >>> (64 - 29);
                }
                if ((b0 & 1073741824L) != 0L) {
                    u0 ^= a0 << 30;
                    u1 ^= a0 >>> (64 - 30);
                }
                if ((b0 & 2147483648L) != 0L) {
                    u0 ^= a0 << 31;
                    u1 ^= a0 >>> (64 - 31);
                }
                if ((b0 & 4294967296L) != 0L) {
                    u0 ^= a0 << 32;
                    u1 ^= a0 >>> 32;
                }
                if ((b0 & 8589934592L) != 0L) {
                    u0 ^= a0 << 33;
                    u1 ^= a0 >>> (64 - 33);
                }
                if ((b0 & 17179869184L) != 0L) {
                    u0 ^= a0 << 34;
                    u1 ^= a0 >>> (64 - 34);
                }
                if ((b0 & 34359738368L) != 0L) {
                    u0 ^= a0 << 35;
                    u1 ^= a0 >>> (64 - 35);
                }
                if ((b0 & 68719476736L) != 0L) {
                    u0 ^= a0 << 36;
                    u1 ^= a0 >>> (64 - 36);
                }
                if ((b0 & 137438953472L) != 0L) {
                    u0 ^= a0 << 37;
                    u1 ^= a0 >>> (64 - 37);
                }
                if ((b0 & 274877906944L) != 0L) {
                    u0 ^= a0 << 38;
                    u1 ^= a0 >>> (64 - 38);
                }
                if ((b0 & 549755813888L) != 0L) {
                    u0 ^= a0 << 39;
                    u1 ^= a0 >>> (64 - 39);
                }
                if ((b0 & 1099511627776L) != 0L) {
                    u0 ^= a0 << 40;
                    u1 ^= a0 >>> (64 - 40);
                }
                if ((b0 & 2199023255552L) != 0L) {
                    u0 ^= a0 << 41;
                    u1 ^= a0 >>> (64 - 41);
                }
                if ((b0 & 4398046511104L) != 0L) {
                    u0 ^= a0 << 42;
                    u1 ^= a0 >>> (64 - 42);
                }
                if ((b0 & 8796093022208L) != 0L) {
                    u0 ^= a0 << 43;
                    u1 ^= a0 >>> (64 - 43);
                }
                if ((b0 & 17592186044416L) != 0L) {
                    u0 ^= a0 << 44;
                    u1 ^= a0 >>> (64 - 44);
                }
                if ((b0 & 35184372088832L) != 0L) {
                    u0 ^= a0 << 45;
                    u1 ^= a0 >>> (64 - 45);
                }
                if ((b0 & 70368744177664L) != 0L) {
                    u0 ^= a0 << 46;
                    u1 ^= a0 >>> (64 - 46);
                }
                if ((b0 & 140737488355328L) != 0L) {
                    u0 ^= a0 << 47;
                    u1 ^= a0 >>> (64 - 47);
                }
                if ((b0 & 281474976710656L) != 0L) {
                    u0 ^= a0 << 48;
                    u1 ^= a0 >>> (64 - 48);
                }
                if ((b0 & 562949953421312L) != 0L) {
                    u0 ^= a0 << 49;
                    u1 ^= a0 >>> (64 - 49);
                }
                if ((b0 & 1125899906842624L) != 0L) {
                    u0 ^= a0 << 50;
                    u1 ^= a0 >>> (64 - 50);
                }
                if ((b0 & 2251799813685248L) != 0L) {
                    u0 ^= a0 << 51;
                    u1 ^= a0 >>> (64 - 51);
                }
                if ((b0 & 4503599627370496L) != 0L) {
                    u0 ^= a0 << 52;
                    u1 ^= a0 >>> (64 - 52);
                }
                if ((b0 & 9007199254740992L) != 0L) {
                    u0 ^= a0 << 53;
                    u1 ^= a0 >>> (64 - 53);
                }
                if ((b0 & 18014398509481984L) != 0L) {
                    u0 ^= a0 << 54;
                    u1 ^= a0 >>> (64 - 54);
                }
                if ((b0 & 36028797018963968L) != 0L) {
                    u0 ^= a0 << 55;
                    u1 ^= a0 >>> (64 - 55);
                }
                if ((b0 & 72057594037927936L) != 0L) {
                    u0 ^= a0 << 56;
                    u1 ^= a0 >>> (64 - 56);
                }
                if ((b0 & 144115188075855872L) != 0L) {
                    u0 ^= a0 << 57;
                    u1 ^= a0 >>> (64 - 57);
                }
                if ((b0 & 288230376151711744L) != 0L) {
                    u0 ^= a0 << 58;
                    u1 ^= a0 >>> (64 - 58);
                }
                if ((b0 & 576460752303423488L) != 0L) {
                    u0 ^= a0 << 59;
                    u1 ^= a0 >>> (64 - 59);
                }
                if ((b0 & 1152921504606846976L) != 0L) {
                    u0 ^= a0 << 60;
                    u1 ^= a0 >>> (64 - 60);
                }
                if ((b0 & 2305843009213693952L) != 0L) {
                    u0 ^= a0 << 61;
                    u1 ^= a0 >>> (64 - 61);
                }
                if ((b0 & 4611686018427387904L) != 0L) {
                    u0 ^= a0 << 62;
                    u1 ^= a0 >>> (64 - 62);
                }
                if ((b0 & -9223372036854775808L) != 0L) {
                    u0 ^= a0 << 63;
                    u1 ^= a0 >>> (64 - 63);
                }
                // Stored high word first, matching the array's most-significant-first order.
                wideProduct[0] = u1;
                wideProduct[1] = u0;


                // For 5 words, H goes to buf[0..1] at x^512 and to buf[4..5] at x^256.
                for (int i = 0; i < 2; i++) {
                    buf[i] ^= wideProduct[i];
                    buf[i + 4] ^= wideProduct[i];
                }
            }
        }
        // reducePoly destroys the contents of productBuffer and leaves the reduced words words in
        // ab.
        reducePoly(productBuffer, ab);
    }

    /**
     * In characteristic 2 the cross terms of a square cancel, so bit k moves to bit 2k. Word i of
     * a expands into words 2i and 2i + 1, with no multiplication needed.
     */
    public final void square(final long[] a, long[] aSquared) {
        for (int i = 0; i < words; i++) {
            long v = a[i];
            // The high 32 bits of v fill the more significant even word. The arithmetic shift v >>
            // 32 does no harm because the byte is masked.
            squareBuffer[2 * i] = (((long) squareTable[((int) (v >>> 56))]) << 48)
                    | (((long) squareTable[(int) (v >>> 48) & 0xFF]) << 32)
                    | (((long) squareTable[(int) (v >>> 40) & 0xFF]) << 16)
                    | ((long) squareTable[(int) (v >> 32) & 0xFF]);

            squareBuffer[2 * i + 1] = (((long) squareTable[(int) (v >>> 24) & 0xFF]) << 48)
                    | (((long) squareTable[(int) (v >>> 16) & 0xFF]) << 32)
                    | (((long) squareTable[(int) (v >>> 8) & 0xFF]) << 16)
                    | ((long) squareTable[(int) v & 0xFF]);
        }
        reducePoly(squareBuffer, aSquared);
    }

    /**
     * The inverse is gcd's u output: with b set to the field polynomial, u * a reduces to gcd(a,
     * f) = 1. Zero throws; one is copied unchanged.
     */
    public final void invert(final long[] a, long[] a_inv) {
        if (LongArrayBits.equalMagnitudes(a, zero))
            throw new RuntimeException("inverting ZERO");

        if (LongArrayBits.equalMagnitudes(a, one)) {
            LongArrayBits.copyRightAligned(a, a_inv);
            return;
        }

        // Sets bit (e & 63) of word (len - 1 - (e >>> 6)) for each exponent e. For example, with 3
        // words, exponent 163 sets bit 35 of word 0.
        if (polyBits == null) {
            final int polyBitsLength = (polynomial[0] + 63) >>> 6;

            polyBits = new long[polyBitsLength];

            final int fLength = polynomial.length;

            for (int i = 0; i < fLength; i++) {
                polyBits[polyBitsLength - 1 - (polynomial[i] >>> 6)] |= 1L << (polynomial[i] & 0x3F);
            }
        }

        gcd(a, polyBits, null, a_inv, null);
    }

    /**
     * Returns false and leaves root untouched when trace(beta) is nonzero. Otherwise the result is
     * the half-trace, which for odd m satisfies root^2 + root = beta.
     */
    public final boolean solveQuadraticEq(final long[] beta, long[] root) {
        if (trace(beta) != 0) {
            return false;
        } else if (LongArrayBits.equalMagnitudes(beta, zero)) {
            LongArrayBits.copyRightAligned(beta, root);
            return true;
        } else {
            // Horner form, with each pass computing root = root^4 + beta. For m = 5 the two passes
            // give beta^4 + beta and then beta^16 + beta^4 + beta.
            LongArrayBits.copyRightAligned(beta, root);

            for (int i = 0; i < ((polynomial[0] - 1) / 2); i++) {
                square(root, root);
                square(root, root);
                add(beta, root, root);
            }

            return true;
        }
    }

    /**
     * Squaring m times maps every element to itself, so m - 1 squarings give the square root. Zero
     * and one are their own squares and are returned at once.
     */
    public final void squareRoot(final long[] z, long[] zZ) {
        LongArrayBits.copyRightAligned(z, zZ);

        if (LongArrayBits.equalMagnitudes(z, zero) || LongArrayBits.equalMagnitudes(z, one)) {
            return;
        }

        final int adjusted = polynomial[0] - 1;

        for (int i = 0; i < adjusted; i++) {
            square(zZ, zZ);
        }
    }

    /**
     * Horner evaluation of f + f^2 + ... + f^(2^(m-1)), with buffer = buffer^2 + f each pass. For
     * m = 3: f, then f^2 + f, then f^4 + f^2 + f.
     */
    public final int trace(final long[] f) {
        LongArrayBits.copyRightAligned(f, traceBuffer);

        for (int i = polynomial[0] - 2; i >= 0; i--) {
            square(traceBuffer, traceBuffer);
            add(f, traceBuffer, traceBuffer);
        }

        // The trace is 0 or 1, so it sits in bit 0 of the last word, and the cast keeps that
        // word's low 32 bits.
        return (int) traceBuffer[words - 1];
    }

    // Extended Euclidean algorithm over polynomials in GF(2)[x]
    public final void gcd(final long[] a, final long[] b, long[] gcd, long[] u, long[] v) {
        LongArrayBits.copyRightAligned(a, gcdA);
        LongArrayBits.copyRightAligned(b, gcdB);
        LongArrayBits.copyRightAligned(one, gcdU);
        LongArrayBits.copyRightAligned(zero, gcdV);

        int degA;

        while ((degA = LongArrayBits.bitLength(gcdA)) > 1) {
            int j = degA - LongArrayBits.bitLength(gcdB);

            // When B is longer the roles swap, so the longer polynomial is always the one reduced
            // and j becomes non-negative.
            if (j < 0) {
                long[] swap = gcdA;
                gcdA = gcdB;
                gcdB = swap;

                swap = gcdU;
                gcdU = gcdV;
                gcdV = swap;

                j = -j;
            }

            // The same shift is applied to V and added to U, which keeps U*a = A true after A
            // changes.
            LongArrayBits.shiftLeftInto(gcdB, j, shifted);

            add(gcdA, shifted, gcdA);
            LongArrayBits.shiftLeftInto(gcdV, j, shifted);
            add(gcdU, shifted, gcdU);

        }
        if (gcd != null)
            LongArrayBits.copyRightAligned(gcdA, gcd);
        if (u != null)
            LongArrayBits.copyRightAligned(gcdU, u);
        if (v != null)
            LongArrayBits.copyRightAligned(gcdV, v);

    }

    // Reduces a double-length polynomial modulo the field polynomial (trinomial or pentanomial)
    public final void reducePoly(final long[] p, long[] pModM) {
        int t = LongArrayBits.bitLength(p) - 1;
        // When the degree is already below m, the low words are the result as they stand.
        if (t < polynomial[0]) {
            System.arraycopy(p, words, pModM, 0, words);
            return;
        }
        if (t > 2 * polynomial[0] - 2)
            throw new RuntimeException("deg(x) > 2*deg(f) - 2");


        int i = 2 * words - 1;
        int len = polynomial.length;
        int j2 = i - (polynomial[0] >>> 6);
        int j1 = i - (polynomial[1] >>> 6);
        int j0 = i - (polynomial[2] >>> 6);

        int k2 = polynomial[0] & 63;
        int k1 = polynomial[1] & 63;
        int k0 = polynomial[2] & 63;

        long tmp;
        int j3 = 0, k3 = 0;
        if (len == 5) {
            j3 = i - (polynomial[3] >>> 6);
            k3 = polynomial[3] & 63;
        }

        // number of words above the one holding the leading term of f
        int j = (t - (polynomial[0] - k2)) >>> 6;

        // When the topmost chunk starts in p[0], the general loop would read p[-1]. This block
        // handles that chunk alone, with tmp being the bits of p[0] at or above k2.
        if (j2 == j) {
            tmp = p[0] >>> k2;

            p[0] ^= (tmp << k2);

            int difference = j1 - j;
            // Java masks shift distances to 6 bits, so tmp >>> (-k1) equals tmp >>> (64 - k1),
            // which is the carry into the next word up. It is skipped when k1 is 0, since a shift
            // of 0 would XOR all of tmp, and when difference is 0, since no word lies above p[0].
            p[difference] ^= (tmp << k1);

            if (difference != 0 && k1 != 0) p[difference - 1] ^= (tmp >>> (-k1));

            difference = j0 - j;
            p[difference] ^= (tmp << k0);
            if (difference != 0 && k0 != 0) p[difference - 1] ^= (tmp >>> (-k0));

            if (len == 5) {
                difference = j3 - j;
                p[difference] ^= (tmp << k3);
                if (difference != 0 && k3 != 0) p[difference - 1] ^= (tmp >>> (-k3));

                // Five-entry arrays never read entry 4; the x^0 term is applied as tmp at bit 0 of
                // word i - j.
                p[i - j] ^= tmp;
            }
            j--;
        }

        // Folding can create new bits at or above m, so t and j are recomputed and another pass
        // runs until the degree drops below m.
        while (t >= polynomial[0]) {
            for (; j >= 0; j--) {
                // tmp takes the 64 coefficients from x^(m + 64j) upward; they are cleared and tmp
                // * (f - x^m) * x^(64j) is added. For m = 163 and j = 2: w2 = 1, and tmp = p[1]
                // >>> 35 | p[0] << 29 covers exponents 291 to 354.
                int w2 = j2 - j;
                int w1 = j1 - j;
                int w0 = j0 - j;

                tmp = (p[w2] >>> k2) | p[w2 - 1] << (-k2);
                p[w2] ^= (tmp << k2);
                p[w2 - 1] ^= (tmp >>> (-k2));

                p[w1] ^= (tmp << k1);
                if (k1 != 0) {
                    p[w1 - 1] ^= (tmp >>> (-k1));
                }

                p[w0] ^= (tmp << k0);
                if (len == 5) {
                    int w3 = j3 - j;
                    if (k0 != 0) {
                        p[w0 - 1] ^= (tmp >>> (-k0));
                    }
                    p[w3] ^= (tmp << k3);
                    if (k3 != 0) {
                        p[w3 - 1] ^= (tmp >>> (-k3));
                    }

                    p[i - j] ^= tmp;
                }
            }
            t = LongArrayBits.bitLength(p) - 1;
            j = (t - (polynomial[0] - k2)) >>> 6;
        }
        System.arraycopy(p, words, pModM, 0, words);
    }

    // Carry-less 64x64-bit multiplication; p[0] receives the high word, p[1] the low word
    private static void clMultiply64(final long x, final long y, long[] p) {
        long U0 = 0L;
        long U1 = 0L;

        // Bit 0 has no high part, because x >>> 64 would be masked to a shift of 0 and equal x.
        if ((((int) y & 1L) != 0L)) {

            U0 ^= x;

        }

        if (((int) y & (1 << 1)) != 0) {

            U0 ^= x << 1;

            U1 ^= x >>> (64 - 1);

        }

        if (((int) y & (1 << 2)) != 0) {

            U0 ^= x << 2;

            U1 ^= x >>> (64 - 2);

        }

        if (((int) y & (1 << 3)) != 0) {

            U0 ^= x << 3;

            U1 ^= x >>> (64 - 3);

        }

        if (((int) y & (1 << 4)) != 0) {

            U0 ^= x << 4;

            U1 ^= x >>> (64 - 4);

        }

        if (((int) y & (1 << 5)) != 0) {
            U0 ^= x << 5;
            U1 ^= x >>> (64 - 5);
        }

        if (((int) y & (1 << 6)) != 0) {
            U0 ^= x << 6;
            U1 ^= x >>> (64 - 6);
        }

        if (((int) y & (1 << 7)) != 0) {
            U0 ^= x << 7;
            U1 ^= x >>> (64 - 7);
        }

        if (((int) y & (1 << 8)) != 0) {
            U0 ^= x << 8;
            U1 ^= x >>> (64 - 8);
        }

        if (((int) y & (1 << 9)) != 0) {
            U0 ^= x << 9;
            U1 ^= x >>> (64 - 9);
        }

        if (((int) y & (1 << 10)) != 0) {
            U0 ^= x << 10;
            U1 ^= x >>> (64 - 10);
        }

        if (((int) y & (1 << 11)) != 0) {
            U0 ^= x << 11;
            U1 ^= x >>> (64 - 11);
        }

        if (((int) y & (1 << 12)) != 0) {
            U0 ^= x << 12;
            U1 ^= x >>> (64 - 12);
        }

        if (((int) y & (1 << 13)) != 0) {
            U0 ^= x << 13;
            U1 ^= x >>> (64 - 13);
        }

        if (((int) y & (1 << 14)) != 0) {
            U0 ^= x << 14;
            U1 ^= x >>> (64 - 14);
        }

        if (((int) y & (1 << 15)) != 0) {
            U0 ^= x << 15;
            U1 ^= x >>> (64 - 15);
        }

        if (((int) y & (1 << 16)) != 0) {
            U0 ^= x << 16;
            U1 ^= x >>> (64 - 16);
        }

        if (((int) y & (1 << 17)) != 0) {
            U0 ^= x << 17;
            U1 ^= x >>> (64 - 17);
        }

        if (((int) y & (1 << 18)) != 0) {
            U0 ^= x << 18;
            U1 ^= x >>> (64 - 18);
        }

        if (((int) y & (1 << 19)) != 0) {
            U0 ^= x << 19;
            U1 ^= x >>> (64 - 19);
        }

        if (((int) y & (1 << 20)) != 0) {
            U0 ^= x << 20;
            U1 ^= x >>> (64 - 20);
        }

        if (((int) y & (1 << 21)) != 0) {
            U0 ^= x << 21;
            U1 ^= x >>> (64 - 21);
        }

        if (((int) y & (1 << 22)) != 0) {
            U0 ^= x << 22;
            U1 ^= x >>> (64 - 22);
        }

        if (((int) y & (1 << 23)) != 0) {
            U0 ^= x << 23;
            U1 ^= x >>> (64 - 23);
        }

        if (((int) y & (1 << 24)) != 0) {
            U0 ^= x << 24;
            U1 ^= x >>> (64 - 24);
        }

        if (((int) y & (1 << 25)) != 0) {
            U0 ^= x << 25;
            U1 ^= x >>> (64 - 25);
        }

        if (((int) y & (1 << 26)) != 0) {
            U0 ^= x << 26;
            U1 ^= x >>> (64 - 26);
        }

        if (((int) y & (1 << 27)) != 0) {
            U0 ^= x << 27;
            U1 ^= x >>> (64 - 27);
        }

        if (((int) y & (1 << 28)) != 0) {
            U0 ^= x << 28;
            U1 ^= x >>> (64 - 28);
        }

        if (((int) y & (1 << 29)) != 0) {
            U0 ^= x << 29;
            U1 ^= x >>> (64 - 29);
        }

        if (((int) y & (1 << 30)) != 0) {
            U0 ^= x << 30;
            U1 ^= x >>> (64 - 30);
        }

        if (((int) y & (1 << 31)) != 0) {
            U0 ^= x << 31;
            U1 ^= x >>> (64 - 31);
        }

        if ((y & (1L << 32)) != 0L) {
            U0 ^= x << 32;
            U1 ^= x >>> (64 - 32);
        }

        if ((y & (1L << 33)) != 0L) {
            U0 ^= x << 33;
            U1 ^= x >>> (64 - 33);
        }

        if ((y & (1L << 34)) != 0L) {
            U0 ^= x << 34;
            U1 ^= x >>> (64 - 34);
        }

        if ((y & (1L << 35)) != 0L) {
            U0 ^= x << 35;
            U1 ^= x >>> (64 - 35);
        }

        if ((y & (1L << 36)) != 0L) {
            U0 ^= x << 36;
            U1 ^= x >>> (64 - 36);
        }

        if ((y & (1L << 37)) != 0L) {
            U0 ^= x << 37;
            U1 ^= x >>> (64 - 37);
        }

        if ((y & (1L << 38)) != 0L) {
            U0 ^= x << 38;
            U1 ^= x >>> (64 - 38);
        }

        if ((y & (1L << 39)) != 0L) {
            U0 ^= x << 39;
            U1 ^= x >>> (64 - 39);
        }

        if ((y & (1L << 40)) != 0L) {
            U0 ^= x << 40;
            U1 ^= x >>> (64 - 40);
        }

        if ((y & (1L << 41)) != 0L) {
            U0 ^= x << 41;
            U1 ^= x >>> (64 - 41);
        }

        if ((y & (1L << 42)) != 0L) {
            U0 ^= x << 42;
            U1 ^= x >>> (64 - 42);
        }

        if ((y & (1L << 43)) != 0L) {
            U0 ^= x << 43;
            U1 ^= x >>> (64 - 43);
        }

        if ((y & (1L << 44)) != 0L) {
            U0 ^= x << 44;
            U1 ^= x >>> (64 - 44);
        }

        if ((y & (1L << 45)) != 0L) {
            U0 ^= x << 45;
            U1 ^= x >>> (64 - 45);
        }

        if ((y & (1L << 46)) != 0L) {
            U0 ^= x << 46;
            U1 ^= x >>> (64 - 46);
        }

        if ((y & (1L << 47)) != 0L) {
            U0 ^= x << 47;
            U1 ^= x >>> (64 - 47);
        }

        if ((y & (1L << 48)) != 0L) {
            U0 ^= x << 48;
            U1 ^= x >>> (64 - 48);
        }

        if ((y & (1L << 49)) != 0L) {
            U0 ^= x << 49;
            U1 ^= x >>> (64 - 49);
        }

        if ((y & (1L << 50)) != 0L) {
            U0 ^= x << 50;
            U1 ^= x >>> (64 - 50);
        }

        if ((y & (1L << 51)) != 0L) {
            U0 ^= x << 51;
            U1 ^= x >>> (64 - 51);
        }

        if ((y & (1L << 52)) != 0L) {
            U0 ^= x << 52;
            U1 ^= x >>> (64 - 52);
        }

        if ((y & (1L << 53)) != 0L) {
            U0 ^= x << 53;
            U1 ^= x >>> (64 - 53);
        }

        if ((y & (1L << 54)) != 0L) {
            U0 ^= x << 54;
            U1 ^= x >>> (64 - 54);
        }

        if ((y & (1L << 55)) != 0L) {
            U0 ^= x << 55;
            U1 ^= x >>> (64 - 55);
        }

        if ((y & (1L << 56)) != 0L) {
            U0 ^= x << 56;
            U1 ^= x >>> (64 - 56);
        }

        if ((y & (1L << 57)) != 0L) {
            U0 ^= x << 57;
            U1 ^= x >>> (64 - 57);
        }

        if ((y & (1L << 58)) != 0L) {
            U0 ^= x << 58;
            U1 ^= x >>> (64 - 58);
        }

        if ((y & (1L << 59)) != 0L) {
            U0 ^= x << 59;
            U1 ^= x >>> (64 - 59);
        }

        if ((y & (1L << 60)) != 0L) {
            U0 ^= x << 60;
            U1 ^= x >>> (64 - 60);
        }

        if ((y & (1L << 61)) != 0L) {
            U0 ^= x << 61;
            U1 ^= x >>> (64 - 61);
        }

        if ((y & (1L << 62)) != 0L) {
            U0 ^= x << 62;
            U1 ^= x >>> (64 - 62);
        }

        if ((y & (1L << 63)) != 0L) {
            U0 ^= x << 63;
            U1 ^= x >>> (64 - 63);
        }

        p[0] = U1;
        p[1] = U0;
    }

    // Karatsuba multiplication of 4-word operands; "all" selects the full-width product,
    // otherwise only the leading length - 4 words are multiplied and folded into aTimesb
    private void multiplyKaratsuba(final long[] a, final long[] b, long[] aTimesb, boolean all) {
        long[] p = new long[2];

        int L = all ? a.length : a.length - 4;

        long a0, a1, a2, a3;
        long b0, b1, b2, b3;


        if (all && L >= 4) {
            a0 = a[L - 4];
            a1 = a[L - 3];
            a2 = a[L - 2];
            a3 = a[L - 1];
            b0 = b[L - 4];
            b1 = b[L - 3];
            b2 = b[L - 2];
            b3 = b[L - 1];
        } else {
            // The padding zeros are the high words of shorter operands, so the full eight-word
            // product is still correct.
            karatsubaBuffer[0] = 0L;
            karatsubaBuffer[1] = 0L;
            karatsubaBuffer[2] = 0L;
            karatsubaBuffer[3] = 0L;

            System.arraycopy(a, 0, karatsubaBuffer, 4 - L, L);

            a0 = karatsubaBuffer[0];
            a1 = karatsubaBuffer[1];
            a2 = karatsubaBuffer[2];
            a3 = karatsubaBuffer[3];

            karatsubaBuffer[0] = 0L;
            karatsubaBuffer[1] = 0L;
            karatsubaBuffer[2] = 0L;
            karatsubaBuffer[3] = 0L;

            System.arraycopy(b, 0, karatsubaBuffer, 4 - L, L);

            b0 = karatsubaBuffer[0];
            b1 = karatsubaBuffer[1];
            b2 = karatsubaBuffer[2];
            b3 = karatsubaBuffer[3];
        }

        // Each pair stores the high word first; products of ai*bi are kept as W(2i), W(2i + 1).
        clMultiply64(a0, b0, p);
        final long W0 = p[0];
        final long W1 = p[1];

        clMultiply64(a1, b1, p);
        final long W2 = p[0];
        final long W3 = p[1];

        clMultiply64(a2, b2, p);
        final long W4 = p[0];
        final long W5 = p[1];

        clMultiply64(a3, b3, p);
        final long W6 = p[0];
        final long W7 = p[1];

        // The products of XORed operand pairs provide the Karatsuba middle terms at both recursion
        // levels; the final product of all four XORs serves the middle of the middle.
        clMultiply64(a0 ^ a1, b0 ^ b1, p);
        final long W8 = p[0];
        final long W9 = p[1];

        clMultiply64(a2 ^ a3, b2 ^ b3, p);
        final long W12 = p[0];
        final long W13 = p[1];

        clMultiply64(a0 ^ a2, b0 ^ b2, p);
        final long W10 = p[0];
        final long W11 = p[1];

        clMultiply64(a1 ^ a3, b1 ^ b3, p);
        final long W14 = p[0];
        final long W15 = p[1];

        clMultiply64(a0 ^ a1 ^ a2 ^ a3, b0 ^ b1 ^ b2 ^ b3, p);
        final long W16 = p[0];
        final long W17 = p[1];

        // The T chain and the XORs below combine the nine 128-bit products into the eight-word
        // result, with karatsubaBuffer[0] as the most significant word.
        final long T0 = W7 ^ W5 ^ W6;
        final long T1 = T0 ^ W3 ^ W4;
        final long T2 = T1 ^ W1 ^ W2;
        final long T3 = T2 ^ W7 ^ W0;
        final long T4 = T3 ^ W5 ^ W6;
        final long T5 = T4 ^ W3 ^ W4;
        final long T6 = W11 ^ W14;

        karatsubaBuffer[7] = W7;
        karatsubaBuffer[6] = W13 ^ T0;
        karatsubaBuffer[5] = W15 ^ T1 ^ W12;
        karatsubaBuffer[4] = W17 ^ W15 ^ W9 ^ W13 ^ T2 ^ T6;
        karatsubaBuffer[3] = W16 ^ W10 ^ W8 ^ W12 ^ T3 ^ T6;
        karatsubaBuffer[2] = W9 ^ T4 ^ W10;
        karatsubaBuffer[1] = W8 ^ T5;
        karatsubaBuffer[0] = W0;


        // P, the product of the top L words, fills karatsubaBuffer[2(4 - L)..7] and is written as
        // P*x^512 + P*x^256 in a 2L + 8 word layout. For L = 3: aTimesb[0..1] = kb[2..3],
        // aTimesb[2..5] ^= kb[4..7] and aTimesb[4..9] ^= kb[2..7]. The first copy overwrites
        // whatever was in the leading words.
        if (!all) {
            System.arraycopy(karatsubaBuffer, 2 * (4 - L), aTimesb, 0, 2 * L - 4);

            for (int i = 4, index = (2 * L) - 4; i < 8; i++, index++) {
                aTimesb[index] ^= karatsubaBuffer[i];
            }

            for (int i = 4, I = 2 * (4 - L); I < 8; i++, I++) {
                aTimesb[i] ^= karatsubaBuffer[I];
            }
        } else {
            // At 4 or more words, the product lands at offset 2 * (L - 4) and fills to the end. A
            // shorter operand gives a 2L-word product, taken from the end of the buffer.
            if (L >= 4) {
                System.arraycopy(karatsubaBuffer, 0, aTimesb, 2 * (L - 4), 8);
            } else {
                System.arraycopy(karatsubaBuffer, 2 * (4 - L), aTimesb, 0, 2 * L);
            }
        }
    }
}
