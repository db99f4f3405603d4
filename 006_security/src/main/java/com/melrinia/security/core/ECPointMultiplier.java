/*
 * Multiplies points on the curve y^2 = x^3 + ax + b over a prime field. It takes affine X, Y word
 * arrays and returns an affine result converted out of the field's internal domain. Every
 * multiplication goes through multiplyTwo, which doubles an accumulator once per digit position.
 * For each operand it then adds either a width-5 NAF digit, taken from odd multiples built on the
 * fly, or a comb entry from a table laid out the way precompute builds it. Addition is mixed
 * Jacobian-plus-affine, so every table point is brought to Z = 1 first. All intermediates live in
 * fields that each call reuses, so one instance can run only one multiplication at a time.
 */
package com.melrinia.security.core;

/**
 * Point arithmetic on a short Weierstrass curve over GF(p) in Jacobian coordinates,
 * with single and double scalar multiplication.
 */
final class ECPointMultiplier {
    /**
     * Prime-field arithmetic; its getOrder() value is the modulus used for negation (modulus minus
     * Y) and for bit-length sizing throughout.
     */
    private final GFp field;
    /**
     * Number of 32-bit words per field element; every scratch array and NAF buffer is sized from
     * it.
     */
    private final int size;
    /**
     * Curve coefficients a and b, converted once into the field's internal domain so they can go
     * straight into field operations.
     */
    private final int[] curveA;
    private final int[] curveB;
    /**
     * The point at infinity is represented as (0, 0, 1); doublePoint and addPoints produce this
     * same triple for the identity, and addPoints and normalize detect it with equals.
     */
    private final IntProjectivePoint infinity;
    /**
     * Holds modulus minus a after construction and is used only to set aIsMinusThree; isOnCurve
     * later reuses it as scratch.
     */
    private final int[] minusA;
    /**
     * Scratch values for isOnCurve, doubling, addition and inversion; each call overwrites them,
     * so no result may be left in them between calls.
     */
    private final int[] x2;
    private final int[] tmpX;
    private final int[] tmpY;
    private final int[] yy;
    private final int[] s4;
    private final int[] mTerm;
    private final int[] t1;
    private final int[] u1;
    private final int[] v1;
    private final int[] w1;
    private final int[] cube;
    private final int[] invTmp;
    private final int[] invScratch;
    /**
     * Selects the doubling branch that computes 3(X + Z^2)(X - Z^2) instead of 3X^2 + aZ^4.
     */
    private final boolean aIsMinusThree;
    /**
     * Signed width-5 NAF digits of the scalars: one slot per bit, plus one for the extra digit a
     * NAF may carry above the top bit.
     */
    private final int[] nafA;
    private final int[] nafB;
    /**
     * Odd multiples P, 3P, ..., 15P for each NAF operand; precompA doubles as a cache that is
     * reused when the next pointA matches its first entry.
     */
    private final IntProjectivePoint[] precompA;
    private final IntProjectivePoint[] precompB;
    /**
     * tmpPointA holds pointA in internal form only for that cache comparison; tmpPointB holds 2P
     * while the odd multiples are built.
     */
    private final IntProjectivePoint tmpPointA;
    private final IntProjectivePoint tmpPointB;
    /**
     * Prefix products for batchInvert over the seven odd multiples 3P to 15P.
     */
    private int[][] zInverses;

    /**
     * Uses field algorithm mode 2.
     */
    public ECPointMultiplier(GOST3410ECParams ecParams) {
        this(ecParams, 2);
    }

