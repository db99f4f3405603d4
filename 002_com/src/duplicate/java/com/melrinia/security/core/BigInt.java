/*
 * Fixed-width unsigned arithmetic on int arrays of size words, most significant word at index 0,
 * each word widened to an unsigned long through LONG_MASK. Add, subtract, multiply and square work
 * column by column from the last word, carrying in a long. divide normalises the divisor,
 * estimates each quotient word from the top words and corrects it, and squareRoot repeats divide
 * in a Newton loop. squareRoot, divide and getNAF keep working values in the instance's scratch
 * arrays, so calls on one instance must not overlap. Static helpers shift, compare, test and
 * convert arrays of any length, and isPrime builds on them and on GFp.
 */
package com.melrinia.security.core;

import java.util.Random;

/**
 * Instance methods expect operands of exactly size words; multiply and square write 2 * size
 * words.
 */
final class BigInt {
    /**
     * Constants sized to this instance; one and two keep their value in the last, least
     * significant word.
     */
    public final int[] zero;
    public final int[] one;
    public final int[] two;

    private static final long LONG_MASK = (1L << 32) - 1;
    private final int size;
    private final int lastIdx;

    /**
     * Scratch for squareRoot; kSqrt and dtSqrt are double width to match divide's dividend and
     * quotient.
     */
    private final int[] xnSqrt;
    private final int[] pxnSqrt;
    private final int[] kSqrt;
    private final int[] tSqrt;
    private final int[] dtSqrt;

    /**
     * Scratch for divide: xnDiv keeps one spare leading word for bits pushed up by the normalising
     * shift, and qhat and rhat carry each estimate and its remainder out of unsignedDivide.
     */
    private final int[] mnDiv;
    private final int[] xnDiv;
    private long qhat;
    private long rhat;

    /**
     * Scratch for getNAF: kNaf is the shrinking copy of k, and zNaf is an addend whose only
     * non-zero word is the last.
     */
    private final int[] kNaf;
    private final int[] zNaf;

    public BigInt(int size) {
        this.size = size;
        lastIdx = size - 1;

        zero = new int[size];
        one = new int[size];
        two = new int[size];
        one[lastIdx] = 1;
        two[lastIdx] = 2;

        xnSqrt = new int[size];
        pxnSqrt = new int[size];
        tSqrt = new int[size];
        kSqrt = new int[size << 1];
        dtSqrt = new int[size << 1];

        xnDiv = new int[(size << 1) + 1];
        mnDiv = new int[size];

        kNaf = new int[size];
        zNaf = new int[size];
    }

    public void getRandomNumber(Random rnd, int[] max, int[] dst) {
        int n = bitLength(max);
        // firstHalf is the highest word that can hold a bit of max; e.g. size 4 and a 40-bit max
        // give 2, so only words 2 and 3 are drawn.
        int firstHalf = size - ((n + 31) >>> 5);
        do {
            for (int i = size - 1; i >= firstHalf; i--)
                dst[i] = rnd.nextInt();
            // truncate also zeroes the higher words left over in dst; the loop accepts only 1 <
            // dst < max, so max must exceed 2 or it never ends.
            truncate(dst, n);
        } while (compare(dst, max) >= 0 || compare(dst, one) <= 0);
    }

    public void getRandomNumber(SecurePRNG rnd, int[] max, int[] dst) {
        int n = bitLength(max);
        int firstHalf = size - ((n + 31) >>> 5);
        // Unlike the Random variant, this loop accepts 1 and rejects only zero.
        do {
            rnd.nextIntegers(dst, firstHalf, size - firstHalf);
            truncate(dst, n);
        } while (compare(dst, max) >= 0 || BigInt.equals(dst, zero));
    }

    /**
     * Returns the carry out of the top word, 0 or 1; dst may be x or y, since each index is read
     * before it is written.
     */
    public int add(int[] x, int[] y, int[] dst) {
        long sum = 0;
        for (int i = lastIdx; i >= 0; i--) {
            sum = (sum >>> 32) + (x[i] & LONG_MASK) + (y[i] & LONG_MASK);
            dst[i] = (int) sum;
        }
        return (int) (sum >>> 32);
    }

