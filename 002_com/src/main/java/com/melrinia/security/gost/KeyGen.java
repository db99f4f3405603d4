package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;

/**
 * Класс KeyGen (Key Generator) используется в приложении для генерации пар
 * открытый/закрытый ключ.
 *
 */
public abstract class KeyGen {

	/**
	 * Производит инициализацию с данным источником случайности
	 *
	 * @param random источник случайности
	 */
	public abstract void init(byte[] random);

	/**
	 * Инициирует генерацию нового ключа, записывает результат во внутреннее
	 * хранилище (можно использовать getPublic() и getPrivate())
	 */
	public abstract void generate();

	/**
	 * Выдает последний сгенерированный открытый ключ
	 *
	 * @return открытый ключ
	 */
	public abstract PublicKey getPublic();

	/**
	 * Выдает последний сгенерированный приватный ключ
	 *
	 * @return приватный ключ
	 */
	public abstract PrivateKey getPrivate();

	/**
	 * Выдает открытый ключ, соответствующий данному приватному
	 *
	 * @param privateKey приватный ключ
	 * @return открытый ключ
	 */
	public abstract PublicKey getPublic(PrivateKey privateKey);

}
