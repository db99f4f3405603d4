/*
 * Implements arithmetic modulo a prime p held as a big-endian array of 32-bit words, with index 0
 * the most significant: addition, subtraction, multiplication, squaring, inversion, exponentiation
 * and square roots. The constructor inspects p once and fixes a reduction strategy: a special-form
 * routine for two 256-bit shapes, Montgomery reduction, or plain division. In the division case
 * exponentiation is handed to a second Montgomery instance over the same p. Every product passes
 * through multiply or square into a double-width buffer and then through reduce, so every higher
 * operation shares that path. Under Montgomery reduction, values live as a·R mod p with R =
 * 2^(32·(n − pOffset)) and are converted with toInternalDomain and fromInternalDomain. All scratch
 * space is held in instance fields, so concurrent calls on one instance overwrite each other's
 * intermediate values.
 */
package com.melrinia.security.core;

import java.util.Random;

/**
 * Operands and results are n-word arrays expected to be already below p; add and subtract rely on
 * this, since each corrects by at most one p.
 */
final class GFp {
    /**
     * Word-level helper sized to n words; zero and the plain one and two constants come from it.
     */
    public final BigInt bigInt;
    /**
     * Montgomery twin over the same p, created only for DIVISION reduction and used only by
     * modPow.
     */
    private GFp gfMont = null;
    /**
     * The modulus array as passed in, kept by reference.
     */
    private final int[] p;
    /**
     * The same array as bigInt.zero; zero has the same form in every domain.
     */
    public final int[] zero;
    /**
     * one and two are held in the internal domain: R mod p and 2R mod p under Montgomery
     * reduction, plain 1 and 2 otherwise.
     */
    public final int[] one;
    public final int[] two;
    private final int n;
    /**
     * Exponent width the comb method is laid out for; with combBits 4 the comb has ceil(256/4) =
     * 64 columns.
     */
    private final static int COMB_POW_BITLEN = 256;

    // used for long arithmetic
    private final static long LONG_MASK = (1L << 32) - 1;

    // mask for 29-bit limbs
    private final static long MASK_29_BIT = (1L << 29) - 1;

    // field reduction types
    private final static int DIVISION = 1;
    private final static int MONTGOMERY = 2;
    /**
     * Selected when p = 2^256 − c and words 0 to 6 of p are all 0xFFFFFFFF.
     */
    private final static int CRANDALL_2KMC = 3;
    /**
     * Selected when p = 2^255 + m, words 1 to 6 are zero and the low word is positive.
     */
    private final static int CRANDALL_2KPC = 4;

    // window width for the windowed exponentiation
    private final static int WINDOW_WIDTH = 5;

    // pOffset is used to store data with little portion in a
    // large array without any compactation.
    private final int pOffset;

    // lastIdx == n - 1;
    private final int lastIdx;

    /**
     * Set once in the constructor to one of the four constants; it is −1 only while the type is
     * being chosen.
     */
    private int reductionType;

    // if field characteristic is crandall special prime
    private int crandallConst;

    // Montgomery constant m' == -p^-1 mod 2^32
    private int montgomeryConst;

    //general buffers
    private final int[] invConst;
    /**
     * Double-width (2n-word) product buffers filled by multiply and square and then passed to
     * reduce.
     */
    private final int[] dtMult;
    private final int[] dtSqr;

    /**
     * aIPow and yIPow receive the bases converted into gfMont's domain; the constructor also uses
     * aIPow to hold R mod p before inverting it.
     */
    private final int[] aIPow;
    private final int[] yIPow;
    /**
     * Running product of the exponentiation loop.
     */
    private final int[] tPow;

    //precomputation buffers
    private final int[] powICombPrec;
    /**
     * Holds a² while the odd-power window table is being built.
     */
    private final int[] sqrWinPrec;
    /**
     * 2n-word scratch used for domain conversion and for deriving invConst.
     */
    private final int[] dtToDom;

    // montgomery internal representation buffer
    private final int[] aRmt;

    // inversion buffers
    private final int[] uBinInv;
    private final int[] vBinInv;
    private final int[] x1BinInv;
    private final int[] x2BinInv;
    private final int[] uInv;
    private final int[] vInv;
    private final int[] x1Inv;
    private final int[] x2Inv;

    // buffers used for square root computation.
    // Atkin algorithm
    // Lucas sequences calculation
    private final int[] t1Sqrt;
    private final int[] t2Sqrt;
    private final int[] t3Sqrt;
    private final int[] t4Sqrt;
    private final int[] t5Sqrt;
    private final int[] q0Lucas;
    private final int[] q1Lucas;
    private final int[] v0Lucas;
    private final int[] v1Lucas;
    private final int[] tLucas;

    // buffers used for windowed method
    private final int[][] winCompA;
    /**
     * One entry per exponent bit (32·n), filled by bigInt.getWinBlocks and indexed by bit position
     * in multiplicationStep.
     */
    private final int[] winBlocksA;
    /**
     * Sixteen rows for window width 5, holding base^1, base^3, …, base^31.
     */
    private final int[][] winCompY;
    private final int[] winBlocksY;

    /**
     * Creates object for calculations in GF(p).
     *
     * @param order field characteristic p
     */
    public GFp(int[] order) {
        // Uses division reduction unless p matches one of the special 256-bit forms.
        this(order, false);
    }

