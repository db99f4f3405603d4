package com.melrinia.security.core;

import com.melrinia.security.cipher.LongArrayBits;

/**
 * Minor operations on an elliptic curve
 */
final class ECCurveOps {

	// Actual field
	private final GF2m field;
	// Number of 64-bit words representing an element of GF(2^m)
	private final int degree;

	// "b" coefficient
	private final long[] curveB;

	// Preallocated buffers to store temporary results of
	// operations on points and thus provide allocation-free
	// internal API.
	private final long[] scratch1;
	/**
	 * scratch1-2 serve isOnCurve, 3-4 doublePoint, 5-7 addPoints, 8 normalize and 9 batchInvert.
	 * addPoints calls doublePoint and multiplyTwin chains all of them, so two helpers must never
	 * share a buffer.
	 */
	private final long[] scratch2;
	private final long[] scratch3;
	private final long[] scratch4;
	private final long[] scratch5;
	private final long[] scratch6;
	private final long[] scratch7;
	private final long[] scratch8;
	private final long[] scratch9;
	
	// WNAF buffers, preallocated for scalars of the field size.
	private final int[] naf1;
	private final int[] naf2;
	// Coefficient "a" of the curve
	private final int curveA;
	
	// Infinite point
	private final LongProjectivePoint infinity;
	// Preallocated tables of odd multiples, reused during multiplication
	private final LongProjectivePoint[] table1;
	/**
	 * Odd multiples P, 3P, ..., 15P for width-5 NAF digits in ±{1, 3, ..., 15}.
	 */
	private final LongProjectivePoint[] table2;
	/**
	 * Seven rows because buildTable inverts entries 1..7 only; entry 0 is the input point itself.
	 */
	private final long[][] tableScratch;
	private final LongProjectivePoint tmpPoint;

	/**
	 * All buffers belong to the instance, so one instance must not run two operations at the same
	 * time.
	 */
	public ECCurveOps(final DSTU4145ECParams params) {
		this.field = new GF2m(params);
		this.degree = this.field.getN();
		this.curveA = params.getA();
		this.curveB = params.getBWords();
		this.scratch1 = new long[degree];
		this.scratch2 = new long[degree];
		this.scratch3 = new long[degree];
		this.scratch4 = new long[degree];
		this.scratch5 = new long[degree];
		this.scratch6 = new long[degree];
		this.scratch7 = new long[degree];
		this.scratch8 = new long[degree];
		this.scratch9 = new long[degree];
		// A width-5 NAF can be one digit longer than the scalar's bit length, hence the extra
		// slot.
		this.naf1 = new int[64 * degree + 1];
		this.naf2 = new int[64 * degree + 1];
		// Infinity is encoded as x = 0, y = 0; addPoints tests both coordinates, doublePoint only
		// x.
		this.infinity = new LongProjectivePoint(field.getZero(), field.getZero());
		this.tmpPoint = new LongProjectivePoint(field.getZero(), field.getZero());
		this.tableScratch = new long[7][degree];
		this.table1 = new LongProjectivePoint[8];
		this.table2 = new LongProjectivePoint[8];
		for (int i = table1.length - 1; i >= 0; --i) {
			table1[i] = new LongProjectivePoint(field.getZero(), field.getZero());
			table2[i] = new LongProjectivePoint(field.getZero(), field.getZero());
		}
	}

	public final GF2m getField() {
		return field;
	}

	public final int getDegree() {
		return degree;
	}

	public final LongProjectivePoint getInfinity() {
		return infinity;
	}

	/**
	 * Checks if the point belongs to the curve
	 */
	public final boolean isOnCurve(final LongProjectivePoint point) {
		// t1 = (x + y) * y
		GF2m.add(point.getX(), point.getY(), scratch1);
		// Affine check of y^2 + xy = x^3 + a*x^2 + b, since (x + y)*y = y^2 + xy and adding equals
		// subtracting in GF(2^m). Z is ignored, so the point must be normalized. Any curveA other
		// than 1 is treated as 0.
		field.multiply(scratch1, point.getY(), scratch1);
		// t2 = x^2
		field.square(point.getX(), scratch2);
		// Optimize multiplication with curveA
		if (curveA == 1) {
			// t1 = t1 + x^2
			GF2m.add(scratch1, scratch2, scratch1);
		}
		// t2 = x^3
		field.multiply(point.getX(), scratch2, scratch2);
		// t1 = t1 + x^3
		GF2m.add(scratch1, scratch2, scratch1);
		// t1 = t1 + b
		GF2m.add(scratch1, curveB, scratch1);
		// Check t1 == 0
		if (LongArrayBits.equalMagnitudes(scratch1, field.getZero())) {
			return true;
		}
		return false;
	}

