/*
 * Final Asn1Exception subtype carrying only a message, with no stored cause.
 */
package com.melrinia.security.core.exceptions;

public final class MessageException extends Asn1Exception{
	public MessageException() {
		
	}

	public MessageException(String messages) {
		super(messages);
	}
}
