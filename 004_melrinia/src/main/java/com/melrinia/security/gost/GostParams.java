/*
 * Immutable prime-field parameter set made of a modulus P, a subgroup order Q and an element A. It
 * offers three predefined sets built from constant byte tables, and a public constructor that
 * validates bytes supplied by the caller. Each instance keeps the values both as BigInteger, used
 * by equals and hashCode, and as minimal-length unsigned byte arrays, used by matches and copied
 * out by the getters. The predefined sets go through the private constructor with strict off, so
 * only external input is checked.
 */
package com.melrinia.security.gost;

import com.melrinia.codec.NumberUtil;
import java.math.BigInteger;
import java.util.Random;

public final class GostParams implements ParamSpec {
	/**
	 * Assigned in the static block below, which runs after the byte-table initializers above it
	 * because static initializers execute in textual order.
	 */
	public static final GostParams PARAM_SET_A;
	public static final GostParams PARAM_SET_B;
	public static final GostParams PARAM_SET_C;

	private static final byte[] PARAMS_A_P_BYTES = {-18, -127, 114, -82, -119, -106, 96, -113, -74, -109, 89, -72, -98, -72, 42, 105, -123, 69, 16, -30, -105, 122, 77, 99, -68, -105, 50, 44, -27, -36, 51, -122, -22, 10, 18, -77, 67, -23, 25, 15, 35, 23, 117, 57, -124, 88, 57, 120, 107, -80, -61, 69, -47, 101, -105, 110, -14, 25, 94, -55, -79, -61, 121,
			-29};
	private static final byte[] PARAMS_A_Q_BYTES = {-104, -111, 94, 126, -56, 38, 94, -33, -51, -93, 30, -120, -14, 72, 9, -35, -80, 100, -67, -57, 40, 93, -43, 13, 114, -119, -16, -84, 111, 73, -35, 45};
	private static final byte[] PARAMS_A_A_BYTES = {-98, -106, 3, 21, 0, -56, 119, 74, -122, -107, -126, -44, -81, -34, 33, 39, -81, -83, 37, 56, -76, -74, 39, 10, 111, 124, -120, 55, -75, 13, 80, -14, 6, 117, 89, -124, -92, -98, 80, -109, 4, -42, 72, -66, 42, -75, -86, -79, -114, -66, 44, -44, 106, -61, -40, 73, 91, 20, 42, -90, -50, 35, -30, 28};
	private static final byte[] PARAMS_B_P_BYTES = {-43, 0, 17, 104, -14, 127, 30, 75, -73, -74, 55, 6, -80, 101, 16, 89, -74, 76, 53, 4, -31, 43, 53, -57, -10, -62, 89, 98, -38, -47, 76, -93, 118, 23, -21, -76, -89, 15, -117, -42, -48, 108, 90, 2, -122, -24, -70, -123, 105, 81, 107, 54, 125, -32, 53, -65, 95, -128, -25, 100, 33, -51, -20, 45, -36, -48, -106, 125,
			-92, 120, 68, 44, 50, 83, -90, 87, -88, 50, 20, -126, 20, -110, -51, -52, 71, -10, 81, 58, -84, 88, -26, -29, 122, 75, -48, 10, 76, -46, -121, -87, 56, -89, -30, 125, 103, -105, -19, -5, 93, 111, -84, 26, -26, -12, -13, -103, -102, -101, -117, -32, 9, -84, 124, 87, 106, 17, 85, 61};
	private static final byte[] PARAMS_B_Q_BYTES = {-124, 57, 65, 93, -19, -64, 63, 40, -127, 63, 42, 11, -20, 118, 17, 34, 19, -39, 28, -57, 29, 85, 40, -19, 6, -110, 45, -74, 66, -8, 68, -59};
	private static final byte[] PARAMS_B_A_BYTES = {111, -64, 22, -23, -117, 96, 61, 108, -55, -119, 96, 61, -56, 56, -4, -101, -98, -115, 4, -1, -95, -101, 14, -4, -82, -45, 78, 16, 62, -84, -6, 111, -75, 105, -90, -121, 25, 0, 19, -1, -99, -128, 101, 32, -100, -49, -19, 127, -78, -121, 52, 100, -14, 95, -104, -65, -31, 90, 89, -107, 56, -28, -55, -31, 117, 60, -54, 1, -54,
			-105, 61, 74, -24, -104, 119, -127, -9, 127, -96, -84, 44, -116, 64, 7, -101, 64, -19, 31, -117, 87, 120, -127, -48, -46, 64, 7, 96, -42, 101, -32, 99, -97, 83, -15, 125, -128, 90, 63, -57, -70, -37, -70, -103, -112, -19, -21, 37, -107, -80, 93, 29, -67, -104, -41, -120, -19, 57, -53};
	private static final byte[] PARAMS_C_P_BYTES = {-85, -113, 55, -109, -125, 86, 82, -98, -121, 21, 20, -63, -12, -116, 92, -68, -25, 123, 47, 79, -55, -94, 103, 58, -62, -63, 101, 61, -88, -104, 64, -112, -64, -84, 115, 119, 81, 89, -94, 107, -17, 89, -112, -99, 76, -104, 70, 99, 18, 112, -31, 102, 83, -90, 35, 70, 104, -14, -91, 42, 1, -93, -101, -110, 20, -112, -26, -108, -64, -15, 4, -75, -115, 46,
			20, -105, 15, -52, -76, 120, -7, -115, 1, -23, 117, -95, 2, -117, -107, 54, -39, 18, -34, 82, 54, -46, -35, 47, -61, -106, -73, 113, 83, 89, 77, 65, 120, 120, 14, 95, 22, -9, 24, 71, 30, 33, 17, -56, -50, 100, -89, -41, -31, -106, -6, 87, 20, 45};
	private static final byte[] PARAMS_C_Q_BYTES = {-68, -64, 44, -96, -50, 79, 7, 83, -20, 22, 16, 94, -27, -43, 48, -86, 0, -45, -97, 49, 113, -124, 42, -78, -61, 52, -94, 107, 95, 87, 110, 15};
	private static final byte[] PARAMS_C_A_BYTES = {56, 115, -65, -28, -95, -1, 12, 69, -70, 18, -59, 120, 92, 98, -65, 115, -41, -37, 106, -42, 31, 43, -25, 96, -68, 10, -30, 6, 125, -92, 18, -56, -34, 46, -59, -74, 43, 112, 107, 58, -53, -44, 119, 59, -34, -58, -39, -37, 26, -112, -35, 51, -117, 38, -65, 96, -78, -60, -55, -13, -26, -74, 101, 44, 109, 113, -66, 44, -32, -113, -83, 67, 101, -96, -8, 58,
			40, 14, -75, -126, -88, -97, 109, -27, -53, 23, 51, 15, -54, 10, -31, -49, -80, -17, 76, 28, 59, -43, 26, 73, 89, -112, -86, 113, 57, -40, 4, -111, 26, 34, -5, -31, 115, 83, 56, 54, -52, 21, -76, -20, 69, -70, 17, -37, 3, 58, 8, 4};
	private final byte[] pBytes;
	private final byte[] qBytes;
	private final byte[] aBytes;
	private final BigInteger pValue;
	private final BigInteger qValue;
	private final BigInteger aValue;

