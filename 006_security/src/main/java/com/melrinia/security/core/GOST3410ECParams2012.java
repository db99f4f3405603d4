package com.melrinia.security.core;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Набор параметров цифровой подписи ГОСТ Р 34.10-2012. Включает в себя: 1. <tt>p, q, a, b,
 * px, py</tt> &ndash; параметры ЭК, определяющие контекст используемой в ЦП разновидности
 * ГОСТ Р 34.10-2012. 2. Предвычисления для базовой точки &ndash; для выполнения операции
 * умножения точки эллиптической кривой на скаляр существуют алгоритмы, позволяющие выполнить
 * эту операцию гораздо быстрее, если заранее произвести некоторые предвычисления (зависящие
 * только от базовой точки умножения)
 */
public final class GOST3410ECParams2012 extends CurveParams
{
	/**
	 * Параметры эллиптической кривой по умолчанию: p, a, b, q.
	 */
	private static final CurveParams curve = new CurveParams(
		new byte[] {
			(byte) 0x45,
			(byte) 0x31,
			(byte) 0xac,
			(byte) 0xd1,
			(byte) 0xfe,
			(byte) 0x00,
			(byte) 0x23,
			(byte) 0xc7,
			(byte) 0x55,
			(byte) 0x0d,
			(byte) 0x26,
			(byte) 0x7b,
			(byte) 0x6b,
			(byte) 0x2f,
			(byte) 0xee,
			(byte) 0x80,
			(byte) 0x92,
			(byte) 0x2b,
			(byte) 0x14,
			(byte) 0xb2,
			(byte) 0xff,
			(byte) 0xb9,
			(byte) 0x0f,
			(byte) 0x04,
			(byte) 0xd4,
			(byte) 0xeb,
			(byte) 0x7c,
			(byte) 0x09,
			(byte) 0xb5,
			(byte) 0xd2,
			(byte) 0xd1,
			(byte) 0x5d,
			(byte) 0xf1,
			(byte) 0xd8,
			(byte) 0x52,
			(byte) 0x74,
			(byte) 0x1a,
			(byte) 0xf4,
			(byte) 0x70,
			(byte) 0x4a,
			(byte) 0x04,
			(byte) 0x58,
			(byte) 0x04,
			(byte) 0x7e,
			(byte) 0x80,
			(byte) 0xe4,
			(byte) 0x54,
			(byte) 0x6d,
			(byte) 0x35,
			(byte) 0xb8,
			(byte) 0x33,
			(byte) 0x6f,
			(byte) 0xac,
			(byte) 0x22,
			(byte) 0x4d,
			(byte) 0xd8,
			(byte) 0x16,
			(byte) 0x64,
			(byte) 0xbb,
			(byte) 0xf5,
			(byte) 0x28,
			(byte) 0xbe,
			(byte) 0x63,
			(byte) 0x73
		}, new byte[] {
			(byte) 0x07
		}, new byte[] {
			(byte) 0x1c,
			(byte) 0xff,
			(byte) 0x08,
			(byte) 0x06,
			(byte) 0xa3,
			(byte) 0x11,
			(byte) 0x16,
			(byte) 0xda,
			(byte) 0x29,
			(byte) 0xd8,
			(byte) 0xcf,
			(byte) 0xa5,
			(byte) 0x4e,
			(byte) 0x57,
			(byte) 0xeb,
			(byte) 0x74,
			(byte) 0x8b,
			(byte) 0xc5,
			(byte) 0xf3,
			(byte) 0x77,
			(byte) 0xe4,
			(byte) 0x94,
			(byte) 0x00,
			(byte) 0xfd,
			(byte) 0xd7,
			(byte) 0x88,
			(byte) 0xb6,
			(byte) 0x49,
			(byte) 0xec,
			(byte) 0xa1,
			(byte) 0xac,
			(byte) 0x43,
			(byte) 0x61,
			(byte) 0x83,
			(byte) 0x40,
			(byte) 0x13,
			(byte) 0xb2,
			(byte) 0xad,
			(byte) 0x73,
			(byte) 0x22,
			(byte) 0x48,
			(byte) 0x0a,
			(byte) 0x89,
			(byte) 0xca,
			(byte) 0x58,
			(byte) 0xe0,
			(byte) 0xcf,
			(byte) 0x74,
			(byte) 0xbc,
			(byte) 0x9e,
			(byte) 0x54,
			(byte) 0x0c,
			(byte) 0x2a,
			(byte) 0xdd,
			(byte) 0x68,
			(byte) 0x97,
			(byte) 0xfa,
			(byte) 0xd0,
			(byte) 0xa3,
			(byte) 0x08,
			(byte) 0x4f,
			(byte) 0x30,
			(byte) 0x2a,
			(byte) 0xdc
		}, new byte[] {
			(byte) 0x45,
			(byte) 0x31,
			(byte) 0xac,
			(byte) 0xd1,
			(byte) 0xfe,
			(byte) 0x00,
			(byte) 0x23,
			(byte) 0xc7,
			(byte) 0x55,
			(byte) 0x0d,
			(byte) 0x26,
			(byte) 0x7b,
			(byte) 0x6b,
			(byte) 0x2f,
			(byte) 0xee,
			(byte) 0x80,
			(byte) 0x92,
			(byte) 0x2b,
			(byte) 0x14,
			(byte) 0xb2,
			(byte) 0xff,
			(byte) 0xb9,
			(byte) 0x0f,
			(byte) 0x04,
			(byte) 0xd4,
			(byte) 0xeb,
			(byte) 0x7c,
			(byte) 0x09,
			(byte) 0xb5,
			(byte) 0xd2,
			(byte) 0xd1,
			(byte) 0x5d,
			(byte) 0xa8,
			(byte) 0x2f,
			(byte) 0x2d,
			(byte) 0x7e,
			(byte) 0xcb,
			(byte) 0x1d,
			(byte) 0xba,
			(byte) 0xc7,
			(byte) 0x19,
			(byte) 0x90,
			(byte) 0x5c,
			(byte) 0x5e,
			(byte) 0xec,
			(byte) 0xc4,
			(byte) 0x23,
			(byte) 0xf1,
			(byte) 0xd8,
			(byte) 0x6e,
			(byte) 0x25,
			(byte) 0xed,
			(byte) 0xbe,
			(byte) 0x23,
			(byte) 0xc5,
			(byte) 0x95,
			(byte) 0xd6,
			(byte) 0x44,
			(byte) 0xaa,
			(byte) 0xf1,
			(byte) 0x87,
			(byte) 0xe6,
			(byte) 0xe6,
			(byte) 0xdf
		}, 16);

