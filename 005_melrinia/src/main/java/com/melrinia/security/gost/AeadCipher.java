package com.melrinia.security.gost;

/**
 * Базовый класс алгоритмов шифрования со встроенной проверкой подлинности.
 * Аббрев AEAD - authenticated encryption with associated data.
 * 
 */
public abstract class AeadCipher {
	/**
	 * Регистрация ключевого значения.
	 * 
	 * @param key
	 *            ключевое значение
	 */
	public abstract void setKey(byte[] key);

	/**
	 * Проверка блока данных.
	 * 
	 * @param block
	 *            блок данных
	 * @return проверенные данные
	 */
	public abstract byte[] processBlock(byte[] block);

	/**
	 * @param diversify
	 *            гамма
	 */
	public abstract void setNonce(byte[] diversify);

	/**
	 * Проверка подписи.
	 * 
	 * @param block
	 *            блок данных
	 * @param mac
	 *            код аутентификации
	 * @return false если с подписью что-то не так
	 */
	public abstract boolean verify(byte[] block, byte[] mac);
}
