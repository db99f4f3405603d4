/*
 * Exception variant built either empty or from a wrapped cause.
 */
package com.melrinia.security.pkix.errors;

public final class PkixCauseException extends PkixBaseException {
	public PkixCauseException() {
		super();
	}

	public PkixCauseException(Throwable cause) {
		super(cause);
	}
}
