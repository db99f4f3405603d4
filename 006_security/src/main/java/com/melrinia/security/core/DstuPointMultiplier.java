/*
 * Multiplies points on the binary curve y² + xy = x³ + a·x² + b (a being 0 or 1), working in
 * López–Dahab coordinates (x = X/Z, y = Y/Z²) and returning affine results. multiplySum runs one
 * left-to-right double-and-add loop that can interleave two scalars. Each scalar uses either the
 * comb table its point carries or a width-5 NAF over odd multiples built by precompute. addPoints
 * treats its second operand as affine, so tables are normalised by batchInvert with a single
 * inversion. Scratch arrays and tables are instance fields shared by all methods, so an instance
 * handles one computation at a time.
 */
package com.melrinia.security.core;

import com.melrinia.security.cipher.LongArrayBits;

final class DstuPointMultiplier {

    private final GF2m field;

    private final int wordCount;

    private final int curveA;

    private final long[] curveB;

    /**
     * Scratch 1–2 belong to isOnCurve, 3–4 to doublePoint, 5–7 to addPoints, 8 to toAffine and 9
     * to batchInvert. This split lets addPoints call doublePoint without losing its own
     * temporaries.
     */
    private final long[] scratch1;

    private final long[] scratch2;

    private final long[] scratch3;

    private final long[] scratch4;

    private final long[] scratch5;

    private final long[] scratch6;

    private final long[] scratch7;

    private final long[] scratch8;

    private final long[] scratch9;

    /**
     * Sized 64·wordCount + 1 because a NAF may be one digit longer than its scalar.
     */
    private final int[] nafDigitsA;

    private final int[] nafDigitsB;

    private final LongProjectivePoint identity;

    private final LongProjectivePoint scratchPoint;

    /**
     * Seven rows, matching the entries 1 to 7 that precompute normalises.
     */
    private long[][] precompTable;

    /**
     * Holds P, 3P, ..., 15P for NAF digits ±1 to ±15; entry 0 also lets multiplySum detect an
     * unchanged point1.
     */
    private final LongProjectivePoint[] precompA;

    private final LongProjectivePoint[] precompB;

    public DstuPointMultiplier(final DSTU4145ECParams params) {
        field = new GF2m(params);
        wordCount = field.getN();

        curveA = params.getA();
        curveB = params.getBWords();

        scratch1 = new long[wordCount];
        scratch2 = new long[wordCount];
        scratch3 = new long[wordCount];
        scratch4 = new long[wordCount];
        scratch5 = new long[wordCount];
        scratch6 = new long[wordCount];
        scratch7 = new long[wordCount];
        scratch8 = new long[wordCount];
        scratch9 = new long[wordCount];

        nafDigitsA = new int[64 * wordCount + 1];
        nafDigitsB = new int[64 * wordCount + 1];

        identity = new LongProjectivePoint(field.getZero(), field.getZero());
        scratchPoint = new LongProjectivePoint(
            field.getZero(), field.getZero());

        precompTable = new long[7][wordCount];

        precompA = new LongProjectivePoint[8];
        precompB = new LongProjectivePoint[8];
        int i = precompA.length - 1;
        while (i >= 0) {
            precompA[i] = new LongProjectivePoint(
                field.getZero(), field.getZero());
            precompB[i] = new LongProjectivePoint(
                field.getZero(), field.getZero());
            --i;
        }
    }

    public final GF2m getField() {
        return field;
    }

    public final int getWordCount() {
        return wordCount;
    }

    public final LongProjectivePoint getIdentity() {
        return identity;
    }