    /**
     * The arithmetic shift keeps the sign, so a negative running difference passes -1 on as the
     * borrow; e.g. 0 - 1 fills every word with 0xFFFFFFFF and returns -1.
     */
    public int subtract(int[] x, int[] y, int[] dst) {
        long diff = 0;
        for (int i = lastIdx; i >= 0; i--) {
            diff = (diff >> 32) + (x[i] & LONG_MASK) - (y[i] & LONG_MASK);
            dst[i] = (int) diff;
        }
        return (int) (diff >> 32);
    }

    /**
     * Column i gathers every x[i - j] * y[j] whose indexes sum to i, and its low word lands in
     * dst[i + 1]; e.g. with size 1 the product's low word goes to dst[1] and its high word to
     * dst[0].
     */
    public void multiply(int[] x, int[] y, int[] dst) {
        long word = 0;
        long carry
                = 0; // long is required because RHS int can be used as unsigned
        for (int i = (size << 1) - 2; i >= 0; --i) {
            // jMin and jMax keep both i - j and j inside 0..lastIdx.
            final int jMin = i > lastIdx ? lastIdx : i;
            final int jMax = i - jMin;
            for (int j = jMin; j >= jMax; --j) {
                word = (word & LONG_MASK)
                        + ((x[i - j] & LONG_MASK) * (y[j] & LONG_MASK));
                carry += (word >>> 32);
            }
            dst[i + 1] = (int) word;
            // The column's carry starts the next column; the next column masks word to 32 bits, so
            // the part above 32 bits must stay in carry.
            word = carry;
            carry >>>= 32;
        }
        dst[0] = (int) word;
    }

    /**
     * Each cross product x[i - j] * x[j] with j < i - j is summed once and then doubled, and on
     * even columns the diagonal square of x[i / 2] is added.
     */
    public void square(int[] x, int[] dst) {
        long carry = 0;
        for (int i = (size << 1) - 2; i >= 0; --i) {
            // jMin is the largest j below i - j; e.g. column 4 starts at j = 1, pairing words 3
            // and 1, then 4 and 0.
            final int jMin = ((i + 1) >>> 1) - 1, jMax = i - lastIdx;
            long ww = 0, w = 0;
            for (int j = jMin; j >= (jMax < 0 ? 0 : jMax); --j) {
                w = (w & LONG_MASK) + ((x[i - j] & LONG_MASK) * (x[j] & LONG_MASK));
                ww += (w >>> 32);
            }
            w = ((w & LONG_MASK) << 1) + carry;
            carry = (ww << 1) + (w >>> 32);
            if ((i & 1) == 0) {
                final long xi = (x[i >>> 1]) & LONG_MASK;
                w = (w & LONG_MASK) + (xi * xi);
                carry += (w >>> 32);
            }
            dst[i + 1] = (int) w;
        }
        dst[0] = (int) carry;
    }

    /**
     * Newton steps xn = (V / xn + xn) / 2 start from V / 2 and stop once xn no longer drops,
     * returning the previous value; e.g. V = 10 gives 5, then 3, then 3 again, so the result is 3.
     */
    public void squareRoot(int[] V, int[] RES) {
        shiftRight(V, 0, 1, xnSqrt);
        Utils.copy(V, pxnSqrt);
        Utils.copy(V, kSqrt);

        while (true) {
            divide(kSqrt, xnSqrt, dtSqrt, null);
            // Only the low size words of the double-width quotient are kept.
            System.arraycopy(dtSqrt, size, tSqrt, 0, size);

            int carry = add(tSqrt, xnSqrt, xnSqrt);
            // Shifting the add's carry in as the new top bit keeps the halving exact when t + xn
            // overflows size words.
            shiftRight(xnSqrt, carry, 1, xnSqrt);
            if (compare(pxnSqrt, xnSqrt) <= 0)
                break;
            Utils.copy(xnSqrt, pxnSqrt);
        }
        Utils.copy(pxnSqrt, RES);
    }