	static {
		// new BigInteger(1, bytes) reads each table as an unsigned big-endian magnitude, so a
		// first byte with its top bit set does not make the value negative.
		PARAM_SET_A = new GostParams(new BigInteger(1, PARAMS_A_P_BYTES), new BigInteger(1, PARAMS_A_Q_BYTES), new BigInteger(1, PARAMS_A_A_BYTES), false);
		PARAM_SET_B = new GostParams(new BigInteger(1, PARAMS_B_P_BYTES), new BigInteger(1, PARAMS_B_Q_BYTES), new BigInteger(1, PARAMS_B_A_BYTES), false);
		PARAM_SET_C = new GostParams(new BigInteger(1, PARAMS_C_P_BYTES), new BigInteger(1, PARAMS_C_Q_BYTES), new BigInteger(1, PARAMS_C_A_BYTES), false);
	}

	/**
	 * Validating entry point: every check in the strict branch must pass, otherwise an
	 * IllegalArgumentException names the failing condition.
	 */
	public GostParams(byte[] pBytes, byte[] qBytes, byte[] aBytes) {
		this(new BigInteger(1, pBytes), new BigInteger(1, qBytes), new BigInteger(1, aBytes), true);
	}

	private GostParams(BigInteger p, BigInteger q, BigInteger a, boolean strict) {
		if (strict) {
			int pBitLength = p.bitLength();
			// P must have 509 to 512 or 1020 to 1024 bits. For example, a 1024-bit P makes the
			// first group true but the second false and is accepted, while a 768-bit P makes both
			// true and is rejected.
			if ((pBitLength <= 508 || pBitLength >= 513) && (pBitLength <= 1019 || pBitLength >= 1025)) {
				throw new IllegalArgumentException("P out of bound");
			} else {
				int qBitLength = q.bitLength();
				// Q must have 254 to 256 bits, and the sizes are checked before the costlier
				// primality tests run.
				if (qBitLength > 253 && qBitLength < 257) {
					if (!isProbablePrime(p, 80)) {
						throw new IllegalArgumentException("P is definitely composite");
					} else if (!isProbablePrime(q, 80)) {
						throw new IllegalArgumentException("Q is definitely composite");
					} else {
						BigInteger pSub1 = p.subtract(NumberUtil.ONE);
						// Requires Q to divide P - 1 exactly, so (P - 1) mod Q must be zero.
						if (pSub1.mod(q).signum() != 0) {
							throw new IllegalArgumentException("Q is not divider for (P - 1)");
						} else if (a.compareTo(NumberUtil.ONE) != 1 || a.compareTo(pSub1) != -1) {
							throw new IllegalArgumentException("A is not satisfy condition 1 < A < P - 1");
						} else if (a.modPow(q, p).compareTo(NumberUtil.ONE) != 0) {
							throw new IllegalArgumentException("A is not satisfy condition A^Q(mod P) = 1");
						}
					}
				} else {
					throw new IllegalArgumentException("Q out of bound");
				}
			}
		}

		this.pValue = p;
		this.qValue = q;
		this.aValue = a;
		// toByteArray adds a sign byte when the top bit is set, so a 512-bit P yields 65 bytes
		// while the requested length (512 + 7) / 8 is 64.
		this.pBytes = NumberUtil.fitToLength(this.pValue.toByteArray(), (this.pValue.bitLength() + 7) / 8);
		this.qBytes = NumberUtil.fitToLength(this.qValue.toByteArray(), (this.qValue.bitLength() + 7) / 8);
		this.aBytes = NumberUtil.fitToLength(this.aValue.toByteArray(), (this.aValue.bitLength() + 7) / 8);
	}

