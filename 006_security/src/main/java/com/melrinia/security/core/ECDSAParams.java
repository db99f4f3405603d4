/*
 * Holds prime-field elliptic-curve parameters as int word arrays for the point arithmetic in this
 * package. Five built-in sets are built once as static fields and indexed by bit size in bySize,
 * so getParams(size) gives every caller the same shared instance. The byte-array getParams builds
 * a fresh instance and checks only that its base point lies on the curve. setOptLevel and
 * getOptData manage a precomputed table kept on the base point; because that point belongs to a
 * shared instance, a table set by one caller is seen by all.
 */
package com.melrinia.security.core;

import java.util.Hashtable;

/**
 * Параметры ECDSA (ANSI X9.62) над простым полем: p, a, b, порядок q и базовая точка, в словах
 * (старшее слово первым). getParams(size) даёт кривые NIST P-192 ... P-521.
 */
public final class ECDSAParams
{
	/** NIST P-192 (FIPS 186) */
	private static final ECDSAParams P192 = new ECDSAParams(
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF"),
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFC"),
		hex("64210519E59C80E70FA7E9AB72243049FEB8DEECC146B9B1"),
		hex("FFFFFFFFFFFFFFFFFFFFFFFF99DEF836146BC9B1B4D22831"),
		hex("188DA80EB03090F67CBF20EB43A18800F4FF0AFD82FF1012"),
		hex("07192B95FFC8DA78631011ED6B24CDD573F977A11E794811"), 6);

	/** NIST P-224 (FIPS 186) */
	private static final ECDSAParams P224 = new ECDSAParams(
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000001"),
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFE"),
		hex("B4050A850C04B3ABF54132565044B0B7D7BFD8BA270B39432355FFB4"),
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFF16A2E0B8F03E13DD29455C5C2A3D"),
		hex("B70E0CBD6BB4BF7F321390B94A03C1D356C21122343280D6115C1D21"),
		hex("BD376388B5F723FB4C22DFE6CD4375A05A07476444D5819985007E34"), 7);

	/** NIST P-256 (FIPS 186) */
	private static final ECDSAParams P256 = new ECDSAParams(
		hex("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF"),
		hex("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC"),
		hex("5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B"),
		hex("FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551"),
		hex("6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296"),
		hex("4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5"), 8);

	/** NIST P-384 (FIPS 186) */
	private static final ECDSAParams P384 = new ECDSAParams(
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF"),
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC"),
		hex("B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF"),
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973"),
		hex("AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A385502F25DBF55296C3A545E3872760AB7"),
		hex("3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F"), 12);

	/** NIST P-521 (FIPS 186) */
	private static final ECDSAParams P521 = new ECDSAParams(
		hex("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"),
		hex("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC"),
		hex("51953EB9618E1C9A1F929A21A0B68540EEA2DA725B99B315F3B8B489918EF109E156193951EC7E937B1652C0BD3BB1BF073573DF883D2C34F1EF451FD46B503F00"),
		hex("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFA51868783BF2F966B7FCC0148F709A5D03BB5C9B8899C47AEBB6FB71E91386409"),
		hex("C6858E06B70404E9CD9E3ECB662395B4429C648139053FB521F828AF606B4D3DBAA14B5E77EFE75928FE1DC127A2FFA8DE3348B3C1856A429BF97E7E31C2E5BD66"),
		hex("011839296A789A3BC0045C8A5FB42C7D1BD998F54449579B446817AFBD17273E662C97EE72995EF42640C550B9013FAD0761353C7086A272C24088BE94769FD16650"), 17);

	/** Таблица наборов параметров по размеру в битах */
	private static final Hashtable bySize = new Hashtable();

	static {
		// Keys are bit sizes, not word counts: 521 maps to the set built with 17 words, since 17
		// 32-bit words hold 544 bits, the smallest multiple of 32 that fits 521.
		bySize.put(Integer.valueOf(192), P192);
		bySize.put(Integer.valueOf(224), P224);
		bySize.put(Integer.valueOf(256), P256);
		bySize.put(Integer.valueOf(384), P384);
		bySize.put(Integer.valueOf(521), P521);
	}

