/*
 * Converts DSTU 4145 elliptic-curve parameters between a fixed 1176-byte record and the plain
 * DstuParamsData form. One constructor parses the record and applies ByteOrderUtils reordering and
 * left rotations. toBytes writes the fields back and applies the reverse reordering and right
 * rotations, so both must keep the same offsets. The other constructor builds the fields from any
 * CurveParamsBase: it turns the polynomial terms into a bit mask, uses ECDomain for the cofactor
 * and six precomputed points, and multiplies points by the radix from montgomeryRadix. createData
 * undoes that multiplication with the inverse radix and trims each value to (m + 7) / 8 bytes.
 */
package com.melrinia.security.cipher.params;

import com.melrinia.security.cipher.BigIntCore;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.LongArrayBits;
import com.melrinia.security.core.GF2m;
import com.melrinia.security.core.Utils;
import com.melrinia.security.gost.GostParameterSpec;

public final class Dstu4145Params extends CurveParamsBase implements GostParameterSpec {
	/**
	 * Field degree m, which is the highest term of the reduction polynomial.
	 */
	private int degree;
	/**
	 * Reduction polynomial as a 64-byte mask with one bit per term; the second constructor puts
	 * term t at byte 63 - t / 8, bit t % 8.
	 */
	private byte[] polynomialBits = new byte[64];
	/**
	 * The second constructor sets this to (m + 31) / 32. Shifted left by 2, it gives the rotation
	 * amount used for each 64-byte value, e.g. 6 and 24 for m = 163.
	 */
	private int elementBytes;
	private byte formatId;
	/**
	 * Curve value b, right-aligned in 64 bytes.
	 */
	private byte[] curveB = new byte[64];
	/**
	 * Base point coordinates, held already multiplied by the radix.
	 */
	private byte[] baseX = new byte[64];
	private byte[] baseY = new byte[64];
	private byte[] order = new byte[64];
	private int cofactor;
	/**
	 * Bits of m - 1, least significant first, with one 0 or 1 per byte.
	 */
	private byte[] degreeMinusOneBits = new byte[9];
	/**
	 * Six points of 128 bytes each: X in bytes 0 to 63 and Y in bytes 64 to 127, both multiplied
	 * by the radix.
	 */
	private byte[][] precomputedTable = new byte[6][128];
	/**
	 * The second constructor stores the square of the radix here.
	 */
	private byte[] baseInverse = new byte[64];