    public ECPointMultiplier(GOST3410ECParams ecParams, int algorithmMode) {
        // Only modes 0, 1 and 2 are accepted; any other value throws IllegalArgumentException
        // before a field is built.
        if (algorithmMode >= 0 && algorithmMode <= 2) {
            // Fixed at 8 words, so elements in this constructor are 256 bits wide.
            this.size = 8;
            this.field = new GFp(ecParams.primeWords(), algorithmMode);
            this.curveA = new int[this.size];
            this.curveB = new int[this.size];
            Utils.copy(ecParams.coefAWords(), this.curveA);
            Utils.copy(ecParams.coefBWords(), this.curveB);
            this.field.toInternalDomain(this.curveA, this.curveA);
            this.field.toInternalDomain(this.curveB, this.curveB);
            this.minusA = new int[this.size];
            this.x2 = new int[this.size];
            this.tmpX = new int[this.size];
            this.tmpY = new int[this.size];
            this.yy = new int[this.size];
            this.s4 = new int[this.size];
            this.mTerm = new int[this.size];
            this.t1 = new int[this.size];
            this.u1 = new int[this.size];
            this.v1 = new int[this.size];
            this.w1 = new int[this.size];
            this.cube = new int[this.size];
            this.invTmp = new int[this.size];
            this.invScratch = new int[this.size];
            // minusA = modulus - a; aIsMinusThree is set only when this difference is exactly 3,
            // that is, bit length 2 and the least significant word (the last index) equal to 3.
            this.field.getBigInt().subtract(this.field.getOrder(), this.curveA, this.minusA);
            this.aIsMinusThree = BigInt.bitLength(this.minusA) == 2
                    && this.minusA[this.size - 1] == 3;
            // For size 8 this gives 257 slots.
            this.nafA = new int[(this.size << 5) + 1];
            this.nafB = new int[(this.size << 5) + 1];
            // Every table and temporary point starts as (0, 0, 1), so later in-place field
            // operations always have arrays of the right length.
            this.infinity = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
            this.tmpPointA = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
            this.tmpPointB = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
            this.zInverses = new int[7][this.size];
            this.precompA = new IntProjectivePoint[8];
            this.precompB = new IntProjectivePoint[8];

            for(int i = this.precompA.length - 1; i >= 0; --i) {
                this.precompA[i] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
                this.precompB[i] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
            }

        } else {
            throw new IllegalArgumentException("incorrect type use domain");
        }
    }

    public ECPointMultiplier(ECDSAParams ecParams) {
        // The word count comes from the parameters, so this constructor serves any prime size they
        // describe; the field uses algorithm mode 0 in both branches.
        this.size = ecParams.getWordCount();
        if (this.size > 16) {
            this.field = new GFp(ecParams.getP(), 0);
        } else {
            this.field = new GFp(ecParams.getP(), 0);
        }

        this.curveA = new int[this.size];
        this.curveB = new int[this.size];
        Utils.copy(ecParams.getA(), this.curveA);
        Utils.copy(ecParams.getB(), this.curveB);
        this.field.toInternalDomain(this.curveA, this.curveA);
        this.field.toInternalDomain(this.curveB, this.curveB);
        this.minusA = new int[this.size];
        this.x2 = new int[this.size];
        this.tmpX = new int[this.size];
        this.tmpY = new int[this.size];
        this.yy = new int[this.size];
        this.s4 = new int[this.size];
        this.mTerm = new int[this.size];
        this.t1 = new int[this.size];
        this.u1 = new int[this.size];
        this.v1 = new int[this.size];
        this.w1 = new int[this.size];
        this.cube = new int[this.size];
        this.invTmp = new int[this.size];
        this.invScratch = new int[this.size];
        this.field.getBigInt().subtract(this.field.getOrder(), this.curveA, this.minusA);
        this.aIsMinusThree = BigInt.bitLength(this.minusA) == 2
                && this.minusA[this.size - 1] == 3;
        this.nafA = new int[(this.size << 5) + 1];
        this.nafB = new int[(this.size << 5) + 1];
        this.infinity = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        this.tmpPointA = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        this.tmpPointB = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        this.zInverses = new int[7][this.size];
        this.precompA = new IntProjectivePoint[8];
        this.precompB = new IntProjectivePoint[8];

        for(int i = this.precompA.length - 1; i >= 0; --i) {
            this.precompA[i] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
            this.precompB[i] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        }

    }

    public ECPointMultiplier(GOST3410ECParams2012 ecParams) {
        // Fixed at 16 words, that is 512-bit elements, with field algorithm mode 2.
        this.size = 16;
        this.field = new GFp(ecParams.primeWords(), 2);
        this.curveA = new int[this.size];
        this.curveB = new int[this.size];
        Utils.copy(ecParams.coefAWords(), this.curveA);
        Utils.copy(ecParams.coefBWords(), this.curveB);
        this.field.toInternalDomain(this.curveA, this.curveA);
        this.field.toInternalDomain(this.curveB, this.curveB);
        this.minusA = new int[this.size];
        this.x2 = new int[this.size];
        this.tmpX = new int[this.size];
        this.tmpY = new int[this.size];
        this.yy = new int[this.size];
        this.s4 = new int[this.size];
        this.mTerm = new int[this.size];
        this.t1 = new int[this.size];
        this.u1 = new int[this.size];
        this.v1 = new int[this.size];
        this.w1 = new int[this.size];
        this.cube = new int[this.size];
        this.invTmp = new int[this.size];
        this.invScratch = new int[this.size];
        this.field.getBigInt().subtract(this.field.getOrder(), this.curveA, this.minusA);
        this.aIsMinusThree = BigInt.bitLength(this.minusA) == 2
                && this.minusA[this.size - 1] == 3;
        this.nafA = new int[(this.size << 5) + 1];
        this.nafB = new int[(this.size << 5) + 1];
        this.infinity = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        this.tmpPointA = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        this.tmpPointB = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        this.zInverses = new int[7][this.size];
        this.precompA = new IntProjectivePoint[8];
        this.precompB = new IntProjectivePoint[8];

        for(int i = this.precompA.length - 1; i >= 0; --i) {
            this.precompA[i] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
            this.precompB[i] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        }

    }