	/**
	 * Number of 32-bit ints in each value below: 6 for 192 bits, 8 for 256, 12 for 384.
	 */
	private final int wordCount;
	private final int[] prime;
	private final int[] coefA;
	private final int[] coefB;
	private final int[] order;
	private final IntProjectivePoint basePoint;

	/**
	 * Each big-endian byte string becomes wordCount ints, and the base point's coordinates are
	 * converted the same way inside IntProjectivePoint.
	 */
	private ECDSAParams (byte[] p, byte[] a, byte[] b, byte[] q, byte[] px, byte[] py, int wordCount)
	{
		this.wordCount = wordCount;
		prime = Utils.fromByteArray(p, wordCount);
		coefA = Utils.fromByteArray(a, wordCount);
		coefB = Utils.fromByteArray(b, wordCount);
		order = Utils.fromByteArray(q, wordCount);
		basePoint = new IntProjectivePoint(px, py, wordCount);
	}

	/** Встроенный набор параметров для размера 192, 224, 256, 384 или 521 бит */
	public static ECDSAParams getParams (int size)
	{
		// A size outside the five keys, such as 512, finds nothing and ends in
		// IllegalArgumentException.
		ECDSAParams prm = (ECDSAParams) bySize.get(Integer.valueOf(size));
		if (prm == null)
			throw new IllegalArgumentException("size must be from 192, 224, 256, 384, 521");
		return prm;
	}

	/**
	 * Набор параметров из значений в BE; базовая точка проверяется на принадлежность кривой.
	 */
	public static ECDSAParams getParams (byte[] p, byte[] a, byte[] b, byte[] q, byte[] px, byte[] py, int wordCount)
	{
		// The instance is built before the check, so rejected input still constructs one, but it
		// is never returned.
		ECDSAParams prm = new ECDSAParams(p, a, b, q, px, py, wordCount);
		// A throwaway ECPointMultiplier over the new parameters tests the curve equation; p, a, b
		// and q themselves are not checked here.
		if (! new ECPointMultiplier(prm).isOnCurve(prm.basePoint))
			throw new IllegalArgumentException("base point is not on the elliptic curve");
		return prm;
	}

	public final int getWordCount ()
	{
		return wordCount;
	}

	public final int getWordLength ()
	{
		return wordCount;
	}

	public final int[] getP ()
	{
		return prime;
	}

	public final int[] getA ()
	{
		return coefA;
	}

	public final int[] getB ()
	{
		return coefB;
	}

	public final int[] getOrder ()
	{
		return order;
	}

	/** Длина подписи (r || s) в байтах */
	public final int getSignatureLength ()
	{
		// r and s each take the order's bit length rounded up to whole bytes. For P-256 the order
		// has 256 bits, which gives 32 bytes each and 64 in all.
		return ((BigInt.bitLength(order) + 7) >>> 3) << 1;
	}

	final IntProjectivePoint getBasePoint ()
	{
		return basePoint;
	}

	/**
	 * Synchronized on this instance, so swapping the table cannot interleave with getOptData
	 * reading it.
	 */
	public final synchronized void setOptLevel (int i)
	{
		// A width of 0 means no table, and any stored precomputation is dropped; any other width
		// builds a fresh table for the base point.
		if (Utils.getWidthByOptLevel(i) != 0)
			basePoint.setPrecomputed(new ECPointMultiplier(this).precompute(basePoint, Utils.getWidthByOptLevel(i)));
		else
			basePoint.setPrecomputed(null);
	}

	/**
	 * Предвычисления для базовой точки (X, Y каждой точки таблицы), или null, если их нет.
	 * The argument is the caller's buffer hint; the whole table is returned.
	 */
	public final synchronized byte[] getOptData (int size)
	{
		// Null when no table is stored; the size argument plays no part in the result.
		IntProjectivePoint[] prec = basePoint.getPrecomputed();
		if (prec != null)
			return new ECPointMultiplier(this).encodePrecomputation(prec);
		return null;
	}

	private static byte[] hex (String s)
	{
		// Two hex digits per byte; the length is halved with integer division, so an odd-length
		// string would lose its last digit.
		byte[] r = new byte[s.length() / 2];
		for (int i = 0; i < r.length; i++)
			r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return r;
	}
}