    /**
     * q, when given, needs 2 * size words, because quotient words go up to index 2 * size - 1;
     * either q or rem may be null.
     */
    public void divide(final int[] u, final int[] v, int[] q, int[] rem) {
        // A zero v throws ArithmeticException from the division in unsignedDivide.
        final int n = BigInt.wordLength(v);
        Utils.copy(u, xnDiv);
        Utils.copy(v, mnDiv);

        final int firstIndex = lastIdx + 1 - n;
        if (q != null) Utils.copy(zero, q);

        // The shift sets the top bit of the divisor's leading word; a word whose top bit is
        // already set has bitLength 32, so it is not shifted.
        final int shift = 32 - bitLength(mnDiv[firstIndex]);
        if (shift > 0) {
            shiftLeft(xnDiv, shift, xnDiv);
            shiftLeft(mnDiv, shift, mnDiv);
        }

        final int qlen = (size << 1) - n + 1;
        for (int i = 0; i < qlen; i++) {
            unsignedDivide((((long) xnDiv[i]) << 32) | (xnDiv[i + 1] & LONG_MASK), mnDiv[firstIndex] & LONG_MASK);
            if (qhat == 0L)
                continue;

            // With a second divisor word, qhat is lowered while qhat times that word exceeds rhat
            // * 2^32 plus the next dividend word; XOR with Long.MIN_VALUE turns the signed
            // comparison into an unsigned one.
            if (n > 1
                    && ((qhat == (1L << 32))
                    || (qhat * (mnDiv[firstIndex + 1] & LONG_MASK)
                    ^ Long.MIN_VALUE)
                    > ((rhat << 32) + (xnDiv[i + 2] & LONG_MASK)
                    ^ Long.MIN_VALUE))) {
                --qhat;
                rhat += mnDiv[firstIndex] & LONG_MASK;
                // The rhat guard keeps rhat << 32 from overflowing the long.
                if (rhat < (1L << 32)
                        && (qhat * (mnDiv[firstIndex + 1] & LONG_MASK)
                        ^ Long.MIN_VALUE)
                        > ((rhat << 32) + (xnDiv[i + 2] & LONG_MASK)
                        ^ Long.MIN_VALUE))
                    --qhat;
            }

            // A borrow out of the window means qhat was one too large, so the divisor is added
            // back.
            if (!mulsub(xnDiv, i, qhat, mnDiv, firstIndex)) {
                add(xnDiv, i, mnDiv, firstIndex);
                --qhat;
            }

            if (q != null)
                q[i + n - 1] = (int) qhat;
        }

        if (rem != null) {
            // The remainder is the window's low size words, shifted back by the normalising shift.
            if (shift > 0)
                shiftRight(xnDiv, 0, shift, xnDiv);
            System.arraycopy(xnDiv, size + 1, rem, 0, size);
        }
    }

    /**
     * Halving before the division lets a 64-bit x be handled as unsigned, since Long has no
     * unsigned division here; the low bit is fixed afterwards by one correction, unless qhat is
     * already b, which the caller's test on the next divisor word lowers.
     */
    private void unsignedDivide(long x, long y) {
        if (y == 1) {
            qhat = x;
            rhat = 0;
        }
        qhat = ((x >>> 1) / y) << 1;
        rhat = x - qhat * y;
        if (rhat >= y && qhat < (1L << 32) - 1) {
            rhat -= y;
            ++qhat;
        }
    }

    /**
     * Subtracts qhat times v[firstIdx..lastIdx] from the window u[j..j + n] upward from its low
     * end; returns false when the top word goes negative, meaning the subtraction borrowed past
     * the window.
     */
    private boolean mulsub(int[] u, final int j, long qhat, int[] v,
                           int firstIdx) {
        long diff = 0; // 33-bit inner difference
        long modd = 0; // 64-bit product saved in two 32-bit chunks
        int x = size + j - firstIdx;
        for (int i = lastIdx; i >= firstIdx; --i, --x) {
            // modd carries the product's high word, and diff >>> 63 is 1 exactly when the previous
            // difference was negative, folding each borrow into the next product.
            modd = qhat * (v[i] & LONG_MASK) + (modd >>> 32) + (diff >>> 63);
            diff = (u[x] & LONG_MASK) - (modd & LONG_MASK);
            u[x] = (int) diff;
        }
        diff = (u[x] & LONG_MASK) - (modd >>> 32) - (diff >>> 63);
        u[x] = (int) diff;
        return diff >= 0;
    }

