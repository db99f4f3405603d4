package com.melrinia.security.core;

/**
 * Простейший генератор ключей для шифрсистемы, основанной на эллиптической
 * кривой: ГОСТ Р 34.10-2001
 *
 */
public final class GOST3410ECKeyPairGenerator {
	private SecurePRNG prng;
    private GOST3410ECParams params;

	private GOST3410ECPrivateKey privateKey = null;
	private GOST3410ECPublicKey publicKey = null;

	public GOST3410ECKeyPairGenerator(GOST3410ECParams ecParams, SecurePRNG prng) {
		// prng is not checked here; a null one fails only when generate is called.
		if (ecParams == null)
			throw new NullPointerException("params is null");
		this.prng = prng;
        this.params = ecParams;
	}

	/**
	 * Выполняет ключегенерацию
	 */
	public void generate() {
		int q[] = params.getInternalQ();
		BigInt bi = new BigInt(8);

		int qm2[] = new int[8];
        // q - 2
		bi.subtract(q, bi.two, qm2);
		int[] rand = new int[8];
        // случайное число, сдвинутое на 1, чтобы исключить ноль
		bi.getRandomNumber(prng, qm2, rand);
		bi.add(rand, bi.one, rand);

		// The package constructor skips the range check because the range here already holds by
		// construction.
		this.privateKey = new GOST3410ECPrivateKey(this.params, rand);
		this.publicKey = getPublicByPrivate(this.privateKey);
	}

	/**
	 * Получает закрытый ключ
	 * 
	 * @return сгенерированный ключ
	 */
	public GOST3410ECPrivateKey getPrivate() {
		if (this.privateKey == null) {
			throw new IllegalStateException("key pair were not generated");
		}
		return this.privateKey;
	}

	/**
	 * Получает открытый ключ
	 * 
	 * @return сгенерированный ключ
	 */
	public GOST3410ECPublicKey getPublic() {
		if (this.publicKey == null) {
			throw new IllegalStateException("key pair were not generated");
		}
		return this.publicKey;
	}

	/**
	 * @return параметры сгенерированной ключевой пары
	 */
	public GOST3410ECParams getParams() {
		return this.params;
	}

	/**
	 * Вычисляет открытый ключ
	 * 
	 * @return сгенерированный ключ
	 */
	public static GOST3410ECPublicKey getPublicByPrivate(GOST3410ECPrivateKey key) {
		GOST3410ECParams params = key.getParams();
        ECurve c = new ECurve(params);
        ECPoint g = params.getBasePoint();
        int[] k = key.getInternalD();

		ECPoint q = new ECPoint(c.gf.zero, c.gf.zero);
		// Q = [d]G, where G is the base point of the key's curve.
		c.multiply(g, k, q);
		return new GOST3410ECPublicKey(params, q);
	}

}