	// paramsData is a serialized dstu4145ec_params_t structure of 1176 bytes
	public Dstu4145Params(byte[] paramsData, int algCode) {
		if (64 != ParamType.DSTU4145_PARAMS.getCode()) {
			throw new IllegalArgumentException("illegal algorithm code");
		}
		if (paramsData.length != 1176) {
			throw new IllegalArgumentException("incorrect params size");
		}
		// Record layout: degree at 0, polynomial at 4, elementBytes at 68, formatId at 69, b at
		// 72, X at 136, Y at 200, order at 264, cofactor at 328, m - 1 bits at 332, table at 344
		// and the last value at 1112; bytes 70-71 and 341-343 are not read.
		this.degree = Utils.byte2int(paramsData, 0);
		System.arraycopy(paramsData, 4, this.polynomialBits, 0, this.polynomialBits.length);
		this.elementBytes = paramsData[68];
		this.formatId = paramsData[69];
		System.arraycopy(paramsData, 72, this.curveB, 0, this.curveB.length);
		System.arraycopy(paramsData, 136, this.baseX, 0, this.baseX.length);
		System.arraycopy(paramsData, 136 + this.baseX.length, this.baseY, 0, this.baseY.length);
		System.arraycopy(paramsData, 264, this.order, 0, this.order.length);
		this.cofactor = Utils.byte2int(paramsData, 328);
		System.arraycopy(paramsData, 332, this.degreeMinusOneBits, 0, this.degreeMinusOneBits.length);

		for (int i = 0; i < 6; ++i) {
			// Row i starts at 344 + 128 * i, so the six rows end at 1112.
			System.arraycopy(paramsData, 344 + (i << 6 << 1), this.precomputedTable[i], 0, 128);
		}

		System.arraycopy(paramsData, 1112, this.baseInverse, 0, this.baseInverse.length);
		// Each 64-byte value is reordered by ByteOrderUtils and then rotated by elementBytes << 2
		// bytes. toBytes mirrors these steps with reverseBytesInPlace and rotateRight64 at the
		// same offsets, so a change here needs the matching change there.
		this.polynomialBits = ByteOrderUtils.reverseBytesInWords(this.polynomialBits);
		this.curveB = ByteOrderUtils.reverseBytesInWords(this.curveB);
		this.baseX = ByteOrderUtils.reverseBytesInWords(this.baseX);
		this.baseY = ByteOrderUtils.reverseBytesInWords(this.baseY);
		this.order = ByteOrderUtils.reverseBytesInWords(this.order);

		for (int i = 0; i < 6; ++i) {
			this.precomputedTable[i] = ByteOrderUtils.reverseBytesInWords(this.precomputedTable[i]);
		}

		this.baseInverse = ByteOrderUtils.reverseBytesInWords(this.baseInverse);
		ByteOrderUtils.rotateLeft64(this.polynomialBits, 64, 0, this.elementBytes << 2);
		ByteOrderUtils.rotateLeft64(this.curveB, 64, 0, this.elementBytes << 2);
		ByteOrderUtils.rotateLeft64(this.baseX, 64, 0, this.elementBytes << 2);
		ByteOrderUtils.rotateLeft64(this.baseY, 64, 0, this.elementBytes << 2);
		ByteOrderUtils.rotateLeft64(this.order, 64, 0, this.elementBytes << 2);

		for (int i = 0; i < 6; ++i) {
			// The X and Y halves of each row are rotated separately, at offsets 0 and 64.
			ByteOrderUtils.rotateLeft64(this.precomputedTable[i], 64, 0, this.elementBytes << 2);
			ByteOrderUtils.rotateLeft64(this.precomputedTable[i], 64, 64, this.elementBytes << 2);
		}

		ByteOrderUtils.rotateLeft64(this.baseInverse, 64, 0, this.elementBytes << 2);
	}