    /**
     * Adds v back onto mulsub's window; the int overflow into u[j] cancels the borrow that mulsub
     * left there.
     */
    private void add(int[] u, final int j, int[] v, int firstIdx) {
        long sum;
        long carry = 0;
        int x = size + j - firstIdx;
        for (int i = lastIdx; i >= firstIdx; --i, --x) {
            sum = (u[x] & LONG_MASK) + (v[i] & LONG_MASK) + carry;
            u[x] = (int) sum;
            carry = sum >>> 32;
        }
        u[x] += carry;
    }

    /**
     * Never returns less than 1; e.g. {0, 0, 5} and {0, 0, 0} both give 1.
     */
    public static int wordLength(int[] x) {
        int i = 0;
        int l = x.length - 1;
        while (i < l && x[i] == 0) {
            ++i;
        }
        return (l + 1) - i;
    }

    /**
     * Width-w digits, least significant first: for odd k the digit is k mod 2^w, or that value
     * minus 2^w when it is at least 2^(w-1); removing the digit leaves the low w bits zero, then k
     * is halved. e.g. w = 3, k = 7: digit -1 turns k into 8, then digits 0, 0, 1 follow. NAFs
     * needs 32 * size + 1 entries.
     */
    public void getNAF(final int[] k, final int w, int[] NAFs) {
        final int pow2 = 1 << w;
        // As a shift count, -w means 32 - w, so pow2Mask keeps the low w bits and pow2Div2 is
        // 2^(w-1) - 1.
        final int pow2Mask = -1 >>> -w;
        final int pow2Div2 = pow2Mask >>> 1;

        Utils.copy(k, kNaf);
        Utils.copy(zero, zNaf);

        int l = 0;
        while (!equals(kNaf, zero)) {
            int carry = 0;
            if ((kNaf[lastIdx] & 1) == 1) {
                int window = kNaf[lastIdx] & pow2Mask;
                if (window > pow2Div2) {
                    NAFs[l] = window - pow2;
                    zNaf[lastIdx] = -NAFs[l];
                    // A carry out of the top word re-enters through shiftRight below.
                    carry = add(kNaf, zNaf, kNaf);
                } else {
                    NAFs[l] = window;
                    // The low w bits equal window, so this only clears them and cannot borrow.
                    kNaf[lastIdx] -= window;
                }
            } else {
                NAFs[l] = 0;
            }
            shiftRight(kNaf, carry, 1, kNaf);
            ++l;
        }

        /* Zero out the remaining digits */
        int maxBits = size << 5;
        while (l <= maxBits) {
            NAFs[l++] = 0;
        }
    }

    /**
     * Scanning k from its top bit, each window of at most w bits starts with a 1 and its odd value
     * is stored at the index of its lowest set bit, with 0 everywhere else; e.g. w = 3, k = 1011b
     * gives blocs[1] = 5 and blocs[0] = 1. blocs needs 32 * size entries.
     */
    public void getWinBlocks(final int[] k, final int w, int[] blocs) {
        // Precedence makes this 1 << (w - 1), so a window closes once its leading 1 reaches bit w
        // - 1.
        int mask = (1 << w - 1);
        int win = 0;
        int i = (size << 5) - 1;
        while (i >= 0) {
            blocs[i] = 0;
            win = (win << 1) | ((k[size - 1 - (i >>> 5)] >>> i) & 1);
            if ((win & mask) != 0) {
                // Trailing zeros are stripped so the stored value is odd, and tz moves its index
                // up instead.
                int tz = 0;
                while ((win & 1) == 0) {
                    win >>= 1;
                    ++tz;
                }
                blocs[i + tz] = win;
                win = 0;
            }
            --i;
        }
        if (win != 0) {
            int tz = 0;
            while ((win & 1) == 0) {
                win >>= 1;
                ++tz;
            }
            blocs[tz] = win;
        }
    }