    /**
     * Reads only X and Y, so the point must be affine. It evaluates (x + y)·y + a·x² + x³ + b with
     * + as XOR, and the point is on the curve exactly when that sum is zero.
     */
    public final boolean isOnCurve(final LongProjectivePoint point) {
        GF2m.add(point.getX(), point.getY(), scratch1);
        field.multiply(scratch1, point.getY(), scratch1);

        field.square(point.getX(), scratch2);
        if (curveA == 1) {
            GF2m.add(scratch1, scratch2, scratch1);
        }
        field.multiply(point.getX(), scratch2, scratch2);
        GF2m.add(scratch1, scratch2, scratch1);
        GF2m.add(scratch1, curveB, scratch1);

        return LongArrayBits.equalMagnitudes(scratch1, field.getZero());
    }

    /**
     * Computes Z3 = X²Z², X3 = X⁴ + b·Z⁴ and Y3 = b·Z⁴·Z3 + X3·(a·Z3 + Y² + b·Z⁴). Each input
     * coordinate is read before its result coordinate is written, so point and result may be the
     * same object.
     */
    private void doublePoint(
        final LongProjectivePoint point,
        final LongProjectivePoint result) {
        // X = 0 is either the identity or a point equal to its own negative (negation maps y to x
        // + y); doubling either gives the identity, stored as X = Y = 0.
        if (LongArrayBits.equalMagnitudes(point.getX(), field.getZero())) {
            LongArrayBits.copyRightAligned(field.getZero(), result.getX());
            LongArrayBits.copyRightAligned(field.getZero(), result.getY());
            return;
        }

        field.square(point.getX(), scratch3);
        field.square(point.getZ(), result.getZ());
        field.square(result.getZ(), scratch4);
        field.multiply(scratch4, curveB, scratch4);
        field.multiply(scratch3, result.getZ(), result.getZ());
        field.square(scratch3, scratch3);
        GF2m.add(scratch3, scratch4, result.getX());
        field.square(point.getY(), scratch3);
        GF2m.add(scratch3, scratch4, scratch3);
        if (curveA == 1) {
            GF2m.add(scratch3, result.getZ(), scratch3);
        }
        field.multiply(result.getX(), scratch3, scratch3);
        field.multiply(result.getZ(), scratch4, result.getY());
        GF2m.add(result.getY(), scratch3, result.getY());
    }

