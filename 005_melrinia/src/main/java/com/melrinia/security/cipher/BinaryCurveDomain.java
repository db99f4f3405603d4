/*
 * Holds the parameters of an elliptic curve over GF(2^m): the field polynomial, coefficient a,
 * coefficient b both as bytes and as 64-bit words, and the base point order as 32-bit words. The
 * constructors taking a field order fill the modulus digits, polynomial and two base elements from
 * IrreduciblePolyTable. The constructors taking a polynomial array leave those table-derived
 * fields null. mulByBaseX and mulByBaseY apply fixed GF(2)-linear maps to an element in place,
 * each building its table of rows once under the instance lock. validate checks the polynomial
 * (only when no modulus was loaded), a, b and the order, and throws on the first failed condition.
 */
package com.melrinia.security.cipher;

import com.melrinia.security.core.BigInt;
import com.melrinia.security.core.GF2m;
import com.melrinia.security.core.IrreduciblePolyTable;
import com.melrinia.security.core.Utils;

 final class BinaryCurveDomain {
	int[] fieldPolynomial;

	/**
	 * Number of 64-bit words per field element, (m + 63) >>> 6, so m = 163 gives 3; order arrays
	 * get twice this many 32-bit words.
	 */
	int wordCount;

	int curveA;

	/**
	 * Byte form of b, sized by justifyArray to (m + 7) >>> 3 bytes (21 for m = 163); equals
	 * compares this array, not coefB.
	 */
	byte[] curveB;

	int[] order;

	long[] coefB;

	private long[] baseX = null, baseY = null;

	/**
	 * Null marks a domain whose polynomial was passed in directly, and validate then checks the
	 * polynomial itself.
	 */
	long[] fieldModulus = null;

	/**
	 * Rows for mulByBaseX and mulByBaseY, m rows each, built on first use and reused by every
	 * later call.
	 */
	private long[][] tableBaseY = null, tableBaseX = null;

	public BinaryCurveDomain() {
	}

	public BinaryCurveDomain(int fieldOrder, int coefA, byte[] coefB,
			byte[] curveOrder) {
		wordCount = fieldOrder + 63 >>> 6;
		// These checks count 8 bytes per word, so a b that fits the words but has more than m bits
		// passes here and is caught by the bit-length check in validate.
		if (Utils.byteLength(coefB) > 8 * wordCount)
			throw new IllegalArgumentException(
					"parameter b is not an element of GF(2^m)");
		if (Utils.byteLength(curveOrder) > 8 * wordCount)
			throw new IllegalArgumentException(
					"bit length EC order must not be greater than GF order");
		curveA = coefA;
		this.curveB = Utils.justifyArray(coefB, fieldOrder + 7 >>> 3);
		order = Utils.fromByteArray(curveOrder, 2 * wordCount);

		// lookup returns null for an unsupported m; row 0 gives the modulus digits, row 1 the
		// polynomial exponents, rows 2 and 3 the two base elements.
		long[][] params = IrreduciblePolyTable.lookup(fieldOrder);
		if (params == null)
			throw new IllegalArgumentException("field order is not acceptable");
		fieldModulus = ECDomain.toNineBitDigits(params[0]);

		// Exponents come as longs and are narrowed to ints; index 0 holds m, which the rest of the
		// class reads as fieldPolynomial[0].
		fieldPolynomial = new int[params[1].length];
		for (int i = 0; i < params[1].length; i++)
			fieldPolynomial[i] = (int) params[1][i];
		baseX = params[2];
		baseY = params[3];

		GF2m gf = new GF2m(fieldPolynomial);
		this.coefB = LongArrayBits.fromBytes(this.curveB, wordCount);
		// coefB ends up as b mapped through mulByBaseX, while curveB keeps the input bytes.
		mulByBaseX(gf, this.coefB);
	}

	public BinaryCurveDomain(int[] wt, int coefA, byte[] coefB, byte[] curveOrder) {
		wordCount = wt[0] + 63 >>> 6;
		if (Utils.byteLength(coefB) > 8 * wordCount)
			throw new IllegalArgumentException(
					"parameter b is not an element of GF(2^m)");
		if (Utils.byteLength(curveOrder) > 8 * wordCount)
			throw new IllegalArgumentException(
					"bit length EC order must not be greater than GF order");

		this.fieldPolynomial = Utils.copy(wt);
		this.curveA = coefA;
		this.curveB = Utils.justifyArray(coefB, wt[0] + 7 >>> 3);
		this.coefB = LongArrayBits.fromBytes(this.curveB, wordCount);
		this.order = Utils.fromByteArray(curveOrder, 2 * wordCount);
	}

	public BinaryCurveDomain(int fieldOrder, int coefA, long[] fieldModulus,
			long[] coefB, int[] curveOrder) {
		wordCount = fieldOrder + 63 >>> 6;
		this.curveA = coefA;
		this.curveB = LongArrayBits.toByteArray(fieldModulus, (7 + LongArrayBits
				.bitLength(fieldModulus)) >>> 3);
		this.order = curveOrder;
		this.coefB = coefB;

		long[][] params = IrreduciblePolyTable.lookup(fieldOrder);
		this.fieldModulus = ECDomain.toNineBitDigits(params[0]);

		fieldPolynomial = new int[params[1].length];
		for (int i = 0; i < params[1].length; i++)
			fieldPolynomial[i] = (int) params[1][i];
		baseX = params[2];
		baseY = params[3];
	}

	public BinaryCurveDomain(int[] fieldPolynomial, int coefA,
			long[] coefB, int[] curveOrder) {
		wordCount = fieldPolynomial[0] + 63 >>> 6;
		this.fieldPolynomial = fieldPolynomial;
		this.curveA = coefA;
		this.coefB = coefB;
		this.order = curveOrder;
		curveB = LongArrayBits.toByteArray(coefB, (7+LongArrayBits.bitLength(coefB))>>>3);
		 
	}

	/**
	 * Computes r as the XOR over p of bit (m-1-p) of current times row p, where row 0 is baseX and
	 * each later row is the square of the one before, then copies r into current; a separate r is
	 * needed because every bit of current is read before any is overwritten.
	 */
	final void mulByBaseX(GF2m gf, long[] current) {
		int m = gf.getF()[0];
		int fs = gf.getN();
		synchronized (this) {
			if (tableBaseX == null) {
				tableBaseX = new long[m][];
				tableBaseX[0] = this.baseX;
				for (int p = 1; p < m; p++) {
					tableBaseX[p] = new long[fs];
					gf.square(tableBaseX[p - 1], tableBaseX[p]);
				}
			}
		}
		
		long[] r = new long[fs];
		
		int j = m - 1;
		// Bit k of an element sits in word fs-1-(k>>>6); a long shift by k uses only its low six
		// bits, so k = 70 reads bit 6 of word fs-2.
		for (int p = 0; p < m; p++, j--) {
			long[] current1 = tableBaseX[p];

			// mask is 0 or 1, so (mask & toAdd) keeps or drops the row bit without a branch.
			long mask = current[fs - 1 - (j >>> 6)] >>> j & 1;
			for (int k = 0; k < m; k++) {
				long toAdd = current1[fs - 1 - (k >>> 6)] >>> k;
				r[fs - 1 - (k >>> 6)] ^= (mask & toAdd) << k;
			}
		}
		LongArrayBits.copyRightAligned( r, current);
		Utils.clean( r);

	}

	/**
	 * Computes r with bit q equal to the XOR over p of bit p of current AND bit (m-1-q) of row p,
	 * a GF(2) matrix-vector product whose rows are selected by input bits, then copies r into
	 * current.
	 */
	final void mulByBaseY(GF2m gf, long[] current) {
		int m = gf.getF()[0];
		int fs = gf.getN();
		synchronized (this) {
			if (tableBaseY == null) {
				long[] baseY = this.baseY;
				tableBaseY = new long[m][];

				// Row 0 is all ones (the int constant sign-extends to 64 set bits) cut down to m
				// bits.
				tableBaseY[0] = new long[fs];
				for (int i = 0; i < fs; i++)
					tableBaseY[0][i] = 0xFFFFFFFF;
				LongArrayBits.truncateToBits(tableBaseY[0],m);
				for (int p = 1; p < m; p++) {
					tableBaseY[p] = new long[fs];
					long[] prev = tableBaseY[p - 1];
					long[] next = tableBaseY[p];

					int words = fieldPolynomial[0] + 63 >> 6;
					long[] prevBits= new long[words];
					long[] baseYBits= new long[words];
					 LongArrayBits.copyRightAligned( prev, prevBits);
					 LongArrayBits.copyRightAligned( baseY, baseYBits); 

					// Bit t of row p comes from row p-1 and from baseY bits at fieldModulus pair
					// entries 2k and 2k+1 shifted by t+1 modulo m, plus entry 2m-2 for the last
					// term, so fieldModulus needs at least 2m-1 entries.
					for (int t = 0; t < fieldPolynomial[0]; t++) {
						long ppBit = 0;
						for (int k = 0; k < fieldPolynomial[0] - 1; k++) {
							ppBit ^= (LongArrayBits.testBit( baseYBits,
									(int) (fieldModulus[2 * k] + t + 1)
											% fieldPolynomial[0]) ^ LongArrayBits.testBit( baseYBits,
													(int) (fieldModulus[2 * k + 1] + t
															+ 1)
															% fieldPolynomial[0]))
									& LongArrayBits.testBit( prevBits, (k + t + 1)
											% fieldPolynomial[0]);
						}
						ppBit ^= (LongArrayBits.testBit( baseYBits,
								(int) (fieldModulus[2 * fieldPolynomial[0] - 2] + t + 1)
										% fieldPolynomial[0]))
								& LongArrayBits.testBit( prevBits, (fieldPolynomial[0] - 1 + t + 1)
										% fieldPolynomial[0]);
						next[words - 1 - (t >>> 6)] ^= ppBit << t;
					} 
				}
			}
		}

		long[] r = new long[fs];
		
		for (int p = 0; p < m; p++) {
			long[] current1 = tableBaseY[p];

			int j = m - 1;
			long mask = current[fs - 1 - (p >>> 6)] >>> p & 1;
			for (int q = 0; q < m; q++, j--) {
				long toAdd = current1[fs - 1 - (j >>> 6)] >>> j;
				r[fs - 1 - (q >>> 6)] ^= (mask & toAdd) << q;
			}
		}
		LongArrayBits.copyRightAligned( r, current);
		Utils.clean( r);
	}

	@Override
	public final boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof BinaryCurveDomain))
			return false;
		BinaryCurveDomain domain = (BinaryCurveDomain) other;
		// a, the polynomial, the bytes of b and the order decide equality; coefB, the modulus
		// digits and the base elements are not compared.
		if (this.curveA != domain.curveA)
			return false;
		if (!BigIntCore.wordsEqual(this.fieldPolynomial,
				domain.fieldPolynomial))
			return false;
		if (!BigIntCore.bytesEqual(this.curveB, domain.curveB))
			return false;
		if (!BigIntCore.wordsEqual(this.order, domain.order))
			return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// Only the order feeds the hash; domains equal under equals share an order, so they hash
		// alike.
		return 0 ^ BigIntCore.hashWords(this.order);
	}

	/**
	 * Checks the domain parameters and throws IllegalArgumentException
	 * for the first condition that is not met.
	 */
	final void validate() {
		long[] b = this.coefB;
		int m = fieldPolynomial[0];
		GF2m gf = new GF2m(fieldPolynomial);
		BigInt bi = gf.getBigInt();
		// Without a modulus table the exponents must strictly decrease from m and number three or
		// five.
		if (fieldModulus == null) {
			for (int i = 1; i < fieldPolynomial.length; i++)
				if (fieldPolynomial[i - 1] <= fieldPolynomial[i])
					throw new IllegalArgumentException(
							"representation of field polynomial is incorrect");
			if (fieldPolynomial.length != 3 && fieldPolynomial.length != 5)
				throw new IllegalArgumentException(
						"field polynomial must be trinomial or pentanomial");
			if (!ECDomain.isIrreducible(gf, fieldPolynomial))
				throw new IllegalArgumentException("field polynomial is not primitive");
		}
		if (curveA != 0 && curveA != 1)
			throw new IllegalArgumentException("parameter a must be 0 or 1");
		if (LongArrayBits.bitLength(b) > m)
			throw new IllegalArgumentException(
					"parameter b is not an element of GF(2^m)");
		if (LongArrayBits.bitLength(b) == 0)
			throw new IllegalArgumentException("parameter b is zero");
		// A one-word order of 0, 1 or 2 is refused before the primality test.
		if (order.length == 1 && order[0] <= 2)
			throw new IllegalArgumentException("parameter n must be greater than 2");
		if (!BigIntCore.isProbablePrime(order))
			throw new IllegalArgumentException("base point order must be prime");
		if (BigIntCore.bitLength(order) > m)
			throw new IllegalArgumentException(
					"bit length EC order must not be greater than GF order");
		if (!ECDomain.passesEmbeddingCheck(bi, order, fieldPolynomial[0]))
			throw new IllegalArgumentException(
					"Menezes-Okamoto-Vanstoune condition is not met");
		// min is 2^160; bound starts as 2^m and is replaced by its integer square root before the
		// additions below.
		int[] min = new int[wordCount << 1];
		int[] bound = new int[wordCount << 1];
		BigIntCore.shiftLeftInto(bi.getOne(), 160, min);
		BigIntCore.shiftLeftInto(bi.getOne(), fieldPolynomial[0], bound);
		bi.squareRoot(bound, bound);
		// bound becomes 4 * (sqrt(2^m) + 1); none of the additions may carry out
		if (2 * (2 * bi.add(bound, bi.getOne(), bound) + bi.add(bound, bound, bound))
				+ bi.add(bound, bound, bound) <= 0
				&& BigIntCore.compare(order, min) >= 0
				&& BigIntCore.compare(order, bound) >= 0)
			return;
		throw new IllegalArgumentException(
				"condition n >= max(2^160, sqrt(2^(m + 4)) + 4) is not met");
	}

}
