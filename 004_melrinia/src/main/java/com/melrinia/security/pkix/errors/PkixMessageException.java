/*
 * Exception built empty or from message plus cause, which toString then appends.
 */
package com.melrinia.security.pkix.errors;

public final class PkixMessageException extends PkixBaseException {
	public PkixMessageException() {
		super();
	}

	public PkixMessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
