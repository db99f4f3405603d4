package com.melrinia.security.core;

/**
 * Закрытый ключ алгоритма ГОСТ Р 34.10-2001.
 */
public final class GOST3410ECPrivateKey {

	/** Параметры закрытого ключа цифровой подписи */
	private GOST3410ECParams params;

	/** Скалярное значение закрытого ключа */
	private int [] scalar;

	/** Создает экземпляр с заданными параметрами и скалярным значением
	 * @param params набор общих параметров из данной ЭК
	 * @param d скалярное значение закрытого ключа
	 */
	public GOST3410ECPrivateKey (GOST3410ECParams params, byte [] d) {
		int q[] = params.orderWords();
		// d is widened to q's word count before the range test; the byte-length check rejects
		// inputs longer than the key size instead of cutting them down.
		int dv[] = Utils.fromByteArray (d, q.length);
		if (Utils.byteLength (d) > GOST3410ECParams.getNbyte ()
		 || BigInt.bitLength (dv) == 0 || BigInt.compare (dv, q) >= 0)
		{
			// The candidate scalar is wiped before throwing so a rejected secret does not stay in
			// memory.
			Utils.clean(dv);
			throw new IllegalArgumentException
				("condition 0 < d < q is not met");
		}
		this.params = params;
		scalar = dv;
	}

	/** Создает экземпляр с заданными параметрами и скалярным значением
	 * @param p набор общих параметров из данной ЭК
	 * @param d скалярное значение закрытого ключа, в виде массива int
	 */
	GOST3410ECPrivateKey (GOST3410ECParams p, int [] d) {
		// This package-private constructor skips the 0 < d < q check and keeps the caller's array,
		// so later free() also wipes that array.
		params = p;
		scalar = d;
	}

	/** Вернуть скалярное значение закрытого ключа */
	public final byte [] getD () {
		if (scalar == null) { throw new IllegalStateException("key was deallocated"); }
		return Utils.toByteArray (scalar, GOST3410ECParams.getNbyte ());
	}

	/** Вернуть параметры ключа */
	public final GOST3410ECParams getParams () { return params; }

	/** Очистить ключ после использования */
	public final void free () {
		// After free(), getD and getScalar throw IllegalStateException; free is only safe to call
		// twice if Utils.clean accepts a null array.
		Utils.clean(scalar);
		scalar = null;
	}

	/** Вернуть скалярное значение закрытого ключа */
	final int [] getScalar () {
		if (scalar == null) { throw new IllegalStateException("key was deallocated"); }
		return scalar;
	}
}