	// Point doubling in Lopez-Dahab projective coordinates:
	// X3 = X1^4 + b*Z1^4
	// Z3 = X1^2 * Z1^2
	// Y3 = b*Z1^4 * Z3 + X3 * (a*Z3 + Y1^2 + b*Z1^4)
	private void doublePoint(final LongProjectivePoint point, final LongProjectivePoint result) {
		// if(point->x == 0)
		if (LongArrayBits.equalMagnitudes(point.getX(), field.getZero())) {
			// -> return infinity
			LongArrayBits.copyRightAligned(field.getZero(), result.getX());
			// X1 = 0 covers the infinity encoding and the point of order 2, which is its own
			// negation (0, 0 + y); both double to infinity. Z is left unchanged.
			LongArrayBits.copyRightAligned(field.getZero(), result.getY());
			return;
		}
		// t1 = X1^2
		field.square(point.getX(), scratch3);
		// Z3 = Z1^2
		field.square(point.getZ(), result.getZ());
		// t2 = Z1^4
		field.square(result.getZ(), scratch4);
		// t2 = b * Z1^4
		field.multiply(scratch4, curveB, scratch4);
		// Z3 = X1^2 * Z1^2
		field.multiply(scratch3, result.getZ(), result.getZ());
		// t1 = X1^4
		field.square(scratch3, scratch3);
		// X3 = X1^4 + b*Z1^4
		GF2m.add(scratch3, scratch4, result.getX());
		// t1 = Y1^2
		field.square(point.getY(), scratch3);
		// t1 = Y1^2 + b*Z1^4
		GF2m.add(scratch3, scratch4, scratch3);
		// Optimize multiplication with curveA
		if (curveA == 1) {
			// t1 = t1 + Z3
			GF2m.add(scratch3, result.getZ(), scratch3);
		}
		// t1 = X3 * t1
		field.multiply(result.getX(), scratch3, scratch3);
		// Y3 = Z3 * b*Z1^4
		field.multiply(result.getZ(), scratch4, result.getY());
		// Y3 = Y3 + t1
		GF2m.add(result.getY(), scratch3, result.getY());
	}