    /**
     * Returns the shared identity object itself; a caller that modifies it changes what addPoints
     * and normalize compare against.
     */
    public final IntProjectivePoint getInfinity() {
        return this.infinity;
    }

    public final GFp getField() {
        return this.field;
    }

    /**
     * Checks y^2 - (x^2 + a)x - b == 0 on X and Y after moving them into the internal domain; Z is
     * ignored, so the input must already be affine and in external form.
     */
    public final boolean isOnCurve(IntProjectivePoint point) {
        this.field.toInternalDomain(point.getX(), this.tmpX);
        this.field.toInternalDomain(point.getY(), this.tmpY);
        // minusA is free scratch here because its only other use, setting aIsMinusThree, ended in
        // the constructor.
        this.field.square(this.tmpY, this.minusA);
        this.field.square(this.tmpX, this.x2);
        this.field.add(this.x2, this.curveA, this.x2);
        this.field.multiply(this.x2, this.tmpX, this.x2);
        this.field.subtract(this.minusA, this.x2, this.minusA);
        this.field.subtract(this.minusA, this.curveB, this.minusA);
        return BigInt.equals(this.minusA, this.field.getZero());
    }

    /**
     * Jacobian doubling: S = 4XY^2, M = 3X^2 + aZ^4, X' = M^2 - 2S, Y' = M(S - X') - 8Y^4, Z' =
     * 2YZ. r may be the same object as p, because each coordinate of p is read for the last time
     * before r's copy of that coordinate is written.
     */
    private void doublePoint(IntProjectivePoint p, IntProjectivePoint r) {
        // Y = 0 covers both a point of order two and the identity (0, 0, 1), so doubling infinity
        // stays infinity; the main loop relies on this at its first step.
        if (BigInt.equals(p.getY(), this.field.getZero())) {
            Utils.copy(this.field.getZero(), r.getX());
            Utils.copy(this.field.getZero(), r.getY());
            Utils.copy(this.field.getOne(), r.getZ());
        } else {
            this.field.square(p.getY(), this.yy);
            this.field.multiply(p.getX(), this.yy, this.s4);
            // Adding s4 to itself twice turns XY^2 into 4XY^2.
            this.field.add(this.s4, this.s4, this.s4);
            this.field.add(this.s4, this.s4, this.s4);
            if (this.aIsMinusThree) {
                // With the flag set, M = 3(X + Z^2)(X - Z^2) = 3(X^2 - Z^4), which avoids forming
                // Z^4 and multiplying by a.
                this.field.square(p.getZ(), this.t1);
                this.field.add(p.getX(), this.t1, this.mTerm);
                this.field.subtract(p.getX(), this.t1, this.t1);
                this.field.multiply(this.mTerm, this.t1, this.mTerm);
                this.field.add(this.mTerm, this.mTerm, this.t1);
                this.field.add(this.mTerm, this.t1, this.mTerm);
            } else {
                // General case: M = 3X^2 + aZ^4, with t1 holding Z^2 and then Z^4.
                this.field.square(p.getX(), this.mTerm);
                this.field.add(this.mTerm, this.mTerm, this.t1);
                this.field.add(this.mTerm, this.t1, this.mTerm);
                this.field.square(p.getZ(), this.t1);
                this.field.square(this.t1, this.t1);
                this.field.multiply(this.t1, this.curveA, this.t1);
                this.field.add(this.mTerm, this.t1, this.mTerm);
            }

            this.field.square(this.mTerm, r.getX());
            this.field.subtract(r.getX(), this.s4, r.getX());
            this.field.subtract(r.getX(), this.s4, r.getX());
            // Z' = 2YZ is computed while p.Y and p.Z are still intact; after this line only yy, s4
            // and mTerm are read, which keeps in-place doubling correct.
            this.field.multiply(p.getY(), p.getZ(), r.getZ());
            this.field.add(r.getZ(), r.getZ(), r.getZ());
            // yy goes from Y^2 to Y^4 and is then doubled three times to 8Y^4, which lands in r.Y.
            this.field.square(this.yy, this.yy);
            this.field.add(this.yy, this.yy, this.yy);
            this.field.add(this.yy, this.yy, this.yy);
            this.field.add(this.yy, this.yy, r.getY());
            // Uses the new X' just written to form Y' = M(S - X') - 8Y^4.
            this.field.subtract(this.s4, r.getX(), this.yy);
            this.field.multiply(this.mTerm, this.yy, this.yy);
            this.field.subtract(this.yy, r.getY(), r.getY());
        }

    }