    /**
     * Mixed addition p1 + sign·p2 with p2 affine (its Z is never read), where −p2 is (x2, x2 +
     * y2). With A = y2'·Z1² + Y1, B = x2·Z1 + X1 and C = B·Z1, it sets Z3 = C², X3 = A² + C·(A +
     * B² + a·C) and Y3 = (A·C + Z3)(x2·Z3 + X3) + (x2 + y2')·Z3², y2' being the signed y. result
     * may be p1, because p1 is fully read before any result coordinate is written.
     */
    private void addPoints(
        final LongProjectivePoint p1,
        final LongProjectivePoint p2,
        final int sign,
        final LongProjectivePoint result) {
        // X = Y = 0 marks the identity, so the sum is the other operand, negated through y = x + y
        // when sign is −1.
        if (LongArrayBits.equalMagnitudes(p2.getX(), field.getZero())
            && LongArrayBits.equalMagnitudes(p2.getY(), field.getZero())) {
            LongArrayBits.copyRightAligned(p1.getX(), result.getX());
            LongArrayBits.copyRightAligned(p1.getY(), result.getY());
            LongArrayBits.copyRightAligned(p1.getZ(), result.getZ());
            return;
        }

        if (LongArrayBits.equalMagnitudes(p1.getX(), field.getZero())
            && LongArrayBits.equalMagnitudes(p1.getY(), field.getZero())) {
            LongArrayBits.copyRightAligned(p2.getX(), result.getX());
            LongArrayBits.copyRightAligned(p2.getZ(), result.getZ());
            if (sign == -1) {
                GF2m.add(p2.getX(), p2.getY(), result.getY());
            } else {
                LongArrayBits.copyRightAligned(p2.getY(), result.getY());
            }
            return;
        }

        field.square(p1.getZ(), scratch5);
        if (sign == -1) {
            GF2m.add(p2.getX(), p2.getY(), scratch6);
            field.multiply(scratch6, scratch5, scratch5);
        } else {
            field.multiply(p2.getY(), scratch5, scratch5);
        }
        GF2m.add(scratch5, p1.getY(), scratch5);
        field.multiply(p2.getX(), p1.getZ(), scratch6);
        GF2m.add(scratch6, p1.getX(), scratch6);
        // A = B = 0 means p1 equals the signed p2, so the sum is a doubling.
        if (LongArrayBits.equalMagnitudes(scratch5, field.getZero())
            && LongArrayBits.equalMagnitudes(scratch6, field.getZero())) {
            doublePoint(sign == -1 ? p1 : p2, result);
            return;
        }
        // B = 0 with A nonzero means p1 is the negative of the signed p2, so the sum is the
        // identity.
        if (LongArrayBits.equalMagnitudes(scratch6, field.getZero())) {
            LongArrayBits.copyRightAligned(field.getZero(), result.getX());
            LongArrayBits.copyRightAligned(field.getZero(), result.getY());
            return;
        }

        field.multiply(scratch6, p1.getZ(), scratch7);
        field.square(scratch7, result.getZ());
        field.square(scratch6, scratch6);
        GF2m.add(scratch5, scratch6, scratch6);
        if (curveA == 1) {
            GF2m.add(scratch6, scratch7, scratch6);
        }
        field.multiply(scratch7, scratch6, scratch6);
        field.square(scratch5, result.getX());
        GF2m.add(result.getX(), scratch6, result.getX());

        if (sign == 1) {
            GF2m.add(p2.getX(), p2.getY(), scratch6);
        } else {
            LongArrayBits.copyRightAligned(p2.getY(), scratch6);
        }
        field.square(result.getZ(), result.getY());
        field.multiply(scratch6, result.getY(), result.getY());
        field.multiply(p2.getX(), result.getZ(), scratch6);
        GF2m.add(scratch6, result.getX(), scratch6);
        field.multiply(scratch7, scratch5, scratch5);
        GF2m.add(scratch5, result.getZ(), scratch5);
        field.multiply(scratch5, scratch6, scratch5);
        GF2m.add(scratch5, result.getY(), result.getY());
    }

    /**
     * Divides X by Z and Y by Z², then sets Z to one; a point equal to identity skips the
     * inversion.
     */
    private void toAffine(final LongProjectivePoint point) {
        if (point.equals(identity)) {
            LongArrayBits.copyRightAligned(field.getOne(), point.getZ());
            return;
        }
        field.invert(point.getZ(), scratch8);
        field.multiply(point.getX(), scratch8, point.getX());
        field.square(scratch8, scratch8);
        field.multiply(point.getY(), scratch8, point.getY());
        LongArrayBits.copyRightAligned(field.getOne(), point.getZ());
    }

    /**
     * Makes count points from offset affine with one inversion. The table first holds prefix
     * products of the Z values; the single inverse is then walked backwards to turn each row into
     * 1/Z, and each point gets x = X/Z and y = Y/Z². For Z0, Z1, Z2 the rows are Z0, Z0Z1, Z0Z1Z2.
     * With w = 1/(Z0Z1Z2), row 2 becomes w·Z0Z1 = 1/Z2, w becomes 1/(Z0Z1), row 1 becomes 1/Z1 and
     * w ends as 1/Z0 for row 0. count must be at least 1, and table needs count rows.
     */
    private void batchInvert(
        final LongProjectivePoint[] points,
        final int offset,
        final int count,
        final long[][] table) {
        LongArrayBits.copyRightAligned(points[offset].getZ(), table[0]);
        int idx = 1;
        while (idx < count) {
            field.multiply(
                points[idx + offset].getZ(), table[idx - 1], table[idx]);
            ++idx;
        }

        field.invert(table[count - 1], scratch9);

        idx = count - 1;
        while (idx > 0) {
            field.multiply(scratch9, table[idx - 1], table[idx]);
            field.multiply(scratch9, points[idx + offset].getZ(), scratch9);
            --idx;
        }
        LongArrayBits.copyRightAligned(scratch9, table[0]);

        idx = 0;
        while (idx < count) {
            field.multiply(
                points[idx + offset].getX(), table[idx],
                points[idx + offset].getX());
            field.square(table[idx], table[idx]);
            field.multiply(
                points[idx + offset].getY(), table[idx],
                points[idx + offset].getY());
            LongArrayBits.copyRightAligned(field.getOne(), points[idx + offset].getZ());

            ++idx;
        }
    }

