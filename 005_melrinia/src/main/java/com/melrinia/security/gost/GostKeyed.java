package com.melrinia.security.gost;

/**
 * Базовый класс генераторов ключевых значений.
 *
 */
public abstract class GostKeyed {
	/**
	 * Callers in this package pass a new 40-byte array and then use its contents as a seed.
	 */
	public abstract void setKey(byte[] key);
}