	/** Базовая точка эллиптической кривой по умолчанию */
	private static final IntProjectivePoint generator = new IntProjectivePoint(
		new int[] {
			617716934,
			1165159984,
			-208224402,
			-1141015956,
			1377022899,
			-687506232,
			637079699,
			-1500719262,
			-44015342,
			1657635725,
			-961148249,
			-286784286,
			-1949808233,
			2141991860,
			-1255083599,
			539265690
		}, new int[] {
			733156004,
			1003671150,
			218236435,
			-933778211,
			-809564642,
			-1847201085,
			-215726142,
			1509137196,
			-2085939859,
			2012301675,
			-135580847,
			-504476093,
			-602269511,
			455369739,
			1841009355,
			450705182
		});
	/** Набор параметров по умолчанию */
	public static final GOST3410ECParams2012 DEFAULT_1 =
		new GOST3410ECParams2012(curve, generator);
	/**
	 * Base point of this parameter set; it also carries the precomputation table that setOptLevel
	 * and setOptData install or clear.
	 */
	private IntProjectivePoint basePoint;
	/** Таблица зарегистрированных наборов параметров (ключ -- параметры кривой) */
	private static Hashtable registry = new Hashtable();

	static {
		// регистрация набора параметров по умолчанию (DEFAULT_1)
		register(curve, DEFAULT_1);
	}

	/** Получить размер закрытого ключа в байтах */
	public static int getNbyte ()
	{
		// 64 bytes is 512 bits, matching the 16-word arrays used for p, q and the point
		// coordinates here; getPx and getPy always pad to this length.
		return 64;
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
	private static void register (CurveParams curve, GOST3410ECParams2012 prm)
	{
		Vector v;
		// The registry key is the curve alone, so one curve can hold several parameter sets that
		// differ only in base point; this relies on CurveParams equality and hashing by value.
		if ((v = (Vector) registry.get(curve)) == null) {
			v = new Vector();
			v.addElement(prm);
			registry.put(curve, v);
		} else
			v.addElement(prm);
	}

	/** Constructs a GOST3410 EC Parameter object from curve and base point parameter. */
	private GOST3410ECParams2012(CurveParams curve, IntProjectivePoint basePoint) {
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
	public static GOST3410ECParams2012 getParams (byte[] p, byte[] a, byte[] b, byte[] q, byte[] px, byte[] py)
	{
		GOST3410ECParams2012 prm, mine;
		Vector v;
		// The 16 is the word count for 512-bit values; the length checks on px and py happen only
		// after the curve has been built.
		CurveParams curve = new CurveParams(p, a, b, q, 16);

		// This byte-length check runs before the conversion to 16 words, so an over-long
		// coordinate is rejected here instead of being cut down; the full range check against p is
		// in checkBasePoint.
		if (Utils.byteLength(px) > getNbyte())
			throw new IllegalArgumentException("base point X-coordinate doesn't meet condition 0 <= Px < p");
		if (Utils.byteLength(py) > getNbyte())
			throw new IllegalArgumentException("base point Y-coordinate doesn't meet condition 0 < Py < p");
		IntProjectivePoint basePoint = new IntProjectivePoint(px, py, 16);

		// кривая ещё не зарегистрирована -- полная проверка параметров
		prm = new GOST3410ECParams2012(curve, basePoint);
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
			mine = (GOST3410ECParams2012) v.elementAt(i);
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
	 * 4) 2^508 < q < 2^512 и q - простое число; 5) p != q * cofactor; 6) p^t != 1 (mod q) для
	 * t = 1..131.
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
		
