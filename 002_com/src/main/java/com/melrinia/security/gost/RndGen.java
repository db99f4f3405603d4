package com.melrinia.security.gost;

import com.melrinia.security.RandomCallback;

/**
 * Генератор псевдослучайных чисел
 * 
 */
public abstract class RndGen {
	/**
	 * Инициализация генератора
	 * 
	 * @param callback
	 *            обратный вызов
	 */
	public abstract void init(RandomCallback callback);

	/**
	 * Установить начальное состояние генератора
	 * 
	 * @param seed
	 *            начальное состояние
	 */
	public abstract void setSeed(byte[] seed);

	/**
	 * Получить определенное количество псевдослучайных чисел и записать в массив
	 * 
	 * @param bytes
	 *            куда записать
	 */
	public abstract void nextBytes(byte[] bytes);
}