	public Dstu4145Params(CurveParamsBase curveParams) {
		// Throws ClassCastException if createData of curveParams does not return DstuParamsData.
		DstuParamsData dstuData = (DstuParamsData) curveParams.createData();
		int[] polynomialTerms = dstuData.getPolynomialTerms();
		// The first term is taken as m, so the terms must be listed highest first.
		this.degree = polynomialTerms[0];
		byte[] polynomialBytes = new byte[64];

		// set one bit per polynomial term, big-endian byte order
		for (int term : polynomialTerms) {
			// For m = 163, the top term sets bit 3 of byte 43 and the x^0 term sets bit 0 of byte
			// 63.
			polynomialBytes[polynomialBytes.length - 1 - (term >> 3)] = (byte) (polynomialBytes[polynomialBytes.length - 1
					- (term >> 3)] | 1 << (term & 7));
		}

		this.polynomialBits = polynomialBytes;
		this.elementBytes = (this.degree + 31) / 32;
		this.formatId = dstuData.getFormatId();
		// m - 1 must fit in the nine bits stored below, which allows m up to 512.
		if (this.degree > 512) {
			throw new IllegalStateException("cannot calculate bit representation for (m - 1), m is too big");
		}

		int i;
		byte[] degreeBits = new byte[9];
		i = this.degree - 1;
		// Example for m = 163: 162 is 10100010 in binary, which gives bits 0,1,0,0,0,1,0,1,0.
		degreeBits[0] = (byte) (0 != (i & 1) ? 1 : 0);
		degreeBits[1] = (byte) (0 != (i & 2) ? 1 : 0);
		degreeBits[2] = (byte) (0 != (i & 4) ? 1 : 0);
		degreeBits[3] = (byte) (0 != (i & 8) ? 1 : 0);
		degreeBits[4] = (byte) (0 != (i & 16) ? 1 : 0);
		degreeBits[5] = (byte) (0 != (i & 32) ? 1 : 0);
		degreeBits[6] = (byte) (0 != (i & 64) ? 1 : 0);
		degreeBits[7] = (byte) (0 != (i & 128) ? 1 : 0);
		degreeBits[8] = (byte) (0 != (i & 256) ? 1 : 0);
		this.degreeMinusOneBits = degreeBits;
		// b and the order fill the last (m + 7) / 8 bytes of their 64-byte fields, e.g. 21 bytes
		// at offset 43 for m = 163. DstuParamsData ensures each array has exactly that length.
		i = (this.degree + 7) / 8;
		System.arraycopy(dstuData.getCurveB(), 0, this.curveB, 64 - i, i);
		System.arraycopy(dstuData.getOrder(), 0, this.order, 64 - i, i);
		ECDomain curve = ECDomain.fromCoordinates(polynomialTerms, this.formatId, this.curveB, this.order,
				dstuData.getBaseX(), dstuData.getBaseY());
		// The radix is computed once and reused for every point converted below.
		long[] radix = montgomeryRadix(polynomialTerms);
		int[] bCopy = curve.computeB();
		// The value returned by computeB becomes the cofactor. It must have at most 8 bits, and
		// only its last int is kept.
		if (BigIntCore.bitLength(bCopy) > 8) {
			throw new IllegalStateException("Integra cannot store cofactor, it's too big");
		}

		this.cofactor = bCopy[bCopy.length - 1];
		curve.precompute(2);
		byte[] precomp = curve.exportPrecomputation();
		int coordLength = curve.getBasePointX().length;

		// Each exported entry takes 2 * coordLength bytes, X then Y. Entries 1 to 6 are copied and
		// entry 0 is not.
		for (i = 0; i < 6; ++i) {
			byte[] xCoord = new byte[coordLength];
			byte[] yCoord = new byte[coordLength];
			System.arraycopy(precomp, (i + 1) * coordLength << 1, xCoord, 0, coordLength);
			System.arraycopy(precomp, ((i + 1) * coordLength << 1) + coordLength, yCoord, 0, coordLength);
			// Each coordinate is multiplied by the radix in GF(2^m) and comes back as 64 bytes.
			byte[] radixX = montgomeryMultiply(polynomialTerms, radix, xCoord);
			byte[] radixY = montgomeryMultiply(polynomialTerms, radix, yCoord);
			System.arraycopy(radixX, 0, this.precomputedTable[i], 0, 64);
			System.arraycopy(radixY, 0, this.precomputedTable[i], 64, 64);
		}

		// The base point is justified to 64 bytes first and then converted the same way.
		this.baseX = montgomeryMultiply(polynomialTerms, radix, Utils.justifyArray(curve.getBasePointX(), 64));
		this.baseY = montgomeryMultiply(polynomialTerms, radix, Utils.justifyArray(curve.getBasePointY(), 64));
		GF2m field = new GF2m(polynomialTerms);
		long[] multiplicand = new long[field.getN()];
		// The radix is recomputed and squared.
		field.square(montgomeryRadix(polynomialTerms), multiplicand);
		this.baseInverse = LongArrayBits.toByteArray(multiplicand, 64);
	}

