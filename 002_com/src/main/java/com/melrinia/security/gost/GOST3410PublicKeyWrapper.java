package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PublicKey;
import com.melrinia.util.MathUtils;

/**
 * Обертка для открытого ключа по алгоритму ГОСТ Р 34.10.94 (GOST3410).
 */
public class GOST3410PublicKeyWrapper implements PublicKey {

	private GOST3410PublicKey key;
	private int keySize;

	/**
	 * Конструктор
	 *
	 * @param key открытый ключ
	 */
	public GOST3410PublicKeyWrapper(GOST3410PublicKey key) {
		this.key = key;
		// The key size is taken from the byte length of p, and getY pads the y component to that
		// width.
		this.keySize = key.getParams().getP().length;
	}

	/**
	 * Конструктор
	 *
	 * @param params параметры открытого ключа
	 * @param y      компонента открытого ключа
	 */
	public GOST3410PublicKeyWrapper(GOST3410Params params, byte[] y) {
		key = new GOST3410PublicKey(params, y);
		this.keySize = key.getParams().getP().length;
	}

	/**
	 * Возвращает обернутый ключ
	 *
	 * @return обернутый ключ
	 */
	public GOST3410PublicKey getKey() {
		return key;
	}

	/**
	 * Возвращает компоненту открытого ключа, выровненную до размера параметра p
	 *
	 * @return компонента открытого ключа
	 */
	public byte[] getY() {
		// Pads y to the byte length of p, so the encoding has a fixed width for a given parameter
		// set.
		return MathUtils.alignArray(key.getY(), keySize);
	}

	/**
	 * возвращает параметры ключа
	 *
	 * @return параметры ключа
	 */
	public AlgParamSpec getAlgParams() {
		return new GOST3410ParamsWrapper(key.getParams());
	}

	/**
	 * возвращает параметры ключа
	 *
	 * @return параметры ключа
	 */
	public GOST3410Params getParams() {
		return key.getParams();
	}

	/**
	 * Возвращает закодированное представление данного ключа в виде последовательности байт
	 *
	 * @return закодированное представление ключа
	 */
	public byte[] getEncoded() {
		return getY();
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof GOST3410PublicKeyWrapper)) {
			return false;
		}
		GOST3410PublicKey publicKey = ((GOST3410PublicKeyWrapper)other).getKey();
		// Compares y as stored, without padding, so the comparison depends on how the inner key
		// keeps its bytes.
		return publicKey.getParams().equals(key.getParams()) && com.melrinia.util.Utils.equalsBlock(publicKey.getY(), key.getY());
	}
}
