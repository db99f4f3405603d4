package com.melrinia.security.core;

public final class GOST3410ECPrivateKey2012 
{
	/** Параметры закрытого ключа цифровой подписи */
	private GOST3410ECParams2012 params;

	/** Скалярное значение закрытого ключа */
	private int [] scalar;

	public GOST3410ECPrivateKey2012 (GOST3410ECParams2012 p, byte [] d) 
	{
		int q[] = p.orderWords();
		// This has the same checks as the 2001 key, with the size limit taken from the 2012
		// parameters, which is 64 bytes.
		int dv[] = Utils.fromByteArray (d, q.length);
		if (Utils.byteLength (d) > GOST3410ECParams2012.getNbyte ()
		 || BigInt.bitLength (dv) == 0 || BigInt.compare (dv, q) >= 0)
		{
			// Wipes the rejected scalar before throwing.
			Utils.clean(dv);
			throw new IllegalArgumentException ("condition 0 < d < q is not met");
		}
		this.params = p;
		scalar = dv;
	}

	GOST3410ECPrivateKey2012 (GOST3410ECParams2012 p, int[] dv) 
	{
		// This package-private constructor does no range check and keeps the given array.
		params = p;
		scalar = dv;
	}

	/** Вернуть скалярное значение закрытого ключа */
	public final byte [] getD () 
	{
		if (scalar == null) { throw new IllegalStateException("key was deallocated"); }
		return Utils.toByteArray (scalar, GOST3410ECParams2012.getNbyte ());
	}

	/** Вернуть параметры ключа */
	public final GOST3410ECParams2012 getParams () { return params; }

	/** Очистить ключ после использования */
	public final void free () 
	{
		// Zeroes the scalar; getD and getScalar throw afterwards.
		Utils.clean(scalar);
		scalar = null;
	}

	/** Вернуть скалярное значение закрытого ключа */
	final int [] getScalar () 
	{
		if (scalar == null) { throw new IllegalStateException("key was deallocated"); }
		return scalar;
	}
}