    public final void multiply(
        final LongProjectivePoint point,
        final int[] k,
        final LongProjectivePoint result) {
        multiplySum(point, k, null, null, result);
    }

    // Computes k * point1 + s * point2; point2 may be null.
    public final void multiplySum(
        final LongProjectivePoint point1,
        final int[] k,
        final LongProjectivePoint point2,
        final int[] s,
        final LongProjectivePoint result) {
        // m, the first entry of getF(), acts as the coordinate bit count here and in the byte
        // encoders.
        int m = field.getF()[0];
        int indexA = 0;
        int indexB = 0;
        LongProjectivePoint[] table1 = null;
        LongProjectivePoint[] table2 = null;

        if (point1 != null) {
            table1 = point1.getPrecomputed();
        }
        if (point2 != null) {
            table2 = point2.getPrecomputed();
        }

        if (point1 != null && table1 == null) {
            field.getBigInt().getNAF(k, 5, nafDigitsA);
            indexA = BigInt.bitLength(k);
            // An unchanged point1 reuses precompA, whose entry 0 holds its coordinates; precompB
            // is rebuilt on every NAF call.
            if (!point1.equals(precompA[0])) {
                precompute(point1, precompA);
            }
        }
        if (point2 != null && table2 == null) {
            field.getBigInt().getNAF(s, 5, nafDigitsB);
            indexB = BigInt.bitLength(s);
            precompute(point2, precompB);
        }

        int gapA = 0;
        int gapB = 0;
        int steps1 = 0;
        int steps2 = 0;
        // A 2^w-entry table gives steps = w, because bitLength(2^w) = w + 1, and gap = ceil(m / w)
        // loop positions. For m = 163 and 16 entries that is steps 4 and gap 41, so the loop runs
        // bits 40 down to 0.
        if (point1 != null && table1 != null) {
            steps1 = BigInt.bitLength(table1.length) - 1;
            gapA = (m + steps1 - 1) / steps1;
            indexA = gapA - 1;
        }
        if (point2 != null && table2 != null) {
            steps2 = BigInt.bitLength(table2.length) - 1;
            gapB = (m + steps2 - 1) / steps2;
            indexB = gapB - 1;
        }
        // The loop starts at the higher top position so both scalars share each doubling. The
        // starting identity (X = Y = 0, Z = 1) stays unchanged under those first doublings.
        int bit = indexA > indexB ? indexA : indexB;

        LongArrayBits.copyRightAligned(field.getZero(), result.getX());
        LongArrayBits.copyRightAligned(field.getZero(), result.getY());
        LongArrayBits.copyRightAligned(field.getOne(), result.getZ());

        while (bit >= 0) {
            doublePoint(result, result);
            if (point1 != null) {
                addDigit(
                    result, k, table1, gapA, steps1, nafDigitsA, precompA,
                    bit);
            }
            if (point2 != null) {
                addDigit(
                    result, s, table2, gapB, steps2, nafDigitsB, precompB,
                    bit);
            }
            --bit;
        }

        toAffine(result);

        Utils.clean(nafDigitsA);
        Utils.clean(nafDigitsB);
        Utils.clean(scratch3);
        Utils.clean(scratch4);
        Utils.clean(scratch5);
        Utils.clean(scratch6);
        Utils.clean(scratch7);
        Utils.clean(scratch8);
        Utils.clean(scratch9);
    }