    /**
     * Allocates every scratch buffer for n-word operands, picks the reduction type and derives
     * invConst. Any p outside the two special forms needs the Montgomery constant, computed
     * directly or through gfMont, and that constant needs an odd low word.
     */
    public GFp(int[] p, boolean useMont) {
        this.p = p;
        n = p.length;
        bigInt = new BigInt(n);
        lastIdx = n - 1;
        // Montgomery reduction and the constants below act only on the n − pOffset words from
        // index pOffset onward, which is why R is 2^(32·(n − pOffset)).
        pOffset = n - BigInt.wordLength(p);

        one = new int[n];
        two = new int[n];

        dtMult = new int[n << 1];
        dtSqr = new int[n << 1];
        dtToDom = new int[n << 1];
        aRmt = new int[(n << 1) + 1];
        uBinInv = new int[n];
        vBinInv = new int[n];
        x1BinInv = new int[n];
        x2BinInv = new int[n];
        uInv = new int[n];
        vInv = new int[n];
        x1Inv = new int[n];
        x2Inv = new int[n];
        aIPow = new int[n];
        yIPow = new int[n];
        tPow = new int[n];
        powICombPrec = new int[n];
        sqrWinPrec = new int[n];

        //square root buffers
        t1Sqrt = new int[n];
        t2Sqrt = new int[n];
        t3Sqrt = new int[n];
        t4Sqrt = new int[n];
        t5Sqrt = new int[n];
        q0Lucas = new int[n];
        q1Lucas = new int[n];
        v0Lucas = new int[n];
        v1Lucas = new int[n];
        tLucas = new int[n];

        invConst = new int[n];
        winBlocksA = new int[n << 5];
        winCompA = new int[1 << (WINDOW_WIDTH - 1)][n];
        winBlocksY = new int[n << 5];
        winCompY = new int[1 << (WINDOW_WIDTH - 1)][n];

        // field reduction
        reductionType = -1;

        // now we need to find reduction type
        // we support Secp and Nist prime reductions
        // and montgomery reduction
        if (n == 8) {
            // prime of the form 2^256 - m
            if (p[0] == -1) {
                int i;
                for (i = 0; i < lastIdx; i++) {
                    if (p[i] != -1) {
                        break;
                    }
                }
                // i reaches lastIdx only when words 0 to 6 all equal −1 (0xFFFFFFFF). Then p =
                // 2^256 − c, with c = −p[7] read as unsigned. For example, p[7] = 0xFFFFFF43 gives
                // crandallConst = 0xBD = 189, and 2^256 ≡ 189 (mod p).
                if (i == lastIdx) {
                    reductionType = CRANDALL_2KMC;
                    crandallConst = -p[i];
                }
            } // prime of the form 2^255 + m
            else if (p[0] == 0x80000000) {
                int i;
                for (i = 1; i < lastIdx; i++) {
                    if (p[i] != 0) {
                        break;
                    }
                }
                // Accepts p = 2^255 + m with 0 < m < 2^31. crandallConst stores 2m because 2^256 =
                // 2p − 2m ≡ −2m (mod p); for example m = 19 gives 38.
                if (i == lastIdx && p[i] > 0) {
                    reductionType = CRANDALL_2KPC;
                    crandallConst = p[i] << 1;
                }
            }
        }
        // other primes - montgomery or division reduction
        if (reductionType == -1) {
            // Any other modulus, including a 256-bit one that fails both shape tests, uses
            // Montgomery or division reduction.
            if (useMont) {
                montgomeryConst = calculateMontgomeryConst(p);
                reductionType = MONTGOMERY;
            } else {
                reductionType = DIVISION;
            }
        }

        // zero must be assigned before toInternalDomain runs, because that method clears dtToDom
        // from it; one and two are then stored in the chosen domain.
        zero = bigInt.zero;
        toInternalDomain(bigInt.one, one);
        toInternalDomain(bigInt.two, two);

        if (reductionType == MONTGOMERY) {
            // Zero words up to 2·pOffset followed by all-ones words give R² − 1. Its remainder mod
            // p plus one is R² mod p, which invert uses to bring results back into the domain.
            for (int i = 0; i < pOffset << 1; i++) {
                dtToDom[i] = 0;
            }
            for (int i = pOffset << 1; i < n << 1; i++) {
                dtToDom[i] = -1;
            }
            bigInt.divide(dtToDom, p, null, invConst);
            bigInt.add(invConst, bigInt.one, invConst);
        } else {
            // Here invConst becomes R^-1 mod p. The single 1 at index n − 1 + pOffset of the
            // 2n-word buffer weighs 2^(32·(n − pOffset)) = R; its remainder mod p lands in aIPow,
            // and binaryInvert inverts it.
            Utils.copy(zero, dtToDom);
            dtToDom[(n - 1) + pOffset] = 1;
            bigInt.divide(dtToDom, p, null, aIPow);
            binaryInvert(aIPow, invConst);
        }
        // division reduction delegates exponentiation to a Montgomery field
        if (reductionType == DIVISION) {
            // The twin is built with useMont set, so it never creates a twin of its own.
            gfMont = new GFp(p, true);
        }
    }

    /**
     * Returns the modulus array itself, so changes to it would change this field.
     */
    public int[] getOrder() {
        return p;
    }

    public boolean shouldUseInternalDomain() {
        // True only for MONTGOMERY, whose values are held as a·R mod p.
        return reductionType == MONTGOMERY;
    }

    public void toInternalDomain(int[] a, int[] res) {
        // we tranlsate only montgomery reduction
        // becauce it needs preinitialization
        if (reductionType == MONTGOMERY) {
            Utils.copy(zero, dtToDom);
            // Placing a at word pOffset of the 2n-word buffer multiplies it by R, and the
            // remainder after dividing by p is a·R mod p. With n 8 and pOffset 0, a fills the
            // upper eight of sixteen words, which is a·2^256.
            System.arraycopy(a, 0, dtToDom, pOffset, n);
            bigInt.divide(dtToDom, p, null, res);
        } else {
            Utils.copy(a, res);
        }
    }

    public void fromInternalDomain(int[] a, int[] res) {
        // we translate only montgomery reduction
        // becauce it needs preinitialization
        if (reductionType == MONTGOMERY) {
            // One more Montgomery reduction divides by R, undoing the a·R scaling.
            reduceMontgomery(a, res);
        } else {
            Utils.copy(a, res);
        }
    }

    public void add(int[] a, int[] b, int[] res) {
        // With both inputs below p the sum is below 2p, so a carry out of the top word or a sum
        // not below p needs exactly one subtraction. With p = 7, 5 + 4 = 9 becomes 2.
        if (bigInt.add(a, b, res) > 0 || BigInt.compare(res, p) >= 0) {
            bigInt.subtract(res, p, res);
        }
    }

    public void subtract(int[] a, int[] b, int[] res) {
        // A borrow means a < b, and adding p back wraps the result into [0, p); with p = 7, 2 − 5
        // = −3 becomes 4.
        if (bigInt.subtract(a, b, res) < 0) {
            bigInt.add(res, p, res);
        }
    }

    public void multiply(int[] a, int[] b, int[] res) {
        // Forms the full 2n-word product in dtMult, using the unrolled 256-bit routine when n is
        // 8. res may be the same array as a or b, because the product is complete before reduce
        // writes res.
        if (n == 8) {
            multKaratsuba256(a, b, dtMult);
        } else {
            bigInt.multiply(a, b, dtMult);
        }
        reduce(dtMult, res);
    }

    public void square(int[] a, int[] res) {
        // Same path as multiply, using the dedicated squaring routine and the dtSqr buffer.
        if (n == 8) {
            squareComba256(a, dtSqr);
        } else {
            bigInt.square(a, dtSqr);
        }
        reduce(dtSqr, res);
    }

    public void modPow(int[] a, int[] aExp, int[] res) {
        // Single-base form: y is null, and without a table the windowed method is used.
        modPow(a, aExp, null, null, null, null, res);
    }

