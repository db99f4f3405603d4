package com.melrinia.security.gost;

/**
 * Базовый класс для алгоритмов шифрования.
 * 
 */
public abstract class CipherTransform {
	/**
	 * Инициализация алгоритма шифрования.
	 * 
	 * @param engine
	 *            режим кодирования
	 * @param pass
	 *            пароль
	 * @param iv
	 *            вектор инициализации
	 */
	public abstract void init(int engine, byte[] pass, byte[] iv);

	/**
	 * Использование алгоритма шифрования.
	 * 
	 * @param input
	 *            входные данные
	 * @param inOff
	 *            смещение во входном массиве данных
	 * @param out
	 *            выходные данные
	 * @param outOff
	 *            смещение в выходном массиве данных
	 * @param len
	 *            размер нового массива данных
	 */
	public abstract void transformInto(byte[] input, int inOff, byte[] out, int outOff, int len);

	/**
	 * Использование алгоритма шифрования.
	 * 
	 * @param input
	 *            входные данные
	 * @return результат шифрования
	 */
	public final byte[] transform(final byte[] input) {
		// A null input throws NullPointerException here.
		return transformRange(input, 0, input.length);
	}

	/**
	 * Расчет шифра по алгоритму.
	 * 
	 * @param input
	 *            данные
	 * @param pos
	 *            позиция
	 * @param len
	 *            длина входных данных
	 * @return результат шифрования
	 */
	public final byte[] transformRange(byte[] input, int pos, int len) {
		// The result is always a new array of exactly len bytes, filled from index 0. pos and len
		// reach transformInto unchanged.
		byte[] out = new byte[len];
		transformInto(input, pos, out, 0, len);
		return out;
	}
}