		int[] tmpI1 = new int[16];
		int[] tmpI2 = new int[16];
		// 32 words hold a full 1024-bit product such as q * cofactor, or p widened before
		// reduction mod q.
		int[] tmpI3 = new int[32];

		if (!BigInt.isPrime(p))
			throw new IllegalArgumentException("parameter p is composite");

		if (BigInt.bitLength(a) == 0 || BigInt.compare(a, p) >= 0)
			throw new IllegalArgumentException("condition 0 < a < p is not met");
		if (BigInt.bitLength(b) == 0 || BigInt.compare(b, p) >= 0)
			throw new IllegalArgumentException("condition 0 < b < p is not met");

		// 4a^3 + 27b^2 (mod p) != 0
		field.square(b, tmpI2);
		Utils.copy(field.getZero(), tmpI1);
		tmpI1[15] = 27; // least significant of the 16 words
		field.multiply(tmpI2, tmpI1, tmpI2); // tmp2 = 27*b*b
		field.square(a, tmpI1);
		field.multiply(tmpI1, a, tmpI1); // tmp1 = a*a*a
		// Two doublings give 4*a^3 without building a constant 4.
		field.add(tmpI1, tmpI1, tmpI1);
		field.add(tmpI1, tmpI1, tmpI1); // tmp1 = 4*a*a*a
		field.add(tmpI1, tmpI2, tmpI2); // tmp2 = 4*a*a*a + 27*b*b
		if (BigInt.bitLength(tmpI2) == 0)
			throw new IllegalArgumentException("condition 4a^3+27b^2 != 0(mod p) is not met");

		// 2^508 < q < 2^512
		int qbits = BigInt.bitLength(q);
		// This is a bit-length test, so it accepts 508 to 512 bits, which is 2^507 <= q < 2^512,
		// looser than the stated 2^508 < q.
		if (qbits < 508 || qbits > 512)
			throw new IllegalArgumentException("condition 2^508 < q < 2^512 is not met");
		
		if (!BigInt.isPrime(q))
			throw new IllegalArgumentException("parameter q is not prime");

		// (p != q*cofactor)
		int[] cofactor = getCofactor();
		field.getBigInt().multiply(q, cofactor, tmpI3); // tmp = q * cfact
		if (BigInt.equals(p, tmpI3))
			throw new IllegalArgumentException("condition p != q * cofactor is not met");

		// p^t != 1 (mod q) для t = 1..131
		Utils.copy(p, tmpI3);
		// p is reduced mod q once; the loop then multiplies by that residue to form p^1 through
		// p^131.
		field2.reduce(tmpI3, tmpI1);
		Utils.copy(field2.getOne(), tmpI2); // tmp2 = 1

		for (int i = 0; i < 131; i++) {
			field2.multiply(tmpI2, tmpI1, tmpI2);
			// A bit length of 1 means the value is exactly 1, so p^t == 1 (mod q) for some t up to
			// 131 is rejected.
			if (BigInt.bitLength(tmpI2) == 1)
				throw new IllegalArgumentException(
					"condition p^t != 1(mod q) for t = 1, 2, ..., B, where B >= 131 is not met");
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
		if (Utils.getWidthByOptLevel(i) != 0) {
			// The precomputation width comes from the opt level; a width of 0 means "none" and
			// drops any existing table.
			IntProjectivePoint[] prec = new ECPointMultiplier(this).precompute(this.basePoint, Utils.getWidthByOptLevel(i));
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

	public final synchronized byte[] getOptData ()
	{
		IntProjectivePoint[] prec = this.basePoint.getPrecomputed();
		if (prec != null)
			return new ECPointMultiplier(this).encodePrecomputation(prec);
		return null;
	}

	@Override
	public final boolean equals (Object obj)
	{
		if (obj == this)
			return true;
		if (! (obj instanceof GOST3410ECParams2012))
			return false;
		GOST3410ECParams2012 prm = (GOST3410ECParams2012) obj;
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
