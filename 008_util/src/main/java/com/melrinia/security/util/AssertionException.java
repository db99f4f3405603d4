package com.melrinia.security.util;

/**
 * A <code>AssertionException</code> is thrown to indicate that an assertion is
 * failing.
 */
public class AssertionException extends RuntimeException {

	/**
	 * Версия сериализации
	 */
	private static final long serialVersionUID = 5749902477933328542L;

	/**
	 * Unchecked, so callers of the assert helpers need no throws clause.
	 */
	public AssertionException() {
	}

	public AssertionException(String message) {
		super(message);
	}
}