    /**
     * Mixed addition. p is Jacobian and q must be affine, since its Z is not read in the general
     * case. Sign -1 adds -q by taking modulus - qY. With S = qY * pZ^3, H = qX * pZ^2 - pX and R =
     * S - pY, it gives X3 = R^2 - H^3 - 2pX*H^2, Y3 = R(pX*H^2 - X3) - pY*H^3 and Z3 = pZ*H. r may
     * be p.
     */
    private void addPoints(IntProjectivePoint p, IntProjectivePoint q, int sign, IntProjectivePoint r) {
        if (p.equals(this.infinity)) {
            Utils.copy(q.getX(), r.getX());
            Utils.copy(q.getY(), r.getY());
            Utils.copy(q.getZ(), r.getZ());
            // The negation is applied to the copy in r, so q itself is unchanged.
            if (sign == -1) {
                this.field.getBigInt().subtract(this.field.getOrder(), r.getY(), r.getY());
            }

        } else if (q.equals(this.infinity)) {
            Utils.copy(p.getX(), r.getX());
            Utils.copy(p.getY(), r.getY());
            Utils.copy(p.getZ(), r.getZ());
        } else {
            this.field.square(p.getZ(), this.v1);
            this.field.multiply(q.getX(), this.v1, this.u1);
            this.field.subtract(this.u1, p.getX(), this.u1);
            this.field.multiply(this.v1, p.getZ(), this.v1);
            this.field.multiply(q.getY(), this.v1, this.v1);
            if (sign == -1) {
                this.field.getBigInt().subtract(this.field.getOrder(), this.v1, this.v1);
            }

            this.field.add(this.v1, p.getY(), this.w1);
            // H = 0 together with S + pY = 0 means the signed q is the negative of p, so the sum
            // is the identity (0, 0, 1).
            if (BigInt.equals(this.u1, this.field.getZero())
                    && BigInt.equals(this.w1, this.field.getZero())) {
                Utils.copy(this.field.getZero(), r.getX());
                Utils.copy(this.field.getZero(), r.getY());
                Utils.copy(this.field.getOne(), r.getZ());
            } else {
                // v1 now becomes R = S - pY. H = 0 and R = 0 mean the two points are equal, where
                // the formula below would give Z3 = pZ*H = 0, so doubling is used instead.
                this.field.subtract(this.v1, p.getY(), this.v1);
                if (BigInt.equals(this.u1, this.field.getZero())
                        && BigInt.equals(this.v1, this.field.getZero())) {
                    this.doublePoint(p, r);
                } else {
                    // w1 = H^2, cube = H^3, then w1 = pX*H^2; cube is later reused for 2pX*H^2 and
                    // for R(pX*H^2 - X3).
                    this.field.square(this.u1, this.w1);
                    this.field.multiply(this.u1, this.w1, this.cube);
                    this.field.multiply(p.getX(), this.w1, this.w1);
                    this.field.square(this.v1, r.getX());
                    this.field.subtract(r.getX(), this.cube, r.getX());
                    // r.Y first holds H^3 * pY, the part subtracted in Y3; pY is read here for the
                    // last time, before any write to r.Y.
                    this.field.multiply(this.cube, p.getY(), r.getY());
                    this.field.add(this.w1, this.w1, this.cube);
                    this.field.subtract(r.getX(), this.cube, r.getX());
                    this.field.subtract(this.w1, r.getX(), this.cube);
                    this.field.multiply(this.v1, this.cube, this.cube);
                    this.field.subtract(this.cube, r.getY(), r.getY());
                    // Z3 is written last because it reads p.Z, which may be the same array.
                    this.field.multiply(p.getZ(), this.u1, r.getZ());
                }
            }
        }
    }