	// Mixed addition in Lopez-Dahab coordinates: point1 is projective,
	// point2 is affine and is negated when sign == -1 (-(x, y) = (x, x + y)).
	private void addPoints(final LongProjectivePoint point1, final LongProjectivePoint point2, final int sign, final LongProjectivePoint result) {
		// if(point2 == infinity):
		if (LongArrayBits.equalMagnitudes(point2.getX(), field.getZero())
				&& LongArrayBits.equalMagnitudes(point2.getY(), field.getZero())) {
			// return point1
			LongArrayBits.copyRightAligned(point1.getX(), result.getX());
			// point2 equal to (0, 0) is infinity, so the sum is point1 with its own Z.
			LongArrayBits.copyRightAligned(point1.getY(), result.getY());
			LongArrayBits.copyRightAligned(point1.getZ(), result.getZ());
			return;
		}
		// if(point1 == infinity):
		if (LongArrayBits.equalMagnitudes(point1.getX(), field.getZero())
				&& LongArrayBits.equalMagnitudes(point1.getY(), field.getZero())) {
			// return point2 or its negation
			LongArrayBits.copyRightAligned(point2.getX(), result.getX());
			// point1 is infinity, so the result takes point2's Z as is; point2 must be affine (Z =
			// 1).
			LongArrayBits.copyRightAligned(point2.getZ(), result.getZ());
			if (sign == -1) {
				// -y2 = x2 + y2
				GF2m.add(point2.getX(), point2.getY(), result.getY());
			} else {
				LongArrayBits.copyRightAligned(point2.getY(), result.getY());
			}
			return;
		}
		// t0 = Z1^2
		field.square(point1.getZ(), scratch5);
		// t0 = y2*Z1^2
		if (sign == -1) {
			// if(sign == -1) -> y2 = x2+y2 = -y2
			// t0 = (x2+y2)*Z1^2
			GF2m.add(point2.getX(), point2.getY(), scratch6);
			field.multiply(scratch6, scratch5, scratch5);
		} else {
			field.multiply(point2.getY(), scratch5, scratch5); // y2*Z1^2
		}
		// A = t0 + Y1
		GF2m.add(scratch5, point1.getY(), scratch5);
		// B = x2*Z1
		field.multiply(point2.getX(), point1.getZ(), scratch6);
		// B = B + X1
		GF2m.add(scratch6, point1.getX(), scratch6);
		// if A == 0 && B == 0
		if (LongArrayBits.equalMagnitudes(scratch5, field.getZero()) && LongArrayBits.equalMagnitudes(scratch6, field.getZero())) {
			// points are equal -> return double(point2), or double(point1) when point2 is negated
			doublePoint(sign == -1 ? point1 : point2, result);
			return;
		}
		// if B == 0
		if (LongArrayBits.equalMagnitudes(scratch6, field.getZero())) {
			// return infinity
			LongArrayBits.copyRightAligned(field.getZero(), result.getX());
			// B = 0 with A != 0 means the same x but a different y, so point1 is the negation of
			// the signed point2 and the sum is infinity. Z3 keeps its old value.
			LongArrayBits.copyRightAligned(field.getZero(), result.getY());
			return;
		}
		// C = B*Z1
		field.multiply(scratch6, point1.getZ(), scratch7);
		// Z3 = C^2
		field.square(scratch7, result.getZ());
		// t1 = B^2
		field.square(scratch6, scratch6);
		// t1 = A + B^2
		GF2m.add(scratch5, scratch6, scratch6);
		// Optimize multiplication with curveA
		if (curveA == 1) {
			//if curveA == 1 -> t1 = t1 + C
			GF2m.add(scratch6, scratch7, scratch6);
		}
		// t1 = t1*C
		field.multiply(scratch7, scratch6, scratch6);
		// X3 = A^2
		field.square(scratch5, result.getX());
		// X3 = X3 + t1
		GF2m.add(result.getX(), scratch6, result.getX());
		// if(sign == 1): t1 = (x2+y2)
		if (sign == 1) {
			// point2 is still read here and below, after result.X and result.Z were written, so
			// result may alias point1 (as multiplyTwin does) but never point2.
			GF2m.add(point2.getX(), point2.getY(), scratch6);
		} else {
			// else: t1 = x2 + (x2+y2) = y2
			LongArrayBits.copyRightAligned(point2.getY(), scratch6);
		}
		// Y3 = Z3^2
		field.square(result.getZ(), result.getY());
		// Y3 = Y3 * t1
		field.multiply(scratch6, result.getY(), result.getY());
		// t1 = x2*Z3
		field.multiply(point2.getX(), result.getZ(), scratch6);
		// t1 = t1 + X3
		GF2m.add(scratch6, result.getX(), scratch6);
		// A = A * C
		field.multiply(scratch7, scratch5, scratch5);
		// A = A + Z3
		GF2m.add(scratch5, result.getZ(), scratch5);
		// A = A * t1
		field.multiply(scratch5, scratch6, scratch5);
		// Y3 = A + Y3
		GF2m.add(scratch5, result.getY(), result.getY());
	}

	// x = X/Z
	// y = Y/Z^2
	// Z = 1
	private void normalize(final LongProjectivePoint point) {
		// Infinity has no affine form; only Z is set to 1, which keeps the (0, 0) encoding.
		if (point.equals(infinity)) {
			LongArrayBits.copyRightAligned(field.getOne(), point.getZ());
			return;
		}
		field.invert(point.getZ(), scratch8); // temp = 1/Z
		field.multiply(point.getX(), scratch8, point.getX()); // X = X*temp
		field.square(scratch8, scratch8); // temp = temp^2
		field.multiply(point.getY(), scratch8, point.getY()); // Y = Y*temp
		LongArrayBits.copyRightAligned(field.getOne(), point.getZ()); // Z = 1
	}

