package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410ECPublicKey;
import com.melrinia.util.MathUtils;

/**
 * Обертка для открытого ключа по алгоритму ГОСТ Р 34.10.2001 (ECGOST3410)
 */
public class GOST3410ECPublicKeyWrapper implements PublicKey {

	private GOST3410ECPublicKey key;

	/**
	 * Конструктор
	 *
	 * @param key открытый ключ
	 */
	public GOST3410ECPublicKeyWrapper(GOST3410ECPublicKey key) {
		this.key = key;
	}

	/**
	 * Конструктор
	 *
	 * @param params параметры открытого ключа
	 * @param qc     компонента Qc открытого ключа
	 */
	public GOST3410ECPublicKeyWrapper(GOST3410ECParams params, byte[] qc) {
		key = new GOST3410ECPublicKey(params, qc);
	}

	/**
	 * Конструктор
	 *
	 * @param params параметры открытого ключа
	 * @param qx     x-компонента открытого ключа
	 * @param qy     y-компонента открытого ключа
	 */
	public GOST3410ECPublicKeyWrapper(GOST3410ECParams params, byte[] qx, byte[] qy) {
		key = new GOST3410ECPublicKey(params, qx, qy);
	}

	/**
	 * Возвращает обернутый ключ
	 *
	 * @return обернутый ключ
	 */
	public GOST3410ECPublicKey getKey() {
		return key;
	}

	/**
	 * Возвращает компоненту Qc открытого ключа
	 *
	 * @return компонента Qc ключа
	 */
	public byte[] getQc() {
		return key.getQc();
	}

	/**
	 * Возвращает x-компоненту открытого ключа, выровненную до размера 32 байта
	 *
	 * @return x-компонента ключа
	 */
	public byte[] getQx() {
		// Pads the x-coordinate to 32 bytes so that callers always get a fixed width, even when
		// the stored value is shorter.
		return MathUtils.alignArray(key.getQx(), 32);
	}

	/**
	 * Возвращает y-компоненту открытого ключа, выровненную до размера 32 байта
	 *
	 * @return y-компонента ключа
	 */
	public byte[] getQy() {
		return MathUtils.alignArray(key.getQy(), 32);
	}

	/**
	 * возвращает параметры ключа
	 *
	 * @return параметры ключа
	 */
	public AlgParamSpec getAlgParams() {
		return new GOST3410ECParamsWrapper(key.getParams());
	}

	/**
	 * возвращает параметры ключа
	 *
	 * @return параметры ключа
	 */
	public GOST3410ECParams getParams() {
		return key.getParams();
	}

	/**
	 * Возвращает закодированное представление данного ключа: x-компонента, за которой следует y-компонента
	 *
	 * @return закодированное представление ключа
	 */
	public byte[] getEncoded() {
		// The encoding is the 32-byte x followed by the 32-byte y, 64 bytes in all, because both
		// halves pass through the padding getters.
		byte[] qx = getQx();
		byte[] qy = getQy();
		byte[] res = new byte[qx.length + qy.length];
		System.arraycopy(qx, 0, res, 0, qx.length);
		System.arraycopy(qy, 0, res, qx.length, qy.length);
		return res;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof GOST3410ECPublicKeyWrapper)) {
			return false;
		}
		GOST3410ECPublicKey publicKey = ((GOST3410ECPublicKeyWrapper)other).getKey();
		// Coordinates are compared as stored, not padded, so two keys match only if their raw x
		// and y arrays match under equalsBlock.
		return publicKey.getParams().equals(key.getParams()) && com.melrinia.util.Utils.equalsBlock(publicKey.getQx(), key.getQx()) && com.melrinia.util.Utils.equalsBlock(publicKey.getQy(), key.getQy());
	}
}
