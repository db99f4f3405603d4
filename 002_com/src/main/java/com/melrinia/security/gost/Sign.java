package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;

/**
 * Электронно-цифровая подпись
 *
 */
public abstract class Sign {
	/**
	 * Инициализация в режиме генерации подписи
	 *
	 * @param key
	 *            секретный ключ
	 */
	public abstract void initSign(PrivateKey key);

	/**
	 * Сгенерировать подпись
	 *
	 * @param data
	 *            данные для подписи
	 * @return подпись
	 */
	public abstract byte[] sign(byte[] data);

	/**
	 * Инициализация в режиме проверки подписи
	 *
	 * @param key
	 *            открытый ключ
	 */
	public abstract void initVerify(PublicKey key);

	/**
	 * Проверить подпись
	 *
	 * @param data
	 *            данные
	 * @param signature
	 *            подпись
	 * @return <code>true</code> в случае успеха, иначе <code>false</code>
	 */
	public abstract boolean verify(byte[] data, byte[] signature);
}