	// Simultaneous inversion of the Z coordinates (Montgomery's trick),
	// then for every point:
	// x_i = X_i/Z_i
	// y_i = Y_i/Z_i^2
	// Z_i = 1
	private void batchInvert(final LongProjectivePoint[] table, final int off, final int len, final long[][] scratch) {
		// Needs len >= 1, at least len scratch rows and all Z nonzero; it uses one inversion
		// instead of len. For len = 3 the products are Z0, Z0Z1, Z0Z1Z2 and inv = 1/(Z0Z1Z2). Then
		// 1/Z2 = inv*Z0Z1 and inv becomes 1/(Z0Z1); 1/Z1 = inv*Z0 and inv becomes 1/Z0.
		LongArrayBits.copyRightAligned(table[off].getZ(), scratch[0]);
		// chain multiply
		// products[i] = Z[i]*products[i-1]
		for (int i = 1; i < len; i++) {
			field.multiply(table[i + off].getZ(), scratch[i - 1], scratch[i]);
		}
		// res = inv(products[len-1])
		field.invert(scratch[len - 1], scratch9);
		for (int i = len - 1; i > 0; --i) {
			// scratch[i] = res*products[i-1] = 1/Z[i]
			field.multiply(scratch9, scratch[i - 1], scratch[i]);
			// res = Z[i]*res
			field.multiply(scratch9, table[i + off].getZ(), scratch9);
		}
		LongArrayBits.copyRightAligned(scratch9, scratch[0]);
		// scratch[i] = 1/Z[i]
		for (int i = 0; i < len; i++) {
			// x_i = X_i/Z_i
			// y_i = Y_i/Z_i^2
			// Z_i = 1
			field.multiply(table[i + off].getX(), scratch[i], table[i + off].getX());
			field.square(scratch[i], scratch[i]);
			field.multiply(table[i + off].getY(), scratch[i], table[i + off].getY());
			LongArrayBits.copyRightAligned(field.getOne(), table[i + off].getZ());
		}
	}

	/**
	 * Multiply the point by the scalar.
	 */
	public final void multiply(final LongProjectivePoint point, final int[] scalar, final LongProjectivePoint result) {
		multiplyTwin(point, scalar, null, null, result);
	}

	/**
	 * Multiply the point by the scalar and other point by the other
	 * scalar simultaneously.
	 */
	public final void multiplyTwin(final LongProjectivePoint point1, final int[] scalar1, final LongProjectivePoint point2,
			final int[] scalar2, final LongProjectivePoint result) {
		int fieldDegree = field.getF()[0];
		// Most significant digit index for each scalar
		int t1 = 0;
		int t2 = 0;
		// Precomputed comb tables, if any
		LongProjectivePoint[] pre1 = null;
		LongProjectivePoint[] pre2 = null;
		// Determine the usage of precomputations
		if (point1 != null) {
			pre1 = point1.getPrecomputed();
		}
		if (point2 != null) {
			pre2 = point2.getPrecomputed();
		}
		// Calculate WNAF numbers and tables of odd multiples
		if (point1 != null && pre1 == null) {
			field.getBigInt().getNAF(scalar1, 5, naf1);
			t1 = BigInt.bitLength(scalar1);
			// A table built for the same point by an earlier call is reused; table2 is rebuilt on
			// every call.
			if (!point1.equals(table1[0])) {
				buildTable(point1, table1);
			}
		}
		if (point2 != null && pre2 == null) {
			field.getBigInt().getNAF(scalar2, 5, naf2);
			t2 = BigInt.bitLength(scalar2);
			buildTable(point2, table2);
		}
		// Comb parameters: column count and window width
		int s1 = 0, s2 = 0, w1 = 0, w2 = 0;
		if (point1 != null && pre1 != null) {
			// pre holds 2^w points, so w = bitLength(2^w) - 1. For example, 16 entries and
			// fieldDegree 257 give w = 4, s = ceil(257/4) = 65 columns and t = 64.
			w1 = BigInt.bitLength(pre1.length) - 1;
			s1 = (fieldDegree + w1 - 1) / w1;
			t1 = s1 - 1;
		}
		if (point2 != null && pre2 != null) {
			w2 = BigInt.bitLength(pre2.length) - 1;
			s2 = (fieldDegree + w2 - 1) / w2;
			t2 = s2 - 1;
		}
		// Local maximum
		int t;
		// The loop runs to the larger top index; addWindowedDigit skips comb columns at i >= s.
		if (t1 > t2) {
			t = t1;
		} else {
			t = t2;
		}
		// Start at infinity (0, 0, 1); doubling it leaves it unchanged.
		LongArrayBits.copyRightAligned(field.getZero(), result.getX());
		LongArrayBits.copyRightAligned(field.getZero(), result.getY());
		LongArrayBits.copyRightAligned(field.getOne(), result.getZ());
		for (int i = t; i >= 0; --i) {
			// Double
			doublePoint(result, result);
			if (point1 != null) {
				addWindowedDigit(result, scalar1, pre1, s1, w1, naf1, table1, i);
			}
			if (point2 != null) {
				addWindowedDigit(result, scalar2, pre2, s2, w2, naf2, table2, i);
			}
		}
		// Convert to affine coordinates
		normalize(result);
		// Clean temporary arrays used in internal computations
		Utils.clean(naf1);
		Utils.clean(naf2);
		Utils.clean(scratch3);
		Utils.clean(scratch4);
		Utils.clean(scratch5);
		Utils.clean(scratch6);
		Utils.clean(scratch7);
		Utils.clean(scratch8);
		Utils.clean(scratch9);
	}