    // Fills the table with the odd multiples P, 3P, ..., 15P in affine form.
    private void precompute(
        final LongProjectivePoint point,
        final LongProjectivePoint[] table) {
        // Only X and Y are copied, so point is taken as affine. 2P is made affine to serve as
        // addPoints' second operand, and each table[i] is table[i−1] + 2P.
        LongArrayBits.copyRightAligned(point.getX(), scratchPoint.getX());
        LongArrayBits.copyRightAligned(point.getY(), scratchPoint.getY());
        doublePoint(scratchPoint, scratchPoint);
        toAffine(scratchPoint);

        LongArrayBits.copyRightAligned(point.getX(), table[0].getX());
        LongArrayBits.copyRightAligned(point.getY(), table[0].getY());

        int i = 1;
        while (i < 8) {
            addPoints(table[i - 1], scratchPoint, 1, table[i]);
            ++i;
        }

        // Entry 0 is already affine, so only entries 1 to 7 are normalised.
        batchInvert(table, 1, 7, precompTable);
    }

    // Adds the contribution of one scalar position: a comb lookup when a
    // fixed table is given, otherwise a wNAF digit.
    private void addDigit(
        final LongProjectivePoint point,
        final int[] k,
        final LongProjectivePoint[] table,
        final int gap,
        final int steps,
        final int[] naf,
        final LongProjectivePoint[] precom,
        final int bit) {
        if (table != null) {
            // Comb positions exist only below gap; higher bits reached through the other scalar's
            // longer NAF add nothing here.
            if (bit < gap) {
                int ind = 0;
                // k keeps its least significant word last, so bit idx1 sits in k[k.length − 1 −
                // idx1/32], and the int shift uses idx1 mod 32.
                int idx = k.length - 1;
                // The bits at bit + (steps−1)·gap, ..., bit + gap, bit form the index, highest
                // first, so index bit j selects 2^(j·gap)·P; positions beyond k's words are
                // dropped first. For gap 41, steps 4 and bit 0 the positions are 123, 82, 41 and
                // 0.
                int idx1 = bit + (steps - 1) * gap;
                while (idx1 >>> 5 > idx) {
                    idx1 -= gap;
                }
                while (idx1 >= 0) {
                    ind <<= 1;
                    ind |= k[idx - (idx1 >>> 5)] >>> idx1 & 1;

                    idx1 -= gap;
                }
                addPoints(point, table[ind], 1, point);
            }
            return;
        }
        // Digits are odd with |d| ≤ 15, and precom[(d − 1) / 2] holds d·P; for example d = 7 uses
        // entry 3. Negative digits add that entry with sign −1, and zero adds nothing.
        if (naf[bit] > 0) {
            addPoints(point, precom[naf[bit] - 1 >> 1], 1, point);
            return;
        }
        if (naf[bit] < 0) {
            addPoints(point, precom[-naf[bit] - 1 >> 1], -1, point);
        }
    }