    /**
     * Computes res == (a^aExp)*(y^yExp)
     *
     * @param a base
     * @param aExp power of a
     * @param y base
     * @param yExp power of y
     * @param aPrec precomputation for a
     * @param yPrec precomputation for y
     * @param res result
     */
    public void
    modPow(int[] a, int[] aExp,
           int[][] aPrec, int[] y, int[] yExp, int[][] yPrec, int[] res)
      throws RuntimeException {
        // with division reduction the exponentiation runs in the Montgomery domain
        if (reductionType == DIVISION) {
            // The bases are moved into gfMont's domain in aIPow and yIPow, and a null base stays
            // null so gfMont skips it. Tables are passed through unchanged, and the result is
            // converted back in place.
            int[] aToPow = aIPow;
            int[] yToPow = yIPow;
            if (a != null) {
                gfMont.toInternalDomain(a, aToPow);
            } else {
                aToPow = null;
            }
            if (y != null) {
                gfMont.toInternalDomain(y, yToPow);
            } else {
                yToPow = null;
            }
            gfMont.modPow(aToPow, aExp, aPrec, yToPow, yExp, yPrec, res);
            gfMont.fromInternalDomain(res, res);
            return;
        }
        if (a == null && y == null) {
            throw new RuntimeException("a && y are null");
        }
        int i = 0;
        int j = 0;
        int k = 0;
        if (a != null && aPrec == null) {
            bigInt.getWinBlocks(aExp, WINDOW_WIDTH, winBlocksA);
            // i starts at the top exponent bit, so the main loop visits every bit of aExp.
            i = BigInt.bitLength(aExp) - 1;
            // winCompA[0] holds the base of the last table built, so a repeated base reuses that
            // table; winCompY is rebuilt on every call.
            if (!BigInt.equals(a, winCompA[0])) {
                getWinPrecomp(a, WINDOW_WIDTH, winCompA);
            }
        }
        // we use windowed method for y case
        if (y != null && yPrec == null) {
            bigInt.getWinBlocks(yExp, WINDOW_WIDTH, winBlocksY);
            j = BigInt.bitLength(yExp) - 1;
            getWinPrecomp(y, WINDOW_WIDTH, winCompY);
        }
        // with caller supplied comb precomputation the comb method is used
        int aCombLimBits = 0;
        int yCombLimBits = 0;
        int aCombBits = 0;
        int yCombBits = 0;
        if (a != null && aPrec != null) {
            // The table size fixes the comb width: a 16-entry table gives bitLength(16) − 1 = 4
            // bits and ceil(256/4) = 64 columns, so i starts at 63.
            aCombBits = BigInt.bitLength(aPrec.length) - 1;
            aCombLimBits = (COMB_POW_BITLEN + aCombBits - 1) / aCombBits;
            i = aCombLimBits - 1;
        }
        if (y != null && yPrec != null) {
            yCombBits = BigInt.bitLength(yPrec.length) - 1;
            yCombLimBits = (COMB_POW_BITLEN + yCombBits - 1) / yCombBits;
            j = yCombLimBits - 1;
        }
        // Both bases share one squaring chain, so the loop starts from the larger top index, and
        // each step ignores indices beyond its own range.
        k = i > j ? i : j;
        // we are doing left to right windowed method
        // or comb method
        Utils.copy(one, tPow);
        // Squaring before multiplying gives each factor its place value: a factor multiplied in at
        // step s is squared s more times before the loop ends.
        for (i = k; i >= 0; i--) {
            square(tPow, tPow);
            if (a != null) {
                multiplicationStep(tPow, aExp, aPrec, aCombLimBits, aCombBits, winBlocksA,
                        winCompA, i);
            }
            if (y != null) {
                multiplicationStep(tPow, yExp, yPrec, yCombLimBits, yCombBits, winBlocksY,
                        winCompY, i);
            }
        }
        Utils.copy(tPow, res);
    }

    /**
     * Multiplies tPow by the table entry for one step. The entry comes from the comb table when
     * ePrec is set and from the window blocks otherwise; a zero digit leaves tPow unchanged.
     */
    private void multiplicationStep(int[] tPow, int[] ePow, int[][] ePrec, int limBits, int bits,
                                    int[] wBlocks, int[][] wPrec, int step) {
        int v;
        if (ePrec != null) {
            if (step < limBits) {
                v = 0;
                int pwlx = ePow.length - 1;
                // The comb digit for column step gathers exponent bits step + t·limBits for t from
                // bits − 1 down to 0, highest t first. With bits 4, limBits 64 and step 5 it reads
                // bits 197, 133, 69 and 5; if only 197 and 69 are set, v = 0b1010 = 10.
                int pwli = step + ((bits - 1) * limBits);
                // Bit positions whose word index lies past the exponent array are skipped, so a
                // shorter exponent reads as zero there.
                while ((pwli >>> 5) > pwlx) {
                    pwli -= limBits;
                }
                while (pwli >= 0) {
                    // Words are big-endian, so bit pwli is in word pwlx − (pwli >>> 5); Java's int
                    // shift uses pwli mod 32 within that word.
                    v = (v << 1) | ((ePow[pwlx - (pwli >>> 5)] >>> pwli) & 1);
                    pwli -= limBits;
                }
                // Entry 0 is never read, so an imported table whose entry 0 is all zero still
                // works.
                if (v != 0) {
                    multiply(tPow, ePrec[v], tPow);
                }
            }
        } else {
            if (step < wBlocks.length) {
                v = wBlocks[step];
                if (v != 0) {
                    // wPrec[k] holds base^(2k+1), so for an odd block value v, wPrec[v >>> 1] is
                    // base^v; for example v = 13 selects index 6, which is base^13.
                    multiply(tPow, wPrec[v >>> 1], tPow);
                }
            }
        }
    }

    /**
     * @param preComp comb factor precomputation values(that of class
     *                GFp)
     * @return exported comb factor precomputaion values, useful is serizalizing
     *         purposes
     */
    public byte[] exportPrecomp(int[][] preComp) {
        // Entries 1 to length − 1 each get a fixed slot of bytesLen bytes, and entry 0 is left
        // out. Values are written as stored, in this field's internal domain. A 256-bit p and a
        // 16-entry table give 15 × 32 = 480 bytes.
        int bytesLen = (BigInt.bitLength(p) + 7) >>> 3;
        int preCompLen = preComp.length;
        byte[] data = new byte[bytesLen * (preCompLen - 1)];
        int idx = 0;
        for (int i = 1; i < preCompLen; i++) {
            idx += bytesLen;
            byte[] temp = BigInt.toByteArray(preComp[i]);
            // idx is advanced first, so it marks the end of the current slot; a shorter big-endian
            // encoding is copied to end there and keeps leading zero bytes.
            System.arraycopy(temp, 0, data, idx - temp.length, temp.length);
        }
        return data;
    }

    /**
     * @param modulus modulus used for calculation
     * @param data    array of bytes
     * @return importes comb factor precomputation values, they are properly
     *         padded with some zeros to preserve big endian encoding property
     */
    public static int[][] importPrecomp(int[] modulus, byte[] data) {
        // Reverses exportPrecomp. The slot count plus one for entry 0 sets the table size, rounded
        // down to a power of two. 480 bytes with a 256-bit modulus give 15 slots, bitLength(16) −
        // 1 = 4 and 16 entries; 20 slots also give 16 entries, and only the first 15 are read.
        int bytesLen = (BigInt.bitLength(modulus) + 7) >>> 3;
        int limWords = modulus.length;
        int preCompLen = data.length / bytesLen;
        int combBits = BigInt.bitLength(preCompLen + 1) - 1;
        int preCompTwoPowLen = 1 << combBits;
        int[][] preComp = new int[preCompTwoPowLen][];
        int i = 0;
        int offs = 0;
        // buffer for a single value
        byte[] temp = new byte[bytesLen];
        // Entry 0 is left all zero rather than one; multiplicationStep never reads it.
        preComp[0] = new int[limWords];
        for (i = 1; i < preCompTwoPowLen; i++) {
            System.arraycopy(data, offs, temp, 0, bytesLen);
            offs += bytesLen;
            preComp[i] = BigInt.fromByteArray(temp, limWords);
        }
        return preComp;
    }

    /**
     * @param a         base which we are going to precompute
     * @param combBits  size of buckets used in comb algoritham
     * @param resPreComp destination array for precomputation where precomp
     *                  result will be stored
     */
    public void setCombPrecomp(int[] a, int combBits, int[][] resPreComp) {
        // reps equals the column count modPow derives, so entry v becomes the product of
        // a^(2^(t·reps)) over the set bits t of v. With combBits 4, entry 10 = a^(2^192) ·
        // a^(2^64). resPreComp needs 2^combBits rows of n words.
        int reps = (COMB_POW_BITLEN + combBits - 1) / combBits;
        int twoPow = 2;
        int j;
        int i;
        int[][] preComp = resPreComp;
        // precomputation for the comb method
        Utils.copy(a, powICombPrec);
        Utils.copy(one, preComp[0]);
        Utils.copy(a, preComp[1]);
        // After the squaring loop in pass i, powICombPrec is a^(2^(i·reps)); entries 2^i to
        // 2^(i+1) − 1 are the lower entries times it.
        for (i = 1; i < combBits; i++) {
            for (j = 0; j < reps; j++) {
                square(powICombPrec, powICombPrec);
            }
            for (j = 0; j < twoPow; j++) {
                multiply(preComp[j], powICombPrec, preComp[twoPow | j]);
            }
            twoPow <<= 1;
        }
    }

