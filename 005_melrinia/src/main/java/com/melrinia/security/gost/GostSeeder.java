package com.melrinia.security.gost;

import com.melrinia.security.cipher.PrngGenerator;
import com.melrinia.security.cipher.SecureRng;

/**
 * Генератор ключевых значений на основе программного генератора
 * псевдослучайных чисел.
 *
 */
final class GostSeeder extends GostKeyed {
	private static int seedLength = 40;
	private final PrngGenerator generator;

	/**
	 * Основной конструктор.
	 * 
	 */
	public GostSeeder() {
		// Each instance seeds its own generator with a fresh 40-byte draw from SecureRng.
		byte[] seed = new byte[seedLength];

		SecureRng prng = new SecureRng();
		prng.nextBytes(seed);

		generator = new PrngGenerator(seed);
	}

	/**
	 * Регистрация ключевого значения.
	 * 
	 * @param val
	 *            ключевое значение
	 */
	@Override
	public void setKey(byte[] val) {
		generator.nextBytes(val);
	}
}
