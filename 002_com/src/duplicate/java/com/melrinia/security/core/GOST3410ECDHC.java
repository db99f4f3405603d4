package com.melrinia.security.core;

/**
 * Тип для вычисления общего ключа шифрования (байтов) из закрытого и
 * открытого ключей ГОСТ Р 34.10-2001
 */
public final class GOST3410ECDHC {
	private int[] privateKey;
    private GOST3410ECParams params = null;

	/**
	 * Инициализирует данный экземпляр <code>GOST3410ECDHC</code>
	 * закрытым ключом
	 * 
	 * @param key
	 *          закрытый ключ ГОСТ Р 34.10-2001
	 */
	public void init(GOST3410ECPrivateKey key) {
        params = key.getParams();
        privateKey = key.getInternalD();
	}

	/**
	 * Генерирует вектор общих данных [К I] для вычисления общего
	 * ключа шифрования согласно ГОСТ Р 34.10-2001
	 * 
	 * @param publicKey
	 *          открытый ключ ГОСТ Р 34.10-2001
	 * @return вектор общих данных, идентичный различными участниками [К I]
	 * @throws IllegalArgumentException
	 *           если параметры ключей различаются или результат умножения
	 *           является нулевой точкой
	 */
	public byte[] deriveSharedSecret(GOST3410ECPublicKey publicKey)
			throws IllegalArgumentException {
        // check for init (class fields)
        if (params == null)
            throw new IllegalStateException("instance was not initialized");

        // Both keys must be on the same curve, otherwise the point multiplication would mix
        // unrelated parameters.
        if (!params.equals(publicKey.getParams())) {
            throw new IllegalArgumentException("different cryptographic parameters used " +
                    "for local private key and remote public key");
        }

        ECurve ec = new ECurve(params);
		ECPoint q = publicKey.getInternalQ();
		// Output point; multiply writes the result into it.
		ECPoint k = new ECPoint(ec.gf.zero, ec.gf.zero);

		// K = [d]Q
		ec.multiply(q, privateKey, k);
		// A point at infinity means the public key shares no useful subgroup with d and gives no
		// usable shared value.
		if (k.equals(ec.ZERO)) {
			throw new IllegalArgumentException(
			"invalid remote public key specified");
		}
		// Only the x coordinate of [d]Q forms the shared value.
		return BigInt.toByteArray(k.x);
	}
}