    /**
     * Converts Jacobian to affine in place (X/Z^2, Y/Z^3, Z = 1); the identity only has its Z
     * reset.
     */
    private void normalize(IntProjectivePoint p) {
        if (p.equals(this.infinity)) {
            Utils.copy(this.field.getOne(), p.getZ());
        } else {
            this.field.invert(p.getZ(), this.invTmp);
            // Y is multiplied by 1/Z here and again by 1/Z^2 below, giving Y/Z^3 with a single
            // inversion.
            this.field.multiply(p.getY(), this.invTmp, p.getY());
            this.field.square(this.invTmp, this.invTmp);
            this.field.multiply(p.getX(), this.invTmp, p.getX());
            this.field.multiply(p.getY(), this.invTmp, p.getY());
            Utils.copy(this.field.getOne(), p.getZ());
        }
    }

    // Normalizes len points starting at off with a single field inversion (Montgomery's trick).
    private void batchInvert(IntProjectivePoint[] p, int off, int len, int[][] zinv) {
        // Example with Z1, Z2, Z3: zinv holds Z1, Z1Z2 and Z1Z2Z3. Only the last is inverted, and
        // walking back peels one factor per step: zinv[2] = inv * Z1Z2 = 1/Z3, then inv becomes
        // 1/(Z1Z2), and so on.
        Utils.copy(p[off].getZ(), zinv[0]);

        for(int i = 1; i < len; ++i) {
            this.field.multiply(p[i + off].getZ(), zinv[i - 1], zinv[i]);
        }

        this.field.invert(zinv[len - 1], this.invScratch);

        // Invariant: invScratch is the inverse of the prefix product up to entry i. Multiplying it
        // by the prefix up to i - 1 yields 1/Z_i, and multiplying it by Z_i yields the inverse of
        // the shorter prefix.
        for(int i = len - 1; i > 0; --i) {
            this.field.multiply(this.invScratch, zinv[i - 1], zinv[i]);
            this.field.multiply(this.invScratch, p[i + off].getZ(), this.invScratch);
        }

        // After the loop invScratch is 1/Z of the first point.
        Utils.copy(this.invScratch, zinv[0]);

        // Applies the same X/Z^2, Y/Z^3 scaling as normalize, with zinv[i] squared in place.
        for(int i = 0; i < len; ++i) {
            this.field.multiply(p[i + off].getY(), zinv[i], p[i + off].getY());
            this.field.square(zinv[i], zinv[i]);
            this.field.multiply(p[i + off].getX(), zinv[i], p[i + off].getX());
            this.field.multiply(p[i + off].getY(), zinv[i], p[i + off].getY());
            Utils.copy(this.field.getOne(), p[i + off].getZ());
        }

    }

    /**
     * Single scalar product k * point; the null second operand makes multiplyTwo skip every pointB
     * step.
     */
    public final void multiply(IntProjectivePoint point, int[] k, IntProjectivePoint result) {
        this.multiplyTwo(point, k, null, null, result);
    }

