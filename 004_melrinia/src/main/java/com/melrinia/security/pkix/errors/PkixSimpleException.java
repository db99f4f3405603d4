/*
 * Exception variant built empty or from a plain message, without cause.
 */
package com.melrinia.security.pkix.errors;

public final class PkixSimpleException extends PkixBaseException {
	public PkixSimpleException() {
		super();
	}

	public PkixSimpleException(String message) {
		super(message);
	}
}