	public static GostParams defaultParams() {
		return PARAM_SET_C;
	}

	public final byte[] getPBytes() {
		// A new array is built on every call, so the stored field itself is never handed to the
		// caller.
		byte[] result = new byte[this.pBytes.length];
		ParamCache.copyBytes(this.pBytes, 0, result, 0, this.pBytes.length);
		return result;
	}

	public final byte[] getQBytes() {
		byte[] result = new byte[this.qBytes.length];
		ParamCache.copyBytes(this.qBytes, 0, result, 0, this.qBytes.length);
		return result;
	}

	public final byte[] getABytes() {
		byte[] result = new byte[this.aBytes.length];
		ParamCache.copyBytes(this.aBytes, 0, result, 0, this.aBytes.length);
		return result;
	}

	@Override
	public final boolean equals(Object object) {
		if (!(object instanceof GostParams)) {
			return false;
		} else {
			GostParams params2 = (GostParams) object;
			return this.pValue.equals(params2.pValue) && this.qValue.equals(params2.qValue) && this.aValue.equals(params2.aValue);
		}
	}

	public final boolean matches(byte[] pRef, byte[] qRef, byte[] aRef) {
		// Compares the stored minimal-length byte forms with ParamCache.bytesEqual and is true
		// only when all three comparisons succeed.
		return ParamCache.bytesEqual(this.pBytes, pRef) && ParamCache.bytesEqual(this.qBytes, qRef) && ParamCache.bytesEqual(this.aBytes, aRef);
	}

	@Override
	public final int hashCode() {
		// Hashes the same values that equals compares, so equal instances hash alike.
		return (this.pValue.hashCode() * 31 + this.qValue.hashCode()) * 31 + this.aValue.hashCode();
	}

	/**
	 * Miller-Rabin test: it writes n - 1 as 2^s * r with r odd, then runs 40 rounds, each with a
	 * random base.
	 */
	private static boolean isProbablePrime(BigInteger n, int certainty) {
		n = n.abs();
		if (n.equals(NumberUtil.TWO)) {
			return true;
		} else if (n.testBit(0) && !n.equals(NumberUtil.ONE)) {
			BigInteger n1 = n.subtract(NumberUtil.ONE);
			int s = n1.getLowestSetBit();
			BigInteger r = n1.shiftRight(s);
			Random rnd = new Random();

			for (int i = 0; i < 40; ++i) {
				BigInteger a;
				do {
					// Draws n.bitLength() random bits and retries until the base lies strictly
					// between 1 and n, so every base is in 2..n-1.
					a = new BigInteger(n.bitLength(), rnd);
				} while (a.compareTo(NumberUtil.ONE) <= 0 || a.compareTo(n) >= 0);

				int j = 0;
				BigInteger z = a.modPow(r, n);

				// A round passes as soon as a^r is 1 or any squaring reaches n - 1, while reaching
				// 1 after a squaring or using up s steps returns composite. Example with n = 13:
				// 12 = 2^2 * 3, so s = 2 and r = 3. Base 2 gives z = 8, j becomes 1, and squaring
				// gives 64 mod 13 = 12 = n - 1, so the round passes.
				while ((j != 0 || !z.equals(NumberUtil.ONE)) && !z.equals(n.subtract(NumberUtil.ONE))) {
					if (j > 0 && z.equals(NumberUtil.ONE) || ++j == s) {
						return false;
					}

					z = z.modPow(NumberUtil.TWO, n);
				}
			}

			return true;
		} else {
			return false;
		}
	}
}