    /**
     * Miller-Rabin with 50 random bases; a true result means probably prime. Values 0 to 3 are
     * settled directly.
     */
    public static boolean isPrime(int[] a) {
        int n = a.length;
        int lastIdx = a.length - 1;
        if (bitLength(a) <= 2 && (a[lastIdx] == 0 || a[lastIdx] == 1)) {
            return false;
        } else if (bitLength(a) <= 2
                && (a[lastIdx] == 2 || a[lastIdx] == 3)) {
            return true;
        }

        GFp gf = new GFp(a);
        BigInt bi = gf.bigInt;
        int[] p = new int[n], s = new int[n], m = new int[n], t = new int[n];
        bi.subtract(a, bi.one, p);
        Utils.copy(p, s);

        // r counts the trailing zero bits of a - 1, and s becomes (a - 1) / 2^r.
        int r = 0;
        while (getBit(s, r) == 0) {
            ++r;
        }
        if (r == 0)
            return false; // a is even

        shiftRight(s, 0, r, s);

        int bits = 50;
        Random rnd = new Random();
        for (int i = 0; i < bits; i++) {
            // With max p, the Random variant gives bases with 1 < m < a - 1.
            bi.getRandomNumber(rnd, p, m);
            gf.modPow(m, s, t);

            // A round passes if t starts at 1 or p, or if it reaches p within r - 1 squarings;
            // reaching 1 first means a is composite.
            if (!equals(t, bi.one)
                    && !equals(t, p)) {
                int j = 0;
                while (++j < r && !equals(t, p)) {
                    gf.square(t, t);
                    if (equals(t, bi.one))
                        return false; // a is not prime
                }
                if (j == r && !equals(t, p))
                    return false; // a is not prime
            }
        }
        return true; // a is probably prime
    }

    /**
     * z may be x, since every read index is at or above the index written; for n not a multiple of
     * 32, >>> -n shifts by 32 - n % 32. Returns the last dropped word for whole-word shifts,
     * otherwise the bits pushed out of x[nwords].
     */
    public static int shiftLeft(int[] x, int n, int[] z) {
        int nwords = n >>> 5;
        int lastShiftedIndex = 0;
        int idx = 0;
        final int lengthWords = x.length;
        final int len = lengthWords - 1;
        if ((n & 0x1f) == 0) {
            lastShiftedIndex
                    = (nwords > 0) && (nwords <= lengthWords) ? x[nwords - 1] : 0;
            idx = nwords;
            while (idx <= len) {
                z[idx - nwords] = x[idx];
                ++idx;
            }
        } else {
            lastShiftedIndex = (nwords < lengthWords) ? (x[nwords] >>> -n) : 0;
            idx = nwords;
            while (idx < len) {
                z[idx - nwords] = (x[idx] << n) | (x[idx + 1] >>> -n);
                ++idx;
            }
            if (idx <= len) {
                z[idx - nwords] = x[idx] << n;
            }
        }
        idx = len;
        // Clears the vacated low words, but never index 0.
        while (idx > len - nwords && idx > 0) {
            z[idx--] = 0;
        }
        return lastShiftedIndex;
    }

    /**
     * z may be x; y's bits enter from above, e.g. n = 1 with y = 1 sets the top bit, which is how
     * squareRoot keeps an add's carry while halving.
     */
    public static void shiftRight(int[] x, int y, int n, int[] z) {
        int nwords = n >>> 5;
        int idx = 0;
        final int lengthWords = x.length;
        final int len = lengthWords - 1;
        if ((n & 0x1f) == 0) {
            idx = len - nwords;
            while (idx >= 0) {
                z[idx + nwords] = x[idx];
                --idx;
            }
            if ((nwords > 0) && (nwords <= lengthWords))
                z[nwords - 1] = y;
        } else {
            idx = len - nwords;
            while (idx > 0) {
                z[idx + nwords] = (x[idx] >>> n) | (x[idx - 1] << -n);
                --idx;
            }
            if (nwords < lengthWords)
                z[nwords] = (x[0] >>> n) | (y << -n);
            if (nwords > 0)
                z[nwords - 1] = (y >>> n);
        }

        idx = 0;
        while (idx < nwords - 1 && idx < lengthWords) {
            z[idx++] = 0;
        }
    }

    /**
     * Keeps the low n bits. Shift counts use only their low five bits, so n = 32 gives mask 0 and
     * clears the word above; e.g. n = 33 keeps the last word and one bit of the next. x is
     * unchanged when n covers every word.
     */
    public static void truncate(int[] x, int n) {
        int nwords = (n >>> 5); // 31 >>> 5 == 0 and 32 >>> 5 == 1
        final int len = x.length;
        int idx = len - nwords - 1;
        if (idx < 0)
            return;
        x[idx] &= (1 << n) - 1;
        idx = 0;
        while (idx < len - nwords - 1) {
            x[idx++] = 0;
        }
    }