	/**
	 * Builds a fresh 1176-byte record on each call, using the layout the first constructor reads.
	 * Fields are copied first and then reordered and rotated in place inside the record.
	 */
	public final byte[] toBytes() {
		byte[] paramsData = new byte[1176];
		// elementBytes is written as a single byte at offset 68.
		if (this.elementBytes > 64) {
			throw new IllegalStateException("cannot convert to dstu4145ec_params_t, too long elements");
		}
		Utils.int2byte(this.degree, paramsData, 0);
		System.arraycopy(this.polynomialBits, 0, paramsData, 4, this.polynomialBits.length);
		paramsData[68] = (byte) this.elementBytes;
		paramsData[69] = this.formatId;
		System.arraycopy(this.curveB, 0, paramsData, 72, this.curveB.length);
		System.arraycopy(this.baseX, 0, paramsData, 136, this.baseX.length);
		System.arraycopy(this.baseY, 0, paramsData, 136 + this.baseX.length, this.baseY.length);
		System.arraycopy(this.order, 0, paramsData, 264, this.order.length);
		Utils.int2byte(this.cofactor, paramsData, 328);
		System.arraycopy(this.degreeMinusOneBits, 0, paramsData, 332, this.degreeMinusOneBits.length);

		for (int i = 0; i < 6; ++i) {
			System.arraycopy(this.precomputedTable[i], 0, paramsData, 344 + (i << 6 << 1), 128);
		}

		System.arraycopy(this.baseInverse, 0, paramsData, 1112, this.baseInverse.length);
		ByteOrderUtils.reverseBytesInPlace(paramsData, 4, this.polynomialBits.length);
		ByteOrderUtils.reverseBytesInPlace(paramsData, 72, this.curveB.length);
		// X and Y sit next to each other at 136 and 200, so one call covers all 128 bytes; the
		// rotations below still handle them separately.
		ByteOrderUtils.reverseBytesInPlace(paramsData, 136, this.baseX.length + this.baseY.length);
		ByteOrderUtils.reverseBytesInPlace(paramsData, 264, this.order.length);

		for (int i = 0; i < 6; ++i) {
			ByteOrderUtils.reverseBytesInPlace(paramsData, 344 + (i << 6 << 1), 128);
		}

		ByteOrderUtils.reverseBytesInPlace(paramsData, 1112, this.baseInverse.length);
		ByteOrderUtils.rotateRight64(paramsData, 64, 4, this.elementBytes << 2);
		ByteOrderUtils.rotateRight64(paramsData, 64, 72, this.elementBytes << 2);
		ByteOrderUtils.rotateRight64(paramsData, 64, 136, this.elementBytes << 2);
		ByteOrderUtils.rotateRight64(paramsData, 64, 200, this.elementBytes << 2);
		ByteOrderUtils.rotateRight64(paramsData, 64, 264, this.elementBytes << 2);

		for (int i = 0; i < 6; ++i) {
			ByteOrderUtils.rotateRight64(paramsData, 64, 344 + (i << 6 << 1), this.elementBytes << 2);
			ByteOrderUtils.rotateRight64(paramsData, 64, 344 + (i << 6 << 1) + 64, this.elementBytes << 2);
		}

		ByteOrderUtils.rotateRight64(paramsData, 64, 1112, this.elementBytes << 2);
		return paramsData;
	}

	/**
	 * Multiplies value by base in the field of reductionPolynomial and returns the product as 64
	 * bytes; value is read into field.getN() longs.
	 */
	private static byte[] montgomeryMultiply(int[] reductionPolynomial, long[] base, byte[] value) {
		GF2m field = new GF2m(reductionPolynomial);
		long[] valueData = LongArrayBits.fromBytes(value, field.getN());
		long[] result = new long[field.getN()];
		field.multiply(valueData, base, result);
		return LongArrayBits.toByteArray(result, 64);
	}

	/**
	 * Follows the same steps as montgomeryMultiply. createData calls it with the inverse radix to
	 * remove the radix factor.
	 */
	private static byte[] reduceMultiply(int[] reductionPolynomial, long[] base, byte[] value) {
		GF2m field = new GF2m(reductionPolynomial);
		long[] valueData = LongArrayBits.fromBytes(value, field.getN());
		long[] result = new long[field.getN()];
		field.multiply(valueData, base, result);
		return LongArrayBits.toByteArray(result, 64);
	}

