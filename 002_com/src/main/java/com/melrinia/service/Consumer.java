package com.melrinia.service;

/**
 * Получатель данных сервера.
 */
public interface Consumer {

	/**
	 * Передать данные в качестве результата.
	 * @param data данные.
	 */
	public void push(Object data);

	/**
	 * Получить имя получателя.
	 * @return имя получателя.
	 */
	public String getName();
}