    /**
     * @param a          base which we are going to precompute
     * @param winWidth   window width of the windowed exponentiation
     * @param resPreComp destination array for precomputation where precomp
     *                  result will be stored
     */
    private void getWinPrecomp(int[] a, int winWidth, int[][] resPreComp) {
        // width is 2^(winWidth − 1) entries, each the previous one times a², giving a, a^3, …,
        // a^31 for width 5.
        int width = 1 << (winWidth - 1);
        int[] aSqr = sqrWinPrec;
        square(a, aSqr);
        int[][] preComp = resPreComp;
        Utils.copy(a, preComp[0]);
        for (int i = 1; i < width; i++) {
            multiply(preComp[i - 1], aSqr, preComp[i]);
        }
    }

    public void reduce(int[] d, int[] res) {

        // d is the 2n-word product, and the default branch keeps its remainder after division by
        // p. The Montgomery branch yields d·R^-1 mod p instead.
        switch (reductionType) {
            case MONTGOMERY:
                reduceMontgomery(d, res);
                break;
            case CRANDALL_2KMC:
                reduceCrandall2KMC(d, res);
                break;
            case CRANDALL_2KPC:
                reduceCrandall2KPC(d, res);
                break;
            default:
                bigInt.divide(d, p, null, res);
                break;
        }
    }

    /**
     * Binary extended Euclid on plain values. With u = a and v = p it keeps a·x1 ≡ u and a·x2 ≡ v
     * (mod p), halves x1 or x2 modulo p whenever u or v is halved, and stops once u or v reaches
     * 1. a is expected to be invertible mod p; the constructor uses it to invert R mod p.
     */
    private void binaryInvert(int[] a, int[] res) throws RuntimeException {
        if (BigInt.equals(a, bigInt.one)) {
            Utils.copy(a, res);
            return;
        }
        Utils.copy(a, uBinInv);
        Utils.copy(p, vBinInv);
        Utils.copy(bigInt.one, x1BinInv);
        Utils.copy(bigInt.zero, x2BinInv);
        while (!BigInt.equals(uBinInv, bigInt.one) && !BigInt.equals(vBinInv, bigInt.one)) {
            while ((uBinInv[lastIdx] & 1) == 0) {
                BigInt.shiftRight(uBinInv, 0, 1, uBinInv);
                int c = 0;
                // Adding p to an odd x1 makes the halving exact, and c, the carry out of that
                // addition, is passed to shiftRight together with the value.
                if ((x1BinInv[lastIdx] & 1) != 0) {
                    c = bigInt.add(x1BinInv, p, x1BinInv);
                }
                BigInt.shiftRight(x1BinInv, c, 1, x1BinInv);
            }
            while ((vBinInv[lastIdx] & 1) == 0) {
                BigInt.shiftRight(vBinInv, 0, 1, vBinInv);
                int c = 0;
                if ((x2BinInv[lastIdx] & 1) != 0) {
                    c = bigInt.add(x2BinInv, p, x2BinInv);
                }
                BigInt.shiftRight(x2BinInv, c, 1, x2BinInv);
            }
            // Subtracts the smaller of u and v from the larger and mirrors the step on the
            // coefficients with field subtraction, which keeps both congruences.
            if (BigInt.compare(uBinInv, vBinInv) >= 0) {
                bigInt.subtract(uBinInv, vBinInv, uBinInv);
                subtract(x1BinInv, x2BinInv, x1BinInv);
            } else {
                bigInt.subtract(vBinInv, uBinInv, vBinInv);
                subtract(x2BinInv, x1BinInv, x2BinInv);
            }
        }
        if (BigInt.equals(uBinInv, bigInt.one)) {
            Utils.copy(x1BinInv, res);
        } else {
            Utils.copy(x2BinInv, res);
        }
    }

    /**
     * Result = 1/(a) mod p
     *
     * @param a      value to invert
     * @param result inverse of a
     */
    public void invert(int[] a, int[] result) throws RuntimeException {
        if (BigInt.equals(a, bigInt.zero)) {
            throw new RuntimeException("inverting ZERO.");
        }
        // one is the internal-domain constant, so under Montgomery reduction R mod p is returned,
        // since 1 is its own inverse in either domain.
        if (BigInt.equals(a, one)) {
            Utils.copy(a, result);
            return;
        }
        Utils.copy(a, uInv);
        Utils.copy(p, vInv);
        Utils.copy(bigInt.one, x1Inv);
        Utils.copy(bigInt.zero, x2Inv);
        int c = 0;
        int i = 0;
        // Each pass halves u or v and doubles x1 or x2 until v reaches zero; i counts the passes,
        // which sets the power of two folded into x1 that the steps below remove.
        while (!BigInt.equals(vInv, bigInt.zero)) {
            if ((vInv[lastIdx] & 1) == 0) {
                BigInt.shiftRight(vInv, 0, 1, vInv);
                // c keeps the carry from the latest doubling of x1 and is tested after the loop.
                c = BigInt.shiftLeft(x1Inv, 1, x1Inv);
            } else if ((uInv[lastIdx] & 1) == 0) {
                BigInt.shiftRight(uInv, 0, 1, uInv);
                BigInt.shiftLeft(x2Inv, 1, x2Inv);
            } else if (BigInt.compare(vInv, uInv) >= 0) {
                bigInt.subtract(vInv, uInv, vInv);
                BigInt.shiftRight(vInv, 0, 1, vInv);
                bigInt.add(x2Inv, x1Inv, x2Inv);
                c = BigInt.shiftLeft(x1Inv, 1, x1Inv);
            } else {
                bigInt.subtract(uInv, vInv, uInv);
                BigInt.shiftRight(uInv, 0, 1, uInv);
                bigInt.add(x2Inv, x1Inv, x1Inv);
                BigInt.shiftLeft(x2Inv, 1, x2Inv);
            }
            i++;
        }
        // One subtraction brings x1 below p when the last doubling overflowed or left it at least
        // p.
        if (c > 0 || BigInt.compare(x1Inv, p) >= 0) {
            bigInt.subtract(x1Inv, p, x1Inv);
        }
        int bl = BigInt.bitLength(p);
        // For plain domains, x1 is halved modulo p once for each pass beyond the bit length of p
        // and then multiplied by invConst, which here is R^-1 mod p.
        if (reductionType != MONTGOMERY) {
            while (i > bl) {
                c = 0;
                if ((x1Inv[lastIdx] & 1) != 0) {
                    c = bigInt.add(x1Inv, p, x1Inv);
                }
                BigInt.shiftRight(x1Inv, c, 1, x1Inv);
                i--;
            }
            multiply(x1Inv, invConst, result);
        } else {
            // Under Montgomery reduction, multiplying by invConst = R² mod p yields x1·R mod p.
            multiply(x1Inv, invConst, x1Inv);
            if (i > bl) {
                // When more passes than the bit length occurred, a single-bit value at position
                // 2·bl − i is built and multiplied in. For bl 256 and i 300 the position is 212:
                // word lastIdx − 6, with 1 << 212 taken by Java as 1 << 20.
                i = (bl << 1) - i;
                Utils.copy(bigInt.zero, result);
                result[lastIdx - (i >>> 5)] = (1 << i);
                multiply(x1Inv, result, result);
            } else {
                Utils.copy(x1Inv, result);
            }
        }
    }