	// computes 2^(128 * ceil(m / 128)) reduced modulo the field polynomial
	private static long[] montgomeryRadix(int[] reductionPolynomial) {
		GF2m field = new GF2m(reductionPolynomial);
		long[] extendedBase = new long[field.getN() << 1];
		long[] extendedUnity = new long[field.getN() << 1];
		// The value 1 goes in the last word of a double-width buffer, so the shifted value can be
		// reduced by reducePoly.
		extendedUnity[(field.getN() << 1) - 1] = 1L;
		// Rounds m up to a multiple of 128 in units of 128: m = 163 gives 2 and a shift of 256
		// bits, and m = 256 also gives 2.
		int shiftWords = reductionPolynomial[0] % 128 == 0 ? reductionPolynomial[0] / 128 : reductionPolynomial[0] / 128 + 1;
		LongArrayBits.shiftLeftInto(extendedUnity, 128 * shiftWords, extendedBase);
		long[] result = new long[field.getN()];
		field.reducePoly(extendedBase, result);
		return result;
	}

	@Override
	protected final Object createData() {
		int[] polynomialTerms = new int[512];
		// Reorders the mask with ByteOrderUtils, then packs each 4 bytes into one int with the
		// first byte as the lowest 8 bits.
		byte[] buffer = ByteOrderUtils.reverseBytesInWords(this.polynomialBits);
		if (buffer.length % 4 != 0) {
			throw new IllegalArgumentException("illegal array size for byte order conversion");
		}
		int[] dwordBuffer = new int[buffer.length / 4];

		for (int i = 0; i < dwordBuffer.length; ++i) {
			dwordBuffer[i] |= 255 & buffer[i << 2];
			dwordBuffer[i] |= (255 & buffer[(i << 2) + 1]) << 8;
			dwordBuffer[i] |= (255 & buffer[(i << 2) + 2]) << 16;
			// The top byte needs no mask, because the shift by 24 drops its sign-extended bits.
			dwordBuffer[i] |= buffer[(i << 2) + 3] << 24;
		}

		// extract the polynomial terms from the highest set bit downwards
		int termCount = 0;
		int termDegree;
		// Each pass records the bit length minus 1 as a term and passes that index to maskLowBits.
		// The loop stops after a pass that saw a bit length of 1 or less, which records term 0 in
		// the bit-length-1 case.
		do {
			termDegree = BigIntCore.bitLength(dwordBuffer);
			polynomialTerms[termCount++] = termDegree - 1;
			BigIntCore.maskLowBits(dwordBuffer, termDegree - 1);
		} while (termDegree > 1);

		// Trims the 512-entry scratch array to the terms found.
		int[] reductionTerms = new int[termCount];
		System.arraycopy(polynomialTerms, 0, reductionTerms, 0, termCount);
		long[] radix = montgomeryRadix(reductionTerms);
		GF2m field = new GF2m(reductionTerms);
		long[] radixInverse = new long[field.getN()];
		// The inverse radix undoes the multiplication that the second constructor applied to the
		// base point.
		field.invert(radix, radixInverse);
		byte[] baseXNormal = reduceMultiply(reductionTerms, radixInverse, this.baseX);
		byte[] baseYNormal = reduceMultiply(reductionTerms, radixInverse, this.baseY);
		// Values are right-aligned in 64 bytes, so the last byteLength bytes hold them, e.g. bytes
		// 43 to 63 for m = 163.
		int byteLength = (this.degree + 7) / 8;
		byte[] curveCopy = new byte[byteLength];
		byte[] orderCopy = new byte[byteLength];
		byte[] baseXCopy = new byte[byteLength];
		byte[] baseYCopy = new byte[byteLength];
		System.arraycopy(this.curveB, 64 - byteLength, curveCopy, 0, byteLength);
		System.arraycopy(this.order, 64 - byteLength, orderCopy, 0, byteLength);
		System.arraycopy(baseXNormal, 64 - byteLength, baseXCopy, 0, byteLength);
		System.arraycopy(baseYNormal, 64 - byteLength, baseYCopy, 0, byteLength);
		return new DstuParamsData(reductionTerms, this.formatId, curveCopy, orderCopy, baseXCopy, baseYCopy);
	}
}
