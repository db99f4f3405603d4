/*
 * Final Asn1Exception subtype that wraps a cause, optionally with a numeric reason selecting the
 * base class's fixed message.
 */
package com.melrinia.security.core.exceptions;

public final class WrappedException extends Asn1Exception{
	public WrappedException() {
    }

    public WrappedException(Throwable cause) {
    	super(cause);
    }

    public WrappedException(int reason, Throwable cause) {
    	super(reason, cause);
    }
}
