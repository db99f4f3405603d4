package com.melrinia.security.gost;

/**
 * Класс Mac (Message Authentication Code) используется в приложении для построения кода аутентификации сообщения. 
 *
 */
public abstract class Mac {

	/**
	 * Производит инициализацию с использованием секретного ключа. 
	 * 
	 * @param key секретный ключ 
	 */
	public abstract void init(byte[] key);

	/**
	 * Обновления MAC с использованием заданного байта сообщения. 
	 * 
	 * @param input байт сообщения
	 */
	public void update(byte input) {
		// A single byte is passed on as a one-element block to the abstract block update.
		byte[] input_ = new byte[1];
		input_[0] = input;
		update(input_, 0, 1);
	}

	/**
	 * Обновление MAC с использованием заданного блока данных.
	 * 
	 * @param input блок данных
	 */
	public void update(byte[] input) {
		// A null input throws a NullPointerException here.
		update(input, 0, input.length);
	}
	
	/**
	 * Обновление MAC с использованием заданного блока данных. 
	 * 
	 * @param input блок данных
	 * @param inOff смещение
	 * @param length длина массива данных
	 */
	public abstract void update(byte input[], int inOff, int length);

	/**
	 * Завершает вычисление MAC. 
	 * 
	 * @return полученный код аутентификации сообщения
	 */
	public abstract byte[] doFinal();
}