    // Computes kA*pointA + kB*pointB; a point with a fixed-base table uses the comb method, otherwise width-5 NAF.
    public final void multiplyTwo(IntProjectivePoint pointA, int[] kA, IntProjectivePoint pointB,
                                  int[] kB, IntProjectivePoint result) {
        // The modulus bit length sizes the comb rounds.
        int qBitCount = BigInt.bitLength(this.field.getOrder());
        int topIndexA = 0;
        int topIndexB = 0;
        BigInt bigInt = this.field.getBigInt();
        IntProjectivePoint[] pointATable = null;
        IntProjectivePoint[] pointBTable = null;
        if (pointA != null) {
            pointATable = pointA.getPrecomputed();
        }

        if (pointB != null) {
            pointBTable = pointB.getPrecomputed();
        }

        // NAF path: the top index is bitLength(k), one above the highest set bit, so that it
        // reaches the carry digit a NAF may add.
        if (pointA != null && pointATable == null) {
            bigInt.getNAF(kA, 5, this.nafA);
            topIndexA = BigInt.bitLength(kA);
            this.field.toInternalDomain(pointA.getX(), this.tmpPointA.getX());
            this.field.toInternalDomain(pointA.getY(), this.tmpPointA.getY());
            // Cache check: precompA still holds the odd multiples from an earlier call with the
            // same X and Y, so repeated use of one pointA skips the table build.
            if (!this.tmpPointA.equals(this.precompA[0])) {
                this.precomputeOddMultiples(pointA, this.precompA);
            }
        }

        // pointB's odd multiples are rebuilt on every call.
        if (pointB != null && pointBTable == null) {
            this.field.getBigInt().getNAF(kB, 5, this.nafB);
            topIndexB = BigInt.bitLength(kB);
            this.precomputeOddMultiples(pointB, this.precompB);
        }

        int roundsA = 0;
        int roundsB = 0;
        int widthA = 0;
        int widthB = 0;
        // Comb path: a table of 2^w entries gives w = bitLength(length) - 1, and rounds =
        // ceil(qBits / w). For example, 16 entries and a 256-bit modulus give w = 4 and 64 rounds.
        if (pointA != null && pointATable != null) {
            widthA = BigInt.bitLength(pointATable.length) - 1;
            roundsA = (qBitCount + widthA - 1) / widthA;
            topIndexA = roundsA - 1;
        }

        if (pointB != null && pointBTable != null) {
            widthB = BigInt.bitLength(pointBTable.length) - 1;
            roundsB = (qBitCount + widthB - 1) / widthB;
            topIndexB = roundsB - 1;
        }

        // Scans from the larger of the two top positions; a comb operand adds nothing at positions
        // at or above its rounds, so each contribution still gets the right number of doublings.
        int bitsCount = topIndexA > topIndexB ? topIndexA : topIndexB;
        // The accumulator starts at the identity (0, 0, 1).
        Utils.copy(this.field.getZero(), result.getX());
        Utils.copy(this.field.getZero(), result.getY());
        Utils.copy(this.field.getOne(), result.getZ());

        // Double-then-add from the top, so by the end the digit at position i has been doubled i
        // times.
        for(int bitIndex = bitsCount; bitIndex >= 0; --bitIndex) {
            this.doublePoint(result, result);
            if (pointA != null) {
                this.addWnafDigit(result, kA, pointATable, roundsA, widthA, this.nafA, this.precompA, bitIndex);
            }

            if (pointB != null) {
                this.addWnafDigit(result, kB, pointBTable, roundsB, widthB, this.nafB, this.precompB, bitIndex);
            }
        }

        // The result leaves as affine X and Y with Z = 1, all converted out of the internal
        // domain.
        this.normalize(result);
        this.field.fromInternalDomain(result.getX(), result.getX());
        this.field.fromInternalDomain(result.getY(), result.getY());
        this.field.fromInternalDomain(result.getZ(), result.getZ());
        // Scalar digits and intermediates are wiped after each call; precompA and tmpPointA are
        // kept for the cache check.
        Utils.clean(this.nafA);
        Utils.clean(this.nafB);
        Utils.clean(this.yy);
        Utils.clean(this.s4);
        Utils.clean(this.mTerm);
        Utils.clean(this.t1);
        Utils.clean(this.u1);
        Utils.clean(this.v1);
        Utils.clean(this.w1);
        Utils.clean(this.cube);
        Utils.clean(this.invTmp);
        Utils.clean(this.invScratch);
    }

    /**
     * Adds the contribution of digit position i for one operand. If w is given, that is a comb
     * table entry; otherwise it is the signed NAF digit naf[i] via the odd-multiple table. A zero
     * digit adds nothing.
     */
    private void addWnafDigit(IntProjectivePoint point, int[] k, IntProjectivePoint[] w, int rounds,
                              int wBits, int[] naf, IntProjectivePoint[] precomp, int i) {
        int currentWordIndex;
        int currentBitIndex;
        int arrayMaxIndexes;
        int currentInt;
        int currentDigit;
        if (w != null) {
            if (i < rounds) {
                // Comb method: gather every rounds-th bit of k, starting at bit i, into a table index.
                currentWordIndex = 0;
                arrayMaxIndexes = k.length - 1;
                // Example with w = 4 and 64 rounds at i = 5: bits 197, 133, 69 and 5 of k are read
                // highest first and become bits 3 to 0 of the index. This matches entry idx being
                // the sum of 2^(j * rounds)P over the set bits j.
                currentBitIndex = i + (wBits - 1) * rounds;

                // Positions beyond k's words are dropped, which is the same as reading them as
                // zero, since they would be the leading bits of the index.
                while(currentBitIndex >>> 5 > arrayMaxIndexes) {
                    currentBitIndex -= rounds;
                }

                while(currentBitIndex >= 0) {
                    // k is big-endian by word, so its last element holds bits 0 to 31.
                    currentInt = k[arrayMaxIndexes - (currentBitIndex >>> 5)];
                    currentDigit = currentBitIndex & 31;
                    currentWordIndex = currentWordIndex << 1;
                    currentWordIndex |= currentInt >>> currentDigit & 1;
                    currentBitIndex -= rounds;
                }

                // Index 0 is the identity entry, which addPoints turns into a copy of point, so
                // nothing changes.
                this.addPoints(point, w[currentWordIndex], 1, point);
            }
        } else if (naf[i] > 0) {
            currentWordIndex = naf[i] - 1;
            currentBitIndex = currentWordIndex >> 1;
            this.addPoints(point, precomp[currentBitIndex], 1, point);
        } else if (naf[i] < 0) {
            currentWordIndex = -naf[i] - 1;
            currentBitIndex = currentWordIndex >> 1;
            this.addPoints(point, precomp[currentBitIndex], -1, point);
        }

    }

