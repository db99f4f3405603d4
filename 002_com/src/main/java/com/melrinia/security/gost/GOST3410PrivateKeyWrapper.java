package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;

import java.math.BigInteger;

/**
 * Обертка для закрытого ключа по алгоритму ГОСТ Р 34.10.94 (GOST3410).
 */
public class GOST3410PrivateKeyWrapper implements PrivateKey {

	private GOST3410PrivateKey key;

	/**
	 * Конструктор
	 *
	 * @param key обертываемый ключ
	 */
	public GOST3410PrivateKeyWrapper(GOST3410PrivateKey key) {
		this.key = key;
	}

	/**
	 * Конструктор
	 *
	 * @param params параметры нового ключа
	 * @param x      компонента закрытого ключа; приводится по модулю q
	 */
	public GOST3410PrivateKeyWrapper(GOST3410Params params, byte[] x) {
		// Reads x as unsigned via signum 1, so a leading byte of 0x80 or higher does not make it
		// negative.
		BigInteger xx = new BigInteger(1, x); 
		BigInteger q = new BigInteger(1, params.getQ());
		// Reduces x modulo q before storing it. toByteArray may add a leading zero byte or return
		// fewer bytes than q has; for example, x equal to q is stored as the single byte 0.
		key = new GOST3410PrivateKey(params, xx.mod(q).toByteArray());
	}

	/**
	 * Возвращает обернутый ключ
	 *
	 * @return обернутый ключ
	 */
	public GOST3410PrivateKey getKey() {
		return key;
	}

	/**
	 * Возвращает компоненту закрытого ключа
	 *
	 * @return компонента закрытого ключа
	 */
	public byte[] getX() {
		return key.getX();
	}

	/**
	 * Возвращает параметры ключа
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
	 * Возвращает представление данного ключа в виде последовательности байт (компонента x).
	 *
	 * @return представление ключа в виде байт
	 */
	public byte[] getEncoded() {
		return key.getX();
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof GOST3410PrivateKeyWrapper)) {
			return false;
		}
		GOST3410PrivateKey privateKey = ((GOST3410PrivateKeyWrapper)other).getKey();
		return privateKey.getParams().equals(key.getParams()) && com.melrinia.util.Utils.equalsBlock(privateKey.getX(), key.getX());
	}
}
