package com.melrinia.bignum;

import java.math.BigInteger;

/**
 * Collection of utility functions
 *
 */
public final class BigNums {

	public static final BigInteger ONE;
	public static final BigInteger TWO;

	static {
		new BigInteger("0");
		ONE = new BigInteger("1");
		TWO = new BigInteger("2");
	}
	
	/**
	 * Copies the bytes right-aligned into a new array of the given length,
	 * dropping leading bytes if the source is longer.
	 */ 
	public static byte[] fitToLength(byte a[], int length) {
		byte a_fitted[] = new byte[length];
		// Example: a 5-byte source into length 3 copies source bytes 2..4 to 0..2; a 2-byte source
		// into length 4 copies to 2..3, leaving two leading zeros.
		int fromStart = length - a.length < 0 ? a.length - length: 0;
		int toStart = length - a.length < 0 ? 0: length - a.length;
		int count = length - a.length < 0 ? length: a.length;
		System.arraycopy(a, fromStart, a_fitted, toStart, count);
		return a_fitted;
	}

}
