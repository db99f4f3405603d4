/*
 * Final Asn1Exception subtype whose message-and-cause constructor sets the stored cause used in
 * printing.
 */
package com.melrinia.security.core.exceptions;

public final class ChainedException extends Asn1Exception{
	public ChainedException() {
    }

    public ChainedException(String message, Throwable cause) {
    	super(message, cause);
    }
}
