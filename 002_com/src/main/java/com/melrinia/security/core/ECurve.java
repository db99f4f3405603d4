/*
 * Computes scalar multiples of elliptic-curve points over a prime field, alone (kP) or as a joint
 * sum (kP + hQ). Points enter and leave in affine form in the field's external domain. Internally
 * they are kept in the internal domain in Jacobian coordinates, where affine x = X/Z^2 and y =
 * Y/Z^3. multiply runs a single double-and-add loop. For a point with a stored comb table it adds
 * one table entry per column. Otherwise it adds width-5 NAF digits using odd multiples built by
 * getWinPrecomp. All scratch arrays and windows are instance fields, so overlapping calls on one
 * instance would overwrite each other's intermediate values.
 */
package com.melrinia.security.core;

final class ECurve {

    /*
     * Constants
     */
    private static final int WORDS = 8;
    private static final int WINDOW_WIDTH = 5;

    /*
     * Global curve parameters
     */
    public GFp gf;
    /**
     * A and B are held in the internal domain, so they can be mixed directly with internal-domain
     * point coordinates.
     */
    private final int[] curveA;
    private final int[] curveB;
    /**
     * (0, 0, 1) stands for the point at infinity throughout; doublePoint and addPoint write
     * exactly this triple when the result is infinity.
     */
    public final ECPoint ZERO;

    /*
     * Temporary variables
     */
    private final int[] t1OnCrv, t2OnCrv, t3OnCrv, t4OnCrv;
    private final int[] t1Double, t2Double, t3Double, t4Double;
    private final int[] t1Add, t2Add, t3Add, t4Add;
    private final int[] t1Aff, t2Aff;

    private final boolean isSpecialA;

    /*
     * Temporary variables for windowed point multiplication
     */
    private final int[] nafP;
    private final int[] nafQ;
    private final ECPoint[] winCompP;
    private final ECPoint[] winCompQ;
    /**
     * Holds the affine internal form of the last NAF-path point P, which multiply compares against
     * winCompP[0] to reuse its odd-multiple table.
     */
    private final ECPoint PI;
    private final ECPoint tmpPoint;
    /**
     * One row per table entry after the first, used as prefix-product storage when getWinPrecomp
     * normalizes entries 1..7 in a batch.
     */
    int[][] tmpWinPrec;

