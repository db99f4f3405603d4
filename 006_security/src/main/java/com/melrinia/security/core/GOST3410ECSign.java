package com.melrinia.security.core;

public final class GOST3410ECSign {

	private SecurePRNG random; // генератор случайных чисел
	private GOST3410ECPrivateKey privateKey = null; // закрытый ключ (режим подписи)
	private IntProjectivePoint publicKey = null; // точка открытого ключа (режим проверки)
	private GOST3410ECParams params;

	private ECPointMultiplier precomputation;
	private GFp field; // поле вычетов по модулю q

	private final byte[] rBytes = new byte[32];
	private final byte[] sBytes = new byte[32];
	private final int[] rValue = new int[8];
	private final int[] sValue = new int[8];
	private final int[] hashValue = new int[8];
	/**
	 * Holds the per-signature secret k; it is wiped after each attempt.
	 */
	private final int[] chtrich = new int[8]; // случайное число k
	// промежуточные значения проверки подписи
	private final int[] u1 = new int[8];
	private final int[] u2 = new int[8];
	private final int[] invS = new int[8];
	private final int[] v = new int[8];
	private final IntProjectivePoint tr;

	/**
	 * Double length lets a 256-bit value, a hash or an X coordinate, be reduced mod q.
	 */
	private final int[] h = new int[16]; // буфер двойной длины для приведения по модулю q

	public GOST3410ECSign() {
		this.tr = new IntProjectivePoint(new int[8], new int[8]);
	}

	public final void initSign (GOST3410ECPrivateKey key, SecurePRNG presRandom) {
		// Helpers are rebuilt only when the parameters change; field works mod q, not mod p.
		if (!key.getParams ().equals (this.params)) {
			// параметры сменились -- пересоздаем вспомогательные объекты
			this.params = key.getParams ();
			this.precomputation = new ECPointMultiplier(this.params);
			this.field = new GFp(this.params.orderWords());
		}
		this.random = presRandom;
		this.privateKey = key;
		this.publicKey = null;
	}

	public final byte[] sign (byte[] hashArray) {
		if (this.privateKey == null) { // после initVerify privateKey == null
			if (this.publicKey != null) {
				throw new IllegalStateException("instance is initialized for verification of digital signature");
			}
			throw new IllegalStateException("instance was not initialized");
		}

		// Only 32-byte hashes are accepted, the 2001 size, which matches the 8-word buffers.
		if (hashArray.length != 32) {
			throw new IllegalArgumentException("wrong hash length");
		}
		IntProjectivePoint g = this.params.getBasePoint();
		BigInt bi = field.getBigInt();
		// The 32 bytes fill part of the 16-word buffer; reduce then gives e = h mod q.
		Utils.fromByteArray(hashArray, h);
		// e = h mod q
		field.reduce (h, hashValue);

		// если e = 0, то e = 1
		if (BigInt.equals(hashValue, bi.getZero())) {
			Utils.copy(bi.getOne(), hashValue);
		}

		// Retries with a fresh k until both r and s are non-zero.
		for (;;) {
			// случайное число k, 0 < k < q
			bi.getRandomNumber (random, this.field.getOrder(), chtrich);
			// C = k*P
			precomputation.multiply (g, chtrich, tr);
			// r = x_C mod q; если r = 0, повторяем
			Utils.copy (tr.getX(), h);
			field.reduce (h, this.rValue);
			if (!BigInt.equals (this.rValue, bi.getZero())) {
				// s = (r*d + k*e) mod q; если s = 0, повторяем
				field.secureMultiply (this.rValue, privateKey.getScalar (), this.sValue);
				// chtrich is overwritten with k*e and then wiped, so k is never reused across
				// iterations.
				field.secureMultiply (hashValue, chtrich, chtrich);
				field.add (sValue, chtrich, sValue);
				Utils.clean (chtrich);
				if (!BigInt.equals (sValue, bi.getZero())) break;
			}
		}
		// подпись: r || s
		byte[] result = new byte[rBytes.length << 1];
		Utils.toByteArray (rValue, rBytes);
		Utils.toByteArray (sValue, sBytes);
		System.arraycopy (rBytes, 0, result, 0, rBytes.length);
		System.arraycopy (sBytes, 0, result, rBytes.length, sBytes.length);
		return result;
	}

	public final void initVerify (GOST3410ECPublicKey key) {
		if (!key.getParams ().equals (this.params)) {
			// параметры сменились -- пересоздаем вспомогательные объекты
			this.params = key.getParams ();
			this.precomputation = new ECPointMultiplier(this.params);
			this.field = new GFp(this.params.orderWords());
		}
		this.publicKey = key.getPoint ();
		this.privateKey = null;
	}

	public final boolean verify (byte[] hashArray, byte[] sign) {
		if (this.publicKey == null) {
			if (this.privateKey != null) {
				throw new IllegalStateException("instance is initialized for generation of digital signature");
			}
			throw new IllegalStateException("instance was not initialized");
		}

		if (hashArray.length != 32) {
			throw new IllegalArgumentException("wrong hash length");
		}
		// Signatures must be exactly 64 bytes, laid out the same as the output of sign.
		if (sign.length != 64) {
			throw new IllegalArgumentException("wrong sign length");
		}
		IntProjectivePoint g = params.getBasePoint();
		BigInt bi = field.getBigInt();
		System.arraycopy (sign, 0, rBytes, 0, rBytes.length);
		Utils.fromByteArray (rBytes, rValue);
		System.arraycopy (sign, rBytes.length, sBytes, 0, sBytes.length);
		Utils.fromByteArray (sBytes, sValue);

		// 0 < r < q, 0 < s < q
		if ((BigInt.compare (rValue, field.getOrder()) >= 0) ||
		    (BigInt.compare (sValue, field.getOrder()) >= 0) ||
		    (BigInt.compare (rValue, bi.getZero()) <= 0) ||
		    (BigInt.compare (sValue, bi.getZero()) <= 0)
		   ) { return false; }

		// e = h mod q; если e = 0, то e = 1
		Utils.fromByteArray (hashArray, h);
		field.reduce (h, hashValue);
		if (BigInt.equals (hashValue, bi.getZero())) {
			Utils.copy (bi.getOne(), hashValue);
		}

		// u1 = s*e^-1, u2 = -r*e^-1 (mod q)
		field.invert (hashValue, invS);
		field.multiply (invS, sValue, u1);
		field.multiply (invS, rValue, u2);
		field.subtract (bi.getZero(), u2, u2);

		// C = u1*P + u2*Q
		this.precomputation.multiplyTwo (g, u1, publicKey, u2, tr);
		// v = x_C mod q
		Utils.copy (tr.getX(), h);
		field.reduce (h, v);

		// Accepts only when x_C mod q equals r; any out-of-range r or s has already returned
		// false.
		return BigInt.equals (v, rValue);
	}

}