    /**
     * 1. if p == 3 (mod 4) then we use formula res = a^((p+1)/4) mod p 2. if p
     * == 5(mod 8) then we use Atkin algorithm 3. otherwise we use lucas
     * sequences implementation
     *
     * @param a input
     * @param b output
     * @return true, if operation is successfull.
     */
    public boolean squareRoot(int[] a, int[] b) {
        // montgomery does not support this operation
        if (reductionType == MONTGOMERY) {
            throw new RuntimeException("unsupported operation");
        }
        // Zero and one are their own roots; with Montgomery excluded, one is plain 1 here.
        if (BigInt.equals(a, zero) || BigInt.equals(a, one)) {
            Utils.copy(a, b);
            return true;
        }
        // if p == 3 (mod 4) case
        if ((p[lastIdx] & 3) == 3) {
            // For p = 4k + 3, p >> 2 is k, so e = k + 1 = (p + 1)/4; for example p = 23 gives e =
            // 6. The squaring check returns false when a has no root, leaving b untouched.
            int[] e = t1Sqrt;
            BigInt.shiftRight(p, 0, 2, e);
            bigInt.add(e, one, e);
            modPow(a, e, t2Sqrt);
            square(t2Sqrt, t3Sqrt);
            if (BigInt.equals(t3Sqrt, a)) {
                Utils.copy(t2Sqrt, b);
                return true;
            }
            return false;
        }
        // Atkin algorithm. If p == 5 (mod 8)
        if ((p[lastIdx] & 7) == 5) {
            // Atkin's method: with e = (2a)^((p − 5)/8) and i = 2a·e², the root is a·e·(i − 1).
            // When p ≡ 5 (mod 8), p >> 3 equals (p − 5)/8; for example p = 13 gives 1.
            int[] temp = t1Sqrt;
            int[] e = t2Sqrt;
            int[] a1 = t3Sqrt;
            int[] temp2 = t4Sqrt;
            add(a, a, temp);
            BigInt.shiftRight(p, 0, 3, a1);
            modPow(temp, a1, e);
            square(e, temp2);
            multiply(temp2, temp, temp2);
            subtract(temp2, one, temp2);
            multiply(temp2, e, temp2);
            multiply(a, temp2, t1Sqrt);
            square(t1Sqrt, t3Sqrt);
            if (BigInt.equals(t3Sqrt, a)) {
                Utils.copy(t1Sqrt, b);
                return true;
            }
            return false;
        }
        // lucas sequences algorithm for the remaining primes
        int[] q = t1Sqrt;
        int[] v = t2Sqrt;
        int[] priv = t3Sqrt;
        int[] ssd = t4Sqrt; // sqrt result buffer
        int[] x0 = t5Sqrt;
        // priv = (p + 1)/2; the add's carry is fed back into the shift, so the halving stays exact
        // even if p + 1 overflows n words.
        BigInt.shiftRight(priv, bigInt.add(p, one, priv), 1, priv);
        Utils.copy(a, v);
        // A new Random is created on each call. Each pass draws P through getRandomNumber bounded
        // by p and evaluates the Lucas sequence with Q = a at index (p + 1)/2.
        Random rander = new Random();
        while (true) {
            bigInt.getRandomNumber(rander, p, q);
            lucasSequence(q, v, priv, ssd, x0);
            // halves ssd modulo p, adding p first if ssd is odd
            int c = 0;
            if (BigInt.getBit(ssd, 0) == 1) {
                c = bigInt.add(ssd, p, ssd);
            }
            BigInt.shiftRight(ssd, c, 1, ssd);
            // A candidate is accepted only if its square equals a.
            square(ssd, q);
            if (BigInt.equals(q, a)) {
                Utils.copy(ssd, b);
                return true;
            }
            ssd = t4Sqrt; // square root buffer
            // ssd now holds p − 1 for the range test. An x0 strictly between 1 and p − 1 ends the
            // search with false; 1 or p − 1 leads to another random P.
            bigInt.subtract(p, one, ssd);
            if ((BigInt.compare(x0, one) > 0) && (BigInt.compare(x0, ssd) < 0)) {
                return false;
            }
        }
    }

    /**
     * @param p       sequence parameter P
     * @param twoPow  sequence parameter Q
     * @param kPow    sequence index k
     * @param v       result V_k
     * @param q       result Q^k
     */
    private void lucasSequence(int[] p, int[] twoPow, int[] kPow, int[] v, int[] q) {
        // Left-to-right ladder over the bits of kPow. It keeps V_h in v0Lucas and V_(h+1) in
        // v1Lucas using V_2h = V_h² − 2Q^h and V_(2h+1) = V_h·V_(h+1) − P·Q^h. The parameter p
        // shadows the field, but add, subtract and multiply still reduce by the modulus. For kPow
        // = 1 it returns v = P and q = 1.
        Utils.copy(one, q0Lucas);
        Utils.copy(q0Lucas, q1Lucas);
        Utils.copy(two, v0Lucas);
        Utils.copy(p, v1Lucas);
        int len = BigInt.bitLength(kPow);
        for (int i = len - 1; i >= 0; i--) {
            // q0Lucas is Q^(h >> 1) and q1Lucas is Q^(h − (h >> 1)), so their product is Q^h, the
            // factor both formulas need. q0Lucas thus trails by one bit, and on return q is Q^(k
            // >> 1).
            multiply(q0Lucas, q1Lucas, q0Lucas);
            if (BigInt.getBit(kPow, i) == 1) {
                // A set bit moves h to 2h + 1: v0 becomes V_(2h+1), v1 becomes V_(2h+2), and q1
                // becomes Q^(h+1).
                multiply(q0Lucas, twoPow, q1Lucas);
                multiply(v0Lucas, v1Lucas, v0Lucas);
                multiply(q0Lucas, p, tLucas);
                subtract(v0Lucas, tLucas, v0Lucas);
                square(v1Lucas, v1Lucas);
                add(q1Lucas, q1Lucas, tLucas);
                subtract(v1Lucas, tLucas, v1Lucas);
            } else {
                Utils.copy(q0Lucas, q1Lucas);
                multiply(v0Lucas, v1Lucas, v1Lucas);
                multiply(q0Lucas, p, tLucas);
                subtract(v1Lucas, tLucas, v1Lucas);
                square(v0Lucas, v0Lucas);
                add(q0Lucas, q0Lucas, tLucas);
                subtract(v0Lucas, tLucas, v0Lucas);
            }
        }
        Utils.copy(v0Lucas, v);
        Utils.copy(q0Lucas, q);
    }

    /**
     * @param order field characteristic for which m' constant will be calculated
     * @return m' constant
     */
    private static int calculateMontgomeryConst(int[] order) {
        // Reads only the least significant word, which must be odd. Starting from y = x is correct
        // to 3 bits, because x² ≡ 1 (mod 8) for odd x. Each Newton step doubles the correct bits
        // (3, 6, 12, 24, 48), so four steps cover 32, and int overflow supplies the mod 2^32.
        int x = order[order.length - 1];
        int y = x;
        //four newton iterations give the inverse modulo 2^32
        y = y * (2 - x * y);
        y = y * (2 - x * y);
        y = y * (2 - x * y);
        y = y * (2 - x * y);
        return -y;              // -p^-1 mod 2^32
    }