    /**
     * Highest set bit plus one, counting from bit 0 of the last word; 0 when all words are zero.
     */
    public static int bitLength(int[] x) {
        for (int i = 0, n = x.length; i < n; i++) {
            if (x[i] != 0) {
                return ((((x.length - i - 1) << 5)) + bitLength(x[i]));
            }
        }
        return 0;
    }

    /**
     * Binary search over powers of two: 5 gives 3, 0 gives 0, and any negative word gives 32.
     */
    public static int bitLength(int n) {
        return n < (1 << 15) ? (n < (1 << 7)
                ? (n < (1 << 3) ? (n < (1 << 1)
                ? (n < (1 << 0) ? (n < 0 ? 32 : 0) : 1)
                : (n < (1 << 2) ? 2 : 3)) : (n < (1 << 5)
                ? (n < (1 << 4) ? 4 : 5)
                : (n < (1 << 6) ? 6 : 7)))
                : (n < (1 << 11)
                ? (n < (1 << 9) ? (n < (1 << 8) ? 8
                : 9) : (n < (1 << 10) ? 10 : 11))
                : (n < (1 << 13) ? (n < (1 << 12) ? 12
                : 13) : (n < (1 << 14) ? 14 : 15)))) : (n < (1 << 23)
                ? (n < (1 << 19) ? (n < (1 << 17) ? (n < (1 << 16) ? 16 : 17)
                : (n < (1 << 18) ? 18 : 19)) : (n < (1 << 21)
                ? (n < (1 << 20) ? 20 : 21) : (n < (1 << 22) ? 22 : 23)))
                : (n < (1 << 27) ? (n < (1 << 25) ? (n < (1 << 24) ? 24
                : 25) : (n < (1 << 26) ? 26 : 27)) : (n < (1 << 29)
                ? (n < (1 << 28) ? 28 : 29) : (n < (1 << 30)
                ? 30 : 31))));
    }

    /**
     * Bit 0 is the lowest bit of the last word; positions out of range read as 0.
     */
    public static int getBit(int[] x, int bitPos) {
        int wordPos = bitPos >>> 5;
        return ((bitPos < 0) || (wordPos >= x.length))
                ? 0 : ((x[x.length - 1 - wordPos] >>> bitPos) & 1);
    }

    // Big-endian: the most significant word comes first
    public static int[] fromByteArray(byte[] a, int minLen) {
        // Leading zero bytes are not counted; e.g. {0, 1, 2, 3, 4} needs one word, padded up to
        // minLen.
        int firstNonzero = 0;
        int bytesLen = a.length;
        while (firstNonzero < bytesLen && a[firstNonzero] == 0) {
            ++firstNonzero;
        }
        int intLen = (bytesLen - firstNonzero + 3) >>> 2;
        int[] x = new int[minLen > intLen ? minLen : intLen];
        fromByteArray(a, x);
        return x;
    }

    /**
     * Fills dst from its last word, four bytes per word; up to four leading bytes share the top
     * filled word, and bytes beyond dst's capacity are dropped. e.g. {1, 2, 3, 4, 5} into two
     * words gives {1, 0x02030405}.
     */
    public static void fromByteArray(byte[] bytes, int[] dst) {
        int bytesLen = bytes.length;

        int wordIndex = dst.length - 1;
        int i = bytesLen - 1;
        while (i >= 4 && wordIndex >= 0) {
            dst[wordIndex--] = (bytes[i] & 0xff)
                    | ((bytes[i - 1] & 0xff) << 8)
                    | ((bytes[i - 2] & 0xff) << 16)
                    | ((bytes[i - 3] & 0xff) << 24);
            i -= 4;
        }

        if (wordIndex >= 0) {
            // zeroing out
            for (int j = 0; j <= wordIndex; j++)
                dst[j] = 0;

            int b = 0;
            while (i >= 0) {
                dst[wordIndex] |= ((bytes[i--] & 0xff) << b);
                b += 8;
            }
        }
    }

