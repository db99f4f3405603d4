package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.PrivateKey;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;

/**
 * Фабрика ключей для алгоритма ГОСТ 34.10
 *
 */
public class KeyFactory {

	/**
	 * Возвращает приватный ключ для данных параметров из набора байтов
	 *
	 * @param paramSpec параметры ключа
	 * @param privateKey набор байтов, представляющий приватный ключ
	 * @return приватный ключ
	 */
	public static PrivateKey createPrivateKey(AlgParamSpec paramSpec, byte[] privateKey) {

		if (paramSpec instanceof GOST3410ECParamsWrapper) {
			return createPrivateKey((GOST3410ECParamsWrapper)paramSpec, privateKey);
		}
		if (paramSpec instanceof GOST3410ParamsWrapper) {
			return createPrivateKey((GOST3410ParamsWrapper)paramSpec, privateKey);
		}
		throw new IllegalArgumentException("" + paramSpec);
	}

	/**
	 * Возвращает приватный ключ для данных параметров из набора байтов
	 *
	 * @param params параметры ключа
	 * @param privateKey набор байтов, представляющий приватный ключ
	 * @return приватный ключ
	 */
	public static PrivateKey createPrivateKey(GOST3410ECParams params, byte[] privateKey) {
		return new GOST3410ECPrivateKeyWrapper(params, privateKey);
	}

	/**
	 * Возвращает приватный ключ для данных параметров из набора байтов
	 *
	 * @param params параметры ключа
	 * @param privateKey набор байтов, представляющий приватный ключ
	 * @return приватный ключ
	 */
	public static PrivateKey createPrivateKey(GOST3410Params params, byte[] privateKey) {
		// The private key component is reduced modulo q by the wrapper constructor.
		return new GOST3410PrivateKeyWrapper(params, privateKey);
	}

	/**
	 * Возвращает приватный ключ для данных параметров из набора байтов
	 *
	 * @param paramSpec параметры ключа
	 * @param privateKey набор байтов, представляющий приватный ключ
	 * @return приватный ключ
	 */
	public static PrivateKey createPrivateKey(GOST3410ECParamsWrapper paramSpec, byte[] privateKey) {
		return new GOST3410ECPrivateKeyWrapper(paramSpec.getParams(), privateKey);
	}

	/**
	 * Возвращает приватный ключ для данных параметров из набора байтов
	 *
	 * @param paramSpec параметры ключа
	 * @param privateKey набор байтов, представляющий приватный ключ
	 * @return приватный ключ
	 */
	public static PrivateKey createPrivateKey(GOST3410ParamsWrapper paramSpec, byte[] privateKey) {
		return new GOST3410PrivateKeyWrapper(paramSpec.getParams(), privateKey);
	}
}