    private void reduceMontgomery(int[] a, int[] res) {
        int i;
        long u;
        long acc;
        long carry;
        int j;
        // Word-serial reduction over the 2n+1-word buffer aRmt. Each of the n − pOffset passes
        // adds u·p so that one word is cleared, then moves one word up. Afterwards the words from
        // 1 + pOffset to n + pOffset hold a value congruent to a·R^-1 mod p, with aRmt[2·pOffset]
        // as the word above it.
        int len = (n << 1) + 1;
        Utils.copy(a, aRmt);
        int limIter = n - pOffset;
        for (i = 0; i < limIter; i++) {
            j = len - 1 - i;
            // Since u·p[lastIdx] ≡ −aRmt[j] (mod 2^32), the low 32 bits of the sum below become
            // zero.
            u = (aRmt[j] * montgomeryConst) & LONG_MASK;
            carry = 0;
            for (int k = lastIdx; k >= pOffset; k--) {
                acc = (aRmt[j] & LONG_MASK) + ((p[k] & LONG_MASK) * u)
                        + (carry >>> 32);
                aRmt[j] = (int) acc;
                carry = acc;
                j--;
            }
            acc = (aRmt[j] & LONG_MASK) + (carry >>> 32);
            aRmt[j] = (int) acc;
            carry = acc;
            // A carry past the touched words ripples upward and stops at the first word that does
            // not wrap to zero.
            if (((carry >>> 32) > 0)) {
                for (j--; j >= (pOffset << 1); j--) {
                    aRmt[j]++;
                    if (aRmt[j] != 0) {
                        break;
                    }
                }
            }
        }
        // subtract p until the result is below it
        while (true) {
            // While the word above is zero, the result is compared with p as unsigned words, XOR
            // with MIN_VALUE flipping the sign bit. Only a strictly smaller value is copied out,
            // so a value equal to p is subtracted once more, giving zero.
            if (aRmt[pOffset << 1] == 0) {
                int cmp = 0;
                for (i = 1 + pOffset; i < n + 1; i++) {
                    if (aRmt[i + pOffset] != p[i - 1]) {
                        cmp = (aRmt[i + pOffset] ^ Integer.MIN_VALUE) > (p[i - 1] ^ Integer.MIN_VALUE) ? 1 : -1;
                        break;
                    }
                }
                if (cmp < 0) {
                    System.arraycopy(aRmt, 1 + pOffset, res, 0, n);
                    return;
                }
            }
            // Otherwise p is subtracted once with borrow, and the arithmetic-shifted borrow is
            // folded into the word above before testing again.
            carry = 0;
            for (i = n; i > pOffset; i--) {
                acc = (aRmt[i + pOffset] & LONG_MASK) - (p[i - 1] & LONG_MASK) + (carry >> 32);
                aRmt[i + pOffset] = (int) acc;
                carry = acc;
            }
            aRmt[pOffset << 1] += (carry >> 32);
        }
    }

    private void reduceCrandall2KMC(int[] a, int[] res) {
        int[] u1 = res;
        long acc = 0;
        // Folds the high half using 2^256 ≡ c (mod p): u1 = low + high·c, word by word from the
        // bottom, with top as the part above 256 bits. For c = 189, a high half of 1 and a low
        // half of 5 give 194. Then a quotient estimate u is formed and u·p subtracted; every word
        // of p but the last is 0xFFFFFFFF, and a final borrow adds p back.
        for (int i = lastIdx; i >= 0; i--) {
            acc = (acc >>> 32)
                    + ((a[i] & LONG_MASK) * (crandallConst & LONG_MASK))
                    + (a[i + n] & LONG_MASK);
            u1[i] = (int) acc;
        }
        long top = acc >>> 32;
        acc = top + (u1[0] & LONG_MASK);
        // estimated multiple of p to subtract
        long u = top + acc / LONG_MASK;
        long m = acc % LONG_MASK;
        if (u != 0) {
            // the estimate may be one too big
            if (u >= (1L << 32) || (((u * LONG_MASK) ^ Long.MIN_VALUE) > (((m << 32) + (u1[1] & LONG_MASK) ^ Long.MIN_VALUE)))) {
                u--;
            }
            long sub = u * (p[lastIdx] & LONG_MASK);
            acc = (u1[lastIdx] & LONG_MASK) - (sub & LONG_MASK);
            u1[lastIdx] = (int) acc;
            // s = u·0xFFFFFFFF is u times each all-ones word of p; each borrow is bit 63 of the
            // previous difference.
            long s = u * LONG_MASK;
            for (int i = n - 2; i >= 0; i--) {
                sub = s + (sub >>> 32) + (acc >>> 63);
                acc = (u1[i] & LONG_MASK) - (sub & LONG_MASK);
                u1[i] = (int) acc;
            }
            // on borrow p is added back
            if (top - (sub >>> 32) - (acc >>> 63) < 0) {
                acc = (u1[lastIdx] & LONG_MASK) + (p[lastIdx] & LONG_MASK);
                u1[lastIdx] = (int) acc;
                for (int i = n - 2; i >= 0; i--) {
                    acc = (u1[i] & LONG_MASK) + LONG_MASK + (acc >>> 32);
                    u1[i] = (int) acc;
                }
            }
        }
    }

    private void reduceCrandall2KPC(int[] a, int[] res) {

        int[] u1 = res;
        long acc = 0;
        long carry = 0;
        // Uses 2^256 ≡ −2m (mod p) for p = 2^255 + m. The loop forms Y = high·crandallConst − low,
        // and the method returns −Y mod p. With m = 19, high 1 and low 100 give Y = 38 − 100 =
        // −62, and the result is 62.
        for (int i = lastIdx; i >= 0; i--) {
            acc = (acc >>> 32) + (a[i] & LONG_MASK) * (crandallConst & LONG_MASK);
            carry = (acc & LONG_MASK) - (a[i + n] & LONG_MASK) - (carry >>> 63);
            u1[i] = (int) carry;
        }
        acc = (acc >>> 32) - (carry >>> 63);
        int v = (int) acc;
        carry = 0;
        // A negative Y is negated to low − high·crandallConst, which is below 2^256 < 2p. One
        // conditional subtraction of p (m from the low word, 2^31 from the top word) then brings
        // it below p.
        if (acc < 0) {
            // negative number sign is extended to carry
            for (int i = lastIdx; i >= 0; i--) {
                acc = -(u1[i] & LONG_MASK) - (carry >>> 63);
                carry = acc;
                u1[i] = (int) acc;
            }
            int cmp = 0;
            for (int i = 0; i < n; i++) {
                if (u1[i] != p[i]) {
                    cmp = (u1[i] ^ Integer.MIN_VALUE) > (p[i] ^ Integer.MIN_VALUE) ? 1 : -1;
                    break;
                }
            }
            if (cmp >= 0) {
                carry = (u1[lastIdx] & LONG_MASK) - (crandallConst >>> 1);
                u1[lastIdx] = (int) carry;
                for (int i = n - 2; i >= 1; i--) {
                    carry = (u1[i] & LONG_MASK) - (carry >>> 63);
                    u1[i] = (int) carry;
                }
                carry = (u1[0] & LONG_MASK) - 0x80000000L - (carry >>> 63);
                u1[0] = (int) carry;
            }

            return;
        }

        // quotient estimate from the bits above 2^255
        long q = ((v & LONG_MASK) << 1) + (u1[0] >>> 31);
        long ul1 = u1[0] & 0x7f_ff_ff_ffl;
        if (q >= (1L << 32)) {
            q--;
            ul1 += (1L << 31);
        }
        acc = q * (crandallConst >>> 1);
        carry = (u1[lastIdx] & LONG_MASK) - (acc & LONG_MASK);
        u1[lastIdx] = (int) carry;

        for (int i = n - 2; i >= 1; i--) {
            acc = (acc >>> 32) + (carry >>> 63);
            carry = (u1[i] & LONG_MASK) - (acc & LONG_MASK);
            u1[i] = (int) carry;
        }
        acc = q * (1L << 31) + (acc >>> 32) + (carry >>> 63);
        carry = (u1[0] & LONG_MASK) - (acc & LONG_MASK);
        u1[0] = (int) carry;

        // If Y − q·p went negative, negating gives q·p − Y ≡ −Y. Otherwise p − R is formed, and a
        // zero remainder is mapped to zero instead of p.
        if (((v & LONG_MASK) - (acc >>> 32) - (carry >>> 63)) < 0) {
            carry = 0;
            for (int i = lastIdx; i >= 0; i--) {
                acc = -(u1[i] & LONG_MASK) - (carry >>> 63);
                carry = acc;
                u1[i] = (int) acc;
            }
        } else {
            int lastZeroScp = u1[lastIdx];
            carry = (crandallConst >>> 1) - (u1[lastIdx] & LONG_MASK);
            u1[lastIdx] = (int) carry;
            for (int i = lastIdx - 1; i >= 1; i--) {
                lastZeroScp |= u1[i];
                carry = -(u1[i] & LONG_MASK) - (carry >>> 63);
                u1[i] = (int) carry;
            }
            lastZeroScp |= u1[0];
            carry = 0x8000_0000L - (u1[0] & LONG_MASK) - (carry >>> 63);
            u1[0] = (int) carry;
            if (lastZeroScp == 0) {
                System.arraycopy(zero, 0, u1, 0, u1.length);
            }
        }
    }