	private void buildTable(final LongProjectivePoint point, final LongProjectivePoint[] table) {
		// Odd multiples [g, 3g, 5g, 7g, 9g, 11g, 13g, 15g]
		// Precalculate value for 2g
		LongArrayBits.copyRightAligned(point.getX(), tmpPoint.getX());
		LongArrayBits.copyRightAligned(point.getY(), tmpPoint.getY());
		// 2P is made affine because addPoints needs an affine second operand.
		doublePoint(tmpPoint, tmpPoint);
		normalize(tmpPoint);
		// Precalculate other values
		LongArrayBits.copyRightAligned(point.getX(), table[0].getX());
		LongArrayBits.copyRightAligned(point.getY(), table[0].getY());
		for (int i = 1; i < 8; ++i) {
			// table[i] = table[i-1] + 2P = (2i + 1)P. Entry 0 is the input point and needs no
			// inversion, so only entries 1..7 are normalized.
			addPoints(table[i-1], tmpPoint, 1, table[i]);
		}
		// Convert all points to affine coordinates
		batchInvert(table, 1, 7, tableScratch);
	}
	
	private void addWindowedDigit(final LongProjectivePoint result, final int[] scalar, final LongProjectivePoint[] pre,
			final int s, final int w, final int[] naf, final LongProjectivePoint[] table, final int bit) {
		if (pre != null) {
			// Add the precalculated point selected by the comb column
			if (bit < s) {
				int w2 = 0;
				int index = scalar.length - 1;
				// Column bit gathers scalar bits bit, bit + s, ..., bit + (w-1)s into w2, highest
				// first. The scalar array holds its most significant word first, and >>> on an int
				// uses only the low 5 bits of bit2. Rows beyond the array are skipped. For w = 4,
				// s = 65, bit = 3 this gives w2 = b198 b133 b68 b3, where index bit j selects
				// 2^(j*s)*P in pre.
				int bit2 = bit + (w - 1) * s;
				while ((bit2 >>> 5) > index) {
					bit2 -= s;
				}
				while (bit2 >= 0) {
					w2 <<= 1;
					w2 |= ((scalar[index - (bit2 >>> 5)] >>> bit2) & 1);
					bit2 -= s;
				}
				addPoints(result, pre[w2], 1, result);
			}
		} else {
			// Add or subtract the odd multiple for the WNAF digit
			if (naf[bit] > 0) {
				// An odd digit d maps to index (|d| - 1) >> 1, so -7 subtracts table[3] = 7P; zero
				// digits add nothing.
				addPoints(result, table[(naf[bit] - 1) >> 1], 1, result);
			} else {
				if (naf[bit] < 0) {
					addPoints(result, table[(-naf[bit] - 1) >> 1], -1, result);
				}
			}
		}
	}
	