    /**
     * Builds a comb table of 2^winSize affine points. With step = ceil(m / winSize), entry k is
     * the sum of 2^(j·step)·P over the set bits j of k. For winSize 4 and m = 163, step is 41 and
     * entry 5 is P + 2^82·P.
     */
    public final LongProjectivePoint[] precomputeWindows(
        final LongProjectivePoint point,
        final int winSize) {
        LongProjectivePoint[] doubledPoints =
            new LongProjectivePoint[winSize - 1];
        LongProjectivePoint[] winPoints =
            new LongProjectivePoint[1 << winSize];

        int m = field.getF()[0];
        int step = (m + winSize - 1) / winSize;

        LongProjectivePoint tmp =
            new LongProjectivePoint(point.getX(), point.getY());

        int i = 0;
        // doubledPoints[i] = 2^((i+1)·step)·P, reached by step more doublings of tmp each round
        // and then made affine for use as addPoints' second operand.
        while (i < winSize - 1) {
            int j = 0;
            while (j < step) {
                doublePoint(tmp, tmp);
                ++j;
            }
            doubledPoints[i] =
                new LongProjectivePoint(tmp.getX(), tmp.getY(), tmp.getZ());
            ++i;
        }

        long[][] midTmp = new long[doubledPoints.length][wordCount];
        batchInvert(doubledPoints, 0, doubledPoints.length, midTmp);

        winPoints[0] =
            new LongProjectivePoint(field.getZero(), field.getZero());
        winPoints[1] = new LongProjectivePoint(point.getX(), point.getY());

        // Round i fills entries 2^i to 2^(i+1)−1 as entry j plus 2^(i·step)·P; entry 0 is the
        // identity, so for j = 0 the sum is a copy. Entries 0 and 1 are left out of the final
        // normalisation.
        i = 1;
        while (i < winSize) {
            int twoMult = 1 << i;
            LongProjectivePoint winTwoMult = doubledPoints[i - 1];

            int j = 0;
            while (j < twoMult) {
                int k = twoMult | j;
                winPoints[k] =
                    new LongProjectivePoint(field.getZero(), field.getZero());
                addPoints(winPoints[j], winTwoMult, 1, winPoints[k]);
                ++j;
            }
            ++i;
        }
        midTmp = new long[winPoints.length - 2][wordCount];
        batchInvert(winPoints, 2, winPoints.length - 2, midTmp);

        return winPoints;
    }

    /**
     * Stores x then y of each entry from 1 onward, mBytes = ceil(m/8) bytes each, and omits the
     * identity: 16 entries at m = 163 give 15·2·21 = 630 bytes.
     */
    public final byte[] toBytes(final LongProjectivePoint[] points) {
        int m = field.getF()[0];
        int mBytes = m + 7 >> 3;
        int rLen = points.length;
        byte[] result = new byte[mBytes * ((rLen << 1) - 2)];
        int copyStart = 0;
        int i = 1;
        while (i < rLen) {
            System.arraycopy(
                LongArrayBits.toByteArray(points[i].getX(), mBytes), 0, result,
                copyStart, mBytes);
            System.arraycopy(
                LongArrayBits.toByteArray(points[i].getY(), mBytes), 0, result,
                copyStart += mBytes, mBytes);

            copyStart += mBytes;
            ++i;
        }
        return result;
    }

    /**
     * Reverses toBytes: 630 bytes with mBytes 21 give len 15, bl 4 and a 16-entry table whose
     * entry 0 is rebuilt as the identity. Only whole x/y pairs and tables of 4 to 2^21 entries
     * pass the check.
     */
    public final LongProjectivePoint[] fromBytes(final byte[] bytes) {
        int m = field.getF()[0];
        int mBytes = m + 7 >> 3;
        int len = bytes.length / (2 * mBytes);
        int bl = BigInt.bitLength(len);
        if (bytes.length % (2 * mBytes) != 0 || bl < 2 || bl > 21) {
            throw new IllegalArgumentException(
                "illegal size of precomputations");
        }

        int rLen = 1 << bl;
        LongProjectivePoint[] result = new LongProjectivePoint[rLen];
        byte[] curr = new byte[mBytes];

        result[0] =
            new LongProjectivePoint(field.getZero(), field.getZero());

        int copyStart = 0;
        int i = 1;
        while (i < rLen) {
            System.arraycopy(bytes, copyStart, curr, 0, mBytes);
            long[] x = LongArrayBits.fromBytes(curr, wordCount);
            copyStart += mBytes;
            System.arraycopy(bytes, copyStart, curr, 0, mBytes);
            long[] y = LongArrayBits.fromBytes(curr, wordCount);
            copyStart += mBytes;
            result[i] = new LongProjectivePoint(x, y);
            ++i;
        }

        return result;
    }
}
