/*
 * General exception offering every PkixBaseException constructor except the opcode one; only
 * message-plus-cause makes printStackTrace delegate to the cause.
 */
package com.melrinia.security.pkix.errors;

public final class PkixException extends PkixBaseException {
	public PkixException() {
		super();
	}

	public PkixException(String message, Throwable cause) {
		super(message, cause);
	}

	public PkixException(String message) {
		super(message);
	}

	public PkixException(Throwable cause) {
		super(cause);
	}
}
