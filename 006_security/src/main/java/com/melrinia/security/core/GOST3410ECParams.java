package com.melrinia.security.core;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Набор параметров цифровой подписи ГОСТ Р 34.10-2001. Включает в себя: 1. <tt>p, q, a, b,
 * px, py</tt> &ndash; параметры ЭК; 2. предвычисления для базовой точки. DEFAULT_1..DEFAULT_4
 * are the test, CryptoPro-A, CryptoPro-B and CryptoPro-C parameter sets of RFC 4357.
 */
public final class GOST3410ECParams extends CurveParams
{
	/**
	 * All four curves are built with 8 words (256 bits); short values such as "07" or "A6" are
	 * one-byte inputs to that same layout.
	 */
	private static final CurveParams curve1 = new CurveParams(
		hex("8000000000000000000000000000000000000000000000000000000000000431"),
		hex("07"),
		hex("5FBFF498AA938CE739B8E022FBAFEF40563F6E6A3472FC2A514C0CE9DAE23B7E"),
		hex("8000000000000000000000000000000150FE8A1892976154C59CFC193ACCF5B3"), 8);
	private static final CurveParams curve2 = new CurveParams(
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFD97"),
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFD94"),
		hex("A6"),
		hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF6C611070995AD10045841B09B761B893"), 8);
	private static final CurveParams curve3 = new CurveParams(
		hex("8000000000000000000000000000000000000000000000000000000000000C99"),
		hex("8000000000000000000000000000000000000000000000000000000000000C96"),
		hex("3E1AF419A269A5F866A7D3C25C3DF80AE979259373FF2B182F49D4CE7E1BBC8B"),
		hex("800000000000000000000000000000015F700CFFF1A624E5E497161BCC8A198F"), 8);
	private static final CurveParams curve4 = new CurveParams(
		hex("9B9F605F5A858107AB1EC85E6B41C8AACF846E86789051D37998F7B9022D759B"),
		hex("9B9F605F5A858107AB1EC85E6B41C8AACF846E86789051D37998F7B9022D7598"),
		hex("805A"),
		hex("9B9F605F5A858107AB1EC85E6B41C8AA582CA3511EDDFB74F02F3A6598980BB9"), 8);

	/** Параметры по умолчанию: тестовый набор RFC 4357 */
	public static final GOST3410ECParams DEFAULT_1 = new GOST3410ECParams(curve1, new IntProjectivePoint(
		hex("02"),
		hex("08E2A8A0E65147D4BD6316030E16D19C85C97F0A9CA267122B96ABBCEA7E8FC8"), 8));
	/** id-GostR3410-2001-CryptoPro-A-ParamSet */
	public static final GOST3410ECParams DEFAULT_2 = new GOST3410ECParams(curve2, new IntProjectivePoint(
		hex("01"),
		hex("8D91E471E0989CDA27DF505A453F2B7635294F2DDF23E3B122ACC99C9E9F1E14"), 8));
	/** id-GostR3410-2001-CryptoPro-B-ParamSet */
	public static final GOST3410ECParams DEFAULT_3 = new GOST3410ECParams(curve3, new IntProjectivePoint(
		hex("01"),
		hex("3FA8124359F96680B83D1C3EB2C070E5C545C9858D03ECFB744BF8D717717EFC"), 8));
	/** id-GostR3410-2001-CryptoPro-C-ParamSet */
	public static final GOST3410ECParams DEFAULT_4 = new GOST3410ECParams(curve4, new IntProjectivePoint(
		hex("00"),
		hex("41ECE55743711A8C3CBF3783CD08C0EE4D4DC440D4641A8F366E550DFDB3BB67"), 8));

	/**
	 * Base point of this parameter set; it also carries the precomputation table that setOptLevel
	 * and setOptData install or clear.
	 */
	private IntProjectivePoint basePoint;
	/** Таблица зарегистрированных наборов параметров (ключ -- параметры кривой) */
	private static Hashtable registry = new Hashtable();

	static {
		// регистрация наборов параметров по умолчанию
		register(curve1, DEFAULT_1);
		// This block must stay below the registry declaration: static initializers run in text
		// order, and registry is null until that line has run.
		register(curve2, DEFAULT_2);
		register(curve3, DEFAULT_3);
		register(curve4, DEFAULT_4);
	}

	/** Получить размер закрытого ключа в байтах */
	public static int getNbyte ()
	{
		// 32 bytes is 256 bits, the 8-word arrays used for p, q and the point coordinates.
		return 32;
	}

	/**
	 * Регистрация набора параметров. Экземпляры общих параметров одного ЭК регистрируются в
	 * таблице.
	 * 
	 * @param curve
	 *        параметры эллиптической кривой
	 * @param prm
	 *        зарегистрируемый набор параметров
	 */
	private static void register (CurveParams curve, GOST3410ECParams prm)
	{
		Vector v;
		// The registry key is the curve alone, so one curve can hold several parameter sets that
		// differ only in base point; this relies on CurveParams equality and hashing by value.
		if ((v = (Vector) registry.get(curve)) == null) {
			// The first set for a curve creates its Vector; later sets for the same curve are
			// appended to it.
			v = new Vector();
			v.addElement(prm);
			registry.put(curve, v);
		} else
			v.addElement(prm);
	}

	/** Constructs a GOST3410 EC Parameter object from curve and base point parameter. */
	private GOST3410ECParams(CurveParams curve, IntProjectivePoint basePoint) {
		super(curve);
		this.basePoint = basePoint;
	}

	/**
	 * Построить экземпляр с заданными параметрами. При регистрации набора параметров происходит
	 * его проверка, по результатам которой в случае несоответствия каких-либо параметров
	 * генерируются исключения.
	 * 
	 * @param p
	 *        модуль, задающий простое поле, в BE
	 * @param a
	 *        коэффициент в уравнении ЭК, в BE
	 * @param b
	 *        коэффициент в уравнении ЭК, в BE
	 * @param q
	 *        порядок подгруппы группы точек ЭК, в BE
	 * @param px
	 *        x-координата базовой точки, в BE
	 * @param py
	 *        y-координата базовой точки, в BE
	 */
	public static GOST3410ECParams getParams (byte[] p, byte[] a, byte[] b, byte[] q, byte[] px, byte[] py)
	{
		GOST3410ECParams prm, mine;
		Vector v;
		// The word count is always 8, so only curves that fit in 256 bits can be described here.
		CurveParams curve = new CurveParams(p, a, b, q, 8);

		// An over-long coordinate is rejected here instead of being cut down; the full range
		// check against p is in checkBasePoint.
		if (Utils.byteLength(px) > getNbyte())
			throw new IllegalArgumentException("base point X-coordinate doesn't meet condition 0 <= Px < p");
		if (Utils.byteLength(py) > getNbyte())
			throw new IllegalArgumentException("base point Y-coordinate doesn't meet condition 0 < Py < p");
		IntProjectivePoint basePoint = new IntProjectivePoint(px, py, 8);

		// кривая ещё не зарегистрирована -- полная проверка параметров
		prm = new GOST3410ECParams(curve, basePoint);
		// A curve seen for the first time is fully validated, domain and then base point, before
		// it is registered; a failure in either check throws and leaves the registry unchanged.
		if ((v = (Vector) registry.get(curve)) == null) {
			prm.checkDomain();
			prm.checkBasePoint();
			register(curve, prm);
			return prm;
		}

		// поиск уже зарегистрированного совпадающего набора
		for (int i = v.size() - 1; i >= 0; i--) {
			// The search runs newest first. Because equals compares curve and base point, an
			// identical request returns the registered instance and shares its precomputation
			// table.
			mine = (GOST3410ECParams) v.elementAt(i);
			if (prm.equals(mine)) return mine;
		}
		// The curve already passed checkDomain when it was first registered, so only the new base
		// point is checked here.
		prm.checkBasePoint();
		// The Vector is not locked here, and the code holds no lock for the registry, so
		// concurrent calls for the same curve can add duplicate sets.
		v.addElement(prm);
		return prm;
	}

	/** Возвращает координату X базовой точки */
	public final byte[] getPx ()
	{
		return Utils.toByteArray(basePoint.getX(), getNbyte());
	}

	/** Возвращает координату Y базовой точки */
	public final byte[] getPy ()
	{
		return Utils.toByteArray(basePoint.getY(), getNbyte());
	}

	/** Получить базовую точку эллиптической кривой. */
	final IntProjectivePoint getBasePoint ()
	{
		return basePoint;
	}

	/**
	 * Проверить параметры кривой, в случае несоответствия генерировать IllegalArgumentException.
	 * Проверяется: 1) p - простое число; 2) 0 < a < p, 0 < b < p; 3) 4a^3 + 27b^2 != 0 (mod p);
	 * 4) 2^254 < q < 2^256 и q - простое число; 5) p != q * cofactor; 6) p^t != 1 (mod q) для
	 * t = 1..31.
	 */
	private void checkDomain ()
	{
		// field gives arithmetic mod p for the discriminant; field2 gives arithmetic mod q for the
		// p^t loop.
		GFp field = new GFp(primeWords()); // поле вычетов по основному модулю
		GFp field2 = new GFp(orderWords()); // поле вычетов по mod q

		int[] p = primeWords();
		int[] a = coefAWords();
		int[] b = coefBWords();
		int[] q = orderWords();
		
		int[] tmpI1 = new int[8];
		int[] tmpI2 = new int[8];
		// 16 words hold a full 512-bit product such as q * cofactor, or p widened before
		// reduction mod q.
		int[] tmpI3 = new int[16];

		if (!BigInt.isPrime(p))
			throw new IllegalArgumentException("parameter p is composite");

		// Zero is refused for a and b alike, so curves with a = 0 or b = 0 are not accepted.
		if (BigInt.bitLength(a) == 0 || BigInt.compare(a, p) >= 0)
			throw new IllegalArgumentException("condition 0 < a < p is not met");
		if (BigInt.bitLength(b) == 0 || BigInt.compare(b, p) >= 0)
			throw new IllegalArgumentException("condition 0 < b < p is not met");

		// 4a^3 + 27b^2 (mod p) != 0
		field.square(b, tmpI2);
		Utils.copy(field.getZero(), tmpI1);
		tmpI1[7] = 27; // least significant of the 8 words
		field.multiply(tmpI2, tmpI1, tmpI2); // tmp2 = 27*b*b
		field.square(a, tmpI1);
		field.multiply(tmpI1, a, tmpI1); // tmp1 = a*a*a
		// Two doublings give 4*a^3 without building a constant 4.
		field.add(tmpI1, tmpI1, tmpI1);
		field.add(tmpI1, tmpI1, tmpI1); // tmp1 = 4*a*a*a
		field.add(tmpI1, tmpI2, tmpI2); // tmp2 = 4*a*a*a + 27*b*b
		if (BigInt.bitLength(tmpI2) == 0)
			throw new IllegalArgumentException("condition 4a^3+27b^2 != 0(mod p) is not met");

		// 2^254 < q < 2^256
		int qbits = BigInt.bitLength(q);
		// A q of 255 or 256 bits passes. 2^254 itself has 255 bits and passes this test, but as an
		// even number it fails the primality test next.
		if (qbits < 255 || qbits > 256)
			throw new IllegalArgumentException("condition 2^254 < q < 2^256 is not met");
		
		if (!BigInt.isPrime(q))
			throw new IllegalArgumentException("parameter q is not prime");

		// (p != q*cofactor)
		int[] cofactor = getCofactor();
		// A curve whose point count q * cofactor equals p is refused.
		field.getBigInt().multiply(q, cofactor, tmpI3); // tmp = q * cfact
		if (BigInt.equals(p, tmpI3))
			throw new IllegalArgumentException("condition p != q * cofactor is not met");

		// p^t != 1 (mod q) для t = 1..31
		Utils.copy(p, tmpI3);
		field2.reduce(tmpI3, tmpI1);
		Utils.copy(field2.getOne(), tmpI2); // tmp2 = 1

		// After pass i, tmpI2 holds p^(i+1) mod q, so 31 passes cover t = 1..31. A bit length of 1
		// means the value is exactly 1, which would give an embedding degree of 31 or less.
		for (int i = 0; i < 31; i++) {
			field2.multiply(tmpI2, tmpI1, tmpI2);
			if (BigInt.bitLength(tmpI2) == 1)
				throw new IllegalArgumentException(
					"condition p^t != 1(mod q) for t = 1, 2, ..., B, where B >= 31 is not met");
		}
	}

	/**
	 * Проверить базовую точку, в случае несоответствия генерировать IllegalArgumentException.
	 * Проверяется: 1) 0 <= Px < p, 0 < Py < p; 2) принадлежность базовой точки кривой;
	 * 3) q*P = 0.
	 */
	private void checkBasePoint ()
	{
		// The multiplier is built from this instance, so the domain must already be set;
		// checkBasePoint can run before registration.
		ECPointMultiplier me = new ECPointMultiplier(this);

		int[] p = primeWords();
		int[] q = orderWords();
		int[] px = basePoint.getX();
		int[] py = basePoint.getY();

		if (BigInt.compare(px, p) >= 0)
			throw new IllegalArgumentException("base point X-coordinate doesn't meet condition 0 <= Px < p");
		// Px may be 0 but Py may not, as the messages state.
		if (BigInt.bitLength(py) == 0 || BigInt.compare(py, p) >= 0)
			throw new IllegalArgumentException("base point Y-coordinate doesn't meet condition 0 < Py < p");

		// Curve membership is tested first, since the order test below only has meaning for a
		// point on the curve.
		if (! me.isOnCurve(basePoint))
			throw new IllegalArgumentException("base point is not on the elliptic curve");
		// Starts from a zeroed point that multiply overwrites with q*P; a valid base point gives
		// the point at infinity.
		IntProjectivePoint qfromp = new IntProjectivePoint(me.getField()
		                           .getZero(), me.getField().getZero()); // result := q*P
		me.multiply(this.basePoint, q, qfromp);
		if (!qfromp.equals(me.getInfinity()))
			throw new IllegalArgumentException("base point order doesn't equal q");
	}

	public final synchronized void setOptLevel (int i)
	{
		// The one-argument form always builds the table in multiplier mode 2.
		setOptLevel(i, 2);
	}

	/**
	 * As setOptLevel(i), with the table built in the field representation of the given
	 * ECPointMultiplier algorithm mode (0 to 2).
	 */
	public final synchronized void setOptLevel (int i, int mode)
	{
		if (Utils.getWidthByOptLevel(i) != 0) {
			// The precomputation width comes from the opt level; a width of 0 means "none" and
			// drops any existing table.
			IntProjectivePoint[] prec = new ECPointMultiplier(this, mode).precompute(this.basePoint, Utils.getWidthByOptLevel(i));
			// The table is stored on this instance's base point, and getParams returns this
			// instance to every caller with equal parameters, so all of them see the new table.
			this.basePoint.setPrecomputed(prec);
		} else {
			this.basePoint.setPrecomputed(null);
		}
	}

	public final synchronized void setOptData (byte[] data)
	{
		if (data != null) {
			ECPointMultiplier me = new ECPointMultiplier(this);
			IntProjectivePoint[] prec = me.decodePrecomputation(data);
			// The first table entry is checked against the base point after leaving the internal
			// field representation, which rejects tables built for another point.
			IntProjectivePoint checkPoint = new IntProjectivePoint(prec[1].getX(), prec[1].getY());
			me.getField().fromInternalDomain(checkPoint.getX(), checkPoint.getX());
			me.getField().fromInternalDomain(checkPoint.getY(), checkPoint.getY());
			// A check failure throws before setPrecomputed, so the old table stays in place.
			if (!this.basePoint.equals(checkPoint))
				throw new IllegalArgumentException("precomputations are not for current base point");
			this.basePoint.setPrecomputed(prec);
		} else {
			this.basePoint.setPrecomputed(null);
		}
	}

	/**
	 * A null result means there is no table; passing it back to setOptData clears the table, so
	 * the pair round-trips.
	 */
	public final synchronized byte[] getOptData ()
	{
		IntProjectivePoint[] prec = this.basePoint.getPrecomputed();
		if (prec != null)
			return new ECPointMultiplier(this).encodePrecomputation(prec);
		return null;
	}

	/** Модуль p в виде слов (для ECurve) */
	public final int[] getInternalP ()
	{
		return primeWords();
	}

	/** Коэффициент a в виде слов (для ECurve) */
	public final int[] getInternalA ()
	{
		return coefAWords();
	}

	/** Коэффициент b в виде слов (для ECurve) */
	public final int[] getInternalB ()
	{
		return coefBWords();
	}

	/**
	 * Two hex digits make one byte, most significant first: "805A" gives two bytes and "07" gives
	 * one.
	 */
	private static byte[] hex (String s)
	{
		byte[] r = new byte[s.length() / 2];
		for (int i = 0; i < r.length; i++)
			r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return r;
	}

	@Override
	public final boolean equals (Object obj)
	{
		if (obj == this)
			return true;
		if (! (obj instanceof GOST3410ECParams))
			return false;
		GOST3410ECParams prm = (GOST3410ECParams) obj;
		// super.equals compares the curve part; the registry lookup in getParams depends on this
		// value equality.
		if (!super.equals(prm))
			return false;
		if (!prm.basePoint.equals(this.basePoint))
			return false;
		return true;
	}

	@Override
	public final int hashCode ()
	{
		// This uses the same fields as equals, the curve plus the base point, so equal sets hash
		// alike.
		return 31 * super.hashCode() + basePoint.hashCode();
	}
}