    // Fills precomp with P, 3P, 5P, ..., 15P in internal domain, normalized to Z = 1.
    private IntProjectivePoint[] precomputeOddMultiples(IntProjectivePoint point,
                                                        IntProjectivePoint[] precomp) {
        // The base point enters in internal form with Z = 1 and is stored unchanged as precomp[0].
        this.field.toInternalDomain(point.getX(), this.tmpPointB.getX());
        this.field.toInternalDomain(point.getY(), this.tmpPointB.getY());
        Utils.copy(this.field.getOne(), this.tmpPointB.getZ());
        Utils.copy(this.tmpPointB.getX(), precomp[0].getX());
        Utils.copy(this.tmpPointB.getY(), precomp[0].getY());
        Utils.copy(this.tmpPointB.getZ(), precomp[0].getZ());
        // 2P is made affine before use because addPoints reads its second operand as affine.
        this.doublePoint(this.tmpPointB, this.tmpPointB);
        this.normalize(this.tmpPointB);

        int zIndex;
        // precomp[i] = precomp[i - 1] + 2P = (2i + 1)P, left Jacobian until the batch step.
        for(zIndex = 1; zIndex < 8; ++zIndex) {
            this.addPoints(precomp[zIndex - 1], this.tmpPointB, 1, precomp[zIndex]);
        }

        // One inversion makes entries 1 to 7 affine; entry 0 already is.
        this.batchInvert(precomp, 1, 7, this.zInverses);
        return precomp;
    }

    /**
     * Builds a comb table of 2^width affine, internal-domain points, where entry idx is the sum of
     * 2^(j * rounds)P over the set bits j of idx and rounds = ceil(modulus bits / width). Example:
     * width 4 with a 256-bit modulus gives 16 entries and rounds = 64, and entry 5 = P + 2^128 P.
     */
    public final IntProjectivePoint[] precompute(IntProjectivePoint point, int width) {
        IntProjectivePoint[] points = new IntProjectivePoint[width - 1];
        IntProjectivePoint[] w = new IntProjectivePoint[1 << width];
        int qBitCount = BigInt.bitLength(this.field.getOrder());
        int rounds = (qBitCount + width - 1) / width;
        // Entry 0 is the identity, and entry 1 is P itself with Z = 1.
        w[0] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        w[1] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        this.field.toInternalDomain(point.getX(), w[1].getX());
        this.field.toInternalDomain(point.getY(), w[1].getY());
        IntProjectivePoint pointBase = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        Utils.copy(w[1].getX(), pointBase.getX());
        Utils.copy(w[1].getY(), pointBase.getY());

        int j;
        int bit;
        int pow;
        IntProjectivePoint wPoint;
        int i;
        // points[j] = 2^((j + 1) * rounds) * P
        for(j = 0; j < width - 1; ++j) {
            // Doubling continues from the previous power, so building all width - 1 powers costs
            // (width - 1) * rounds doublings in total.
            for(pow = 0; pow < rounds; ++pow) {
                this.doublePoint(pointBase, pointBase);
            }

            points[j] = new IntProjectivePoint(pointBase.getX(), pointBase.getY(), pointBase.getZ());
        }

        int[][] tempArrayPoints = new int[points.length][this.size];
        // The powers are made affine because they become the second operand of addPoints.
        this.batchInvert(points, 0, points.length, tempArrayPoints);

        // Each entry with top bit j is an earlier entry plus the j-th power; because entry 0 is
        // the identity, entry bit | 0 becomes a copy of that power.
        for(j = 1; j < width; ++j) {
            bit = 1 << j;
            wPoint = points[j - 1];

            for(i = 0; i < bit; ++i) {
                w[bit | i] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
                this.addPoints(w[i], wPoint, 1, w[bit | i]);
            }
        }

        // Entries 0 and 1 need no inversion, so the batch starts at index 2.
        int[][] temp = new int[w.length - 2][this.size];
        this.batchInvert(w, 2, w.length - 2, temp);
        return w;
    }