    public static byte[] toByteArray(int[] a) {
        // The array is no longer than needed and has no sign byte; zero gives one zero byte.
        int actualLen = bitLength(a) + 7 >>> 3;
        actualLen = actualLen == 0 ? 1 : actualLen;
        byte[] bytes = new byte[actualLen];
        toByteArray(a, bytes);
        return bytes;
    }

    /**
     * Words are written from the least significant end; high bytes are dropped when dst is too
     * short, and dst is padded with leading zero bytes when it is longer. e.g. {0, 0x00010203}
     * into three bytes gives {1, 2, 3}.
     */
    public static void toByteArray(final int[] src, byte[] dst) {
        int wordsLen = src.length;
        int intIndex = wordsLen - 1;
        int bytesIndex = dst.length - 1;
        while (intIndex > 0 && bytesIndex >= 3) {
            int value = src[intIndex--];
            dst[bytesIndex--] = (byte) value;
            dst[bytesIndex--] = (byte) (value >>> 8);
            dst[bytesIndex--] = (byte) (value >>> 16);
            dst[bytesIndex--] = (byte) (value >>> 24);
        }

        int b = 0;
        while (bytesIndex >= 0 && b < 32) {
            dst[bytesIndex--] = (byte) (src[intIndex] >>> b);
            b += 8;
        }

        while (bytesIndex >= 0)
            dst[bytesIndex--] = 0;
    }

    /**
     * Strip leading zeroes to possibly decrease the length (no effect if no
     * leading 0).
     *
     * @param a from which leading zeroes should be stripped
     * @return a without leading zeroes
     * @throws ArrayIndexOutOfBoundsException if a = {}
     */
    public static byte[] stripLeadingZeroes(byte[] a) {
        // An array of only zero bytes also runs past its end and throws.
        int i = 0;
        while (a[i] == 0)
            i++;
        byte[] tmp = new byte[a.length - i];
        System.arraycopy(a, i, tmp, 0, a.length - i);
        return tmp;
    }

    /**
     * Both non-null arguments are considered to be unsigned.
     * <p>
     * <b>Result</b>: result < 0 if a < b result = 0 if a == b result > 0 if a > b.
     *
     * @param a unsigned
     * @param b unsigned
     * @return comparison result
     **/
    public static int compare(int[] a, int[] b) {
        // Significant lengths decide first, so arrays of different sizes compare by value.
        final int al = wordLength(a);
        final int bl = wordLength(b);
        if (al != bl) {
            return al > bl ? 1 : -1;
        }

        final int n = a.length;
        int i = a.length - al;
        int j = b.length - bl;
        while (i < n) {
            if (a[i] != b[j]) {
                // Flipping the sign bit maps unsigned order onto signed order: 0x80000000 becomes
                // 0 and 1 becomes 0x80000001, so 0x80000000 ranks above 1.
                return (a[i] ^ 0x80000000) > (b[j] ^ 0x80000000) ? 1 : -1;
            }
            ++i;
            ++j;
        }
        return 0;
    }

    /**
     * Both non-null arguments are considered to be unsigned.
     *
     * @param a unsigned
     * @param b unsigned
     * @return true if arrays a and b contain the same content, false otherwise
     **/
    public static boolean equals(int[] a, int[] b) {
        // Leading zero words are ignored, so {0, 5} equals {5}.
        final int al = wordLength(a);
        final int bl = wordLength(b);
        if (al != bl) {
            return false;
        }

        final int n = a.length;
        int i = a.length - al;
        int j = b.length - bl;
        while (i < n) {
            if (a[i] != b[j]) {
                return false;
            }
            ++i;
            ++j;
        }
        return true;
    }

    /**
     * @return true if arrays a and b contain the same content, false otherwise
     **/
    public static boolean equals(final byte[] a, final byte[] b) {
        // Unlike the int[] version, length counts here, so leading zero bytes make arrays differ.
        if (a.length != b.length)
            return false;
        for (int i = a.length - 1; i >= 0; i--) {
            if (a[i] != b[i])
                return false;
        }
        return true;
    }

    /**
     * Folds the words from last to first as result * 31 + word.
     */
    public static int hashCode(final int[] a) {
        int result = 0;
        for (int i = a.length - 1; i >= 0; i--) {
            result = 31 * result + a[i];
        }
        return result;
    }
}
