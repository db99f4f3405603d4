package com.melrinia.security.gost;

/**
 * Базовый класс для алгоритмов детерминированной генерации псевдослучайных
 * последовательностей.
 * 
 */
public abstract class GostPrng {
	/**
	 * Регистрация ключевого значения.
	 * 
	 * @param seed
	 *            ключевое значение
	 */
	public abstract void setSeed(byte[] seed);

	/**
	 * Установка последовательности псевдослучайных чисел.
	 */
	public abstract void reseed();

	/**
	 * Доступ к гамме.
	 * 
	 * @return гамма
	 */
	public abstract byte[] getSeed();

	/**
	 * Доступ к состоянию.
	 * 
	 * @return состояние
	 */
	public abstract byte[] getState();

	/**
	 * Расчет зерна.
	 * 
	 * @param seed
	 *            гамма
	 * @return результат вычисления
	 */
	public abstract byte[] generate(byte[] seed);
}