    /**
     * Initialize class instance with curve parameters
     */
    public ECurve(GOST3410ECParams params) {
        gf = new GFp(params.getInternalP(), GFp.AUTO_DOMAIN);

        /*
         * Obtain curve parameters in internal domain.
         */
        curveA = new int[WORDS];
        curveB = new int[WORDS];
        Utils.copy(params.getInternalA(), curveA);
        Utils.copy(params.getInternalB(), curveB);
        gf.toInternalDomain(curveA, curveA);
        gf.toInternalDomain(curveB, curveB);

        /*
         * Allocate temporary variables
         */
        t1OnCrv = new int[WORDS];
        t2OnCrv = new int[WORDS];
        t3OnCrv = new int[WORDS];
        t4OnCrv = new int[WORDS];
        t1Double = new int[WORDS];
        t2Double = new int[WORDS];
        t3Double = new int[WORDS];
        t4Double = new int[WORDS];
        t1Add = new int[WORDS];
        t2Add = new int[WORDS];
        t3Add = new int[WORDS];
        t4Add = new int[WORDS];
        t1Aff = new int[WORDS];
        t2Aff = new int[WORDS];

        /*
         * Determine if we can use special curve form (A = p - 3)
         */
        gf.getBigInt().subtract(gf.getOrder(), curveA, t1OnCrv);
        // Array word WORDS - 1 is the least significant, so this is true only when p - A equals
        // exactly 3, which enables the cheaper middle term in doublePoint.
        isSpecialA = BigInt.bitLength(t1OnCrv) == 2 && t1OnCrv[WORDS - 1] == 3;

        /*
         * Allocate temporary variables for windowed multiplication
         */
        nafP = new int[257];
        // One signed digit per bit position of a scalar up to 256 bits, plus one, because a NAF
        // can be a digit longer than the binary form.
        nafQ = new int[257];
        /*
         * Create ZERO, PI. Needed for fast comparison.
         */
        ZERO = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());
        PI = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());
        tmpPoint = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());
        tmpWinPrec = new int[((1 << (WINDOW_WIDTH - 2)) - 1)][WORDS];
        // Width 5 gives 8 odd multiples: P, 3P, 5P, ... 15P.
        winCompP = new ECPoint[1 << (WINDOW_WIDTH - 2)];
        winCompQ = new ECPoint[1 << (WINDOW_WIDTH - 2)];
        for (int i = winCompP.length - 1; i >= 0; i--) {
            winCompP[i] = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());
            winCompQ[i] = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());
        }
    }

    /**
     * Takes affine coordinates in the external domain and tests y^2 - (x^2 + A)x - B == 0 in the
     * internal domain; t1OnCrv is reused, so the constructor result in it is not needed
     * afterwards.
     */
    public boolean isOnCurve(ECPoint point) {
        gf.toInternalDomain(point.x, t3OnCrv); // x in t3OnCrv
        gf.toInternalDomain(point.y, t4OnCrv); // y in t4OnCrv
        /*
         * It would be better to implement this in following manner:
         *
         * t3OnCrv^3 + A * t1OnCrv + B =?= y^2
         *
         * but it requires algorithm to determine if we can use curve in it's
         * simple form ( y^2 = x^3 + ax + b). Same correct optimization as in
         * curve add/double.
         */
        gf.square(t4OnCrv, t1OnCrv); // y^2 in t1OnCrv
        gf.square(t3OnCrv, t2OnCrv); // x^2 in t2OnCrv
        gf.add(t2OnCrv, curveA, t2OnCrv); // x^2 + A in t2OnCrv
        gf.multiply(t2OnCrv, t3OnCrv, t2OnCrv); // x^3 + Ax in t2OnCrv
        gf.subtract(t1OnCrv, t2OnCrv, t1OnCrv); // y^2 - x^3 - Ax in t1OnCrv
        gf.subtract(t1OnCrv, curveB, t1OnCrv); // y^2 - x^3 - Ax - B in t1OnCrv
        if (BigInt.equals(t1OnCrv, gf.getZero())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Doubles the given point
     */
    private void doublePoint(ECPoint src, ECPoint dst) {
        // A point with y = 0 equals its own negative, so its double is infinity.
        if (BigInt.equals(src.y, gf.getZero())) {
            Utils.copy(gf.getZero(), dst.x);
            Utils.copy(gf.getZero(), dst.y);
            Utils.copy(gf.getOne(), dst.z);
            return;
        }
        // y^2 in t1Double
        gf.square(src.y, t1Double);
        // 4xy^2 in t2Double
        gf.multiply(src.x, t1Double, t2Double);
        gf.add(t2Double, t2Double, t2Double);
        gf.add(t2Double, t2Double, t2Double);
        // With A = -3, 3X^2 + A*Z^4 factors as 3(X + Z^2)(X - Z^2), which saves a squaring and the
        // multiply by A.
        if (isSpecialA) {
            // 3(x + z^2)(x - z^2) in t3Double
            gf.square(src.z, t4Double);
            gf.add(src.x, t4Double, t3Double);
            gf.subtract(src.x, t4Double, t4Double);
            gf.multiply(t3Double, t4Double, t3Double);
            gf.add(t3Double, t3Double, t4Double);
            gf.add(t3Double, t4Double, t3Double);
        } else {
            gf.square(src.x, t3Double);
            gf.add(t3Double, t3Double, t4Double);
            gf.add(t3Double, t4Double, t3Double);
            gf.square(src.z, t4Double);
            gf.square(t4Double, t4Double);
            gf.multiply(t4Double, curveA, t4Double);
            gf.add(t3Double, t4Double, t3Double);
        }
        // Here t2Double = S = 4XY^2 and t3Double = M; X' = M^2 - 2S, Z' = 2YZ, Y' = M(S - X') -
        // 8Y^4. src.x is not read after this point and src.z is read before dst.z is written, so
        // src and dst may be the same point.
        gf.square(t3Double, dst.x);
        gf.subtract(dst.x, t2Double, dst.x);
        gf.subtract(dst.x, t2Double, dst.x);
        gf.multiply(src.y, src.z, dst.z);
        gf.add(dst.z, dst.z, dst.z);
        // Y^4 doubled three times gives 8Y^4.
        gf.square(t1Double, t1Double);
        gf.add(t1Double, t1Double, t1Double);
        gf.add(t1Double, t1Double, t1Double);
        gf.add(t1Double, t1Double, dst.y);
        gf.subtract(t2Double, dst.x, t1Double);
        gf.multiply(t3Double, t1Double, t1Double);
        gf.subtract(t1Double, dst.y, dst.y);
    }

    /**
     * Adds p2Neg and src into dst
     */
    private void addPoint(ECPoint src, ECPoint p2Neg, int p2Sgn, ECPoint dst) {
        // A ZERO src yields p2 itself, with y replaced by p - y when p2Sgn is -1.
        if (src.equals(ZERO)) {
            Utils.copy(p2Neg.x, dst.x);
            Utils.copy(p2Neg.y, dst.y);
            Utils.copy(p2Neg.z, dst.z);
            if (p2Sgn == -1) {
                gf.getBigInt().subtract(gf.getOrder(), dst.y, dst.y);
            }
            return;
        } else if (p2Neg.equals(ZERO)) {
            Utils.copy(src.x, dst.x);
            Utils.copy(src.y, dst.y);
            Utils.copy(src.z, dst.z);
            return;
        }
        /*
         * Mixed addition: the second point is expected in affine coordinates.
         */
        gf.square(src.z, t2Add); // z1^2
        gf.multiply(p2Neg.x, t2Add, t1Add); // U2
        gf.subtract(t1Add, src.x, t1Add); // H = U2 - U1
        gf.multiply(t2Add, src.z, t2Add); // z1^3
        gf.multiply(p2Neg.y, t2Add, t2Add); // S2
        // Negating S2 is the same as adding the negated second point, so NAF digits below zero
        // reuse the positive table entry.
        if (p2Sgn == -1) {
            gf.getBigInt().subtract(gf.getOrder(), t2Add, t2Add);
        }
        gf.add(t2Add, src.y, t3Add); // S2 + S1
        // H = 0 and S2 = -S1: the points are negatives of each other, so the sum is infinity.
        if (BigInt.equals(t1Add, gf.getZero()) && BigInt.equals(t3Add, gf.getZero())) {
            Utils.copy(gf.getZero(), dst.x);
            Utils.copy(gf.getZero(), dst.y);
            Utils.copy(gf.getOne(), dst.z);
            return;
        }
        gf.subtract(t2Add, src.y, t2Add); // R = S2 - S1
        // H = 0 and R = 0: the points are equal and the addition formula would divide by zero, so
        // doubling is used instead.
        if (BigInt.equals(t1Add, gf.getZero()) && BigInt.equals(t2Add, gf.getZero())) {
            doublePoint(src, dst);
            return;
        }
        // X3 = R^2 - H^3 - 2*X1*H^2, Y3 = R(X1*H^2 - X3) - Y1*H^3, Z3 = Z1*H. Each src coordinate
        // is read for the last time before the matching dst coordinate is written, which allows
        // dst == src.
        gf.square(t1Add, t3Add); // HH
        gf.multiply(t1Add, t3Add, t4Add); // HHH in t4Add
        gf.multiply(src.x, t3Add, t3Add); // U1 x HH in t3Add
        gf.square(t2Add, dst.x); // R^2
        gf.subtract(dst.x, t4Add, dst.x);
        gf.multiply(t4Add, src.y, dst.y); // S1xHHH
        gf.add(t3Add, t3Add, t4Add);
        gf.subtract(dst.x, t4Add, dst.x); // x result
        gf.subtract(t3Add, dst.x, t4Add);
        gf.multiply(t2Add, t4Add, t4Add);
        gf.subtract(t4Add, dst.y, dst.y); // y result
        gf.multiply(src.z, t1Add, dst.z); // z result
    }

    /**
     * Converts point to affine coordinates (z = 1)
     */
    private void toAffine(ECPoint p) {
        // Infinity only needs z reset to one; its x and y are already zero.
        if (p.equals(ZERO)) {
            Utils.copy(gf.getOne(), p.z);
            return;
        }
		/*
		 * Use inversion in FpField
		 */
        gf.invert(p.z, t1Aff); // 1/z
        gf.multiply(p.y, t1Aff, p.y); // y/z
        gf.square(t1Aff, t1Aff); // 1/z^2
        gf.multiply(p.x, t1Aff, p.x); // x/z^2
        gf.multiply(p.y, t1Aff, p.y); // y/z^3
        Utils.copy(gf.getOne(), p.z); // z = 1
    }

    /**
     * Normalizes count points from index from using one field inversion. t holds prefix products
     * of the z values; count must be at least 1, and t needs count rows.
     */
    private void toAffine(ECPoint[] dst, int from, int count, int[][] t) {
        Utils.copy(dst[from].z, t[0]);
        for (int i = 1; i < count; i++) {
            gf.multiply(dst[i + from].z, t[i - 1], t[i]);
        }
        // Inverts the full product, then walks back. For count 3, t = [z0, z0z1, z0z1z2] and inv =
        // 1/(z0z1z2); i = 2 gives t[2] = inv*z0z1 = 1/z2 and inv = 1/(z0z1); i = 1 gives t[1] =
        // 1/z1 and inv = 1/z0.
        gf.invert(t[count - 1], t2Aff);
        for (int i = count - 1; i > 0; i--) {
            gf.multiply(t2Aff, t[i - 1], t[i]);
            gf.multiply(t2Aff, dst[i + from].z, t2Aff);
        }
        Utils.copy(t2Aff, t[0]);

        // Same steps as the single-point toAffine, using each point's own 1/z.
        for (int i = 0; i < count; i++) {
            gf.multiply(dst[i + from].y, t[i], dst[i + from].y);
            gf.square(t[i], t[i]);
            gf.multiply(dst[i + from].x, t[i], dst[i + from].x);
            gf.multiply(dst[i + from].y, t[i], dst[i + from].y);
            Utils.copy(gf.getOne(), dst[i + from].z);
        }
    }

    /**
     * Multiply pointP by scalar k into dst
     */
    public void multiply(ECPoint pointP, int[] k, ECPoint dst) {
        // Passing null for Q makes every Q branch in the general multiply skip.
        multiply(pointP, k, null, null, dst);
    }

    /**
     * Multiply pointP (if any) by scalar k and pointQ (if any) by scalar h, and
     * returns result point
     */
    public void multiply(ECPoint pointP, int[] k, ECPoint pointQ, int[] h,
                         ECPoint dst) {

        int d;
        int offset1 = 0;
        int offset2 = 0;
        BigInt bigInt = gf.getBigInt();

        ECPoint[] precomp1 = null;
        ECPoint[] precomp2 = null;

        // A non-null stored table selects the comb path for that point; a null one selects NAF.
        if (pointP != null) {
            precomp1 = pointP.getPrecomp();
        }
        if (pointQ != null) {
            precomp2 = pointQ.getPrecomp();
        }

        /*
         * Determine window width for the unknown point.
         */
        int level = WINDOW_WIDTH;
        // Looping from bitLength(k) down to 0 covers bitLength + 1 NAF digits, the longest a NAF
        // can be.
        if (pointP != null && precomp1 == null) {
            bigInt.getNAF(k, level, nafP);
            offset1 = BigInt.bitLength(k);
            // go to internal representation
            gf.toInternalDomain(pointP.x, PI.x);
            gf.toInternalDomain(pointP.y, PI.y);
            // Rebuilds the odd multiples only when P differs from the one they were last built
            // for; Q's table is always rebuilt.
            if (!PI.equals(winCompP[0])) {
                getWinPrecomp(pointP, winCompP);
            }
        }
        if (pointQ != null && precomp2 == null) {
            gf.getBigInt().getNAF(h, level, nafQ);
            offset2 = BigInt.bitLength(h);
            getWinPrecomp(pointQ, winCompQ);
        }

        /*
         * Window width
         */
        int level1 = 0;
        int level2 = 0;
        /*
         * Number of windows
         */
        int w1 = 0;
        int w2 = 0;

        /*
         * Calculate offsets and precomputation tables:
         */
        if (pointP != null && precomp1 != null) {
            /*
             * Set proper window level and number of windows
             */
            level1 = BigInt.bitLength(precomp1.length) - 1;
            w1 = (BigInt.bitLength(gf.getOrder()) + level1 - 1) / level1;
            offset1 = w1 - 1;
        }
        if (pointQ != null && precomp2 != null) {
            level2 = BigInt.bitLength(precomp2.length) - 1;
            w2 = (BigInt.bitLength(gf.getOrder()) + level2 - 1) / level2;
            offset2 = w2 - 1;
        }
        // The loop starts at the longer of the two so both scalars end on index 0; the shorter
        // one's steps add nothing until its range is reached.
        if (offset1 > offset2) {
            d = offset1;
        } else {
            d = offset2;
        }

        /*
         * simultaneous addition of the pointP and pointQ to the result with one
         * doubling
         */
        Utils.copy(gf.getZero(), dst.x);
        Utils.copy(gf.getZero(), dst.y);
        Utils.copy(gf.getOne(), dst.z);
        for (int i = d; i >= 0; i--) {
            doublePoint(dst, dst);
            if (pointP != null) {
                additionStep(dst, k, precomp1, w1, level1, nafP, winCompP, i);
            }
            if (pointQ != null) {
                additionStep(dst, h, precomp2, w2, level2, nafQ, winCompQ, i);
            }
        }
        // The result goes to affine form before leaving the internal domain, so z comes back as
        // the external value of one.
        toAffine(dst);
        /*
         * Return to external domain
         */
        gf.fromInternalDomain(dst.x, dst.x);
        gf.fromInternalDomain(dst.y, dst.y);
        gf.fromInternalDomain(dst.z, dst.z);
    }

    private void additionStep(ECPoint src, int[] k, ECPoint[] precomp, int w,
                              int level, int[] NAF, ECPoint[] winComp, int offset) {
        // Comb step: reads bits offset, offset + w, ..., offset + (level - 1)w of k, highest row
        // first, as an index. For level 4, w 64 and offset 5, the index is b197 b133 b69 b5, and
        // that entry equals 2^197 b197 P + ... + 2^5 b5 P.
        if (precomp != null) {
            if (offset < w) {
                int index = 0;
                // k[0] is the most significant word, so bit i is found in word shift - i/32. Rows
                // beyond k's length are skipped, which counts their bits as zero.
                int shift = k.length - 1;
                int i = offset + (level - 1) * w;
                while (((i >>> 5) > shift)) {
                    i -= w;
                }
                // Java masks the int shift by 31, so >>> i picks bit i mod 32 of that word.
                while (i >= 0) {
                    index = (index << 1) | ((k[shift - (i >>> 5)] >>> i) & 0x01);
                    i -= w;
                }
                // Index 0 is infinity, and addPoint then leaves src unchanged.
                addPoint(src, precomp[index], 1, src);
            }
        } else { // use NAF method
            // NAF digits are zero or odd. winComp[(|z| - 1) / 2] holds |z|P; for example z = -5
            // uses entry 2 (5P) with sign -1.
            int z = NAF[offset];
            if (z > 0) {
                addPoint(src, winComp[(z - 1) >> 1], 1, src);
            } else if (z < 0) {
                addPoint(src, winComp[(-z - 1) >> 1], -1, src);
            }
        }
    }

    private ECPoint[] getWinPrecomp(ECPoint p, ECPoint[] components) {
        int compNum = 1 << (WINDOW_WIDTH - 2);
		/*
		 * Transform point to internal domain
		 */
        gf.toInternalDomain(p.x, tmpPoint.x);
        gf.toInternalDomain(p.y, tmpPoint.y);
        // Entry 0 is P itself in affine form; tmpPoint is changed to 2P, also affine, because
        // addPoint needs an affine second operand.
        Utils.copy(gf.getOne(), tmpPoint.z);

        Utils.copy(tmpPoint.x, components[0].x);
        Utils.copy(tmpPoint.y, components[0].y);
        Utils.copy(tmpPoint.z, components[0].z);

        doublePoint(tmpPoint, tmpPoint);
        toAffine(tmpPoint);

        // Adding 2P each step gives entry i = (2i + 1)P.
        for (int i = 1; i < compNum; i++) {
            addPoint(components[i - 1], tmpPoint, 1, components[i]);
        }
        // Entry 0 is already affine, so only the compNum - 1 others are normalized.
        toAffine(components, 1, compNum - 1, tmpWinPrec);
        return components;
    }

    private ECPoint[] getCombPrecomp(ECPoint p, int level) {
        int i, j;
        ECPoint[] doublePrecomp = new ECPoint[level - 1];
        ECPoint[] res = new ECPoint[1 << level];
        // bL is the number of columns: ceil(bit length of p / level).
        int bL = (BigInt.bitLength(gf.getOrder()) + level - 1) / level;
        res[0] = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());
        res[1] = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());

        gf.toInternalDomain(p.x, res[1].x);
        gf.toInternalDomain(p.y, res[1].y);
        ECPoint tmpP = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());
        Utils.copy(res[1].x, tmpP.x);
        Utils.copy(res[1].y, tmpP.y);
        // doublePrecomp[i] = 2^((i + 1)bL) P, one entry for each comb row above the first.
        for (i = 0; i < level - 1; i++) {
            for (j = 0; j < bL; j++) {
                doublePoint(tmpP, tmpP);
            }
            doublePrecomp[i] = new ECPoint(tmpP.x, tmpP.y, tmpP.z);
        }
        int[][] tmpT = new int[doublePrecomp.length][WORDS];
        toAffine(doublePrecomp, 0, doublePrecomp.length, tmpT);

        // Fills res[index | j] = res[j] + 2^(i*bL) P, so res[m] is the sum of 2^(b*bL) P over the
        // set bits b of m. res[0] is infinity and res[1] is P.
        for (i = 1; i < level; i++) {
            int index = 1 << i;
            ECPoint q = doublePrecomp[i - 1];
            for (j = 0; j < index; j++) {
                res[index | j] = new ECPoint(gf.getZero(), gf.getZero(), gf.getOne());
                addPoint(res[j], q, 1, res[index | j]);
            }
        }

        // res[0] and res[1] already have z = 1, so normalization starts at 2.
        tmpT = new int[res.length - 2][WORDS];
        toAffine(res, 2, res.length - 2, tmpT);

        return res;
    }

    private byte[] exportPrecomp(ECPoint point) {
        // Each coordinate takes coordLen bytes, and entry 0 (infinity) is left out. For a 256-bit
        // p and 16 entries: 30 coordinates of 32 bytes, 960 bytes in total, still in the internal
        // domain.
        int coordLen = (BigInt.bitLength(gf.getOrder()) + 7) >>> 3;
        ECPoint[] pre = point.getPrecomp();
        int preLen = pre.length;
        byte[] result = new byte[(((preLen << 1) - 2) * coordLen)];
        // storing precomp to byte array
        int offset = 0;
        for (int i = 1; i < preLen; i++) {
            ECPoint cur = pre[i];
            // Moving offset to the end of the slot first right-aligns the shorter byte form and
            // leaves zero bytes in front.
            offset += coordLen;
            byte[] x = Utils.toByteArray(cur.x, (BigInt.bitLength(cur.x) + 7) >>> 3);
            System.arraycopy(x, 0, result, offset - x.length, x.length);
            offset += coordLen;
            byte[] y = Utils.toByteArray(cur.y, (BigInt.bitLength(cur.y) + 7) >>> 3);
            System.arraycopy(y, 0, result, offset - y.length, y.length);
        }
        return result;
    }

    private ECPoint[] importPrecomp(ECPoint point, byte[] precompData) {
        int coordLen = (BigInt.bitLength(gf.getOrder()) + 7) >>> 3;
        // Reverses the export length: 960 / 32 = 30; 30 + 2 = 32 has bit length 6; 6 - 2 = 4 gives
        // 16 entries. The count is exact only when it is a power of two.
        int size = 1 << (BigInt.bitLength((precompData.length / coordLen)
                + 2) - 2);
        ECPoint[] result = new ECPoint[size];
        int offset = 0;
        byte[] x = new byte[coordLen];
        byte[] y = new byte[coordLen];
        result[0] = ZERO;
        for (int i = 1; i < size; i++) {
            System.arraycopy(precompData, offset, x, 0, coordLen);
            int[] xTmp = Utils.fromByteArray(x, WORDS);
            offset += coordLen;
            System.arraycopy(precompData, offset, y, 0, coordLen);
            int[] yTmp = Utils.fromByteArray(y, WORDS);
            offset += coordLen;
            result[i] = new ECPoint(xTmp, yTmp, gf.getOne());
        }
        return result;
    }

    /**
     * An empty array clears the table, so multiply falls back to NAF for this point.
     */
    public void setPrecomp(ECPoint point, byte[] precompData) {
        if (precompData.length != 0) {
            point.setPrecomp(importPrecomp(point, precompData));
        } else {
            point.setPrecomp(null);
        }
    }

    /**
     * Level 0 clears the table and returns the empty array, which the other setPrecomp treats as
     * clearing; otherwise the returned bytes restore the same table through it.
     */
    public byte[] setPrecomp(ECPoint point, int precLevel) {
        if (precLevel != 0) {
            point.setPrecomp(this.getCombPrecomp(point, precLevel));
            return exportPrecomp(point);
        } else {
            point.setPrecomp(null);
            return new byte[0];
        }
    }

}