    /**
     * Multiplies two 256-bit values split into nine 29-bit limbs using
     * Karatsuba products over groups of three limbs.
     */
    private static void multKaratsuba256(int[] a, int[] b, int[] res) {
        int aw0 = a[0];
        int aw1 = a[1];
        int aw2 = a[2];
        int aw3 = a[3];
        int aw4 = a[4];
        int aw5 = a[5];
        int aw6 = a[6];
        int aw7 = a[7];
        // Limb t covers bits 29t to 29t + 28 counted from the least significant word; a8 gets the
        // top 24 bits, since 9 × 29 = 261 ≥ 256.
        long a0 = aw7 & 0x1FFFFFFF;
        long a1 = (aw7 >>> 29) | ((aw6 & 0x3FFFFFF) << 3);
        long a2 = (aw6 >>> 26) | ((aw5 & 0x7FFFFF) << 6);
        long a3 = (aw5 >>> 23) | ((aw4 & 0xFFFFF) << 9);
        long a4 = (aw4 >>> 20) | ((aw3 & 0x1FFFF) << 12);
        long a5 = (aw3 >>> 17) | ((aw2 & 0x3FFF) << 15);
        long a6 = (aw2 >>> 14) | ((aw1 & 0x7FF) << 18);
        long a7 = (aw1 >>> 11) | ((aw0 & 0xFF) << 21);
        long a8 = aw0 >>> 8;

        int bw0 = b[0];
        int bw1 = b[1];
        int bw2 = b[2];
        int bw3 = b[3];
        int bw4 = b[4];
        int bw5 = b[5];
        int bw6 = b[6];
        int bw7 = b[7];
        long b0 = bw7 & 0x1FFFFFFF;
        long b1 = (bw7 >>> 29) | ((bw6 & 0x3FFFFFF) << 3);
        long b2 = (bw6 >>> 26) | ((bw5 & 0x7FFFFF) << 6);
        long b3 = (bw5 >>> 23) | ((bw4 & 0xFFFFF) << 9);
        long b4 = (bw4 >>> 20) | ((bw3 & 0x1FFFF) << 12);
        long b5 = (bw3 >>> 17) | ((bw2 & 0x3FFF) << 15);
        long b6 = (bw2 >>> 14) | ((bw1 & 0x7FF) << 18);
        long b7 = (bw1 >>> 11) | ((bw0 & 0xFF) << 21);
        long b8 = bw0 >>> 8;

        // limb products
        long p0 = a0 * b0;
        long p1 = a1 * b1;
        long p2 = a2 * b2;
        long p3 = a3 * b3;
        long p4 = a4 * b4;
        long p5 = a5 * b5;
        long p6 = a6 * b6;
        long p7 = a7 * b7;
        long p8 = a8 * b8;
        // middle terms inside each group of three limbs
        long m01 = (a1 + a0) * (b1 + b0) - p1 - p0;
        long m02 = (a2 + a0) * (b2 + b0) - p2 - p0 + p1;
        long m12 = (a2 + a1) * (b2 + b1) - p2 - p1;
        long m34 = (a4 + a3) * (b4 + b3) - p4 - p3;
        long m35 = (a5 + a3) * (b5 + b3) - p5 - p3 + p4;
        long m45 = (a5 + a4) * (b5 + b4) - p5 - p4;
        long m67 = (a7 + a6) * (b7 + b6) - p7 - p6;
        long m68 = (a8 + a6) * (b8 + b6) - p8 - p6 + p7;
        long m78 = (a8 + a7) * (b8 + b7) - p8 - p7;
        // sums of groups 0 and 1
        long sa2 = a5 + a2;
        long sa1 = a4 + a1;
        long sa0 = a3 + a0;
        long sb2 = b5 + b2;
        long sb1 = b4 + b1;
        long sb0 = b3 + b0;
        long q0 = sa0 * sb0;
        long q1 = sa1 * sb1;
        long q2 = sa2 * sb2;
        // sums of groups 0 and 2
        long ta2 = a8 + a2;
        long ta1 = a7 + a1;
        long ta0 = a6 + a0;
        long tb2 = b8 + b2;
        long tb1 = b7 + b1;
        long tb0 = b6 + b0;
        long r0 = ta0 * tb0;
        long r1 = ta1 * tb1;
        long r2 = ta2 * tb2;
        // sums of groups 1 and 2
        long ua2 = a8 + a5;
        long ua1 = a7 + a4;
        long ua0 = a6 + a3;
        long ub2 = b8 + b5;
        long ub1 = b7 + b4;
        long ub0 = b6 + b3;
        long s0 = ua0 * ub0;
        long s1 = ua1 * ub1;
        long s2 = ua2 * ub2;

        // carry propagation into 29-bit digits
        long acc = p0;
        // Digit k of the 18-digit result collects column k of the limb products plus the carry
        // from digit k − 1; each column sum is non-negative and below 2^62, so >>> 29 is exact.
        long d0 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + m01;
        long d1 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + m02;
        long d2 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + (m12 + (q0 - p0 - p3));
        long d3 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + (p2 + ((sa1 + sa0) * (sb1 + sb0) - q1 - q0 - m01 - m34));
        long d4 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + ((sa2 + sa0) * (sb2 + sb0) - q2 - q0 + q1 - m02 - m35);
        long d5 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + ((sa2 + sa1) * (sb2 + sb1) - q2 - q1 - m12 - m45 + (r0 - p6 - p0 + p3));
        long d6 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + (q2 - p2 - p5 + ((ta1 + ta0) * (tb1 + tb0) - r1 - r0 - m67 - m01 + m34));
        long d7 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + ((ta2 + ta0) * (tb2 + tb0) - r2 - r0 + r1 - m68 - m02 + m35);
        long d8 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + ((ta2 + ta1) * (tb2 + tb1) - r2 - r1 - m78 - m12 + m45 + (s0 - p6 - p3));
        long d9 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + (r2 - p8 - p2 + p5 + ((ua1 + ua0) * (ub1 + ub0) - s1 - s0 - m67 - m34));
        long d10 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + ((ua2 + ua0) * (ub2 + ub0) - s2 - s0 + s1 - m68 - m35);
        long d11 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + ((ua2 + ua1) * (ub2 + ub1) - s2 - s1 - m78 - m45 + p6);
        long d12 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + (s2 - p8 - p5 + m67);
        long d13 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + m68;
        long d14 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + m78;
        long d15 = acc & MASK_29_BIT;
        acc = (acc >>> 29) + p8;
        long d16 = acc & MASK_29_BIT;
        long d17 = acc >>> 29;

        // Digit k starts at bit 29k, so it lands in res[15 − 29k/32]; for example d11 starts at
        // bit 319, the top bit of res[6].
        res[15] = (int) ((d1 << 29) | d0);
        res[14] = (int) ((d2 << 26) | (d1 >>> 3));
        res[13] = (int) ((d3 << 23) | (d2 >>> 6));
        res[12] = (int) ((d4 << 20) | (d3 >>> 9));
        res[11] = (int) ((d5 << 17) | (d4 >>> 12));
        res[10] = (int) ((d6 << 14) | (d5 >>> 15));
        res[9] = (int) ((d7 << 11) | (d6 >>> 18));
        res[8] = (int) ((d8 << 8) | (d7 >>> 21));
        res[7] = (int) ((d9 << 5) | (d8 >>> 24));
        res[6] = (int) ((d11 << 31) | (d10 << 2) | (d9 >>> 27));
        res[5] = (int) ((d12 << 28) | (d11 >>> 1));
        res[4] = (int) ((d13 << 25) | (d12 >>> 4));
        res[3] = (int) ((d14 << 22) | (d13 >>> 7));
        res[2] = (int) ((d15 << 19) | (d14 >>> 10));
        res[1] = (int) ((d16 << 16) | (d15 >>> 13));
        res[0] = (int) ((d17 << 13) | (d16 >>> 16));
    }

