/*
 * Unchecked exception that useInstance throws with the disallowed type name as its message.
 */
package com.melrinia.security.gost;

public class ForbiddenCryptoFactoryException extends RuntimeException {

	public ForbiddenCryptoFactoryException() {}

	public ForbiddenCryptoFactoryException(String msg) {
		super(msg);
	}

}
