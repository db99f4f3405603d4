package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.core.GOST3410ECParams;

/**
 * MultiSoft-ключ, представляющий
 * ГОСТР 34.10 ключи
 * <p>
 * Закрытый ключ хранится вне приложения; класс содержит только его параметры и идентификатор (externalId).
 * </p>
 */
public class MultiSoftGOST3410ECPrivateKey implements PrivateKey {
	
	/**
	 * Only the parameters and an external id are held here; the secret value itself is never
	 * stored in this object.
	 */
	private GOST3410ECParams params;
	private int externalId;
	private boolean isParamsOptional;

	/**
	 * Конструктор ключа ГОСТ Р 34.10-2001 по данным параметрам, значению id и признаку необязательности параметров.
	 *
	 * @param params параметры ключа (см {@link GOST3410ECParams})
	 * @param externalId значение id
	 * @param isParamsOptional признак необязательных параметров
	 */
	public MultiSoftGOST3410ECPrivateKey(GOST3410ECParams params, int externalId, boolean isParamsOptional) {
		this.params = params;
		this.externalId = externalId;
		this.isParamsOptional = isParamsOptional;
	}

	/**
	 * возвращает параметры ключа
	 *
	 * @return параметры ключа
	 */
	public AlgParamSpec getAlgParams() {
		return new GOST3410ECParamsWrapper(params);
	}

	/**
	 * This returns the toolkit key file id under which the key was generated.
	 */
	public int getExternalId() {
		return externalId;
	}

	/**
	 * Возвращает признак необязательности параметров для данного ключа
	 *
	 * @return признак необязательности параметров
	 */
	public boolean isParamsOptional() {
		return isParamsOptional;
	}

	/**
	 * не поддерживается
	 *
	 * @return не поддерживается
	 * @throws UnsupportedOperationException всегда при вызове
	 */
	public byte[] getEncoded() {
		throw new UnsupportedOperationException();
	}
}