    private static void squareComba256(int[] ab, int[] res) {
        // Word ai has weight 2^(32·(7 − i)), so ai·aj lands in res[i + j + 1]. Each column adds
        // twice its cross products plus the square when i = j, working from res[15] upward, with
        // carry holding everything above 32 bits.
        long a0 = ab[0] & LONG_MASK;
        long a1 = ab[1] & LONG_MASK;
        long a2 = ab[2] & LONG_MASK;
        long a3 = ab[3] & LONG_MASK;
        long a4 = ab[4] & LONG_MASK;
        long a5 = ab[5] & LONG_MASK;
        long a6 = ab[6] & LONG_MASK;
        long a7 = ab[7] & LONG_MASK;
        // columns are computed from the least significant word upwards
        long c15 = a7 * a7;
        long m = a7 * a6;
        // 2·m can exceed 64 bits, so it is split: (m & 0x7FFFFFFF) << 1 is the low word of 2m and
        // m >>> 31 everything above it.
        long hi = m >>> 31;
        long c14 = ((m & 0x7FFFFFFFL) << 1) + (c15 >>> 32);
        long carry = hi + (c14 >>> 32);

        m = a7 * a5;
        hi = m >>> 31;
        long s = ((m & 0x7FFFFFFFL) << 1) + carry;
        carry = hi + (s >>> 32);
        long c13 = (s & LONG_MASK) + a6 * a6;
        carry += c13 >>> 32;

        m = a7 * a4;
        hi = m >>> 32;
        // With several cross products, the low halves are summed in s and the high halves in hi,
        // and both are doubled only once the column is complete.
        s = (m & LONG_MASK) + a6 * a5;
        hi += s >>> 32;
        long c12 = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (c12 >>> 32);

        m = a7 * a3;
        hi = m >>> 32;
        s = (m & LONG_MASK) + a6 * a4;
        hi += s >>> 32;
        s = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (s >>> 32);
        long c11 = (s & LONG_MASK) + a5 * a5;
        carry += c11 >>> 32;

        m = a7 * a2;
        hi = m >>> 32;
        s = (m & LONG_MASK) + a6 * a3;
        hi += s >>> 32;
        s = (s & LONG_MASK) + a5 * a4;
        hi += s >>> 32;
        long c10 = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (c10 >>> 32);

        m = a7 * a1;
        hi = m >>> 32;
        s = (m & LONG_MASK) + a6 * a2;
        hi += s >>> 32;
        s = (s & LONG_MASK) + a5 * a3;
        hi += s >>> 32;
        s = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (s >>> 32);
        long c9 = (s & LONG_MASK) + a4 * a4;
        carry += c9 >>> 32;

        m = a7 * a0;
        hi = m >>> 32;
        s = (m & LONG_MASK) + a6 * a1;
        hi += s >>> 32;
        s = (s & LONG_MASK) + a5 * a2;
        hi += s >>> 32;
        s = (s & LONG_MASK) + a4 * a3;
        hi += s >>> 32;
        long c8 = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (c8 >>> 32);

        m = a6 * a0;
        hi = m >>> 32;
        s = (m & LONG_MASK) + a5 * a1;
        hi += s >>> 32;
        s = (s & LONG_MASK) + a4 * a2;
        hi += s >>> 32;
        s = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (s >>> 32);
        long c7 = (s & LONG_MASK) + a3 * a3;
        carry += c7 >>> 32;

        m = a5 * a0;
        hi = m >>> 32;
        s = (m & LONG_MASK) + a4 * a1;
        hi += s >>> 32;
        s = (s & LONG_MASK) + a3 * a2;
        hi += s >>> 32;
        long c6 = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (c6 >>> 32);

        m = a4 * a0;
        hi = m >>> 32;
        s = (m & LONG_MASK) + a3 * a1;
        hi += s >>> 32;
        s = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (s >>> 32);
        long c5 = (s & LONG_MASK) + a2 * a2;
        carry += c5 >>> 32;

        m = a3 * a0;
        hi = m >>> 32;
        s = (m & LONG_MASK) + a2 * a1;
        hi += s >>> 32;
        long c4 = ((s & LONG_MASK) << 1) + carry;
        carry = (hi << 1) + (c4 >>> 32);

        m = a2 * a0;
        hi = m >>> 31;
        s = ((m & 0x7FFFFFFFL) << 1) + carry;
        carry = hi + (s >>> 32);
        long c3 = (s & LONG_MASK) + a1 * a1;
        carry += c3 >>> 32;

        m = a1 * a0;
        hi = m >>> 31;
        long c2 = ((m & 0x7FFFFFFFL) << 1) + carry;
        // c1 holds the two most significant words; the full square fits in 512 bits, so no carry
        // remains.
        long c1 = a0 * a0 + (hi + (c2 >>> 32));

        res[0] = (int) (c1 >>> 32);
        res[1] = (int) c1;
        res[2] = (int) c2;
        res[3] = (int) c3;
        res[4] = (int) c4;
        res[5] = (int) c5;
        res[6] = (int) c6;
        res[7] = (int) c7;
        res[8] = (int) c8;
        res[9] = (int) c9;
        res[10] = (int) c10;
        res[11] = (int) c11;
        res[12] = (int) c12;
        res[13] = (int) c13;
        res[14] = (int) c14;
        res[15] = (int) c15;
    }
}