	/**
	 * Build comb table of precalculated points for the window width w.
	 */
	public final LongProjectivePoint[] precompute(final LongProjectivePoint point, final int w) {
		// Points (2^(i*s))*g for i = 1 .. w-1
		LongProjectivePoint[] onlyQs = new LongProjectivePoint[w - 1];
		// Table of all sums of g, (2^s)g, ..., (2^((w-1)*s))g selected by index bits
		LongProjectivePoint[] table = new LongProjectivePoint[1 << w];
		// w must be at least 2: with w = 1 onlyQs is empty and batchInvert would index into it.
		int s = (field.getF()[0] + w - 1) / w;
		// Calculate (2^(i*s))*g by repeated doubling
		LongProjectivePoint tmp = new LongProjectivePoint(point.getX(), point.getY());
		for (int i = 0; i < w - 1; i++) {
			for (int j = 0; j < s; ++j) {
				doublePoint(tmp, tmp);
			}
			// onlyQs[i] = 2^((i+1)*s)*P.
			onlyQs[i] = new LongProjectivePoint(tmp.getX(), tmp.getY(), tmp.getZ());
		}
		long[][] tableScratch1 = new long[onlyQs.length][degree];
		// The Q points are made affine so they can be the second operand of addPoints.
		batchInvert(onlyQs, 0, onlyQs.length, tableScratch1);
		// Unfold
		table[0] = new LongProjectivePoint(field.getZero(), field.getZero());
		table[1] = new LongProjectivePoint(point.getX(), point.getY());
		for (int i = 1; i < w; ++i) {
			int jw = 1 << i;
			LongProjectivePoint tmp2 = onlyQs[i - 1];
			// Indices jw..2jw-1 hold table[j] + Q, so index bit i adds 2^(i*s)*P; for example
			// table[5] = P + 2^(2s)*P.
			for (int j = 0; j < jw; ++j) {
				table[j | jw] = new LongProjectivePoint(field.getZero(), field.getZero());
				addPoints(table[j], tmp2, 1, table[j | jw]);
			}
		}
		long[][] tableScratch2 = new long[table.length - 2][degree];
		// Entry 0 is infinity and entry 1 is the affine input, so inversion starts at entry 2.
		batchInvert(table, 2, table.length - 2, tableScratch2);
		return table;
	}

	/**
	 * Save the precomputed table to buffer.
	 */
	public final byte[] encodePrecomputation(final LongProjectivePoint[] table) {
		// Compute the length
		int ecElementSize = (field.getF()[0] + 7) >> 3;
		// Infinity at index 0 is not stored. Each other point is written as X then Y,
		// ceil(fieldDegree/8) bytes each. Z is dropped, so the table must be affine. For 257 bits
		// and w = 4 this is 33-byte elements, 15 points and 990 bytes.
		int size = 2 * (table.length - 1);
		byte[] data = new byte[ecElementSize * size]; // Skip 0 point
		// Write all values one-by-one
		int off = 0;
		for (int i = 1; i < table.length; i++) {
			LongProjectivePoint p = table[i];
			System.arraycopy(LongArrayBits.toByteArray(p.getX(), ecElementSize), 0, data, off, ecElementSize);
			off += ecElementSize;
			System.arraycopy(LongArrayBits.toByteArray(p.getY(), ecElementSize), 0, data, off, ecElementSize);
			off += ecElementSize;
		}
		return data;
	}

	/**
	 * Restore the precomputed table from the data.
	 */
	public final LongProjectivePoint[] decodePrecomputation(final byte[] data) {
		int ecElementSize = (field.getF()[0] + 7) >> 3;
		// The point count is 2^w - 1, whose bit length is w: 15 points give w = 4.
		int windowSize = BigInt.bitLength(data.length / (2 * ecElementSize));
		// Widths 2 to 21 are accepted; the data must hold the 2^w - 1 points written by
		// encodePrecomputation.
		if (data.length % (2 * ecElementSize) != 0 || windowSize < 2 || windowSize > 21) {
			throw new IllegalArgumentException("illegal size of precomputations");
		}
		LongProjectivePoint[] table = new LongProjectivePoint[1 << windowSize];
		// Parse the data as an array of affine curve points
		byte[] tmp = new byte[ecElementSize];
		int off = 0;
		table[0] = new LongProjectivePoint(field.getZero(), field.getZero()); // 0 point;
		for (int i = 1; i < table.length; i++) {
			System.arraycopy(data, off, tmp, 0, ecElementSize);
			long[] a = LongArrayBits.fromBytes(tmp, degree);
			off += ecElementSize;
			System.arraycopy(data, off, tmp, 0, ecElementSize);
			long[] b = LongArrayBits.fromBytes(tmp, degree);
			off += ecElementSize;
			table[i] = new LongProjectivePoint(a, b);
		}
		return table;
	}
}
