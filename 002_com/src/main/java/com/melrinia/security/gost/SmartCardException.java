/*
 * Unchecked exception whose message can be a hex code looked up in the codes resource bundle for
 * the default locale. Optional data fills MessageFormat placeholders in the looked-up text.
 */
package com.melrinia.security.gost;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Исключение при работе со смарт картой
 *
 */
public class SmartCardException extends RuntimeException {
	/**
	 * Placeholder arguments, set only by the (message, data) constructor; null means the text is
	 * returned unformatted.
	 */
	private Object[] data;
	/** Код по умолчанию */
	public static final String DEFAULT_CODE = "0000";
	/** Нет переданного токена */
	public static final String ABSENT_TOKEN = "0001";
	/** Токен не обнаружен */
	public static final String TOKEN_NOT_FOUND = "0002";
	/** Уже проинициализованный */
	public static final String ALREADY_INITIALIZED = "0003";

	public SmartCardException(String message) {
		super(message);
	}

	public SmartCardException(String message, Object[] data) {
		this(message);
		this.data = data;
	}

	/**
	 * Here the message becomes the cause's toString, which getMessage usually returns unchanged
	 * because it does not parse as hex.
	 */
	public SmartCardException(Throwable cause) {
		super(cause);
	}

	public SmartCardException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Получить сообщение согласно коду ошибки и языка
	 *
	 * @return сообщение согласно языка
	 */
	public String getMessage() {
		String code = super.getMessage();
		// A code that does not parse as hex (plain text or null) is returned as is; e.g. "0002"
		// goes on to the bundle, "Card removed" does not.
		try {
			Integer.parseInt(code, 16);
		} catch (Exception ex) {
			return code;
		}
		ResourceBundle rb;
		try {
			// If the bundle is missing, the stack trace is printed and the raw code returned.
			rb = ResourceBundle.getBundle("com.melrinia.security.gost.codes", Locale.getDefault());
		} catch (MissingResourceException ex) {
			ex.printStackTrace();
			return code;
		}
		try {
			String message = rb.getString(code);
			// With data, placeholders such as {0} in the text are filled in order from the array.
			return data != null ? MessageFormat.format(message, data) : message;
		} catch (MissingResourceException ex) {
			// An unknown code falls back to the "0000" text, which the bundle must therefore hold.
			return rb.getString(DEFAULT_CODE);
		}
	}
}
