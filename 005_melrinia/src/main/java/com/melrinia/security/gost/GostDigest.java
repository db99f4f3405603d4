package com.melrinia.security.gost;

/**
 * Базовый класс алгоритмов расчета дайджеста сообщений.
 * 
 */
public abstract class GostDigest {
	/**
	 * Хеширование данных.
	 * 
	 * @param input
	 *            данные
	 */
	public abstract void update(byte[] input);

	/**
	 * Хеширование данных.
	 * 
	 * @param input
	 *            данные
	 * @param pos
	 *            начальная позиция
	 * @param len
	 *            длина последовательности
	 */
	public abstract void updateRange(byte[] input, int pos, int len);

	/**
	 * Доступ к хеш-данным.
	 * 
	 * @return данные
	 */
	public abstract byte[] digest();
}