    /**
     * Writes X then Y of entries 1 to len - 1, each as qBytes bytes in the internal domain as
     * stored; entry 0, the identity, is left out. A 16-entry table over a 256-bit modulus takes 30
     * * 32 = 960 bytes.
     */
    public final byte[] encodePrecomputation(IntProjectivePoint[] precomputation) {
        // qBytes = ceil(modulus bits / 8).
        int qBytes = (BigInt.bitLength(this.field.getOrder()) + 7) >>> 3;
        int len = precomputation.length;
        byte[] bytes = new byte[((len << 1) - 2) * qBytes];
        int off = 0;

        for(int i = 1; i < len; ++i) {
            IntProjectivePoint point = precomputation[i];
            byte[] barr = Utils.toByteArray(point.getX(), qBytes);
            System.arraycopy(barr, 0, bytes, off, qBytes);
            off += qBytes;
            barr = Utils.toByteArray(point.getY(), qBytes);
            System.arraycopy(barr, 0, bytes, off, qBytes);
            off += qBytes;
        }

        return bytes;
    }

    public final IntProjectivePoint[] decodePrecomputation(byte[] bytes) {
        int qBytes = (BigInt.bitLength(this.field.getOrder()) + 7) >>> 3;
        // The byte count gives (len - 1) * 2 coordinates, so len is recovered from the bit length;
        // the size must be a whole number of 2 * qBytes bytes and the width within range.
        int logW = BigInt.bitLength(bytes.length / qBytes + 2) - 2;
        // Example: 960 bytes with qBytes 32 gives 30 + 2 = 32, bit length 6, logW 4 and a 16-entry
        // table. Accepted sizes run from 4 to 2^21 entries. A byte count that is a multiple of 2 *
        // qBytes but does not come from a power-of-two table is read as the next lower power of
        // two, leaving the trailing bytes unread.
        if (bytes.length % (2 * qBytes) == 0 && logW >= 2 && logW <= 21) {
            int width = 1 << logW;
            int off = 0;
            IntProjectivePoint[] precomputation = new IntProjectivePoint[width];
            byte[] xBytes = new byte[qBytes];
            byte[] yBytes = new byte[qBytes];
            // Entry 0 is the shared infinity object itself. The other entries take Z from the
            // field's one value, matching the affine internal form that encodePrecomputation
            // wrote.
            precomputation[0] = this.infinity;

            for(int i = 1; i < width; ++i) {
                System.arraycopy(bytes, off, xBytes, 0, qBytes);
                int[] x = Utils.fromByteArray(xBytes, this.size);
                off += qBytes;
                System.arraycopy(bytes, off, yBytes, 0, qBytes);
                int[] y = Utils.fromByteArray(yBytes, this.size);
                off += qBytes;
                precomputation[i] = new IntProjectivePoint(x, y, this.field.getOne());
            }

            return precomputation;
        } else {
            throw new IllegalArgumentException("illegal size of precomputations");
        }
    }

    /**
     * Returns the table without its identity entry, so the output has precomp.length - 1 points.
     * Each X and Y is taken out of the internal domain and multiplied by k through
     * qField.secureMultiply, using a separate GFp built on the same modulus. Z of each output
     * point is this field's one value and is not scaled.
     */
    final IntProjectivePoint[] scaleTable(IntProjectivePoint[] precomp, int[] k) {
        int len = precomp.length - 1;
        GFp qField = new GFp(this.field.getOrder());
        IntProjectivePoint[] kPrecomp = new IntProjectivePoint[len];

        for(int i = 0; i < len; ++i) {
            kPrecomp[i] = new IntProjectivePoint(this.field.getZero(), this.field.getZero(), this.field.getOne());
        }

        for(int i = 0; i < len; ++i) {
            this.field.fromInternalDomain(precomp[i + 1].getX(), kPrecomp[i].getX());
            this.field.fromInternalDomain(precomp[i + 1].getY(), kPrecomp[i].getY());
            qField.secureMultiply(kPrecomp[i].getX(), k, kPrecomp[i].getX());
            qField.secureMultiply(kPrecomp[i].getY(), k, kPrecomp[i].getY());
        }

        return kPrecomp;
    }
}
