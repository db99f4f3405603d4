package com.melrinia.security.gost;

/**
 * Исключение, возникающее при неверном значении MAC.
 */
public class InvalidMacException extends RuntimeException {

	/**
	 * Конструктор по умолчанию
	 */
	public InvalidMacException() {
		super();
	}

	/**
	 * Конструктор с сообщением
	 *
	 * @param message сообщение
	 */
	public InvalidMacException(String message) {
		super(message);
	}
}
